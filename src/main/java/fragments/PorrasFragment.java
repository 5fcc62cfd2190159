/*
 * Shows a paged list of porras under three tabs (disponibles, empezadas, finalizadas), fetching
 * one page at a time from the WebService singleton into a PorrasAdapter. Tapping a tab recolours
 * the three headers, resets paging and the adapter's list, and calls loadData, which picks the
 * request for currentView. Each response path ends in configNoResults, which shows or hides the
 * empty message and sets moreScroll. The scroll listener reads moreScroll to ask for the next page
 * once the end of the list is visible. Tapping a row opens DetallePorraActivity for a result, and
 * onActivityResult either hands some result codes to HomeActivity or reloads from page one.
 */
package fragments;

import adapters.PorrasAdapter;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import application.PlayFulBetApplication;

import com.galvedex.LogBZ;
import com.mibezo.mobile_application.DetallePorraActivity;
import com.mibezo.mobile_application.HomeActivity;
import com.mibezo.mobile_application.R;

import java.util.ArrayList;

import model.PlayFullBetError;
import model.Porra;

import utils.MasterActivity;

import webservices.WebService;

import widgets.PlayFulBetTextView;
import widgets.RoundedSideLayout;

public class PorrasFragment extends Fragment {

    /**
     * Request code for the detail screen, checked in onActivityResult so that only results from
     * that screen are handled here.
     */
    public static final int REQUEST_PORRA = 1111;

    private PorrasAdapter porrasAdapter;
    private RoundedSideLayout disponilbes;
    private RoundedSideLayout empezadas;
    private RoundedSideLayout finalizadas;
    private PlayFulBetTextView noResults;

    /**
     * Selects which request loadData sends; the default kDisponibles matches the header colours
     * set in onViewCreated.
     */
    private ViewType currentView = ViewType.kDisponibles;
    /**
     * Page number sent with each request, starting at 1; configNoResults compares the item count
     * against currentPage * 15.
     */
    private int currentPage = 1;
    /**
     * Only configNoResults sets this to true, when the list holds exactly currentPage full pages;
     * the scroll listener clears it before each next-page request.
     */
    private boolean moreScroll = false;

    public static PorrasFragment newInstance () {
        return new PorrasFragment();
    }

    private enum ViewType {
        kDisponibles,
        kEmpezadas,
        kFinalizadas
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.porras_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        disponilbes = (RoundedSideLayout) view.findViewById(R.id.disponibles);
        empezadas = (RoundedSideLayout) view.findViewById(R.id.empezadas);
        finalizadas = (RoundedSideLayout) view.findViewById(R.id.finalizadas);
        final PlayFulBetTextView disponiblesText = (PlayFulBetTextView) view.findViewById(R.id.disponiblesText);
        final PlayFulBetTextView empezadasText = (PlayFulBetTextView) view.findViewById(R.id.empezadasText);
        final PlayFulBetTextView finalizadasText = (PlayFulBetTextView) view.findViewById(R.id.finalizadasText);

        // Highlights this tab, dims the other two, and restarts at page 1 with an empty list
        // before loading, so porras from different tabs never mix in the adapter.
        disponilbes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disponilbes.setColor(getResources().getColor(R.color.eventos_header_selected));
                empezadas.setColor(getResources().getColor(R.color.eventos_header_unselected));
                finalizadas.setColor(getResources().getColor(R.color.eventos_header_unselected));
                disponiblesText.setTextColor(getResources().getColor(R.color.white));
                empezadasText.setTextColor(getResources().getColor(R.color.eventos_header_text_unselected));
                finalizadasText.setTextColor(getResources().getColor(R.color.eventos_header_text_unselected));

                currentView = ViewType.kDisponibles;
                // Paging state is reset before the list is cleared, so the scroll callback caused
                // by the empty list cannot request another page.
                currentPage = 1;
                moreScroll = false;
                porrasAdapter.getPorras().clear();
                porrasAdapter.notifyDataSetChanged();
                loadData();
            }
        });
        empezadas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                empezadas.setColor(getResources().getColor(R.color.eventos_header_selected));
                disponilbes.setColor(getResources().getColor(R.color.eventos_header_unselected));
                finalizadas.setColor(getResources().getColor(R.color.eventos_header_unselected));
                empezadasText.setTextColor(getResources().getColor(R.color.white));
                disponiblesText.setTextColor(getResources().getColor(R.color.eventos_header_text_unselected));
                finalizadasText.setTextColor(getResources().getColor(R.color.eventos_header_text_unselected));

                currentView = ViewType.kEmpezadas;
                currentPage = 1;
                moreScroll = false;
                porrasAdapter.getPorras().clear();
                porrasAdapter.notifyDataSetChanged();
                loadData();
            }
        });
        finalizadas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalizadas.setColor(getResources().getColor(R.color.eventos_header_selected));
                empezadas.setColor(getResources().getColor(R.color.eventos_header_unselected));
                disponilbes.setColor(getResources().getColor(R.color.eventos_header_unselected));
                finalizadasText.setTextColor(getResources().getColor(R.color.white));
                empezadasText.setTextColor(getResources().getColor(R.color.eventos_header_text_unselected));
                disponiblesText.setTextColor(getResources().getColor(R.color.eventos_header_text_unselected));

                currentView = ViewType.kFinalizadas;
                currentPage = 1;
                moreScroll = false;
                porrasAdapter.getPorras().clear();
                porrasAdapter.notifyDataSetChanged();
                loadData();
            }
        });

        // Starting colours match the default currentView, kDisponibles, since no tab has been
        // tapped yet.
        disponilbes.setColor(getResources().getColor(R.color.eventos_header_selected));
        empezadas.setColor(getResources().getColor(R.color.eventos_header_unselected));
        finalizadas.setColor(getResources().getColor(R.color.eventos_header_unselected));
        disponiblesText.setTextColor(getResources().getColor(R.color.white));
        empezadasText.setTextColor(getResources().getColor(R.color.eventos_header_text_unselected));
        finalizadasText.setTextColor(getResources().getColor(R.color.eventos_header_text_unselected));

        noResults = (PlayFulBetTextView) view.findViewById(R.id.norsults);

        ListView porrasList = (ListView) view.findViewById(R.id.listView);
        porrasList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Load the next page once the end of the list becomes visible
                if (moreScroll) {
                    // For example, firstVisibleItem 5 plus visibleItemCount 10 gives 15, which
                    // equals totalItemCount 15 when the first full page is scrolled to its end.
                    int lastVisibleItem = firstVisibleItem + visibleItemCount;
                    if (lastVisibleItem == totalItemCount) {
                        // Cleared before loading so that further onScroll calls during the request
                        // do not ask for the same page again; configNoResults sets it again when
                        // the response arrives.
                        moreScroll = false;
                        // Each page after the first also bumps the application's interstitial
                        // counter; the first page of a tab never does.
                        currentPage++;
                        ((PlayFulBetApplication)getActivity().getApplicationContext()).incrementInterstitialCounter();
                        loadData();
                    }
                }
            }
        });
        porrasList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), DetallePorraActivity.class);
                // Only the tapped porra's id is sent, under the key EXTRA_PORRA; starting from the
                // fragment returns the result to this fragment's onActivityResult.
                intent.putExtra("EXTRA_PORRA", ((Porra)porrasAdapter.getItem(position)).getId());
                startActivityForResult(intent, REQUEST_PORRA);
            }
        });

        // The adapter exists before the first loadData, whose callbacks append into its list.
        porrasAdapter = new PorrasAdapter(getActivity());
        porrasList.setAdapter(porrasAdapter);

        loadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_PORRA) {
            // These result codes are handled by the home activity
            if (resultCode == 4444 || resultCode == 3333 || resultCode == 5555) {
                ((HomeActivity)getActivity()).onActivityResult(2222, resultCode, data);
            } else {
                // Any other result code, including a cancel, reloads the current tab from page 1;
                // configNoResults runs on the empty list, so the empty message shows and
                // moreScroll is false while the request is pending.
                porrasAdapter.getPorras().clear();
                porrasAdapter.notifyDataSetChanged();
                configNoResults();
                currentPage = 1;
                moreScroll = false;
                loadData();
            }
        }
    }

    /**
     * Sends the request for currentView, using currentPage as set by the caller.
     */
    private void loadData () {
        switch (currentView) {
            case kDisponibles: {
                loadDisponibles();
                break;
            }

            case kEmpezadas: {
                loadEmpezadas();
                break;
            }

            case kFinalizadas: {
                loadFinalizadas();
                break;
            }
        }
    }

    /**
     * Shows the activity's progress dialog and asks for page currentPage of available porras; a
     * successful page is appended, so page 2 follows page 1 in the list.
     */
    private void loadDisponibles() {
        ((MasterActivity)getActivity()).preparaDialog();
        WebService.getInstance().getPorrasDisponibles(getActivity(), currentPage, new WebService.PlayFullBetCallBack<Porra>() {
            @Override
            public void onSuccess(ArrayList<Porra> result) {
                // The reply can arrive after the fragment has left its activity; then it returns
                // without touching the activity, the adapter or the views.
                if (!isAdded()) return;
                try {
                    ((MasterActivity) getActivity()).amagaDialog();
                } catch (Exception e){
                    LogBZ.printStackTrace(e);
                }
                porrasAdapter.getPorras().addAll(result);
                porrasAdapter.notifyDataSetChanged();
                // Updates the empty message and decides from the new count whether a further page
                // may be requested.
                configNoResults();
            }

            @Override
            public void onError(PlayFullBetError error) {
                // A server error and a failed connection are handled the same way.
                loadFailed();
            }

            @Override
            public void onFailure(Exception e) {
                loadFailed();
            }
        });
    }

    /**
     * Same flow as loadDisponibles, for started porras.
     */
    private void loadEmpezadas() {
        ((MasterActivity)getActivity()).preparaDialog();
        WebService.getInstance().getPorrasEmpezadas(getActivity(), currentPage, new WebService.PlayFullBetCallBack<Porra>() {
            @Override
            public void onSuccess(ArrayList<Porra> result) {
                if (!isAdded()) return;
                ((MasterActivity) getActivity()).amagaDialog();
                porrasAdapter.getPorras().addAll(result);
                porrasAdapter.notifyDataSetChanged();
                configNoResults();
            }

            @Override
            public void onError(PlayFullBetError error) {
                loadFailed();
            }

            @Override
            public void onFailure(Exception e) {
                loadFailed();
            }
        });
    }

    /**
     * Same flow as loadDisponibles, for finished porras.
     */
    private void loadFinalizadas() {
        ((MasterActivity)getActivity()).preparaDialog();
        WebService.getInstance().getPorrasFinalizadas(getActivity(), currentPage, new WebService.PlayFullBetCallBack<Porra>() {
            @Override
            public void onSuccess(ArrayList<Porra> result) {
                if (!isAdded()) return;
                ((MasterActivity) getActivity()).amagaDialog();
                porrasAdapter.getPorras().addAll(result);
                porrasAdapter.notifyDataSetChanged();
                configNoResults();
            }

            @Override
            public void onError(PlayFullBetError error) {
                loadFailed();
            }

            @Override
            public void onFailure(Exception e) {
                loadFailed();
            }
        });
    }

    // A page that did not come: the first one leaves the list empty, a later one keeps the porras loaded
    private void loadFailed() {
        if (!isAdded()) return;
        ((MasterActivity) getActivity()).amagaDialog();
        if (currentPage == 1) porrasAdapter.getPorras().clear();
        porrasAdapter.notifyDataSetChanged();
        // After a failed later page the count stays short of a full set, for example 15 items with
        // currentPage 2 against 30, so moreScroll stays false and paging stops.
        configNoResults();
    }

    /**
     * Example: after page 2 the adapter holds 30 items and 2 * 15 = 30, so moreScroll becomes
     * true; a short page leaving 22 items gives false and ends paging.
     */
    private void configNoResults() {
        if (porrasAdapter.getCount() == 0) {
            noResults.setText(getString(R.string.noPorras));
            noResults.setVisibility(View.VISIBLE);
        } else {
            noResults.setVisibility(View.GONE);
        }
        // Only full pages of 15 items may have a following page
        moreScroll = porrasAdapter.getCount() == currentPage * 15;
    }

}
