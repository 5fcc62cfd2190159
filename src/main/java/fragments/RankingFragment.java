/*
 * Shows a user ranking in a ListView, fetched page by page through WebService.getRanking and
 * collected in users. Three buttons pick a TipoRanking. configuraSelector loads a type only when
 * it differs from currentTipo, and loadContent sends a request only for tipoJugadas. Each
 * non-empty page is added to users, a new RankingJugadasAdapter is built over the whole list and
 * scrolled back to currentitem, and morescroll reopens 100 ms later so the scroll listener can ask
 * for the next page. The first load is posted 150 ms after the view is created.
 */
package fragments;

import adapters.RankingJugadasAdapter;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.galvedex.GalveDex;
import com.galvedex.LogBZ;
import com.mibezo.mobile_application.DetalleUsuarioActivity;
import com.mibezo.mobile_application.HomeActivity;
import com.mibezo.mobile_application.R;

import java.util.ArrayList;

import model.PlayFullBetError;
import model.Sport;
import model.User;

import org.json.JSONException;

import utils.FontsHelper;

import webservices.WebService;

import widgets.PlayFulBetButton;

public class RankingFragment extends Fragment {
    ListView lista;
    /**
     * currentPage, morescroll and currentitem are shared by the scroll listener and the web
     * callbacks, all on the main thread.
     */
    int currentPage=1;
    Handler handler=new Handler();
    boolean morescroll=false;
    /**
     * The list position restored after each adapter rebuild. It is set to the last visible row
     * whenever the next page is requested.
     */
    int currentitem=0;
    /**
     * Collects every page loaded so far, and every new adapter is built over it.
     */
    ArrayList<User> users=new ArrayList<>();
    PlayFulBetButton jugadas,medallas,estadisticas;
    HomeActivity hActivity;
    ProgressBar pg;
    RankingJugadasAdapter rjAdapter;

    enum TipoRanking{
        tipoJugadas, tipoMedallas, tipoEstadisticas
    }
    /**
     * Null until the first configuraSelector call, so the first selection of any type passes its
     * != check and loads.
     */
    TipoRanking currentTipo;

    public static RankingFragment newInstance(Sport sport) {
        return new RankingFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a HomeActivity, otherwise this cast throws. onCreateView assigns the
        // field again from getActivity.
        hActivity=(HomeActivity)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View mainView=getActivity().getLayoutInflater().inflate(R.layout.ranking_layout,null);
        hActivity=(HomeActivity) getActivity();


        return mainView;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        lista=(ListView)view.findViewById(R.id.listView);
        jugadas=(PlayFulBetButton)view.findViewById(R.id.ganadas);
        medallas=(PlayFulBetButton)view.findViewById(R.id.perdidas);
        estadisticas=(PlayFulBetButton)view.findViewById(R.id.pendientes);
        pg=(ProgressBar)view.findViewById(R.id.progressBar);
        view.findViewById(R.id.ganadas).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.findViewById(R.id.ganadas).setSelected(true);
                jugadas.setTypeface(FontsHelper.getInstance().getBold());
                medallas.setTypeface(FontsHelper.getInstance().getMedium());
                estadisticas.setTypeface(FontsHelper.getInstance().getMedium());
                view.findViewById(R.id.perdidas).setSelected(false);
                view.findViewById(R.id.pendientes).setSelected(false);
                configuraSelector(TipoRanking.tipoJugadas);
            }
        });
        view.findViewById(R.id.perdidas).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.findViewById(R.id.ganadas).setSelected(false);
                view.findViewById(R.id.perdidas).setSelected(true);
                view.findViewById(R.id.pendientes).setSelected(false);
                jugadas.setTypeface(FontsHelper.getInstance().getMedium());
                medallas.setTypeface(FontsHelper.getInstance().getBold());
                estadisticas.setTypeface(FontsHelper.getInstance().getMedium());
                configuraSelector(TipoRanking.tipoMedallas);
            }
        });
        view.findViewById(R.id.pendientes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.findViewById(R.id.ganadas).setSelected(false);
                view.findViewById(R.id.perdidas).setSelected(false);
                view.findViewById(R.id.pendientes).setSelected(true);
                jugadas.setTypeface(FontsHelper.getInstance().getMedium());
                medallas.setTypeface(FontsHelper.getInstance().getMedium());
                estadisticas.setTypeface(FontsHelper.getInstance().getBold());
                configuraSelector(TipoRanking.tipoEstadisticas);
            }
        });
        // The first load is posted 150 ms later. The isAdded check drops it if the fragment was
        // removed in the meantime.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) return;
                configuraSelector(TipoRanking.tipoJugadas);
            }
        },150);
        // The starting button state matches the tipoJugadas load posted above.
        view.findViewById(R.id.ganadas).setSelected(true);
        jugadas.setTypeface(FontsHelper.getInstance().getBold());

    }

    private void configuraSelector(TipoRanking tipo)
    {
        switch (tipo)
        {
            case tipoJugadas:
                // Clicking the type already shown does nothing. Switching to jugadas starts over
                // with an empty users list and page 1.
                if (currentTipo!=TipoRanking.tipoJugadas)
                {
                    users = new ArrayList<>();
                    currentPage = 1;
                    try {
                        loadContent(tipo,currentPage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // currentTipo is set right after the request starts, not when the response
                    // arrives, so a second click meanwhile does not start a second load.
                    currentTipo=TipoRanking.tipoJugadas;
                }
                break;
            case tipoMedallas:
                if (currentTipo!=TipoRanking.tipoMedallas)
                {
                    try {
                        loadContent(tipo,currentPage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    currentTipo=TipoRanking.tipoMedallas;
                }
                break;
            case tipoEstadisticas:
                if (currentTipo!=TipoRanking.tipoEstadisticas)
                {
                    try {
                        loadContent(tipo,currentPage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    currentTipo=TipoRanking.tipoEstadisticas;
                }
                break;


        }

    }



    private void loadContent(TipoRanking tipo, int page) throws JSONException {
        switch (tipo)
        {
            case tipoJugadas:
                recuperajugadas(page);
                break;
        }
    }


    /**
     * Called for each page. It replaces the adapter and both listeners, all bound to the same
     * items list.
     */
    private void setJugadasAdapter(final ArrayList<User> items)
    {
        pg.setVisibility(View.GONE);
        rjAdapter=new RankingJugadasAdapter(items,getActivity());
        lista.setAdapter(rjAdapter);
        // A new adapter would show its first row, so the view jumps back to the row that was last
        // visible before the page was requested.
        lista.setSelection(currentitem);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the user detail with the user id as a string under "EXTRA_USER". The
                // request goes through the activity with code 2222, so the result reaches
                // HomeActivity and not this fragment.
                getActivity().startActivityForResult(new Intent(getActivity(), DetalleUsuarioActivity.class).putExtra("EXTRA_USER", new Integer(items.get(position).getId()).toString()), 2222);
            }
        });

        lista.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Asks for more only when the adapter's last row is visible, the gate is open and
                // more than 3 rows exist. For example, with 20 rows and the last visible position
                // at 19, page 2 is requested.
                if (lista.getLastVisiblePosition()==rjAdapter.getCount()-1 && morescroll && totalItemCount>3) {
                    // The gate closes before the request, so the many onScroll calls that follow
                    // cannot ask for the same page again.
                    morescroll = false;
                    currentPage++;
                    currentitem=lista.getLastVisiblePosition();
                    try {
                        loadContent(TipoRanking.tipoJugadas,currentPage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    private void recuperajugadas(final int page) throws JSONException {

        hActivity.preparaDialog();
        // The callback runs later. page is final so the retry dialog can ask for the same page
        // again.
        WebService.getInstance().getRanking(getActivity(), page, new WebService.PlayFullBetCallBack<User>() {
            @Override
            public void onSuccess(ArrayList<User> result) {
                hActivity.amagaDialog();
                // An empty page leaves morescroll false, which ends paging for this type.
                if (result.size() > 0) {
                    users.addAll(result);
                    setJugadasAdapter(users);
                    // morescroll reopens only after 100 ms. Scroll callbacks raised while the new
                    // adapter is laid out at currentitem therefore cannot start another request
                    // straight away.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            morescroll = true;
                        }
                    }, 100);
                }
            }

            @Override
            public void onError(PlayFullBetError error) {
                // A server error only closes the dialog. morescroll stays false, so scrolling asks
                // for nothing more.
                hActivity.amagaDialog();
            }

            @Override
            public void onFailure(Exception e) {
                hActivity.amagaDialog();
                if (!isAdded()) return;
                // The retry button calls recuperajugadas again for the same page number.
                // currentPage has already been advanced to that number.
                GalveDex.showRetryError(getActivity(), getString(R.string.error_conexion), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            recuperajugadas(page);
                        } catch (JSONException e) {
                            LogBZ.printStackTrace(e);
                        }
                    }
                });
            }
        });
    }

}
