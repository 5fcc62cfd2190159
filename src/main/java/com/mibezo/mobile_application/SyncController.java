/*
 * Polls the server for the logged-in user's points, reload time and daily bonus, stores them in
 * the current session and refreshes the coin text and the reload countdown. One shared instance
 * runs a loop: startSync sends the request, every callback ends in resetNextSync, and
 * resetNextSync schedules startSync again after SYNC_WAIT_TIME as long as hasToSync is set. The
 * syncing flag stops a second request from starting while one is pending. A separate background
 * thread, created once and guarded by creada, rewrites the countdown every second from reloadhour.
 * stopSync cancels the timer and interrupts that thread.
 */
package com.mibezo.mobile_application;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;

import application.PlayFulBetApplication;

import com.galvedex.LogBZ;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import model.PlayFullBetError;
import model.User;

import org.json.JSONException;

import utils.DateHelper;
import utils.MasterActivity;

import webservices.WebService;

import widgets.PlayFulBetTextView;

/**
 * ViewController encargado de sincronizar datos del usuario (los que se obtienen desde el API)
 */
public class SyncController {

    /**
     * Delay in milliseconds between the end of one sync and the start of the next: 60000 ms is 60
     * s.
     */
    private static final long SYNC_WAIT_TIME = 60000; // 1 minuto
    private static final long SYNC_WAIT_MINUTES = 1; // 1 minuto
    PlayFulBetTextView textReload;
    CountDownTimer count;
    private boolean syncing;
    private boolean hasToSync = true;
    private OnSyncListener onSyncListener;
    private Timer timer;
    /**
     * Target time in epoch-style milliseconds that the countdown thread reads on every tick, so a
     * later sync moves the countdown without creating a new thread.
     */
    private Long reloadhour=0L;
    /**
     * True while the countdown thread exists; only setCreada(false) clears it and stops the
     * thread.
     */
    Boolean creada=false;
    private Thread hiloRecarga;

    private static SyncController ourInstance = new SyncController();

    public static SyncController getInstance() {
        return ourInstance;
    }

    private SyncController() {
    }

    public void startSync(final MasterActivity activity) {
        // No estamos sincronizando cuando llegamos aqui
        if (!syncing) {
            // Si el usuario está logeado, obtenemos sus monedas
            if (PlayFulBetApplication.getCurrentUser().getSession() != null) {
                // Set before the request is sent, so a call arriving while this sync is pending is
                // ignored until resetNextSync clears the flag.
                syncing = true;
                // Turned back on here, so calling startSync after stopSync brings back the
                // periodic polling.
                hasToSync = true;
                // Obtenemos usuario actual

                try {
                    WebService.getInstance().getInfoUser(activity, String.valueOf(PlayFulBetApplication.getCurrentUser().getSession().getId()), new WebService.PlayFullBetCallBack<User>() {
                        @Override
                        public void onSuccess(ArrayList<User> result) {

                                // Only the first returned user is read, and only if there is one;
                                // an empty result still refreshes the texts and schedules the next
                                // sync.
                                if (result != null && !result.isEmpty()) {
                                    try {
                                        // The three setters share one catch: if one throws, the
                                        // remaining fields keep their old values and the texts
                                        // below still refresh.
                                        PlayFulBetApplication.getCurrentUser().getSession().setPoints(result.get(0).getPoints());
                                        PlayFulBetApplication.getCurrentUser().getSession().setReload_at(result.get(0).getReload_at());
                                        PlayFulBetApplication.getCurrentUser().getSession().setDaily_bonus(result.get(0).getDaily_bonus());
                                    } catch (Exception e) {
                                        LogBZ.printStackTrace(e);
                                    }
                                }

                            // Actualizamos las monedas en el actionbar
                            updateCoinsText(activity);

                            // The view is looked up through MasterActivity.getActivity() rather
                            // than the activity passed in, and it is stored in the field that the
                            // countdown thread reads.
                            textReload = (PlayFulBetTextView) MasterActivity.getActivity().findViewById(R.id.reload_text);
                            updateReloadText(textReload,activity);

                            // Reiniciamos el proceso de sincronización en 1 minuto
                            resetNextSync(activity);
                        }

                        @Override
                        public void onError(PlayFullBetError error) {
                            // Server errors are only logged; the loop keeps going, so the next
                            // attempt comes one minute later.
                            LogBZ.e(error.getError());
                            resetNextSync(activity);
                        }

                        @Override
                        public void onFailure(Exception e) {
                            LogBZ.printStackTrace(e);
                            resetNextSync(activity);
                        }
                    });
                } catch (JSONException e) {
                    // A JSONException thrown while the request is built still reaches
                    // resetNextSync, so syncing is cleared and polling does not stop.
                    e.printStackTrace();
                    resetNextSync(activity);
                }
            }
        }
    }

    /**
     * Actualiza el texto de las monedas en el action bar
     */
    public void updateCoinsText(final Activity act) {
        try {
            PlayFulBetTextView text = (PlayFulBetTextView) MasterActivity.getActivity().findViewById(R.id.actionBarUserCoins);
            // Points are converted with Long.valueOf before formatting; any exception here, such
            // as a missing view, is logged and the coin text stays as it was.
            text.setText(PlayFulBetApplication.formatPoints(Long.valueOf(PlayFulBetApplication.getCurrentUser().getSession()
                    .getPoints())) + " " + MasterActivity.getActivity().getString(R.string.coins));
        } catch (Exception e) {
            LogBZ.printStackTrace(e);
        }
    }

    /**
     * Actualiza el texto de la recarga
     */

    public void updateReloadText(PlayFulBetTextView textReload, final Activity act){

        // Si no hay tiempo de recarga ocultamos el texto
        if(PlayFulBetApplication.getCurrentUser().getSession().getReload_at() == null){
            // With no reload time the text is hidden, and no countdown thread is started from this
            // call.
            textReload.setVisibility(View.GONE);
        }else{
            textReload.setVisibility(View.VISIBLE);
            String reload=PlayFulBetApplication.getCurrentUser().getSession().getReload_at();
            // Hora de recarga mas 5 minutos
            reloadhour=DateHelper.formatDate(reload)+ 300000L;
            textReload.setText(DateHelper.longtoString(DateHelper.calcdiff(reloadhour)));

            // Guards against starting a second countdown thread when each successful sync calls
            // this method again.
            if(creada==false) {
                hiloRecarga = new Thread() {

                    @Override
                    public void run() {
                        try {
                            while (!isInterrupted()) {
                                // The one-second sleep sets the tick rate; interrupting the thread
                                // makes sleep throw, which ends the loop through the empty catch.
                                Thread.sleep(1000);
                                // The text is changed through runOnUiThread because views may only
                                // be touched on the UI thread; it uses the activity given when the
                                // thread was created.
                                act.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // El texto de la pantalla de la ultima sincronizacion, si la tiene
                                        if (SyncController.this.textReload != null) {
                                            SyncController.this.textReload.setText(DateHelper.longtoString(DateHelper.calcdiff(reloadhour)));
                                        }
                                    }
                                });
                            }
                        } catch (InterruptedException e) {
                        }
                    }
                };

                hiloRecarga.start();
                creada=true;
            }

        }


    }

    /**
     * Reinicia el proceso de sincronización, volviendo a sincronizar en 1 minuto
     */
    private void resetNextSync(final MasterActivity activity) {
        // Informamos de que la sincronización ha acabado
        if (onSyncListener != null) {
            // The listener is told that the sync is done on every path, whether it succeeded, got
            // a server error or failed.
            onSyncListener.onSyncCompleted();
        }
        syncing = false;
        // Cancelamos el timer si estaba previamente en marcha
        if (timer != null) {
            // Any timer already pending is cancelled first, so only one next sync is ever
            // scheduled.
            timer.cancel();
            timer = null;
        }
        // Entonces creamos un nuevo timer que ejecuta el task tras SYNC_WAIT_TIME
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // hasToSync is read when the task fires, not when it is scheduled, so a stopSync
                // in between stops the loop.
                if (hasToSync) {
                    startSync(activity);
                }
            }
        }, SYNC_WAIT_TIME);
    }

    /**
     * Detiene la sincronización
     */
    public void stopSync() {
        // Interrupts the countdown thread and clears creada, so the next updateReloadText starts a
        // new one.
        setCreada(false);
        syncing = false;
        hasToSync = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void setOnSyncListener(OnSyncListener onSyncListener) {
        this.onSyncListener = onSyncListener;
    }

    public interface OnSyncListener {
        void onSyncCompleted();
    }

    /**
     * Passing false also interrupts the running countdown thread; passing true only sets the flag.
     */
    public void setCreada(Boolean cr){
        this.creada=cr;
        if (!cr && hiloRecarga != null) {
            hiloRecarga.interrupt();
        }
    }


}
