/*
 * Shows the results of one search query in a single list that switches among three categories:
 * teams, users and events. Teams come from the caller through newInstance and fill the list first.
 * Users and events are requested from WebService when their tab is chosen while no list for them
 * is loaded; configuraSelector handles that switch. Each category keeps its own list, adapter,
 * page number and restore position, and every successful fetch appends to its list and attaches a
 * fresh adapter built around it. HomeActivity supplies the progress dialog that is shown before
 * each request and hidden in every callback.
 */
package fragments;

import adapters.BusquedaAdapter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mibezo.mobile_application.DetalleEquipoActivity;
import com.mibezo.mobile_application.DetalleEventoAcitivity;
import com.mibezo.mobile_application.DetalleUsuarioActivity;
import com.mibezo.mobile_application.HomeActivity;
import com.mibezo.mobile_application.R;

import java.util.ArrayList;

import model.Event;
import model.PlayFullBetError;
import model.Team;
import model.User;

import utils.FontsHelper;

import webservices.WebService;

import widgets.PlayFulBetButton;
import widgets.PlayFulBetTextView;

/**
 * Fragment para manejar las busquedas de usuarios, eventos y equipos
 */
public class BusquedaFragment extends Fragment {

    /**
     * Category keys passed to configuraSelector and compared ignoring case; they are also what
     * lastTipe records.
     */
    public static final String TYPE_EVENTS = "events";
    public static final String TYPE_TEAM = "teams";
    public static final String TYPE_USERS = "users";
    PlayFulBetButton eventos;
    PlayFulBetButton equips;
    PlayFulBetButton usuarios;
    /**
     * Category last set up by configuraSelector; it starts matching none of the three keys, so the
     * first press of any tab rebuilds that category, while pressing the tab already recorded here
     * does nothing.
     */
    String lastTipe = "";
    BusquedaAdapter equiposAdapter;
    ListView searchList;
    BusquedaAdapter usuariosAdapter;
    BusquedaAdapter eventosAdapter;
    PlayFulBetTextView searchCount;
    Boolean moreScroll = false;
    /**
     * Page numbers per category, each starting at 1; pageequipos is incremented before each
     * scroll-triggered request, so the first extra team request asks for page 2.
     */
    int page = 1;
    int pageequipos = 1;
    int pageusuarios = 1;
    int pageeventos = 1;
    /**
     * Row index restored with setSelection after an adapter is replaced, so the list does not jump
     * back to the top; for users and events these stay at their initial 0 in this class.
     */
    int currentitemequipos = 0;
    int currentusuarios = 0;
    int currenteventos = 0;
    HomeActivity hActivity;
    /**
     * Guard for team paging: true at start so reaching the end can load page 2, cleared when a
     * request starts and set again 100 ms after a non-empty page arrives; an empty page or an
     * error leaves it false, so no further team pages are requested.
     */
    boolean moreScrollequipos = true;
    boolean moreScrollusuarios;
    boolean moreScrollEventos;
    /**
     * Loaded results per category, shared with the adapters built around them; later pages are
     * appended to these same lists, and any of them may be null until a first non-empty page
     * arrives.
     */
    private ArrayList<User> users;
    private ArrayList<Team> teams;
    private ArrayList<Event> events;
    private String searchString;
    /**
     * Handler created with the fragment and bound to the looper of the thread constructing it;
     * used to delay setting the paging flags.
     */
    Handler handler = new Handler();


    /**
     * The framework uses this no-argument constructor when it recreates a fragment; newInstance
     * sets the query and teams directly on fields rather than through setArguments.
     */
    public BusquedaFragment() {

    }

    /**
     * factoria del Fragment
     *
     * @param searchString string search for users happening
     * @param teams        ArrayList<Team>
     * @return a BusquedaFragment with the parameter transmitted
     */
    public static BusquedaFragment newInstance(String searchString, ArrayList<Team> teams) {
        // The teams list is stored by reference, so team pages appended later in buscarTeams also
        // appear in the list the caller passed in.
        BusquedaFragment f = new BusquedaFragment();
        f.teams = teams;
        f.searchString = searchString;
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a HomeActivity, since its preparaDialog and amagaDialog methods are
        // used for every request; any other host throws ClassCastException here.
        hActivity = (HomeActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null parent, so the view is not attached here; the framework adds the
        // returned view to the container.
        return getActivity().getLayoutInflater().inflate(R.layout.busqueda_layout, null);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PlayFulBetTextView searchText = (PlayFulBetTextView) view.findViewById(R.id.busquedaSearchText);
        // Header is the hint followed by the query in quotes, for example a query futbol yields
        // the hint text then "futbol".
        searchText.setText(getString(R.string.hintbusqueda) + " \"" + searchString + "\"");
        searchCount = (PlayFulBetTextView) view.findViewById(R.id.busquedaResultCount);
        searchList = (ListView) view.findViewById(R.id.busquedaList);
        // The team tab is the default view, so the team adapter is attached before any tab is
        // pressed.
        equiposAdapter = new BusquedaAdapter(getActivity(), BusquedaAdapter.TypeAdapter.Type_team);
        equiposAdapter.setTeams(teams);
        searchList.setAdapter(equiposAdapter);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                moreScroll = true;
            }
        }, 200);
        equips = (PlayFulBetButton) view.findViewById(R.id.equipos);
        usuarios = (PlayFulBetButton) view.findViewById(R.id.usuarios);
        eventos = (PlayFulBetButton) view.findViewById(R.id.eventos);
        equips.setTypeface(FontsHelper.getInstance().getBold());
        // Marks the team tab as selected to match the bold typeface set just above.
        view.findViewById(R.id.equipos).setSelected(true);
        // With no teams passed in, the count reads 0 instead of failing on a null list.
        if (teams != null)
            searchCount.setText(teams.size() + " " + getString(R.string.busquedaResultadosEncontradosequipos));
        else
            searchCount.setText("0 " + getString(R.string.busquedaResultadosEncontradosequipos));
        // Each tab click first updates the selected state and typeface of all three buttons, then
        // delegates to configuraSelector with that tab's category.
        view.findViewById(R.id.equipos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventos.setSelected(false);
                view.findViewById(R.id.usuarios).setSelected(false);
                view.findViewById(R.id.equipos).setSelected(true);
                equips.setTypeface(FontsHelper.getInstance().getBold());
                usuarios.setTypeface(FontsHelper.getInstance().getMedium());
                eventos.setTypeface(FontsHelper.getInstance().getMedium());
                configuraSelector(TYPE_TEAM);
            }
        });
        view.findViewById(R.id.usuarios).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.findViewById(R.id.equipos).setSelected(false);
                view.findViewById(R.id.eventos).setSelected(false);
                view.findViewById(R.id.usuarios).setSelected(true);
                usuarios.setTypeface(FontsHelper.getInstance().getBold());
                equips.setTypeface(FontsHelper.getInstance().getMedium());
                eventos.setTypeface(FontsHelper.getInstance().getMedium());
                configuraSelector(TYPE_USERS);
            }
        });
        view.findViewById(R.id.eventos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.findViewById(R.id.equipos).setSelected(false);
                view.findViewById(R.id.eventos).setSelected(true);
                view.findViewById(R.id.usuarios).setSelected(false);
                equips.setTypeface(FontsHelper.getInstance().getMedium());
                usuarios.setTypeface(FontsHelper.getInstance().getMedium());
                eventos.setTypeface(FontsHelper.getInstance().getBold());

                configuraSelector(TYPE_EVENTS);
            }
        });
        searchList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // A team page is requested only when the last visible row is the final team row,
                // the guard is set, the list holds more than three rows and the team adapter is
                // the one shown; with 20 teams, row 19 coming into view sets page 2 and remembers
                // row 19. Three teams or fewer never trigger another page.
                if (searchList.getLastVisiblePosition() == equiposAdapter.getCount() - 1 && moreScrollequipos &&
                        totalItemCount > 3 && searchList.getAdapter() == equiposAdapter) {
                    // onScroll keeps firing while the last row stays visible; clearing the guard
                    // before the request stops each of those callbacks from sending a request for
                    // yet another page.
                    moreScrollequipos = false;
                    pageequipos++;
                    currentitemequipos = searchList.getLastVisiblePosition();
                    buscarTeams();
                }

            }
        });
        // The tapped position indexes teams directly, and the detail activity is started from the
        // host activity with request code 2222, so the result is delivered to that activity.
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                getActivity().startActivityForResult(new Intent(getActivity(), DetalleEquipoActivity.class).putExtra(DetalleEquipoActivity.TEAM_EXTRA_BUNDLE,
                        teams.get(i)), 2222);
            }
        });

    }

    /**
     * Switches the list to one category. A loaded list gets a fresh adapter and its count; a
     * missing users or events list clears the list, shows the dialog and fetches the current page.
     * The item click listener is replaced each time, so a tapped position indexes the list now
     * shown. The users check is a separate if, but a type equals at most one key, so at most one
     * branch runs per call.
     */
    private void configuraSelector(String type) {
        if (type.equalsIgnoreCase(TYPE_TEAM) && !lastTipe.equalsIgnoreCase(type)) {
            if (teams != null) {
                searchCount.setText(teams.size() + " " + getString(R.string.busquedaResultadosEncontradosequipos));
                equiposAdapter = new BusquedaAdapter(getActivity(), BusquedaAdapter.TypeAdapter.Type_team);
                equiposAdapter.setUsers(null);
                equiposAdapter.setTeams(teams);
                equiposAdapter.setEvents(null);
                searchList.setAdapter(equiposAdapter);
                searchCount.setText(teams.size() + " " + getString(R.string.busquedaResultadosEncontradosequipos));
            } else
                searchCount.setText("0 " + getString(R.string.busquedaResultadosEncontradosequipos));
            // Reinstalled because the users and events branches replace the click listener with
            // their own.
            searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    getActivity().startActivityForResult(new Intent(getActivity(), DetalleEquipoActivity.class).putExtra(DetalleEquipoActivity.TEAM_EXTRA_BUNDLE,
                            teams.get(i)), 2222);
                }
            });
            lastTipe = type;
        } else if (type.equalsIgnoreCase(TYPE_EVENTS) && !lastTipe.equalsIgnoreCase(type)) {
            if (events != null) {
                searchCount.setText(events.size() + " " + getString(R.string.busquedaResultadosEncontradoseventos));
                eventosAdapter = new BusquedaAdapter(getActivity(), BusquedaAdapter.TypeAdapter.Type_event);
                eventosAdapter.setUsers(null);
                eventosAdapter.setTeams(null);
                eventosAdapter.setEvents(events);
                searchList.setAdapter(eventosAdapter);
                eventosAdapter.notifyDataSetChanged();
            } else {

                searchCount.setText("0 " + getString(R.string.busquedaResultadosEncontradoseventos));
                // Removing the adapter hides the previous category's rows while the request is
                // pending; the callback attaches the new adapter and hides the dialog.
                searchList.setAdapter(null);
                hActivity.preparaDialog();
                buscarEventos();
            }

            searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    // The tapped event is passed under the key EVENT, with the request code taken
                    // from the event detail activity.
                    getActivity().startActivityForResult(new Intent(getActivity(), DetalleEventoAcitivity.class).putExtra("EVENT",
                            events.get(i)), DetalleEventoAcitivity.REQUEST_DETALLE_EVENTO);
                }
            });
            lastTipe = type;
        }
        // After an events fetch with no results, events stays null; because lastTipe already
        // records events, pressing that tab again does nothing, and switching to another tab first
        // makes the next press request again.
        if (type.equalsIgnoreCase(TYPE_USERS) && !lastTipe.equalsIgnoreCase(type)) {
            if (users != null) {
                searchCount.setText(users.size() + " " + getString(R.string.busquedaResultadosEncontradosusers));
                usuariosAdapter = new BusquedaAdapter(getActivity(), BusquedaAdapter.TypeAdapter.Type_user);
                usuariosAdapter.setUsers(users);
                usuariosAdapter.setTeams(null);
                usuariosAdapter.setEvents(null);
                searchList.setAdapter(usuariosAdapter);
            } else {
                searchCount.setText("0 " + getString(R.string.busquedaResultadosEncontradosusers));
                searchList.setAdapter(null);
                hActivity.preparaDialog();
                buscarUsers();
            }
            searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The user id is passed as a string through concatenation, so an id of 42
                    // becomes "42".
                    getActivity().startActivityForResult(new Intent(getActivity(), DetalleUsuarioActivity.class).putExtra("EXTRA_USER", "" + users.get(i).getId()),
                            2222);
                }
            });
            lastTipe = type;
        }

    }

    /**
     * Requests page pageequipos of team results for searchString. A non-empty page is appended, a
     * new adapter is attached, the count is updated, the guard is set again after 100 ms and the
     * remembered row is restored. An empty page rebuilds the adapter around the existing or an
     * empty list and leaves the guard cleared, ending team paging; errors only hide the dialog.
     */
    private void buscarTeams() {
        hActivity.preparaDialog();
        WebService.getInstance().buscarEquipos(getActivity(), searchString, pageequipos,
                new WebService.PlayFullBetCallBack<Team>() {
                    @Override
                    public void onSuccess(ArrayList<Team> result) {
                        hActivity.amagaDialog();
                        // The dialog is hidden before this check so it is closed even when the
                        // fragment has been detached; the code after the check needs getActivity
                        // and getString, which need an attached fragment.
                        if (!isAdded())
                            return;

                        if (result.size() > 0) {

                            // An existing non-empty list is extended, otherwise the result list is
                            // adopted; 20 loaded teams plus a page of 20 gives 40, shown in the
                            // count.
                            if (teams != null && teams.size() > 0) {
                                teams.addAll(result);
                            } else {
                                teams = result;
                            }

                            equiposAdapter = new BusquedaAdapter(getActivity(), BusquedaAdapter.TypeAdapter.Type_team);
                            equiposAdapter.setUsers(null);
                            equiposAdapter.setTeams(teams);
                            equiposAdapter.setEvents(null);
                            searchList.setAdapter(equiposAdapter);
                            searchCount.setText(teams.size() + " " + getString(R.string.busquedaResultadosEncontradosequipos));
                            // The guard is set only after 100 ms, so scroll callbacks delivered
                            // while the new adapter is laid out still see it cleared and do not
                            // request the next page at once.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    moreScrollequipos = true;
                                }
                            }, 100);

                            searchList.setSelection(currentitemequipos);

                        } else {

                            // Empty page: the loaded teams are kept, and because the guard is not
                            // set again, reaching the end no longer requests pages.
                            if (teams != null && teams.size() > 0) {
                                equiposAdapter = new BusquedaAdapter(getActivity(), BusquedaAdapter.TypeAdapter.Type_team);
                                equiposAdapter.setTeams(teams);
                                searchList.setAdapter(equiposAdapter);
                            } else {
                                equiposAdapter = new BusquedaAdapter(getActivity(), BusquedaAdapter.TypeAdapter.Type_team);
                                equiposAdapter.setTeams(new ArrayList<Team>());
                                searchList.setAdapter(equiposAdapter);
                            }
                        }
                        searchList.setSelection(currentitemequipos);
                    }

                    @Override
                    public void onError(PlayFullBetError error) {
                        hActivity.amagaDialog();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        hActivity.amagaDialog();

                    }
                });
    }

    /**
     * Same flow as buscarTeams for page pageusuarios of user results, except the dialog is shown
     * by configuraSelector before this call rather than here.
     */
    private void buscarUsers() {

        WebService.getInstance().buscarusuarios(getActivity(), searchString, pageusuarios,
                new WebService.PlayFullBetCallBack<User>() {
                    @Override
                    public void onSuccess(ArrayList<User> result) {
                        hActivity.amagaDialog();
                        if (!isAdded())
                            return;
                        if (result.size() > 0) {
                            if (users != null && users.size() > 0) {
                                users.addAll(result);
                            } else {
                                users = result;
                            }
                            usuariosAdapter = new BusquedaAdapter(getActivity(), BusquedaAdapter.TypeAdapter.Type_user);
                            usuariosAdapter.setUsers(users);
                            usuariosAdapter.setTeams(null);
                            usuariosAdapter.setEvents(null);
                            searchList.setAdapter(usuariosAdapter);
                            searchCount.setText(users.size() + " " + getString(R.string.busquedaResultadosEncontradosusers));
                            // Sets the users paging flag 100 ms after a non-empty page, as
                            // buscarTeams does for teams.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    moreScrollusuarios = true;
                                }
                            }, 100);

                        } else {

                            if (users != null && users.size() > 0) {

                                usuariosAdapter = new BusquedaAdapter(getActivity(), BusquedaAdapter.TypeAdapter.Type_user);
                                usuariosAdapter.setUsers(users);
                                searchList.setAdapter(usuariosAdapter);
                            } else {
                                // No users at all: the flag is cleared and an empty adapter is
                                // attached so the list shows no rows.
                                moreScrollusuarios = false;

                                usuariosAdapter = new BusquedaAdapter(getActivity(), BusquedaAdapter.TypeAdapter.Type_user);
                                usuariosAdapter.setUsers(new ArrayList<User>());
                                searchList.setAdapter(usuariosAdapter);
                            }
                        }
                        searchList.setSelection(currentusuarios);
                    }

                    @Override
                    public void onError(PlayFullBetError error) {
                        hActivity.amagaDialog();

                    }

                    @Override
                    public void onFailure(Exception e) {
                        hActivity.amagaDialog();

                    }
                });
    }

    /**
     * Same flow for page pageeventos of event results; the dialog is shown by configuraSelector
     * before this call. On error or failure the dialog is hidden, eventosAdapter is replaced by an
     * empty adapter that is not attached to the list, and moreScrollEventos is cleared.
     */
    private void buscarEventos() {
        WebService.getInstance().buscareventos(getActivity(), searchString, pageeventos, new WebService.PlayFullBetCallBack<Event>() {
            @Override
            public void onSuccess(ArrayList<Event> result) {
                hActivity.amagaDialog();
                if (!isAdded())
                    return;

                if (result.size() > 0) {

                    if (events != null && events.size() > 0)
                        events.addAll(result);
                    else
                        events = result;

                    eventosAdapter = new BusquedaAdapter(getActivity(),
                            BusquedaAdapter.TypeAdapter.Type_event);
                    eventosAdapter.setUsers(null);
                    eventosAdapter.setTeams(null);
                    eventosAdapter.setEvents(events);
                    searchList.setAdapter(eventosAdapter);
                    // notifyDataSetChanged asks the list to redraw from the events just set on the
                    // adapter.
                    eventosAdapter.notifyDataSetChanged();
                    searchCount.setText(events.size() + " " + getString(R.string.busquedaResultadosEncontradoseventos));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            moreScrollEventos = true;
                        }
                    }, 100);
                } else {
                    // Empty page: the loaded events are kept if there are any, otherwise an empty
                    // adapter is attached and the events flag is cleared.
                    if (events != null && events.size() > 0) {
                        eventosAdapter = new BusquedaAdapter(getActivity(),
                                BusquedaAdapter.TypeAdapter.Type_event);
                        eventosAdapter.setEvents(events);
                        searchList.setAdapter(eventosAdapter);
                    } else {
                        eventosAdapter = new BusquedaAdapter(getActivity(),
                                BusquedaAdapter.TypeAdapter.Type_event);
                        eventosAdapter.setEvents(new ArrayList<Event>());
                        eventosAdapter.setTeams(null);
                        eventosAdapter.setUsers(null);
                        eventosAdapter.notifyDataSetChanged();
                        searchList.setAdapter(eventosAdapter);
                        moreScrollEventos = false;
                    }
                }
                // Restores the events list to currenteventos after the adapter was replaced.
                searchList.setSelection(currenteventos);
            }

            @Override
            public void onError(PlayFullBetError error) {
                hActivity.amagaDialog();
                // The events field is left unchanged, so a later configuraSelector call that finds
                // it null requests again.
                eventosAdapter = new BusquedaAdapter(getActivity(),
                        BusquedaAdapter.TypeAdapter.Type_event);
                eventosAdapter.setEvents(new ArrayList<Event>());
                eventosAdapter.notifyDataSetChanged();
                moreScrollEventos = false;
            }

            @Override
            public void onFailure(Exception e) {
                hActivity.amagaDialog();
                eventosAdapter = new BusquedaAdapter(getActivity(),
                        BusquedaAdapter.TypeAdapter.Type_event);
                eventosAdapter.setEvents(new ArrayList<Event>());
                eventosAdapter.notifyDataSetChanged();
                moreScrollEventos = false;
            }
        });

    }

    private void loadContent(String type) {
    }
}
