/*
 * Shows one sport's events as a paged ListView, with a spinner that narrows the list to a single
 * competition. The Sport arrives through the fragment arguments. Once the view exists, a delayed
 * task fetches the competition list and page 1 of the sport's events through WebService callbacks.
 * Unfiltered pages pile up in dataSource through loadContent and setAdapter, and filtered pages
 * pile up in dataSourceFiltrado through filtraCompeticion. Both paths share the moreScroll gate
 * and the list's single scroll listener: a non-empty page re-opens the gate after 100 ms, and
 * reaching the last row closes it and requests the next page.
 */
package fragments;

import adapters.EventosAdapter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.galvedex.GalveDex;
import com.galvedex.LogBZ;
import com.koushikdutta.ion.Ion;
import com.mibezo.mobile_application.DetalleEventoAcitivity;
import com.mibezo.mobile_application.HomeActivity;
import com.mibezo.mobile_application.R;

import java.util.ArrayList;
import java.util.HashMap;

import model.Competicion;
import model.Event;
import model.PlayFullBetError;
import model.Sport;

import org.json.JSONException;

import utils.FontsHelper;
import utils.MasterActivity;

import webservices.WebService;

import widgets.PlayFulBetTextView;
import widgets.SpecialButtonClickListener;

public class SportsFragment extends Fragment {


    HomeActivity hActivity;
    /**
     * Page number for filtered requests; it is reset to 1 on every spinner selection and passed as
     * 1 to the first unfiltered load.
     */
    int currentPage = 1;
    /**
     * Page counter for unfiltered paging; the first scroll-triggered load asks for page 2 because
     * page 1 comes from onViewCreated, and the shown code only ever increments it.
     */
    int currentPageDeporte = 1;
    Sport sportSelected;
    ListView lista;
    EventosAdapter eAdapter;

    Spinner spinner;

    /**
     * Gate against duplicate next-page requests: false until a non-empty page arrives, cleared
     * when a request fires, so an empty page stops further paging.
     */
    boolean moreScroll = false;
    /**
     * dataSource holds every unfiltered page, and dataSourceFiltrado holds the pages of the
     * selected competition. dataSourceCompeticiones is index-aligned with spinner positions, and
     * its entry 0 is the synthetic whole-sport entry.
     */
    ArrayList<Event> dataSource = new ArrayList<Event>();
    ArrayList<Event> dataSourceFiltrado = new ArrayList<Event>();
    ArrayList<Competicion> dataSourceCompeticiones = new ArrayList<Competicion>();
    Handler h = new Handler();


    // ---------------------------------------------------------------------------------------------
    public static SportsFragment newInstance(Sport sport)
    {
        // The Sport travels as a Serializable argument under key "sport", which onCreateView reads
        // back.
        SportsFragment f = new SportsFragment();
        Bundle args = new Bundle();
        args.putSerializable("sport", sport);
        f.setArguments(args);
        return f;
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The host must be a HomeActivity; any other activity makes this cast throw
        // ClassCastException.
        hActivity = (HomeActivity)activity;
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View mainView = getActivity().getLayoutInflater().inflate(R.layout.sports_layout, null);
        hActivity = (HomeActivity)getActivity();
        sportSelected = (Sport)getArguments().get("sport");
        currentPage = 1;
        return mainView;
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        lista = (ListView)view.findViewById(R.id.listView);
        spinner = (Spinner)view.findViewById(R.id.picker);

        // The adapter starts empty; setAdapter and filtraCompeticion later swap its list through
        // setEventos.
        eAdapter =  new EventosAdapter(new ArrayList<Event>(),getActivity(), EventosAdapter.tipoAdapter.tipoSports,sportSelected);
        lista.setAdapter(eAdapter);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener()  {
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {

                // Started through the activity, so the DetalleEventoAcitivity result is delivered
                // to the host activity's onActivityResult, not to this fragment.
                getActivity().startActivityForResult(new Intent(getActivity(),DetalleEventoAcitivity.class).putExtra("EVENT",eAdapter.getItem(position)) ,DetalleEventoAcitivity.REQUEST_DETALLE_EVENTO);


            }
        });

        // Single placeholder entry shown until fillSpinner installs the real competition adapter.
        String[] strings = new String[]{getString(R.string.cargandocompeticiones)};
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, strings);
        spinner.setAdapter(dataAdapter);

        // The loads run 150 ms later; the isAdded check skips them if the fragment was removed in
        // between.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded())
                    return;
                try {
                    loadCompeticiones();
                    loadContent(currentPage,null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },150);


    }

    //----------------------------------------------------------------------------------------------
    HashMap<String,String> imagesCompeticiones = new HashMap<String,String>();
    /**
     * Keyed by competition name, imagesCompeticiones lets two competitions with the same name
     * share one flag URL, the last one put winning. The dialog opened here is closed only by
     * amagaDialog in loadContent's callbacks, while the competitions request runs alongside the
     * events request.
     */
    private void loadCompeticiones() throws JSONException {

        hActivity.preparaDialog();
        WebService.getInstance().getCompeticiones(getActivity(), new Integer(sportSelected.getId()).toString(), new WebService.PlayFullBetCallBack<Competicion>() {
            @Override
            public void onSuccess(ArrayList<Competicion> result)
            {
                if (!isAdded())
                    return;
                fillSpinner(result);
            }

            // A server error leaves the spinner on its placeholder entry and shows nothing.
            @Override
            public void onError(PlayFullBetError error)
            {

            }

            @Override
            public void onFailure(Exception e)
            {
                if (!isAdded())
                    return;
                // The retry dialog simply re-issues the same competitions request.
                GalveDex.showRetryError(getActivity(), getString(R.string.error_conexion), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            loadCompeticiones();
                        } catch (JSONException e) {
                            LogBZ.printStackTrace(e);
                        }
                    }
                });
            }
        });


    }

    //----------------------------------------------------------------------------------------------
    int currentItemFiltrado = 0;
    /**
     * Builds n+1 spinner entries, with the sport itself first; for example, 3 competitions give 4
     * strings, where index 0 is the sport name and indexes 1–3 are the competitions.
     * currentItemFiltrado keeps the row to scroll back to after each filtered page.
     */
    private void fillSpinner(ArrayList<Competicion> competiciones)
    {
        String[] strings = new String[competiciones.size()+1];
        strings[0] = sportSelected.getName();
        // First entry (id -99) stands for the whole sport, without a competition filter
        Competicion competicion = new Competicion();
        competicion.setId(-99);
        competicion.setName(sportSelected.getName());
        dataSourceCompeticiones.add(competicion);


        for (int i = 0; i < competiciones.size(); i++) {
            strings[i+1] = competiciones.get(i).getName();
            imagesCompeticiones.put(competiciones.get(i).getName(),competiciones.get(i).getFlag_url());
            dataSourceCompeticiones.add(competiciones.get(i));

        }

        // MyAdapter draws row text from dataSourceCompeticiones by position, not from strings, so
        // the two must stay aligned.
        spinner.setAdapter(new MyAdapter(getActivity(), R.layout.competicion_selector_cell, strings));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any real competition starts a fresh filtered query. The id -99 entry shows the
                // accumulated unfiltered list again, and Spinner's initial selection of position 0
                // lands here too.
                if(dataSourceCompeticiones.get(position).getId().intValue()!=-99)
                {
                    currentPage = 1;

                    try {
                        dataSourceFiltrado.clear();
                        filtraCompeticion(dataSourceCompeticiones.get(position));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // Only the filtered counter resets; unfiltered paging continues from
                    // currentPageDeporte, so the whole-sport list resumes where it stopped.
                    currentPage = 1;
                    setAdapter(dataSource,dataSourceCompeticiones.get(position));
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    //----------------------------------------------------------------------------------------------
    private void filtraCompeticion(final Competicion c) throws JSONException {

        LogBZ.d("FILTRANDO POR " + c.getName());


        WebService.getInstance().getEventsSportsCompetition(getActivity(), new Integer(sportSelected.getId()).toString(), new Integer(currentPage).toString(), new Integer(c.getId()).toString(),new WebService.PlayFullBetCallBack<Event>() {
            @Override
            public void onSuccess(ArrayList<Event> result) {

                // Reference comparison: the response is dropped if the user has since selected a
                // different spinner entry than the one this request was for.
                if (dataSourceCompeticiones.get(spinner.getSelectedItemPosition()) != c)
                    return;
                eAdapter.setEventos(new ArrayList<Event>());
                // Pages accumulate; dataSourceFiltrado is only emptied on a new spinner selection.
                dataSourceFiltrado.addAll(result);
                eAdapter.setEventos(dataSourceFiltrado);
                eAdapter.notifyDataSetChanged();
                // Jumps to the last row that was visible when this page was requested, so
                // appending a page does not send the list back to the top.
                lista.setSelection(currentItemFiltrado);
                // An empty page leaves moreScroll false, which ends paging for this competition.
                if( result.size()>0)
                {
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            moreScroll = true;
                        }
                    },100);
                }
                // A ListView holds one OnScrollListener, so this replaces the unfiltered paging
                // listener while the filter is active.
                lista.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState)
                    {

                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
                    {
                        // The request fires only when the last adapter row is visible, the gate is
                        // open and more than 3 rows exist. With 10 rows, a last visible index of 9
                        // triggers it; a list of 3 rows or fewer never pages.
                        if (lista.getLastVisiblePosition() == eAdapter.getCount() - 1 && moreScroll && totalItemCount>3)
                        {
                            moreScroll       = false;
                            // The increment happens before the request, so after a failure the
                            // retry asks for this new page number.
                            currentPage++;

                            try {
                                currentItemFiltrado = lista.getLastVisiblePosition();
                                filtraCompeticion(c);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
            }

            // Errors are ignored here; because moreScroll stays false, filtered paging stops.
            @Override
            public void onError(PlayFullBetError error)
            {

            }

            @Override
            public void onFailure(Exception e)
            {
                if (!isAdded())
                    return;
                GalveDex.showRetryError(getActivity(), getString(R.string.error_conexion), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        try {
                            filtraCompeticion(c);
                        } catch (JSONException e) {
                            LogBZ.printStackTrace(e);
                        }
                    }
                });
            }
        });
    }

    //----------------------------------------------------------------------------------------------
    private void loadContent(final int page,final Competicion competicion) throws JSONException
    {
        // page and competicion are captured, so the retry dialog repeats exactly this page.
        // competicion is only forwarded to setAdapter.
        WebService.getInstance().getEventsSports(getActivity(), new Integer(sportSelected.getId()).toString(), new Integer(page).toString(), new WebService.PlayFullBetCallBack<Event>() {
            @Override
            public void onSuccess(ArrayList<Event> result)
            {
                // Closing the dialog on every outcome also covers the one opened by
                // loadCompeticiones.
                hActivity.amagaDialog();
                // Appends this page to dataSource and, when no competition filter is selected,
                // rebinds the list.
                setAdapter(result,competicion);
                if( result.size()>0)
                {
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            moreScroll = true;
                        }
                    },100);
                }

            }

            @Override
            public void onError(PlayFullBetError error)
            {
                hActivity.amagaDialog();
            }

            @Override
            public void onFailure(Exception e) {
                // The dialog is closed even when the fragment is no longer added, before the early
                // return.
                hActivity.amagaDialog();
                if (!isAdded())
                    return;
                GalveDex.showRetryError(getActivity(), getString(R.string.error_conexion), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        try {
                            loadContent(page,competicion);
                        } catch (JSONException e) {
                            LogBZ.printStackTrace(e);
                     }
                    }
                });
            }
        });
    }

    //----------------------------------------------------------------------------------------------
    private void setAdapter(ArrayList<Event> result,final Competicion competicion)
    {
        // Re-showing the unfiltered list passes dataSource itself; don't append it to itself
        if (result != dataSource)
            dataSource.addAll(result);
        // Positions above 0 mean a competition filter is active: the page is stored in dataSource
        // but not shown until the user selects entry 0 again. A position of -1, with nothing
        // selected, still shows it.
        if (spinner.getSelectedItemPosition() > 0)
            return;
        eAdapter.setEventos(dataSource);
        eAdapter.notifyDataSetChanged();
        // The play-button listener only logs the tag of the clicked view.
        eAdapter.setEscoltaJuega(new SpecialButtonClickListener() {
            @Override
            public void onClick(View view)
            {
                LogBZ.d("clic para jugar " + view.getTag());
            }
        });

        // The same trigger rule as the filtered listener, but it advances currentPageDeporte and
        // loads unfiltered pages.
        lista.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                if (lista.getLastVisiblePosition() == eAdapter.getCount() - 1 && moreScroll && totalItemCount>3)
                {
                    moreScroll = false;
                    currentPageDeporte++;
                    try {
                        loadContent(currentPageDeporte, competicion);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }


    /**
     * Draws both the closed spinner and its dropdown rows through getCustomView, inflating a new
     * row for each call.
     */
    public class MyAdapter extends ArrayAdapter<String>{

        public MyAdapter(Context ctx, int txtViewResourceId, String[] objects) {
            super(ctx, txtViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }
        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            View mySpinner = MasterActivity.getActivity().getLayoutInflater().inflate(R.layout.competicion_selector_cell, parent, false);
            PlayFulBetTextView main_text = (PlayFulBetTextView) mySpinner .findViewById(R.id.txtTitle);
            main_text.setText(dataSourceCompeticiones.get(position).getName());

            ImageView left_icon = (ImageView)mySpinner.findViewById(R.id.imgIcon);

            // A flag is loaded with Ion only when the row's name has a URL mapped; the synthetic
            // sport entry never gets one.
            if(imagesCompeticiones.get(dataSourceCompeticiones.get(position).getName())!=null)
                Ion.with(getContext()).load(imagesCompeticiones.get(dataSourceCompeticiones.get(position).getName())).intoImageView(left_icon);

            // Any row whose name matches the sport name, ignoring case, is styled as the header:
            // bold text, no icon and the wrapper background. This includes entry 0 and any
            // competition named like the sport.
            if (dataSourceCompeticiones.get(position).getName().equalsIgnoreCase(sportSelected.getName())){
                main_text.setTypeface(FontsHelper.getInstance().getBold());
                left_icon.setVisibility(View.GONE);
                mySpinner.setBackgroundColor(getContext().getResources().getColor(R.color.wrapper_color));
            }

            return mySpinner;
        }
    }

}
