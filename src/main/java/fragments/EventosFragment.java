/*
 * Shows a paged list of events in one of four categories, fetching each page through
 * WebService.getEvents and appending it to the adapter's own event list. A header click clears
 * that list, restyles the four headers and calls configuraSelector, which resets the page to 1 and
 * reloads only when the category actually changes; reaching the last row loads the next page while
 * moreScroll is set. currentTipo, currentPage and moreScroll are shared by the tab, scroll, reload
 * and result paths. At start it can also open the detail of an event id given to newInstance, and
 * after a delay it replays a pending push tag by clicking the matching header.
 */
package fragments;

import adapters.EventosAdapter;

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

import application.PlayFulBetApplication;

import com.galvedex.GalveDex;
import com.galvedex.LogBZ;
import com.mibezo.mobile_application.DetalleEventoAcitivity;
import com.mibezo.mobile_application.HomeActivity;
import com.mibezo.mobile_application.MyCustomReceiver;
import com.mibezo.mobile_application.R;

import java.util.ArrayList;

import model.Event;
import model.PlayFullBetError;

import org.json.JSONException;

import webservices.WebService;

import widgets.PlayFulBetTextView;
import widgets.PlayFulFetLiveListener;
import widgets.RoundedSideLayout;

public class EventosFragment extends Fragment {

	/**
	 * Event categories; the selected value is passed unchanged to WebService.getEvents, and in
	 * setAdapter it decides whether an empty result shows the no-events label.
	 */
	public enum TipoEventos {
		proximos, populares, amigos, enjuego
	}

	RoundedSideLayout popularesbutton;
	RoundedSideLayout proximos;
	RoundedSideLayout enjuego;
	RoundedSideLayout amigos;
	EventosAdapter eventosAdapter;
	/**
	 * True only when the last page received held at least one event; the scroll listener clears it
	 * before asking for the next page.
	 */
	Boolean moreScroll = false;
	ListView lista;
	/**
	 * 1-based page number sent to getEvents as a string; configuraSelector and onActivityResult
	 * reset it to 1, and the scroll listener increments it.
	 */
	int currentPage = 1;

	/**
	 * Event id from newInstance(String); when non-null, onViewCreated fetches that event and opens
	 * its detail screen.
	 */
	String pushEventId;

	ProgressBar pg;

	PlayFulBetTextView noeventos;

	Handler handler = new Handler();
	/**
	 * Starts as populares, which matches the initial header styling and the first loadContent call
	 * in onViewCreated.
	 */
	TipoEventos currentTipo = TipoEventos.populares;

	public static EventosFragment newInstance() {
		return new EventosFragment();
	}

	/**
	 * Stores the event id before the view exists, so onViewCreated can act on it once the layout
	 * is ready.
	 */
	public static EventosFragment newInstance(final String eventId) {
		final EventosFragment firstFragment = new EventosFragment();
		firstFragment.pushEventId = eventId;
		return firstFragment;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
							 final ViewGroup container, final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return getActivity().getLayoutInflater().inflate(R.layout.eventos_layout, null);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		this.lista = (ListView) view.findViewById(R.id.listView);

		// The adapter starts empty and every load appends to its getEventos() list, so clearing
		// that list is how a tab switch or refresh starts over.
		this.eventosAdapter = new EventosAdapter(new ArrayList<Event>(),
				getActivity(), EventosAdapter.tipoAdapter.tipoEventos, null);
		this.pg = (ProgressBar) view.findViewById(R.id.progressBar);
		this.popularesbutton = (RoundedSideLayout) view
				.findViewById(R.id.populares);
		this.proximos = (RoundedSideLayout) view.findViewById(R.id.proximos);
		this.enjuego = (RoundedSideLayout) view.findViewById(R.id.enjuego);
		this.amigos = (RoundedSideLayout) view.findViewById(R.id.amigos);
		this.noeventos = (PlayFulBetTextView) view
				.findViewById(R.id.norsults);
		this.lista.setAdapter(this.eventosAdapter);
		this.lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view,
									final int position, final long id) {
				// Passes the tapped Event under "EVENT" and asks for a result, so onActivityResult
				// can forward it or rebuild the list.
				startActivityForResult(new Intent(getHomeActivity(),
						DetalleEventoAcitivity.class).putExtra("EVENT",
						EventosFragment.this.eventosAdapter
								.getItem(position)), DetalleEventoAcitivity.REQUEST_DETALLE_EVENTO);
			}
		});
		this.lista.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(final AbsListView view,
											 final int scrollState) {

			}

			@Override
			public void onScroll(final AbsListView view,
								 final int firstVisibleItem, final int visibleItemCount,
								 final int totalItemCount) {

				// Loads more only when the adapter's last item is visible, the previous page was
				// non-empty and more than 3 rows exist; e.g. with 20 events and rows 15 to 19 on
				// screen, 19 equals 20 - 1 and page 2 is requested.
				if (EventosFragment.this.lista.getLastVisiblePosition() == EventosFragment.this.eventosAdapter
						.getCount() - 1
						&& EventosFragment.this.moreScroll
						&& totalItemCount > 3) {
					// Cleared before the request so further onScroll calls at the same position do
					// not send duplicate page requests until setAdapter sets it again.
					EventosFragment.this.moreScroll = false;
					// Advances to the next page and bumps the application's interstitial counter
					// once for each extra page requested.
					EventosFragment.this.currentPage++;
					((PlayFulBetApplication) getActivity()
							.getApplicationContext())
							.incrementInterstitialCounter();
					try {
						loadContent();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		// Label views recolored along with their headers; they are final so the click listeners
		// below can capture them.
		final PlayFulBetTextView proximosText = (PlayFulBetTextView) view
				.findViewById(R.id.proximosText);
		final PlayFulBetTextView popularesText = (PlayFulBetTextView) view
				.findViewById(R.id.popularesText);
		final PlayFulBetTextView enJuegoText = (PlayFulBetTextView) view
				.findViewById(R.id.enjuegoText);
		final PlayFulBetTextView amigosText = (PlayFulBetTextView) view
				.findViewById(R.id.amigosText);

		// Each header listener follows the same pattern: clear the list, mark the clicked header
		// selected with white text, mark the other three unselected, make only the clicked header
		// unclickable, then switch category.
		this.proximos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				EventosFragment.this.eventosAdapter.getEventos().clear();
				EventosFragment.this.popularesbutton
						.setColor(getResources().getColor(
								R.color.eventos_header_unselected));
				EventosFragment.this.enjuego.setColor(getResources().getColor(
						R.color.eventos_header_unselected));
				EventosFragment.this.proximos.setColor(getResources().getColor(
						R.color.eventos_header_selected));
				EventosFragment.this.amigos.setColor(getResources().getColor(
						R.color.eventos_header_unselected));

				amigosText.setTextColor(getResources().getColor(
						R.color.eventos_header_text_unselected));
				proximosText.setTextColor(getResources().getColor(
						R.color.white));
				popularesText.setTextColor(getResources().getColor(
						R.color.eventos_header_text_unselected));
				enJuegoText.setTextColor(getResources().getColor(
						R.color.eventos_header_text_unselected));

				// The selected header is made unclickable because clicking it again would clear
				// the list while configuraSelector skips the reload for an unchanged category.
				EventosFragment.this.proximos.setClickable(false);
				EventosFragment.this.popularesbutton.setClickable(true);
				EventosFragment.this.amigos.setClickable(true);
				EventosFragment.this.enjuego.setClickable(true);
				configuraSelector(TipoEventos.proximos);
			}
		});
		// Same pattern as the proximos listener, selecting populares.
		this.popularesbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				EventosFragment.this.eventosAdapter.getEventos().clear();
				EventosFragment.this.popularesbutton
						.setColor(getResources().getColor(
								R.color.eventos_header_selected));
				EventosFragment.this.enjuego.setColor(getResources().getColor(
						R.color.eventos_header_unselected));
				EventosFragment.this.proximos.setColor(getResources().getColor(
						R.color.eventos_header_unselected));
				EventosFragment.this.amigos.setColor(getResources().getColor(
						R.color.eventos_header_unselected));

				amigosText.setTextColor(getResources().getColor(
						R.color.eventos_header_text_unselected));
				proximosText.setTextColor(getResources().getColor(
						R.color.eventos_header_text_unselected));
				popularesText.setTextColor(getResources().getColor(
						R.color.white));
				enJuegoText.setTextColor(getResources().getColor(
						R.color.eventos_header_text_unselected));

				EventosFragment.this.proximos.setClickable(true);
				EventosFragment.this.popularesbutton.setClickable(false);
				EventosFragment.this.amigos.setClickable(true);
				EventosFragment.this.enjuego.setClickable(true);
				configuraSelector(TipoEventos.populares);

			}
		});

		// Same pattern, selecting amigos.
		this.amigos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				EventosFragment.this.eventosAdapter.getEventos().clear();
				EventosFragment.this.popularesbutton
						.setColor(getResources().getColor(
								R.color.eventos_header_unselected));
				EventosFragment.this.enjuego.setColor(getResources().getColor(
						R.color.eventos_header_unselected));
				EventosFragment.this.proximos.setColor(getResources().getColor(
						R.color.eventos_header_unselected));
				EventosFragment.this.amigos.setColor(getResources().getColor(
						R.color.eventos_header_selected));
				amigosText.setTextColor(getResources().getColor(
						R.color.white));
				proximosText.setTextColor(getResources().getColor(
						R.color.eventos_header_text_unselected));
				popularesText.setTextColor(getResources().getColor(
						R.color.eventos_header_text_unselected));
				enJuegoText.setTextColor(getResources().getColor(
						R.color.eventos_header_text_unselected));
				EventosFragment.this.proximos.setClickable(true);
				EventosFragment.this.popularesbutton.setClickable(true);
				EventosFragment.this.amigos.setClickable(false);
				EventosFragment.this.enjuego.setClickable(true);
				configuraSelector(TipoEventos.amigos);

			}
		});

		// Same pattern, selecting enjuego.
		this.enjuego.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				EventosFragment.this.eventosAdapter.getEventos().clear();
				EventosFragment.this.popularesbutton
						.setColor(getResources().getColor(
								R.color.eventos_header_unselected));
				EventosFragment.this.enjuego.setColor(getResources().getColor(
						R.color.eventos_header_selected));
				EventosFragment.this.proximos.setColor(getResources().getColor(
						R.color.eventos_header_unselected));
				EventosFragment.this.amigos.setColor(getResources().getColor(
						R.color.eventos_header_unselected));
				amigosText.setTextColor(getResources().getColor(
						R.color.eventos_header_text_unselected));
				proximosText.setTextColor(getResources().getColor(
						R.color.eventos_header_text_unselected));
				popularesText.setTextColor(getResources().getColor(
						R.color.eventos_header_text_unselected));
				enJuegoText.setTextColor(getResources().getColor(
						R.color.white));

				EventosFragment.this.proximos.setClickable(true);
				EventosFragment.this.popularesbutton.setClickable(true);
				EventosFragment.this.amigos.setClickable(true);
				EventosFragment.this.enjuego.setClickable(false);
				configuraSelector(TipoEventos.enjuego);

			}
		});
		// populares is the initial selection, so it starts unclickable like any selected header.
		this.popularesbutton.setClickable(false);

		// All four headers share the height35 dimension.
		this.popularesbutton.setHeight((int) getResources().getDimension(
				R.dimen.height35));
		this.enjuego.setHeight((int) getResources().getDimension(
				R.dimen.height35));
		this.proximos.setHeight((int) getResources().getDimension(
				R.dimen.height35));
		this.amigos.setHeight((int) getResources()
				.getDimension(R.dimen.height35));
		this.popularesbutton.setColor(getResources().getColor(
				R.color.eventos_header_selected));
		this.enjuego.setColor(getResources().getColor(
				R.color.eventos_header_unselected));

		this.proximos.setColor(getResources().getColor(
				R.color.eventos_header_unselected));
		this.amigos.setColor(getResources().getColor(
				R.color.eventos_header_unselected));
		proximosText.setTextColor(getResources().getColor(
				R.color.eventos_header_text_unselected));
		popularesText.setTextColor(getResources().getColor(
				R.color.white));
		enJuegoText.setTextColor(getResources().getColor(
				R.color.eventos_header_text_unselected));
		amigosText.setTextColor(getResources().getColor(
				R.color.eventos_header_text_unselected));

		// After 150 ms this selects populares; since currentTipo is already populares,
		// configuraSelector only resets the page to 1 and loads nothing, leaving the first fetch
		// to loadContent at the end of this method.
		this.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				configuraSelector(TipoEventos.populares);


			}
		}, 150);
		// Shows the enjuego header only while the live listener reports that live events are
		// available, and removes it from the layout otherwise.
		PlayFulFetLiveListener.setLive(new PlayFulFetLiveListener.LiveListener() {

			@Override
			public void liveListener(boolean isLiveAvailable) {
				if (isLiveAvailable) {
					enjuego.setVisibility(View.VISIBLE);
				} else {
					enjuego.setVisibility(View.GONE);
				}
			}
		});

		if (this.pushEventId != null) {
			// Open the detail of the event received through a push notification
			try {
				// The detail opens only if the fragment is still attached and exactly one event
				// came back; errors and failures are ignored.
				WebService.getInstance().getEvento(getHomeActivity(),
						this.pushEventId,
						new WebService.PlayFullBetCallBack<Event>() {

							@Override
							public void onSuccess(ArrayList<Event> result) {
								if(isAdded() && result != null && result.size() == 1)
								startActivityForResult(
										new Intent(getHomeActivity(),
												DetalleEventoAcitivity.class)
												.putExtra(
														"EVENT",
														result.get(0)), DetalleEventoAcitivity.REQUEST_DETALLE_EVENTO);

							}

							@Override
							public void onError(PlayFullBetError error) {
							}

							@Override
							public void onFailure(Exception e) {
							}
						});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Cleared right after the asynchronous request is sent, whatever its outcome, so the
			// same push tag is not handled twice.
			MyCustomReceiver.savedPushTagOpenEvent = "";
		}

		final Handler h = new Handler();
		// The push tag is handled after one second, and only while the fragment is attached,
		// because tab clicks use getResources.
		h.postDelayed(new Runnable() {
			@Override
			public void run() {

				if (isAdded())
					handlepush(view);
			}
		}, 1000);

		try {
			// First fetch: page 1 of populares.
			loadContent();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Checks the saved push tags in order proximos, populares, enjuego; the first non-null,
	 * non-empty tag is cleared to "" and its header clicked, and the tags after it are left
	 * untouched for a later call.
	 */
	private void handlepush(final View view) {

		if (MyCustomReceiver.savedPushTagproximos != null
				&& !MyCustomReceiver.savedPushTagproximos.equalsIgnoreCase("")) {
			MyCustomReceiver.savedPushTagproximos = "";
			view.findViewById(R.id.proximos).performClick();
		} else {
			if (MyCustomReceiver.savedPushTagpopulares != null
					&& !MyCustomReceiver.savedPushTagpopulares
					.equalsIgnoreCase("")) {
				MyCustomReceiver.savedPushTagpopulares = "";
				// populares is clicked only when it is not current, because clicking the current
				// tab would clear the list without reloading.
				if (this.currentTipo != TipoEventos.populares)
					view.findViewById(R.id.populares).performClick();
			} else {
				if (MyCustomReceiver.savedPushTagenjuego != null
						&& !MyCustomReceiver.savedPushTagenjuego
						.equalsIgnoreCase("")) {
					MyCustomReceiver.savedPushTagenjuego = "";
					view.findViewById(R.id.enjuego).performClick();

				}
			}
		}
	}

	/**
	 * Shows the progress bar and requests page currentPage of currentTipo; the callbacks decide
	 * between the list, the no-events label and a retry dialog.
	 */
	private void loadContent() throws JSONException {

		this.pg.setVisibility(View.VISIBLE);
		this.noeventos.setVisibility(View.GONE);
		// Snapshot of the category at request time; e.g. if populares page 2 is pending and the
		// user switches to proximos, tipo stays populares and onSuccess drops that result instead
		// of appending it to the proximos list.
		final TipoEventos tipo = this.currentTipo;

		WebService.getInstance().getEvents(
				getActivity(), currentTipo,
				String.valueOf(currentPage),

				new WebService.PlayFullBetCallBack<Event>() {

					@Override
					public void onSuccess(ArrayList<Event> result) {
						if (tipo != EventosFragment.this.currentTipo)
							return;
						EventosFragment.this.pg.setVisibility(View.GONE);
						EventosFragment.this.lista.setVisibility(View.VISIBLE);
						setAdapter(result);

					}

					@Override
					public void onError(PlayFullBetError error) {
						// Hides the progress bar and shows the list as it was, without changing
						// its content.
						EventosFragment.this.pg.setVisibility(View.GONE);
						EventosFragment.this.noeventos.setVisibility(View.GONE);
						EventosFragment.this.lista.setVisibility(View.VISIBLE);
					}

					@Override
					public void onFailure(Exception e) {
						// Offers a retry dialog whose button calls loadContent again with whatever
						// category and page are current at that moment; an exception while showing
						// the dialog is only logged.
						EventosFragment.this.pg.setVisibility(View.GONE);
						try {
							GalveDex.showRetryError(getActivity(),
									getString(R.string.error_conexion),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {

											try {

												loadContent();
											} catch (JSONException e) {
												LogBZ.printStackTrace(e);
											}

										}
									});

						} catch (Exception e1) {
							LogBZ.printStackTrace(e1);
						}

						// Shows the no-events label in place of the list until a later load
						// succeeds.
						EventosFragment.this.noeventos.setVisibility(View.VISIBLE);
						EventosFragment.this.lista.setVisibility(View.GONE);
					}
				});

	}

	/**
	 * Appends a page to the adapter's list and refreshes it. An empty overall list shows the
	 * no-events label only for enjuego and amigos; for populares and proximos the list view stays
	 * as it is.
	 */
	private void setAdapter(final ArrayList<Event> result) {

		this.eventosAdapter.getEventos().addAll(result);
		this.eventosAdapter.notifyDataSetChanged();

		// e.g. if page 3 returns 0 events, moreScroll becomes false and scrolling to the end stops
		// requesting pages.
		this.moreScroll = !result.isEmpty();

		if (this.eventosAdapter.getCount() > 0) {

			this.lista.setVisibility(View.VISIBLE);
			this.noeventos.setVisibility(View.GONE);
		} else {
			switch (this.currentTipo) {
				case enjuego:
				case amigos:
					LogBZ.d("No eventos visible");
					this.lista.setVisibility(View.GONE);
					this.noeventos.setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
								 final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results 4444, 3333 and 5555 from the detail screen go to HomeActivity; any other result
		// rebuilds the current category.
		if (requestCode == DetalleEventoAcitivity.REQUEST_DETALLE_EVENTO) {
			if (resultCode == 4444 || resultCode == 3333 || resultCode == 5555) {
				// Forward these results to the home activity
				((HomeActivity) getActivity()).onActivityResult(DetalleEventoAcitivity.REQUEST_DETALLE_EVENTO,
						resultCode, data);
			} else {
				// Clears moreScroll so no scroll-triggered page request runs before the reload,
				// then restarts the current category from page 1 on an empty list.
				this.moreScroll = false;
				this.currentPage = 1;
				this.eventosAdapter.getEventos().clear();
				try {
					loadContent();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Always resets the page to 1, stores the new category and loads only when it differs from the
	 * previous one. Callers clear the list first; e.g. going from populares to amigos loads page 1
	 * of amigos, while populares to populares loads nothing.
	 */
	private void configuraSelector(final TipoEventos tipoEvento) {

		this.currentPage = 1;
		boolean needToLoad = false;
		switch (tipoEvento) {
			case enjuego:
				if (this.currentTipo != TipoEventos.enjuego) {
					needToLoad = true;
				} else {
					needToLoad = false;
				}
				this.currentTipo = TipoEventos.enjuego;
				break;
			case amigos:
				if (this.currentTipo != TipoEventos.amigos) {
					needToLoad = true;
				} else {
					needToLoad = false;
				}
				this.currentTipo = TipoEventos.amigos;
				break;
			case populares:
				if (this.currentTipo != TipoEventos.populares) {
					needToLoad = true;
				} else {
					needToLoad = false;
				}
				this.currentTipo = TipoEventos.populares;
				break;
			case proximos:
				if (this.currentTipo != TipoEventos.proximos) {
					needToLoad = true;
				} else {
					needToLoad = false;
				}
				this.currentTipo = TipoEventos.proximos;
				break;
			default:
				break;
		}

		if (needToLoad) {
			// Carga el siguiente content
			try {
				loadContent();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Assumes the host is a HomeActivity; any other host makes this cast throw ClassCastException.
	 */
	private HomeActivity getHomeActivity() {
		return (HomeActivity) getActivity();
	}
}
