/*
 * Shows one sporting event and lets the signed-in user stake coins on an option of its first
 * market, or of a second market when the event has one. onCreate builds an Event from the intent
 * extras and calls getEvento. Its reply goes straight to configuraEvento, or, when the event lists
 * options of the user, first through seleccionaMiOpcion, which loads the user's bets and then
 * renders. configuraEvento fills the header, players, summary, option cells and percentage grids,
 * and hides betting once the event date has passed. Tapping an option opens a dialog whose seek
 * bar and text box stay in step with a floor of EVENT_FEE; its play button, like the main bet
 * button, runs canIBetEvaluator and then bet, which charges the session's points locally and
 * reloads the event. The fields event, apuesta, optionSelected, withoutCoins and masinfo carry
 * state between these asynchronous steps.
 */
package com.mibezo.mobile_application;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import application.PlayFulBetApplication;

import com.galvedex.GalveDex;
import com.galvedex.LogBZ;
import com.galvedex.images.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import model.ApuestaDestacada;
import model.Bet;
import model.Competicion;
import model.Event;
import model.Market;
import model.Market_options;
import model.MyOption;
import model.PlayFullBetError;
import model.Sport;
import model.User;

import org.json.JSONException;

import push.NotificationController;

import utils.FontsHelper;
import utils.MasterActivitySecondLevel;
import utils.NumberHelper;

import webservices.WebService;

import widgets.PlayFulBetButton;
import widgets.PlayFulBetEditText;
import widgets.PlayFulBetSpecialActionbarButton;
import widgets.PlayFulBetSpecialJuegaButton;
import widgets.PlayFulBetTextView;
import widgets.SpecialButtonClickListener;

public class DetalleEventoAcitivity extends MasterActivitySecondLevel {

    /**
     * Minimum stake per bet, and the least balance that lets the user open the bet dialog. The
     * dialog's seek bar and text box settle at or above it, and canIBetEvaluator rejects smaller
     * amounts.
     */
    public final static int EVENT_FEE = 200;
    /**
     * Request code checked in onActivityResult; results arriving under any other request code are
     * ignored.
     */
    public static final int REQUEST_DETALLE_EVENTO = 2222;
    /**
     * Result code that onActivityResult checks and goToPefil sets, so it passes through this
     * activity unchanged.
     */
    public static final int GO_PERFIL_RESULT = 3333;
    /**
     * Extra keys: BUNDLE_EXTRA_EVENT holds a whole Event and BUNDLE_EXTRA_EVENT_ID holds its id as
     * a string. onCreate prefers the id when both are present.
     */
    public final static String BUNDLE_EXTRA_EVENT = "EVENT";
    public final static String BUNDLE_EXTRA_EVENT_ID = "EVENT_ID";
    /**
     * Option that the bet buttons stake on. It is set from the user's existing bet in
     * configMainView, or from the dialog's option after validation, and it is read by
     * configuraPrevisiones, configPrediction and enableBets.
     */
    Market_options optionSelected = null;
    /**
     * Gate for getEvento: while it is true, an event with user options is rendered through
     * seleccionaMiOpcion. getEvento clears it, and bet sets it again before reloading.
     */
    boolean masinfo = true;
    /**
     * Set after a successful bet; onBackPressed then finishes with a distinct result code.
     */
    boolean usuarioapostado = false;
    /**
     * Set when the balance is below EVENT_FEE but a bet already exists; configuraApuestas then
     * dims the cells of options the user did not pick. It must be set before configuraApuestas
     * runs.
     */
    boolean withoutCoins = false;
    /**
     * True while a finger is on the dialog seek bar, so text changes caused by dragging do not
     * push a value back into the bar.
     */
    boolean touchingSeekBar = false;
    PlayFulBetEditText editTextApuesta;
    PlayFulBetSpecialActionbarButton apuestabutton;
    Event event;
    LinearLayout apuestasLayoutVertical, apuestasLayoutVertical2;
    LinearLayout apuestasLayoutHorizontal, apuestasLayoutHorizontal2;
    PlayFulBetTextView headerpreddiccion;
    TextView predicciontextview;
    PlayFulBetButton allIn;
    /**
     * Option cell last marked selected from the dialog, so the next successful dialog bet can
     * unmark it.
     */
    private View cellSelected = null;
    private PlayFulBetSpecialJuegaButton buttonSelected1;
    private PlayFulBetSpecialJuegaButton buttonSelected2;
    private int selectedOption = -1;
    /**
     * Lets configuraHeaderApuesta add the extra bottom padding only on its first call, so repeated
     * header setups do not keep growing it.
     */
    private boolean configHeader = true;
    /**
     * First of the event's sorted bets whose option belongs to the first market, or null when
     * there is none. It decides which layout configMainView shows.
     */
    private Bet apuesta;

    /**
     * Inflates the layout and reads the event. The id extra arrives as a string and is parsed into
     * a bare Event that holds only its id; otherwise the extra is the Event itself. The page then
     * loads asynchronously with the header enabled. Tracking runs before the reply arrives, so
     * with the id extra the name passed to trackEvent comes from the bare Event.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detalle_evento_layout);
        configuraActionBar();

        allIn = (PlayFulBetButton) findViewById(R.id.allin);
        allIn.setTypeface(FontsHelper.getInstance().getBold());

        predicciontextview = (PlayFulBetTextView) findViewById(R.id.predicciontextview);
        headerpreddiccion = (PlayFulBetTextView) findViewById(R.id.headerprediccion);
        headerpreddiccion.setTypeface(FontsHelper.getInstance().getBold());

        if(getIntent().getExtras().containsKey(BUNDLE_EXTRA_EVENT_ID)){
            event = new Event();
            event.setId(Long.parseLong(getIntent().getExtras().getString(BUNDLE_EXTRA_EVENT_ID)));
        }else{
            event = (Event) getIntent().getExtras().get(BUNDLE_EXTRA_EVENT);
        }


        try {
            getEvento(event, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PlayFulBetApplication.trackPage(getString(R.string.eventtrack), this);
        PlayFulBetApplication.trackEvent(getString(R.string.eventtrack), event.getName(), getString(R.string.eventtrack), this);
    }



    /**
     * Decides what the betting area shows from the user's bets and balance; it first picks
     * apuesta, then fills the first market's percentage grid and the featured bets. Example with
     * EVENT_FEE 200: 150 points and no bet shows the betting area at half opacity with the
     * no-points message. It then returns before enableBets, so the bet button keeps the
     * no-selection message from configuraHeaderApuesta. With 150 points and a bet, it sets
     * withoutCoins and carries on. It needs editTextApuesta and apuestabutton bound by
     * configuraHeaderApuesta.
     */
    private void configMainView(Event event) {

        LinearLayout apostarLayout = (LinearLayout)findViewById(R.id.apostarLayout);
        LinearLayout apuestaRealizadaLayout = (LinearLayout)findViewById(R.id.infoCoins);

        ArrayList<Bet> bets = event.getApuestasSort();

        // Scans in the order given by getApuestasSort and keeps the first bet whose option is
        // among the first market's options; bets on the second market are never picked here.
        if (bets!= null && bets.size() > 0) {
            for (Bet bet: bets) {
                if (event.getMarkets().get(0).getMarkerOptions().contains(bet.getOptionMarket())) {
                    apuesta =bet;
                    break;
                }
            }
        }

        configPorcentages(findViewById(R.id.eventoPorcentagesGanadoraLayout), event.getMarkets().get(0));

        configDestacados(event);

        // Uses the same EVENT_FEE floor that openBetDialog checks before opening.
        if (PlayFulBetApplication.getCurrentUser().getSession().getPoints() < EVENT_FEE) {
            if (apuesta == null) {
                apostarLayout.setVisibility(View.VISIBLE);
                PlayFulBetTextView apuestaRealizadaText = (PlayFulBetTextView)findViewById(R.id.apuestaRealizada);
                apuestaRealizadaText.setText(R.string.bet_error_nopoints);
                apuestaRealizadaLayout.setVisibility(View.VISIBLE);
                apostarLayout.setAlpha(.5f);
                return;
            } else {
                withoutCoins = true;
            }
        }

        // With no bet, betting is open and the summary is hidden. With a bet, the summary text is
        // built and the bet button is wired. A bet still in state pendiente keeps both areas
        // visible; any other state shows only the summary.
        if (apuesta == null) {
            apostarLayout.setVisibility(View.VISIBLE);
            apuestaRealizadaLayout.setVisibility(View.GONE);
        } else {
            configApuestaRealizada(event);
            enableBets();
            optionSelected = apuesta.getOptionMarket();
            if (apuesta.getState().equalsIgnoreCase("pendiente")) {
                apostarLayout.setVisibility(View.VISIBLE);
                apuestaRealizadaLayout.setVisibility(View.VISIBLE);
            } else {
                apostarLayout.setVisibility(View.GONE);
                apuestaRealizadaLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Fills a three-column grid with one cell per option of the market, each showing the share
     * that getPct returns for the market's total bet count. Cells go to columns by index modulo 3,
     * so five options give left 0 and 3, center 1 and 4, right 2. The right column is hidden when
     * there are fewer than three options. Old cells are removed first, so the grid can be rebuilt
     * on each reload.
     */
    private void configPorcentages(View view, final Market market) {
        LinearLayout left = (LinearLayout) view.findViewById(R.id.detalleEventoPcgLeft);
        LinearLayout center = (LinearLayout) view.findViewById(R.id.detalleEventoPcgCenter);
        LinearLayout right = (LinearLayout) view.findViewById(R.id.detalleEventoPcgRight);

        left.removeAllViews();
        center.removeAllViews();
        right.removeAllViews();

        if (market.getMarkerOptions().size() < 3) {
            right.setVisibility(View.GONE);
        }

        for (int i = 0; i < market.getMarkerOptions().size(); i++) {
            Market_options options = market.getMarkerOptions().get(i);

            LinearLayout cell = (LinearLayout) getLayoutInflater().inflate(R.layout.detalle_evento_pct_cell, null);
            PlayFulBetTextView pct = (PlayFulBetTextView) cell.findViewById(R.id.pctText);
            PlayFulBetTextView title = (PlayFulBetTextView) cell.findViewById(R.id.pctTitle);

            pct.setText(options.getPct(market.getTotalBetsCount()));
            title.setText(options.getName());

            switch (i % 3) {
                case 0:
                    cell.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                    left.addView(cell);
                    break;
                case 1:
                    cell.setGravity(Gravity.CENTER);
                    center.addView(cell);
                    break;
                case 2:
                    cell.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
                    right.addView(cell);
                    break;
            }
        }

        view.setVisibility(View.VISIBLE);
        // Also reveals the second-percentages layout every time. configuraEvento hides it again
        // afterwards when the event has a single market, so that call must come later.
        findViewById(R.id.eventoPorcentages2Layout).setVisibility(View.VISIBLE);
    }


    /**
     * Rebuilds the featured-bets list with one cell per ApuestaDestacada: the avatar, the user
     * name, and an HTML line with the coins in green and the played option in grey.
     */
    private void configDestacados(Event event) {
        LinearLayout destacados = (LinearLayout) findViewById(R.id.detalleEventoDestacadosLayout);
        destacados.removeAllViews();
        for (int i = 0; i < event.getDestacados().size(); i++) {
            View cell = getLayoutInflater().inflate(R.layout.detalle_evento_destacado_cell, null);
            RoundedImageView img = (RoundedImageView) cell.findViewById(R.id.detalleEventoDestacadoImg);
            PlayFulBetTextView name = (PlayFulBetTextView) cell.findViewById(R.id.detalleEventoDestacadoName);
            PlayFulBetTextView desc = (PlayFulBetTextView) cell.findViewById(R.id.detalleEventoDestacadoDescription);

            ApuestaDestacada apuestaDestacada = event.getDestacados().get(i);

            ImageLoader.getInstance().displayImage(apuestaDestacada.getUserUrl(), img);
            name.setText(apuestaDestacada.getUserName());
            String coinsPlayed = "<br>";
            // coinsPlayed is a line break, so the coins line starts below the name; getCoinsPlayed
            // goes through Long.valueOf before formatPoints.
            desc.setText(Html.fromHtml(coinsPlayed + "<font color=\"#50C57C\"><b>"+ PlayFulBetApplication.formatPoints(Long.valueOf(apuestaDestacada.getCoinsPlayed()))+"</b></font><font color=\"#C8C8C8\"> Coins   "+apuestaDestacada.getOptionPlayed().getName()+"</font>"));

            // Every cell but the last gets a margin5 bottom margin, so gaps appear only between
            // cells.
            if (i < (event.getDestacados().size() - 1)) {
                LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                int margin = (int) getResources().getDimension(R.dimen.margin5);

                cellParams.setMargins(0, 0, 0, margin);
                cell.setLayoutParams(cellParams);
            }

            destacados.addView(cell);
        }

        // The section is shown only when at least one cell was added.
        if (destacados.getChildCount() > 0) {
            findViewById(R.id.detalleEventoDestacados).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.detalleEventoDestacados).setVisibility(View.GONE);
        }
    }



    /**
     * Opens the stake dialog for one option cell, and only when the session has at least EVENT_FEE
     * points; below that, a tap does nothing. The dialog is narrower than the screen by margin70
     * and shows the option name, its odds and the projected profit. The seek bar ranges up to the
     * session's points and the text box mirrors it. The play button validates the seek bar value,
     * not the typed text.
     */
    private void openBetDialog(final View v, final Market_options option) {
        if (PlayFulBetApplication.getCurrentUser().getSession().getPoints() >= EVENT_FEE) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(GalveDex.getScreenWidht(this) - (int)getResources().getDimension(R.dimen.margin70), ViewGroup.LayoutParams.MATCH_PARENT);

            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            View view = this.getLayoutInflater().inflate(R.layout.bet_dialog, null);
            dialog.addContentView(view, params);

            PlayFulBetTextView title = (PlayFulBetTextView)dialog.findViewById(R.id.betDialogTitle);
            title.setText(option.getName());

            PlayFulBetTextView odds = (PlayFulBetTextView)dialog.findViewById(R.id.betDialogOdd);
            odds.setText("Cuota "+option.getOdds());

            final PlayFulBetTextView prediction = (PlayFulBetTextView)dialog.findViewById(R.id.betDialogPrediction);
            configPredictionDialog(prediction, option.getOdds(), EVENT_FEE);

            final PlayFulBetEditText editText = (PlayFulBetEditText) dialog.findViewById(R.id.betDialogEditText);

            final SeekBar seekBar = (SeekBar)dialog.findViewById(R.id.betDialogSeekBar);

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                // Typed text drives the bar unless the user is dragging it. Text that is not an
                // int, or is below EVENT_FEE, becomes EVENT_FEE. SeekBar clamps values above its
                // max: with 5000 points, typing 99999 sets the bar to 5000, whose listener writes
                // 5000 back into the box. The profit line always follows the bar's value.
                @Override
                public void afterTextChanged(Editable s) {
                    if (!touchingSeekBar) {
                        int progress = EVENT_FEE;
                        try {
                            progress = Integer.parseInt(s.toString());
                        } catch (Exception exep) {
                        }

                        if (progress < EVENT_FEE) {
                            progress = EVENT_FEE;
                        }

                        seekBar.setProgress(progress);


                    }


                    configPredictionDialog(prediction, option.getOdds(), seekBar.getProgress());
                }


            });

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser) {
                    // A programmatic move to EVENT_FEE or below rewrites the box to EVENT_FEE five
                    // seconds later, if the bar is still there at that time. Typing 500 one digit
                    // at a time passes through 5 and 50, which set the bar to 200, but the delayed
                    // check then finds 500 and leaves the text alone. A programmatic move to the
                    // balance or above writes the balance into the box.
                    if (!fromUser && progress<=EVENT_FEE) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (seekBar.getProgress() <= EVENT_FEE)
                                    editText.setText(""+EVENT_FEE);
                            }
                        }, 5000);
                    }else if(!fromUser && progress >= PlayFulBetApplication.getCurrentUser().getSession().getPoints()){
                        editText.setText(""+PlayFulBetApplication.getCurrentUser().getSession().getPoints());
                    }
                    // A drag below EVENT_FEE snaps back to it, and the dragged value is written to
                    // the box; touchingSeekBar keeps that write from feeding back into the bar.
                    if (fromUser) {
                        if(seekBar.getProgress()<EVENT_FEE){
                            seekBar.setProgress(EVENT_FEE);
                        }

                        editText.setText(""+seekBar.getProgress());
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    touchingSeekBar = true;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    touchingSeekBar = false;
                }
            });

                   // Starts the bar at EVENT_FEE after 500 ms. By then setMax below has run, so
                   // the value is not clamped to the SeekBar default max of 100.
                   Handler handler = new Handler();
                   handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        seekBar.setProgress(EVENT_FEE);
                    }
                }, 500);

            // Max is the whole balance, cast to int, so dragging to the end stakes everything.
            seekBar.setMax((int)PlayFulBetApplication.getCurrentUser().getSession().getPoints());

            PlayFulBetTextView min = (PlayFulBetTextView)dialog.findViewById(R.id.betDialogMinButton);
            min.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets both values directly, because a programmatic setProgress to EVENT_FEE
                    // alone only updates the box after the five-second delay.
                    seekBar.setProgress(EVENT_FEE);
                    editText.setText(""+EVENT_FEE);
                }
            });

            PlayFulBetTextView allIn = (PlayFulBetTextView)dialog.findViewById(R.id.betDialogAllInButton);
            allIn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moving to max is a programmatic change at or above the balance, so the seek
                    // bar listener writes the balance into the box.
                    seekBar.setProgress(seekBar.getMax());
                }
            });

            PlayFulBetSpecialActionbarButton juega = (PlayFulBetSpecialActionbarButton)dialog.findViewById(R.id.betDialogPlayButton);
            juega.setTitle(getString(R.string.jugar));
            juega.setTitleTextSize(getResources().getDimension(R.dimen.textsize10));
            juega.setOnSpecialClickListener(new SpecialButtonClickListener() {
                @Override
                public void onClick(View view) {
                    // If validation passes, the tapped cell replaces the previously selected one,
                    // optionSelected is updated, the request is sent and the dialog closes. If it
                    // fails, canIBetEvaluator shows a message and the dialog stays open.
                    if (canIBetEvaluator(new Long(seekBar.getProgress()), option, event)) {
                        if (cellSelected != null) {
                            cellSelected.setSelected(false);
                        }

                        v.setSelected(true);
                        cellSelected = v;
                        optionSelected = option;

                        try {
                            bet(new Long(seekBar.getProgress()), option, event);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        }
    }


    /**
     * Writes the projected profit: coins times odds, truncated to a long, minus the stake. With
     * 200 coins at odds 1.75 it shows +150; at odds 1.0 it shows +0.
     */
    private void configPredictionDialog(PlayFulBetTextView editText, Double odds, int coins) {
          editText.setText(getString(R.string.detalleEventoGanaras) + " +" + PlayFulBetApplication.formatPoints(Long.valueOf((long) (coins * odds) - coins)) + " " + getString(R.string.coins));
    }


    /**
     * Builds one HTML line per bet of the event, joined by line breaks. Each line has the staked
     * coins in orange, the option name, then the can-win or has-won label, and the benefits in
     * green. A bet in state perdida shows 0 benefits, and any state other than pendiente uses the
     * has-won label. A null bet list leaves the text unchanged.
     */
    private void configApuestaRealizada(Event event) {
        PlayFulBetTextView apuestaRealizada = (PlayFulBetTextView)findViewById(R.id.apuestaRealizada);
        String totalText = "";

        ArrayList<Bet> bets = event.getApuestasSort();

        if (bets != null) {
            for (int i = 0; i < bets.size(); i++) {
                Bet bet = bets.get(i);
                String coinsApostados = String.valueOf(bet.getPoints());
                String puedesGanar;

                if (bet.getState().equalsIgnoreCase("pendiente")) {
                    puedesGanar = getString(R.string.apuestaPuedesGanar) + " ";
                } else {
                    puedesGanar = getString(R.string.apuestaHasGanado) + " ";
                }
                String beneficios;
                if (bet.getState().equalsIgnoreCase("perdida")) {
                    beneficios = "0";
                } else {
                    beneficios = String.valueOf(bet.getBenefits());
                }
                String resultado = bet.getOptionMarket().getName();
                String hasJugado = getString(R.string.apuestaHasJugado) + " ";
                String coinsPor = " " + getString(R.string.apuestaCoinsPor) + " ";
                String coinsFinal = " " + getString(R.string.apuestaCoinsFinal);

                if (i > 0) {
                    totalText = totalText + "<br>";
                }
                totalText = totalText + hasJugado + "<font color=\"#F67C4E\"><b>"+ PlayFulBetApplication.formatPoints(Long.valueOf(coinsApostados))+"</b></font>" + coinsPor + "<b>" + resultado + "</b>" + puedesGanar + "<font color=\"#50C57C\"><b>"+ PlayFulBetApplication.formatPoints(Long.valueOf(beneficios))+"</b></font>" + coinsFinal;
            }
            apuestaRealizada.setText(Html.fromHtml(totalText));
        }
    }


    /**
     * Shows the total return for the amount typed in editTextApuesta at the odds of
     * optionSelected; it expects an integer in the box and a non-null optionSelected. decimal is
     * the fractional part of odds times amount, and only a non-zero fraction adds a plus sign.
     * Odds 1.5 and 201 give 301.5, shown as +301; odds 2.0 and 200 give 400, shown without a plus.
     */
    private void configuraPrevisiones() {
        if (editTextApuesta.getText().length() > 0 && !editTextApuesta.getText().toString().equalsIgnoreCase("")) {

            int apuesta = Integer.parseInt(editTextApuesta.getText().toString());
            double total = optionSelected.getOdds() * apuesta;
            int integer = (int) total;
            double decimal = ((total * 10) - (integer * 10)) / 10;

            headerpreddiccion.setText(getString(R.string.detalleEventoApuesta));

            Spannable wordtoSpan = new SpannableString("");

            if (decimal > 0) {
                wordtoSpan = new SpannableString(getString(R.string.detalleEventoGanaras) + " +" + PlayFulBetApplication.formatPoints(new Long(integer)) + " " + getString(R.string.coins));

            } else {
                wordtoSpan = new SpannableString(getString(R.string.detalleEventoGanaras) + " " + PlayFulBetApplication.formatPoints(new Long(integer)) + " " + getString(R.string.coins));
            }
            // The colour and bold spans cover character 8 through the end of the string.
            wordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#3BBC75")), 8, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            wordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), 8, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            predicciontextview.setText(wordtoSpan);

        } else {
            // An empty box clears both prediction texts.
            headerpreddiccion.setText("");
            predicciontextview.setText("");
        }
    }


    /**
     * Puts the whole session balance in the amount box and refreshes the prediction. It is reached
     * only through the all-in listener installed by enableBets, whose caller sets optionSelected
     * right after.
     */
    private void configuraAllin() {
        editTextApuesta.setText(new Long(PlayFulBetApplication.getCurrentUser().getSession().getPoints()).toString());
        configuraPrevisiones();
    }


    /**
     * Fills the header with sport, competition, rivals and date, binds editTextApuesta and
     * apuestabutton, and lays out the competition icon. Until enableBets replaces its listener,
     * the bet button only tells the user that no bet is selected. It runs only when
     * configuraEvento is asked to configure the header, so later reloads keep these bindings.
     */
    private void configuraHeaderApuesta(final Event event, final Sport sport, final Competicion competicion) {
        final PlayFulBetTextView deporteCompeticion = (PlayFulBetTextView) findViewById(R.id.deportecompeticion);
        final PlayFulBetTextView rivales = (PlayFulBetTextView) findViewById(R.id.rivales);
        final PlayFulBetTextView fecha = (PlayFulBetTextView) findViewById(R.id.fecha);

        editTextApuesta = (PlayFulBetEditText) findViewById(R.id.edittextapuesta);
        editTextApuesta.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search or done on the keyboard refreshes the prediction; returning false lets
                // the default handling still run.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    configuraPrevisiones();
                }
                return false;
            }


        });


        apuestabutton = (PlayFulBetSpecialActionbarButton) findViewById(R.id.buttonapuesta);
        apuestabutton.setOnSpecialClickListener(new SpecialButtonClickListener() {
            @Override
            public void onClick(View view) {
                GalveDex.showSimpleMessage(DetalleEventoAcitivity.this, getString(R.string.bet_error_noapuestaseleccionada));
            }
        });
        apuestabutton.setTitle(getString(R.string.jugar));
        apuestabutton.getTitle().setTypeface(FontsHelper.getInstance().getBold());
        apuestabutton.getTitle().setTextColor(Color.WHITE);
        deporteCompeticion.setText(sport.getName() + " " + competicion.getName());
        deporteCompeticion.setTextColor(Color.WHITE);
        rivales.setText(event.getName());
        rivales.setTypeface(FontsHelper.getInstance().getBold());
        fecha.setText(event.calcParsedDate(this));

        // iconHeight sizes both the white backing bitmap and the icon box, and half of it is the
        // padding and the overlap used below.
        final int iconHeight = (int)getResources().getDimension(R.dimen.height50);

        RoundedImageView competicionIconBackground = (RoundedImageView)findViewById(R.id.competicionIconBackground);
        // A blank ARGB_8888 square painted white sits behind the competition flag as its backing.
        Bitmap bitmapBackground = Bitmap.createBitmap(iconHeight, iconHeight, Bitmap.Config.ARGB_8888);
        bitmapBackground.eraseColor(Color.WHITE);

        competicionIconBackground.setImageBitmap(bitmapBackground);

        RoundedImageView competicionIcon = (RoundedImageView)findViewById(R.id.competicionIcon);
        ImageLoader.getInstance().displayImage(competicion.getFlag_url(), competicionIcon);

        final RelativeLayout competicionIconLayout = (RelativeLayout)findViewById(R.id.competicionIconLayout);
        final RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconHeight, iconHeight);
        iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        final RelativeLayout root = (RelativeLayout)findViewById(R.id.rootlayout);

        if (configHeader) {
            configHeader = false;
            // Adds half the icon height under the header, so the overhanging half of the icon has
            // room.
            root.setPadding(root.getPaddingLeft(), root.getPaddingTop(), root.getPaddingRight(), root.getPaddingBottom() + (iconHeight/2));
        }

        // Place the competition icon half over the bottom edge of the header once it is measured
        root.post(new Runnable() {
            @Override
            public void run() {
                // Example: a 400 px tall header with a 100 px icon gets a top margin of 350 px, so
                // 50 px of the icon sit below the header.
                iconParams.setMargins(0, root.getHeight() - (iconHeight / 2), 0, 0);
                competicionIconLayout.setLayoutParams(iconParams);
                competicionIconLayout.setVisibility(View.VISIBLE);
            }
        });

        PlayFulBetTextView deporte = (PlayFulBetTextView) findViewById(R.id.detalleEventoSport);
        deporte.setText(sport.getName());
        // Both labels take the sport's detalle-evento background.
        deporte.setBackgroundResource(sport.getDetalleEventoBackground());
        PlayFulBetTextView competition = (PlayFulBetTextView) findViewById(R.id.detalleEventoCompeticion);
        competition.setText(competicion.getName());
        competition.setBackgroundResource(sport.getDetalleEventoBackground());
        LinearLayout sportCompeticionLayout = (LinearLayout) findViewById(R.id.detalleEventoSportCompeticionLayout);
        sportCompeticionLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Shows the number of betting users, up to three friend avatars, and whether the user has bet.
     * It reads the activity's event field, which getEvento updates before rendering. A count of
     * zero leaves the count text unchanged, and a null friends list hides all three avatars.
     */
    private void configuraJugadores() {
        PlayFulBetTextView betsCount = (PlayFulBetTextView) findViewById(R.id.numPlayers);
        if (event.getBetting_users_count() > 0) {
            betsCount.setText(NumberHelper.humanize(event.getBetting_users_count()));
        }
        RoundedImageView friend1 = (RoundedImageView) findViewById(R.id.detalleEventoAmigo1);
        RoundedImageView friend2 = (RoundedImageView) findViewById(R.id.detalleEventoAmigo2);
        RoundedImageView friend3 = (RoundedImageView) findViewById(R.id.detalleEventoAmigo3);

        // Each avatar slot is filled from the friend at that index and hidden when the list is
        // shorter.
        if(event.getBetting_friends() != null) {
            if (event.getBetting_friends().size() > 0) {
                ImageLoader.getInstance().displayImage(event.getBetting_friends().get(0).getAvatar(), friend1);
                friend1.setVisibility(View.VISIBLE);
            } else {
                friend1.setVisibility(View.GONE);
            }

            if (event.getBetting_friends().size() > 1) {
                ImageLoader.getInstance().displayImage(event.getBetting_friends().get(1).getAvatar(), friend2);
                friend2.setVisibility(View.VISIBLE);
            } else {
                friend2.setVisibility(View.GONE);
            }

            if (event.getBetting_friends().size() > 2) {
                ImageLoader.getInstance().displayImage(event.getBetting_friends().get(2).getAvatar(), friend3);
                friend3.setVisibility(View.VISIBLE);
            } else {
                friend3.setVisibility(View.GONE);
            }
        }
        else{
            friend1.setVisibility(View.GONE);
            friend2.setVisibility(View.GONE);
            friend3.setVisibility(View.GONE);
        }

        // isWith_bets shows the played marker and selects the player-count layout.
        if (event.isWith_bets()) {
            findViewById(R.id.userPlayed).setVisibility(View.VISIBLE);
            findViewById(R.id.numPlayersLayout).setSelected(true);
        } else {
            findViewById(R.id.userPlayed).setVisibility(View.GONE);
            findViewById(R.id.numPlayersLayout).setSelected(false);
        }
    }


    /**
     * Rebuilds the first market's option cells, each tagged with its Market_options so the click
     * handler can read it back. When any of the user's options belongs to this market, a cell is
     * selected only if its id matches one of them, and it is clickable only while the market has
     * remaining bets. Other cells lose their click listener and are dimmed when withoutCoins is
     * set. When none belongs to this market, every cell opens the bet dialog while remaining bets
     * are above zero.
     */
    private void configuraApuestas(final Event event, final Integer selectedPosition) {
        apuestasLayoutVertical = (LinearLayout) findViewById(R.id.apuestaslayoutvertical);

        PlayFulBetTextView market1Title = (PlayFulBetTextView)findViewById(R.id.market1title);
        market1Title.setText(event.getMarkets().get(0).getCategory());

        apuestasLayoutVertical.removeAllViews();

        int margin = (int) getResources().getDimension(R.dimen.margin5);

        for (int i = 0; i < event.getMarkets().get(0).getMarkerOptions().size(); i++) {
            final Market_options option = event.getMarkets().get(0).getMarkerOptions().get(i);
            View cell = getLayoutInflater().inflate(R.layout.detalle_evento_apuesta_cell, null);
            PlayFulBetTextView text = (PlayFulBetTextView) cell.findViewById(R.id.cellApuestaText);
            text.setText(option.getName());
            PlayFulBetTextView valor = (PlayFulBetTextView) cell.findViewById(R.id.cellApuestaValor);
            valor.setText("" + option.getOdds());

            LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            cellParams.setMargins(0, 0, 0, margin);
            cell.setLayoutParams(cellParams);

            cell.setTag(option);

            ArrayList<MyOption> bets = (ArrayList<MyOption>) event.getMy_options();

            if (bets != null && bets.size() > 0 && tieneOpcionEnMercado(bets, event.getMarkets().get(0))) {
                // The loop ends at the first matching id; if none matches, the last pass leaves
                // the cell unselected and without a listener.
                for (MyOption bet : bets) {
                    if (bet.getId().equals(option.getId())) {
                        cell.setSelected(true);

                        if (event.getMarkets().get(0).getMy_remaining_bets() > 0) {
                            cell.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openBetDialog(v, (Market_options) v.getTag());
                                }
                            });
                        } else {
                            cell.setOnClickListener(null);
                        }

                        break;
                    } else {
                        cell.setSelected(false);

                        if (withoutCoins) {
                            cell.setAlpha(.5f);
                        }

                        cell.setOnClickListener(null);
                    }
                }
            } else {
                if(event.getMarkets().get(0).getMy_remaining_bets() > 0){
                    cell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openBetDialog(v, (Market_options) v.getTag());
                        }
                    });
                }else{
                    cell.setOnClickListener(null);
                }
            }

            apuestasLayoutVertical.addView(cell);

        }
    }

    /**
     * Si alguna de las opciones del usuario es de este mercado
     */
    private boolean tieneOpcionEnMercado(List<MyOption> myOptions, Market market) {
        // Compares ids pairwise and stops at the first match; an empty list of the user's options
        // gives false.
        for (MyOption bet : myOptions) {
            for (Market_options option : market.getMarkerOptions()) {
                if (bet.getId().equals(option.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Computes the total return the same way as configuraPrevisiones but writes plain text without
     * spans. Both views are made visible only in the fractional branch, and an empty box hides
     * them.
     */
    private void configPrediction() {
        if (editTextApuesta.getText().length() > 0 && !editTextApuesta.getText().toString().equalsIgnoreCase("")) {
            int apuesta = Integer.parseInt(editTextApuesta.getText().toString());
            double total = (optionSelected.getOdds() * apuesta);
            int integer = (int) total;
            double decimal = ((total * 10) - (integer * 10)) / 10;

            headerpreddiccion.setText(getString(R.string.detalleEventoApuesta));

            if (decimal > 0) {
                predicciontextview.setText(getString(R.string.detalleEventoGanaras) + " +" + PlayFulBetApplication.formatPoints(new Long(integer)) + " " + getString(R.string.coins));
                predicciontextview.setVisibility(View.VISIBLE);
                headerpreddiccion.setVisibility(View.VISIBLE);
            } else {
                predicciontextview.setText(getString(R.string.detalleEventoGanaras) + " " + PlayFulBetApplication.formatPoints(new Long(integer)) + " " + getString(R.string.coins));
            }
        } else {
            predicciontextview.setVisibility(View.GONE);
            headerpreddiccion.setVisibility(View.GONE);
        }
    }


    /**
     * Finishes with result code 98564 only when a bet succeeded during this visit; otherwise the
     * result stays as set before, by default RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        if (usuarioapostado) {
            this.setResult(98564);
        }
        finish();
    }


    /**
     * Rebuilds the second market's option cells in two columns, even indexes on the left and odd
     * on the right, inside a section that starts collapsed. A cell is selected when its id matches
     * any of the user's options. Unlike the first market, every cell gets a listener and the
     * remaining-bets check happens at tap time, so a tap with none left does nothing.
     */
    private void configuraApuestas1(final Event event, final Integer selectedPosition) {
        LinearLayout leftLayout = (LinearLayout) findViewById(R.id.apuesta60LayoutLeft);
        LinearLayout rightLayout = (LinearLayout) findViewById(R.id.apuesta60LayoutRight);
        apuestasLayoutVertical2 = (LinearLayout) findViewById(R.id.apuesta60Layout);
        apuestasLayoutVertical2.setVisibility(View.GONE);

        int margin = (int) getResources().getDimension(R.dimen.margin5);

        leftLayout.removeAllViews();
        rightLayout.removeAllViews();

        for (int i = 0; i < event.getMarkets().get(1).getMarkerOptions().size(); i++) {
            final Market_options option = event.getMarkets().get(1).getMarkerOptions().get(i);
            View cell = getLayoutInflater().inflate(R.layout.detalle_evento_apuesta_cell, null);
            PlayFulBetTextView text = (PlayFulBetTextView) cell.findViewById(R.id.cellApuestaText);
            text.setText(option.getName());
            PlayFulBetTextView valor = (PlayFulBetTextView) cell.findViewById(R.id.cellApuestaValor);
            valor.setText("" + option.getOdds());

            LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            cellParams.setMargins(0, 0, 0, margin);
            cell.setLayoutParams(cellParams);

            cell.setTag(option);

            ArrayList<MyOption> bets = (ArrayList<MyOption>) event.getMy_options();

            if (bets != null && bets.size() > 0) {
                for (MyOption bet : bets) {
                    if (bet.getId().equals(option.getId())) {
                        cell.setSelected(true);
                    }
                }
            }

            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(event.getMarkets().get(1).getMy_remaining_bets() > 0) {
                        openBetDialog(v, (Market_options) v.getTag());
                    }
                }
            });

            if (i % 2 == 0) {
                leftLayout.addView(cell);
            } else {
                rightLayout.addView(cell);
            }
        }

        final PlayFulBetTextView market2Title = (PlayFulBetTextView)findViewById(R.id.market2title);
        market2Title.setVisibility(View.VISIBLE);

        final ImageView disclosure = (ImageView)findViewById(R.id.disclosure);
        disclosure.setVisibility(View.VISIBLE);

        market2Title.setText(event.getMarkets().get(1).getCategory());

        // The disclosure row toggles the section and swaps the arrow image to match.
        findViewById(R.id.disclosurelayout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (apuestasLayoutVertical2.getVisibility() == View.GONE) {
                    apuestasLayoutVertical2.setVisibility(View.VISIBLE);
                    disclosure.setImageResource(R.drawable.disclosuredown);
                } else {
                    apuestasLayoutVertical2.setVisibility(View.GONE);
                    disclosure.setImageResource(R.drawable.disclosureup);
                }
            }
        });
        findViewById(R.id.disclosurelayout).setVisibility(View.VISIBLE);

        // Percentages for the second market go into the separate exact-result grid.
        configPorcentages(findViewById(R.id.eventoPorcentagesExactoLayout), event.getMarkets().get(1));
    }


    /**
     * Called from configMainView once a bet exists. It enables the amount box, wires all-in, and
     * replaces the header's no-selection listener with one that stakes the typed amount on
     * optionSelected.
     */
    private void enableBets() {
        editTextApuesta.setEnabled(true);
        allIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                configuraAllin();
            }
        });
        apuestabutton.setOnSpecialClickListener(new SpecialButtonClickListener() {

            @Override
            public void onClick(View view) {
                Long apuesta = 0L;

                // Text containing a space, empty text, or text that Long.parseLong rejects all
                // leave the amount at 0, which canIBetEvaluator turns into the minimum-bet
                // message.
                if (!editTextApuesta.getText().toString().contains(" ")
                        && !editTextApuesta.getText().toString().equalsIgnoreCase("")) {
                    try {
                        apuesta = Long.parseLong(editTextApuesta.getText().toString());
                    }catch (Exception e){

                    }
                }

                if (canIBetEvaluator(apuesta, optionSelected, event)) {
                    try {
                        bet(apuesta, optionSelected, event);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Returns true only if every check passes, and shows a message for the first one that fails,
     * in this order: event already started, zero amount, zero balance, amount above balance,
     * amount below EVENT_FEE. With 150 points, a stake of 150 passes the balance check and fails
     * on the minimum; a stake of 300 with 250 points reports the balance of 250. The start check
     * compares the current time with the date of the activity's event field.
     */
    private boolean canIBetEvaluator(Long apuesta, Market_options optionSelected, Event evento) {
        boolean puedeApostar = false;

        if (new Date().after(event.getDate())) {
            GalveDex.showSimpleMessage(DetalleEventoAcitivity.this, getString(R.string.bet_error_eventoempezado));
        } else if (apuesta == 0) {
            GalveDex.showSimpleMessage(DetalleEventoAcitivity.this, getString(R.string.bet_error_apuestaminima200));
        } else if (PlayFulBetApplication.getCurrentUser().getSession().getPoints()== 0) {
            GalveDex.showSimpleMessage(DetalleEventoAcitivity.this, getString(R.string.bet_error_nopoints));
        } else if (apuesta > PlayFulBetApplication.getCurrentUser().getSession().getPoints()) {
            GalveDex.showSimpleMessage(DetalleEventoAcitivity.this, getString(R.string.bet_error_apuestamayor) + " " + PlayFulBetApplication.getCurrentUser().getSession().getPoints());
        } else if (apuesta < EVENT_FEE) {
            GalveDex.showSimpleMessage(DetalleEventoAcitivity.this, getString(R.string.bet_error_apuestaminima200));
        } else {
            puedeApostar = true;
        }

        return puedeApostar;
    }


    /**
     * Sends the stake and option id with the session's auth token. A single returned bet confirms
     * success: the user is told, the amount box is cleared, and the balance drops by that bet's
     * points. The user is then saved, the action bar redrawn, and the event reloaded without
     * rebuilding the header. Errors show the server message, and a connection failure offers a
     * retry with the same arguments.
     */
    private void bet(final Long apuesta, final Market_options optionSelected, final Event evento) throws JSONException {
        preparaDialog();

        WebService.getInstance().bet(this, apuesta, new Long(optionSelected.getId()).toString(), PlayFulBetApplication.getCurrentUser().getSession().getAuth_token(), new WebService.PlayFullBetCallBack<Bet>() {
            @Override
            public void onSuccess(ArrayList<Bet> result) {
                amagaDialog();
                // Any other result size still clears the prediction texts below, but it neither
                // charges points nor reloads.
                if (result.size() == 1) {
                    GalveDex.showSimpleMessage(DetalleEventoAcitivity.this, getString(R.string.bet_succes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    usuarioapostado = true;

                    editTextApuesta.setText("");

                    PlayFulBetApplication.getCurrentUser().getSession().setPoints(PlayFulBetApplication.getCurrentUser().getSession().getPoints() - result.get(0).getPoints());

                    PlayFulBetApplication.getCurrentUser().saveUser(DetalleEventoAcitivity.this);
                    configuraActionBar();
                    try {
                        // Setting masinfo again makes the reload go through seleccionaMiOpcion, so
                        // the new bet appears in the option cells and the summary.
                        masinfo = true;
                        getEvento(event, false);
                    } catch (JSONException e) {
                        LogBZ.e("Error recargando evento.");
                    }
                }

                headerpreddiccion.setText("");
                predicciontextview.setText("");
            }

            @Override
            public void onError(PlayFullBetError error) {
                amagaDialog();
                GalveDex.showSimpleMessage(DetalleEventoAcitivity.this, error.getError());
            }

            @Override
            public void onFailure(Exception e) {
                amagaDialog();
                GalveDex.showRetryError(DetalleEventoAcitivity.this, getString(R.string.error_conexion), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            bet(apuesta, optionSelected, evento);
                        } catch (JSONException e1) {
                            LogBZ.printStackTrace(e1);
                        }
                    }
                });
            }
        });
    }


    /**
     * Renders a loaded event, and the order of calls matters. configMainView must run before
     * configuraApuestas, because it sets withoutCoins. It must also run before the market-count
     * check, because configPorcentages shows the second-percentages layout that a single-market
     * event hides again. The header is built only when configHeader is true.
     */
    private void configuraEvento(Event result, boolean configHeader) {
        findViewById(R.id.rootlayout).setVisibility(View.VISIBLE);

        ((ScrollView) findViewById(R.id.detalleEventoScroll)).setVisibility(View.VISIBLE);

        int i = 0;
        if (result.getSport() != null) {
            // The background resource comes from getColorHash keyed by sport id; this is skipped
            // when the event has no sport.
            this.findViewById(R.id.rootlayout).setBackgroundResource(PlayFulBetApplication.getColorHash(this).get(result.getSport().getId()));
        }

        if (configHeader)
            configuraHeaderApuesta(result, result.getSport(), result.getCompeticion());
        configuraJugadores();
        configMainView(result);
        // Index of the bet's option across all markets, or -1 if there is none
        if (apuesta != null) {
            boolean found = false;
            // Example: markets of 3 and 5 options, with the bet on the second option of the second
            // market, give i = 3 + 1 = 4.
            for (Market m: result.getMarkets()) {
                if (found) break;

                for (Market_options mo: m.getMarkerOptions()) {
                    if (mo.equals(apuesta.getOptionMarket())) {
                        found = true;
                        break;
                    }

                    i++;
                }
            }

            if (!found) {
                i = -1;
            }
        } else {
            i = -1;
        }

        configuraApuestas(result, i);




        // A second market adds its section; otherwise its disclosure row and percentage grid are
        // hidden.
        if (result.getMarkets().size() > 1) {
            configuraApuestas1(result, -1);
        } else {
            findViewById(R.id.disclosurelayout).setVisibility(View.GONE);
            findViewById(R.id.eventoPorcentages2Layout).setVisibility(View.GONE);
        }

        editTextApuesta.setVisibility(View.VISIBLE);
        apuestabutton.setVisibility(View.VISIBLE);

        // Once the event's date has passed, every option list and market title is hidden and a
        // notice is shown. The notice is noHasJugado when the status is playing and the user has
        // no bet, and puntosen24 otherwise.
        if (new Date().after(event.getDate())) {
            ((LinearLayout) findViewById(R.id.nivel60layout)).setVisibility(View.VISIBLE);
            PlayFulBetTextView level60Text = ((PlayFulBetTextView)findViewById(R.id.nivel60text));

            if(result.getStatus().equals("playing") && apuesta == null){
                level60Text.setText(getString(R.string.noHasJugado));
            }
            else{
                level60Text.setText(getString(R.string.puntosen24));
            }

            findViewById(R.id.contenidor2).setVisibility(View.GONE);
            findViewById(R.id.market1title).setVisibility(View.GONE);
            findViewById(R.id.market2title).setVisibility(View.GONE);
            findViewById(R.id.apuestaslayoutvertical).setVisibility(View.GONE);
            findViewById(R.id.apuesta60Layout).setVisibility(View.GONE);
            findViewById(R.id.disclosurelayout).setVisibility(View.GONE);
        }
    }


    /**
     * Fetches the event by id and uses the first result. Betting friends, user count and the
     * with-bets flag are copied onto the passed event; callers pass the activity's event field,
     * which configuraJugadores reads. An event with no options of the user is rendered at once.
     * One with options is rendered by seleccionaMiOpcion after the user's bets arrive, and only
     * while masinfo is true.
     */
    private void getEvento(final Event event, final boolean configHeader) throws JSONException {
        preparaDialog();
        WebService.getInstance().getEvento(this, new Long(event.getId()).toString(), new WebService.PlayFullBetCallBack<Event>() {
            @Override
            public void onSuccess(ArrayList<Event> result) {
                amagaDialog();
                // An empty reply leaves the screen as it was.
                if (result.size() > 0) {
                    // masinfo is cleared before the chained request, so later reloads skip that
                    // request until bet sets the flag again.
                    if(result.get(0).getMy_options() != null &&  masinfo) {
                        masinfo = false;
                        try {
                            seleccionaMiOpcion(result.get(0).getMy_options(),  result.get(0), configHeader);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    if(result.get(0).getBetting_friends() != null) {
                        event.setBetting_friends((ArrayList<User>)result.get(0).getBetting_friends());
                    }

                    event.setBetting_users_count(result.get(0).getBetting_users_count());

                    event.setWith_bets(result.get(0).isWith_bets());

                    if(result.get(0).getMy_options() == null || result.get(0).getMy_options().isEmpty()){
                        configuraEvento(result.get(0), configHeader);
                    }

                    // Every non-empty reply passes the event id as a string to
                    // NotificationController.removePendingEvent.
                    NotificationController.getInstance().removePendingEvent(DetalleEventoAcitivity.this, result.get(0).getId()+"");
                }
            }

            @Override
            public void onError(PlayFullBetError error) {
                amagaDialog();
                GalveDex.showSimpleMessage(DetalleEventoAcitivity.this, error.getError());
            }

            @Override
            public void onFailure(Exception e) {
                amagaDialog();
                // Retry repeats the same request with the same header flag.
                GalveDex.showRetryError(DetalleEventoAcitivity.this, getString(R.string.error_conexion), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            getEvento(event, configHeader);
                        } catch (JSONException e1) {
                            LogBZ.printStackTrace(e1);
                        }
                    }
                });
            }
        });
    }


    /**
     * Loads the current user's bets and renders the event with them. It looks for the bet whose
     * event id equals that of the activity's event field and copies that bet's event bets onto
     * evento. It then renders evento, and only afterwards replaces the event field with the bet's
     * event. Only the first matching bet is used; with no match, or an empty options list, nothing
     * is rendered.
     */
    private void seleccionaMiOpcion(final List<MyOption> myOptions, final Event evento, final boolean configHeader) throws JSONException {
        if (myOptions.size() > 0) {
            preparaDialog();
            WebService.getInstance().getUserBets(this, "" + PlayFulBetApplication.getCurrentUser().getSession().getId(), "1", new WebService.PlayFullBetCallBack<Bet>() {
                @Override
                public void onSuccess(ArrayList<Bet> result) {
                    amagaDialog();
                    if (result != null && result.size() > 0) {
                        for (int i = 0; i < result.size(); i++) {
                            if (event.getId() == result.get(i).getEvento().getId()) {
                                evento.setApuestas(result.get(i).getEvento().getApuestas());
                                // configuraEvento runs before the field is replaced, so its reads
                                // of event, the date and the players, still see the object that
                                // getEvento updated.
                                configuraEvento(evento, configHeader);
                                event = result.get(i).getEvento();
                                break;
                            }
                        }
                    }
                }

                @Override
                public void onError(PlayFullBetError error) {
                    amagaDialog();
                    GalveDex.showSimpleMessage(DetalleEventoAcitivity.this, error.getError());
                }

                @Override
                public void onFailure(Exception e) {
                    amagaDialog();
                    LogBZ.printStackTrace(e);
                    GalveDex.showRetryError(DetalleEventoAcitivity.this, getString(R.string.error_conexion), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                seleccionaMiOpcion(myOptions, evento, configHeader);
                            } catch (JSONException e1) {
                                LogBZ.printStackTrace(e1);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * For REQUEST_DETALLE_EVENTO, a result of GO_PERFIL_RESULT or 5555 is passed up by finishing
     * this activity with the same code. Other request and result codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_DETALLE_EVENTO:
                if (resultCode == GO_PERFIL_RESULT) {
                    goToPefil();
                }
                if (resultCode == 5555) {
                    goToInvita();
                }
        }
    }

    /**
     * Finishes with result 5555, the same code onActivityResult checks, so it travels up
     * unchanged.
     */
    private void goToInvita() {
        setResult(5555);
        finish();
    }

    /**
     * Finishes with GO_PERFIL_RESULT, passing the code on to this activity's caller.
     */
    private void goToPefil() {
        setResult(GO_PERFIL_RESULT);
        finish();
    }

}
