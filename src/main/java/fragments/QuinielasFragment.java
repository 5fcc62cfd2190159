/*
 * Shows quinielas in three tabs and loads them page by page from WebService, adding each page to
 * the end of the adapter's list. Three things reset currentPage to 1, clear the list and call
 * loadData: a tab click, the first view creation, and an ordinary result from the detail screen.
 * loadData chooses the request from currentView. The scroll listener asks for the next page only
 * while moreScroll is true. configNoResults turns it back on after each response only when the
 * list holds exactly currentPage times 15 items, so a short page ends paging.
 */
package fragments;

import adapters.QuinielasAdapter;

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
import com.mibezo.mobile_application.DetalleQuinielaActivity;
import com.mibezo.mobile_application.HomeActivity;
import com.mibezo.mobile_application.R;

import java.util.ArrayList;

import model.PlayFullBetError;
import model.Quiniela;

import utils.MasterActivity;

import webservices.WebService;

import widgets.PlayFulBetTextView;
import widgets.RoundedSideLayout;

public class QuinielasFragment extends Fragment {

    /**
     * Decides which of the three WebService requests loadData sends.
     */
    private enum ViewType {
        kDisponibles,
        kEmpezadas,
        kFinalizadas
    }

    /**
     * Request code for the detail screen; onActivityResult ignores results that carry any other
     * code.
     */
    public static final int REQUEST_QUINIELA = 1111;

    private RoundedSideLayout disponilbes, empezadas, finalizadas;
    private PlayFulBetTextView noResults;

    private QuinielasAdapter quinielasAdapter;
    /**
     * currentView, currentPage and moreScroll are shared by the tab handlers, the scroll listener
     * and the web callbacks.
     */
    private ViewType currentView = ViewType.kDisponibles;
    private int currentPage = 1;
    /**
     * Allows one page request at a time: the scroll listener clears it before asking, and only
     * configNoResults sets it again.
     */
    private boolean moreScroll = false;

    public static QuinielasFragment newInstance() {
        return new QuinielasFragment();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.porras_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        PlayFulBetTextView title = (PlayFulBetTextView) view.findViewById(R.id.porrasQuinielasTitle);
        title.setText(getString(R.string.quinielas));

        disponilbes = (RoundedSideLayout) view.findViewById(R.id.disponibles);
        empezadas = (RoundedSideLayout) view.findViewById(R.id.empezadas);
        finalizadas = (RoundedSideLayout) view.findViewById(R.id.finalizadas);

        final PlayFulBetTextView disponiblesText = (PlayFulBetTextView) view.findViewById(R.id.disponiblesText);
        final PlayFulBetTextView empezadasText = (PlayFulBetTextView) view.findViewById(R.id.empezadasText);
        final PlayFulBetTextView finalizadasText = (PlayFulBetTextView) view.findViewById(R.id.finalizadasText);

        // Each tab handler recolours the three tabs and resets paging before it clears the list.
        // With moreScroll already false, the scroll callback raised by the now-empty list (0
        // visible of 0 total) cannot ask for a second page.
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
                currentPage = 1;
                moreScroll = false;
                quinielasAdapter.getQuinielas().clear();
                quinielasAdapter.notifyDataSetChanged();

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
                quinielasAdapter.getQuinielas().clear();
                quinielasAdapter.notifyDataSetChanged();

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
                quinielasAdapter.getQuinielas().clear();
                quinielasAdapter.notifyDataSetChanged();

                loadData();
            }
        });

        // Starting colours match the default currentView, kDisponibles.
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
                // onScroll fires many times while scrolling, so the gate stops repeated requests
                // for a page that is already being fetched.
                if (moreScroll) {
                    int lastVisibleItem = firstVisibleItem + visibleItemCount;
                    // The bottom row is visible when first plus visible equals the total. For
                    // example, 10 + 5 == 15 with one full page loaded, so page 2 is requested.
                    if (lastVisibleItem == totalItemCount) {
                        moreScroll = false;
                        currentPage++;
                        ((PlayFulBetApplication) getActivity().getApplicationContext()).incrementInterstitialCounter();
                        loadData();
                    }
                }
            }
        });
        porrasList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), DetalleQuinielaActivity.class);
                // Sends only the id of the tapped quiniela under "EXTRA_QUINIELA"; the detail
                // screen works from that id.
                intent.putExtra("EXTRA_QUINIELA", ((Quiniela) quinielasAdapter.getItem(position)).getId());
                startActivityForResult(intent, REQUEST_QUINIELA);
            }
        });

        // The adapter is set after the listeners are attached. The listeners read the field only
        // when they fire, so it is ready by then, and it is set before the first loadData adds
        // results to it.
        quinielasAdapter = new QuinielasAdapter(getActivity());
        porrasList.setAdapter(quinielasAdapter);

        loadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_QUINIELA) {
            // These result codes are handled by the home activity
            if (resultCode == 4444 || resultCode == 3333 || resultCode == 5555) {
                ((HomeActivity) getActivity()).onActivityResult(2222, resultCode, data);
            } else {
                quinielasAdapter.getQuinielas().clear();
                quinielasAdapter.notifyDataSetChanged();

                // Runs on the empty list so the no-results text shows while the reload is in
                // progress. moreScroll is then forced false in any case.
                configNoResults();

                currentPage = 1;
                moreScroll = false;

                loadData();
            }
        }
    }

    /**
     * Sends the request for currentPage of the selected tab, so callers must set currentPage
     * first.
     */
    private void loadData() {
        switch (currentView) {
            case kDisponibles:
                loadDisponibles();
                break;
            case kEmpezadas:
                loadEmpezadas();
                break;
            case kFinalizadas:
                loadFinalizadas();
                break;
        }
    }

    /**
     * Calls preparaDialog on the host, which must be a MasterActivity. On success amagaDialog is
     * called here, and on error or failure it is called inside loadFailed.
     */
    private void loadDisponibles() {
        ((MasterActivity) getActivity()).preparaDialog();
        WebService.getInstance().getQuinielasDisponibles(getActivity(), currentPage, new WebService.PlayFullBetCallBack<Quiniela>() {
            @Override
            public void onSuccess(ArrayList<Quiniela> result) {
                // The response can arrive after the fragment is detached, when getActivity is null
                // and getString would throw, so it is dropped.
                if (!isAdded()) return;
                // Only this loader catches and logs an exception from amagaDialog, so the page is
                // still added if it throws.
                try {
                    ((MasterActivity) getActivity()).amagaDialog();
                } catch (Exception e) {
                    LogBZ.printStackTrace(e);
                }

                // Results are appended rather than replacing the list, so the list holds every
                // page loaded since the last reset.
                quinielasAdapter.getQuinielas().addAll(result);
                quinielasAdapter.notifyDataSetChanged();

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

    private void loadEmpezadas() {
        ((MasterActivity) getActivity()).preparaDialog();
        WebService.getInstance().getQuinielasEmpezadas(getActivity(), currentPage, new WebService.PlayFullBetCallBack<Quiniela>() {
            @Override
            public void onSuccess(ArrayList<Quiniela> result) {
                // Same detach check as loadDisponibles. Here amagaDialog is called without a
                // catch.
                if (!isAdded()) return;
                ((MasterActivity) getActivity()).amagaDialog();

                quinielasAdapter.getQuinielas().addAll(result);
                quinielasAdapter.notifyDataSetChanged();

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

    private void loadFinalizadas() {
        ((MasterActivity) getActivity()).preparaDialog();
        WebService.getInstance().getQuinielasFinalizadas(getActivity(), currentPage, new WebService.PlayFullBetCallBack<Quiniela>() {
            @Override
            public void onSuccess(ArrayList<Quiniela> result) {
                // Same detach check. The result is added to the shared list whichever tab sent the
                // request.
                if (!isAdded()) return;
                ((MasterActivity) getActivity()).amagaDialog();

                quinielasAdapter.getQuinielas().addAll(result);
                quinielasAdapter.notifyDataSetChanged();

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

    // A page that did not come: the first one leaves the list empty, a later one keeps the quinielas loaded
    private void loadFailed() {
        if (!isAdded()) return;
        ((MasterActivity) getActivity()).amagaDialog();

        if (currentPage == 1) quinielasAdapter.getQuinielas().clear();
        quinielasAdapter.notifyDataSetChanged();

        // After a failed later page the count stays short of a full set. For example, 15 != 2 *
        // 15, so moreScroll stays false until the next reset.
        configNoResults();
    }

    /**
     * Shows the noQuinielas text only when the adapter is empty, and works out whether another
     * page may exist.
     */
    private void configNoResults() {
        if (quinielasAdapter.getCount() == 0) {
            noResults.setText(getString(R.string.noQuinielas));
            noResults.setVisibility(View.VISIBLE);
        } else {
            noResults.setVisibility(View.GONE);
        }

        // The list counts as full when it holds exactly 15 items per loaded page. For example,
        // page 2 with 30 items reopens paging, while 27 items or page 1 with 0 items does not.
        moreScroll = quinielasAdapter.getCount() == currentPage * 15;
    }
}
