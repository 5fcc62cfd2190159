/*
 * Shows one quiniela, fetched from the web service using the id in the launching intent, and lets
 * the user choose an outcome for each match and submit the bet. loadQuiniela fetches the quiniela
 * asynchronously. On success it stores the result in the quiniela field, and configView builds the
 * header, friends, coin notice, matches, prizes and hits sections from it. Before the start date,
 * and while there is no bet, the match cells are clickable and record each choice on its Market
 * object; playQuiniela then sends these choices, and any reply reloads the screen. Once the start
 * date has passed or a bet exists, the cells show the picks and outcomes instead.
 */
package com.mibezo.mobile_application;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import application.PlayFulBetApplication;

import com.galvedex.GalveDex;
import com.galvedex.images.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import model.BetQuiniela;
import model.Market;
import model.Market_options;
import model.PickQuiniela;
import model.PlayFullBetError;
import model.Quiniela;
import model.User;

import push.NotificationController;

import utils.MasterActivitySecondLevel;
import utils.NumberHelper;

import webservices.WebService;

import widgets.PlayFulBetButton;
import widgets.PlayFulBetTextView;

/**
 * Screen that sits below the top level and relies on the inherited preparaDialog, amagaDialog and
 * configuraActionBar. Every config method dereferences the quiniela field, so these methods may
 * run only after a successful load has set it.
 */
public class DetalleQuinielaActivity extends MasterActivitySecondLevel {


    /**
     * Request code checked in onActivityResult. Only results returned under this code are
     * forwarded to this screen's caller.
     */
    public static final int REQUEST_DETALLE_EVENTO = 2222;
    /**
     * Result code used in both directions: a child screen returns it here, and goToPefil passes
     * the same value on to this screen's caller.
     */
    public static final int GO_PERFIL_RESULT = 3333;
    /**
     * Intent extra key. Its string value is sent as is to getDetalleQuiniela to select which
     * quiniela to load.
     */
    public static final String EXTRA_QUINIELA = "EXTRA_QUINIELA";
    /**
     * Minimum session points needed to play. configInfo compares the current user's points against
     * this value and sets withoutCoins when they fall short.
     */
    public static final int POOL_FEE = 200;

    /**
     * Null until the first getDetalleQuiniela call succeeds with a non-empty list. It is replaced
     * on each reload, including the reload after a bet is played.
     */
    private Quiniela quiniela;
    private boolean configHeader = true;
    /**
     * Read only by goBack to decide whether to report RESULT_OK.
     */
    private boolean justPlayed = false;
    /**
     * Set by configInfo and read by configPartidos and configPartidoView. Those readers disable
     * the play button and leave the option views without click listeners when it is true.
     */
    private boolean withoutCoins = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before loadQuiniela, because its success callback looks up views
        // by id in this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detalle_quiniela_layout);
        // Starts an asynchronous request. The screen's content is filled in later by the callback,
        // not by the time onCreate returns.
        loadQuiniela();
        configuraActionBar();
    }

    private void goBack() {
        // Sets RESULT_OK only when justPlayed is true; otherwise finish keeps whatever result was
        // set last. playQuiniela calls setResult(RESULT_OK) itself, so after a bet attempt the
        // caller still receives RESULT_OK.
        if (justPlayed)
            setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Overrides the default back handling so that the result logic in goBack runs before
        // finishing.
        goBack();

    }


    /**
     * Reused as the refresh path after playQuiniela. Because of that, each section builder clears
     * its containers before adding views, so a reload never duplicates rows.
     */
    private void loadQuiniela() {
        preparaDialog();
        WebService.getInstance().getDetalleQuiniela(this, getIntent().getStringExtra(EXTRA_QUINIELA), new WebService.PlayFullBetCallBack<Quiniela>() {
            @Override
            public void onSuccess(ArrayList<Quiniela> result) {
                // Every callback branch hides the dialog first, so the progress dialog opened by
                // preparaDialog is always closed whatever the outcome.
                amagaDialog();
                // An empty result list leaves the quiniela field unchanged and builds nothing. On
                // a first load the screen then stays unfilled without any message.
                if (result.size() > 0) {
                    quiniela = result.get(0);
                    //borramos notificacion pendiente generada por esta quiniela
                    NotificationController.getInstance().removePendingEvent(DetalleQuinielaActivity.this, result.get(0).getId() + "");
                    configView();
                }
            }

            @Override
            public void onError(PlayFullBetError error) {
                amagaDialog();
                // Server-side errors show the message text supplied by the server, while transport
                // failures in onFailure show a fixed connection-error string.
                GalveDex.showSimpleMessage(DetalleQuinielaActivity.this, error.getError());
            }

            @Override
            public void onFailure(Exception e) {
                amagaDialog();
                GalveDex.showSimpleMessage(DetalleQuinielaActivity.this, getString(R.string.error_conexion));
            }
        });

    }

    /**
     * The order matters: configInfo sets withoutCoins before configPartidos and configPartidoView
     * read it. The other sections are independent of each other.
     */
    private void configView() {
        configHeader();
        configJugadores();
        configInfo();
        configPartidos();
        configPremios();
        configAciertos();
    }

    private void configHeader() {
        PlayFulBetTextView rivales = (PlayFulBetTextView) findViewById(R.id.rivales);
        PlayFulBetTextView fecha = (PlayFulBetTextView) findViewById(R.id.fecha);
        rivales.setText(quiniela.getName());
        fecha.setText(quiniela.calcParsedDate(this));
        RelativeLayout root = (RelativeLayout) findViewById(R.id.rootlayout);
        // The background colour resource is looked up in the application's colour map using the
        // sport id as key.
        root.setBackgroundResource(PlayFulBetApplication.getColorHash(this).get(quiniela.getSport().getId()));
        PlayFulBetTextView deporte = (PlayFulBetTextView) findViewById(R.id.detalleEventoSport);
        deporte.setText(quiniela.getSport().getName());
        deporte.setBackgroundResource(quiniela.getSport().getDetalleEventoBackground());
        // The sport and competition row starts hidden in the layout and is shown only once there
        // is data to fill it.
        findViewById(R.id.detalleEventoSportCompeticionLayout).setVisibility(View.VISIBLE);
    }

    private void configAciertos() {
        LinearLayout aciertosFallosLayout = (LinearLayout) findViewById(R.id.quinielaAciertosFallosLayout);
        // The hits and misses panel appears only after the start date has passed and only if the
        // current user has a bet. In every other case the whole panel is hidden.
        if (quiniela.getStartDate().before(new Date()) && quiniela.getBetQuiniela() != null) {
            RoundedImageView aciertosBackground = (RoundedImageView) findViewById(R.id.quinielaAciertosBackground);
            RoundedImageView fallosBackground = (RoundedImageView) findViewById(R.id.quinielaFallosBackground);
            PlayFulBetTextView aciertosText = (PlayFulBetTextView) findViewById(R.id.quinielaAciertosText);
            PlayFulBetTextView fallosText = (PlayFulBetTextView) findViewById(R.id.quinielaFallosText);
            PlayFulBetTextView gananciasText = (PlayFulBetTextView) findViewById(R.id.quinielaGananciasText);
            // This is the lowest number of hits that still wins a prize. With 10 markets and 3
            // prizes it is 10 - 3 + 1 = 8. If there are more prizes than markets, the result can
            // be zero or negative, and the check below then skips the winnings text.
            int minimToWin = (quiniela.getMarkets().size() - quiniela.getPremios().size())+1;
            if (minimToWin>0 && quiniela.getBetQuiniela().getRights() >= minimToWin) {
                // The prize index counts misses from a perfect card, matching configPremios, where
                // row i stands for markets.size() - i hits. With 10 markets, 9 hits gives index 1
                // and 8 hits gives index 2.
                String ganancias = quiniela.getPremios().get(quiniela.getMarkets().size() - quiniela.getBetQuiniela().getRights());
                gananciasText.setText(getString(R.string.quinielaGanancias) + " " + ganancias + " Coins");
                gananciasText.setVisibility(View.VISIBLE);
            } else {
                gananciasText.setVisibility(View.GONE);
            }
            // Builds square bitmaps the size of the height90 dimension, filled with a solid
            // colour. RoundedImageView then shows them as green and red backgrounds behind the hit
            // and miss counts.
            int height = (int) getResources().getDimension(R.dimen.height90);
            Bitmap aciertosBitmap = Bitmap.createBitmap(height, height, Bitmap.Config.ARGB_8888);
            aciertosBitmap.eraseColor(getResources().getColor(R.color.good_green));
            aciertosBackground.setImageBitmap(aciertosBitmap);
            Bitmap fallosBitmap = Bitmap.createBitmap(height, height, Bitmap.Config.ARGB_8888);
            fallosBitmap.eraseColor(getResources().getColor(R.color.red_allin));
            fallosBackground.setImageBitmap(fallosBitmap);
            aciertosText.setText(quiniela.getBetQuiniela().getRights() + "");
            fallosText.setText(quiniela.getBetQuiniela().getWrongs() + "");
            aciertosFallosLayout.setVisibility(View.VISIBLE);
        } else {
            aciertosFallosLayout.setVisibility(View.GONE);
        }
    }

    /**
     * getFriends maps each friend User to that friend's BetQuiniela. The first three keys fill the
     * three header avatars, and every friend also gets a row in the results list. Both follow the
     * iteration order of the map's key set.
     */
    private void configJugadores() {
        RoundedImageView friend1 = (RoundedImageView) findViewById(R.id.detalleEventoAmigo1);
        RoundedImageView friend2 = (RoundedImageView) findViewById(R.id.detalleEventoAmigo2);
        RoundedImageView friend3 = (RoundedImageView) findViewById(R.id.detalleEventoAmigo3);
        LinearLayout resultadosAmigosLayout = (LinearLayout) findViewById(R.id.quinielaAmigosLayout);
        // The list is cleared first because this method runs again on every reload.
        resultadosAmigosLayout.removeAllViews();
        findViewById(R.id.quinielaResultadosAmigosLayout).setVisibility(View.VISIBLE);
        int height = (int) getResources().getDimension(R.dimen.height35);
        if (quiniela.getFriends() != null) {
            if (quiniela.getFriends().size() > 0) {
                Iterator it = quiniela.getFriends().keySet().iterator();
                int i = 0;
                while (it.hasNext()) {
                    User ususario = (User) it.next();
                    // Only positions 0 to 2 have a matching header avatar. From the fourth friend
                    // on, no case matches and the friend appears only in the list row.
                    switch (i) {
                        case 0:
                            ImageLoader.getInstance().displayImage(ususario.getAvatar(), friend1);
                            break;
                        case 1:
                            ImageLoader.getInstance().displayImage(ususario.getAvatar(), friend2);
                            break;
                        case 2:
                            ImageLoader.getInstance().displayImage(ususario.getAvatar(), friend3);
                            break;
                    }
                    i++;
                    View cell = getLayoutInflater().inflate(R.layout.quiniela_amigo_cell, null);
                    RoundedImageView friendImg = (RoundedImageView) cell.findViewById(R.id.quinielaAmigoImg);
                    PlayFulBetTextView friendName = (PlayFulBetTextView) cell.findViewById(R.id.quinielaAmigoName);
                    PlayFulBetTextView aciertosText = (PlayFulBetTextView) cell.findViewById(R.id.quinielaAmigoAciertosText);
                    PlayFulBetTextView fallosText = (PlayFulBetTextView) cell.findViewById(R.id.quinielaAmigoFallosText);
                    RoundedImageView aciertosBackground = (RoundedImageView) cell.findViewById(R.id.quinielaAmigoAciertosBackground);
                    RoundedImageView fallosBackground = (RoundedImageView) cell.findViewById(R.id.quinielaAmigoFallosBackground);
                    ImageLoader.getInstance().displayImage(ususario.getAvatar(), friendImg);
                    friendName.setText(ususario.getUsername());
                    // Looks up the friend's bet using the same User key taken from the iterator,
                    // so that the row shows that friend's own hits and misses.
                    BetQuiniela betQuiniela = quiniela.getFriends().get(ususario);
                    Bitmap aciertosBitmap = Bitmap.createBitmap(height, height, Bitmap.Config.ARGB_8888);
                    aciertosBitmap.eraseColor(getResources().getColor(R.color.good_green));
                    aciertosBackground.setImageBitmap(aciertosBitmap);
                    Bitmap fallosBitmap = Bitmap.createBitmap(height, height, Bitmap.Config.ARGB_8888);
                    fallosBitmap.eraseColor(getResources().getColor(R.color.red_allin));
                    fallosBackground.setImageBitmap(fallosBitmap);
                    aciertosText.setText(betQuiniela.getRights() + "");
                    fallosText.setText(betQuiniela.getWrongs() + "");
                    resultadosAmigosLayout.addView(cell);
                }
            }
            // Shows as many header avatars as there are friends, up to three. With no friends the
            // results list is hidden as well.
            if (quiniela.getFriends().size() == 0) {
                friend1.setVisibility(View.GONE);
                friend2.setVisibility(View.GONE);
                friend3.setVisibility(View.GONE);
                findViewById(R.id.quinielaResultadosAmigosLayout).setVisibility(View.GONE);
            } else if (quiniela.getFriends().size() == 1) {
                friend1.setVisibility(View.VISIBLE);
                friend2.setVisibility(View.GONE);
                friend3.setVisibility(View.GONE);
            } else if (quiniela.getFriends().size() == 2) {
                friend1.setVisibility(View.VISIBLE);
                friend2.setVisibility(View.VISIBLE);
                friend3.setVisibility(View.GONE);
            } else if (quiniela.getFriends().size() >= 3) {
                friend1.setVisibility(View.VISIBLE);
                friend2.setVisibility(View.VISIBLE);
                friend3.setVisibility(View.VISIBLE);
            }
        } else {
            friend1.setVisibility(View.GONE);
            friend2.setVisibility(View.GONE);
            friend3.setVisibility(View.GONE);
            findViewById(R.id.quinielaResultadosAmigosLayout).setVisibility(View.GONE);
        }
        PlayFulBetTextView numPlayers = (PlayFulBetTextView) findViewById(R.id.numPlayers);
        // NumberHelper.humanize formats the number of inscriptions for display in the player
        // counter.
        numPlayers.setText(NumberHelper.humanize(quiniela.getInscriptions()));
        ImageView tick = (ImageView) findViewById(R.id.userPlayed);
        // When the quiniela is not marked withBets, the friends results list is hidden, even if
        // friends were found above.
        if (quiniela.isWithBets()) {
            tick.setVisibility(View.VISIBLE);
        } else {
            tick.setVisibility(View.GONE);
            findViewById(R.id.quinielaResultadosAmigosLayout).setVisibility(View.GONE);
        }
        findViewById(R.id.numPlayersLayout).setSelected(quiniela.isWithBets());
    }

    private void configInfo() {
        // Compares the current session's points with POOL_FEE. With fewer points, it shows a
        // tappable notice that opens GanaCoinsActivity and sets withoutCoins. Nothing in this
        // class sets the flag back to false, so reloads keep it.
        if (PlayFulBetApplication.getCurrentUser().getSession().getPoints() < POOL_FEE) {
            LinearLayout infoLayout = (LinearLayout) findViewById(R.id.infoCoins);
            infoLayout.setVisibility(View.VISIBLE);
            ((PlayFulBetTextView) findViewById(R.id.apuestaRealizada)).setText("No tienes coins suficientes, consigue mas coins en la sección GanaCoins");
            infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(DetalleQuinielaActivity.this, GanaCoinsActivity.class));
                }
            });
            withoutCoins = true;
        }
    }

    private void configPartidos() {
        final LinearLayout layout = (LinearLayout) findViewById(R.id.quinielaApuestaLayout);
        LinearLayout pendientesLayout = (LinearLayout) findViewById(R.id.quinielaEventosPendientesLayout);
        LinearLayout jugadosLayout = (LinearLayout) findViewById(R.id.quinielaEventosJugadosLayout);
        //solo lo mostramos si la quiniela aun no ha empezado y no se ha jugado
        if (quiniela.getStartDate().after(new Date()) && quiniela.getBetQuiniela() == null) {
            LinearLayout partidosLayout = (LinearLayout) findViewById(R.id.detalleQuinielaPartidosLayout);
            partidosLayout.removeAllViews();
            // One cell per market, built by index, so that each cell's click handlers write the
            // choice into the market at the same position.
            for (int i = 0; i < quiniela.getMarkets().size(); i++) {
                partidosLayout.addView(configPartidoView(i));
            }
            PlayFulBetButton play = (PlayFulBetButton) findViewById(R.id.quinielaPlayButton);
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    boolean quinielaOK = true;
                    // Playing needs a choice in every market. If any market still has no selected
                    // option, the tap does nothing and shows no message.
                    for (Market market : quiniela.getMarkets()) {
                        if (market.getOptionSelected() == null) {
                            quinielaOK = false;
                            break;
                        }
                    }
                    if (quinielaOK) {
                        playQuiniela();
                    }
                }
            });
            if (withoutCoins) {
                // Without enough coins the button is made non-clickable and dimmed to half
                // opacity. The option cells also lack listeners in this case, as configPartidoView
                // skips them.
                play.setClickable(false);
                play.setAlpha(0.5f);
            }
            pendientesLayout.setVisibility(View.GONE);
            jugadosLayout.setVisibility(View.GONE);
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
            pendientesLayout.setVisibility(View.VISIBLE);
            jugadosLayout.setVisibility(View.VISIBLE);
            // configEventos chooses which of the two sections stay visible, hiding any that end up
            // empty.
            configEventos();
        }
    }

    private void configEventos() {
        LinearLayout pendientesLayout = (LinearLayout) findViewById(R.id.quinielaEventosPendientesLayout);
        LinearLayout jugadosLayout = (LinearLayout) findViewById(R.id.quinielaEventosJugadosLayout);

        LinearLayout partidosPendientes = (LinearLayout) findViewById(R.id.quinielaEventosPendientesPartidosLayout);
        LinearLayout partidosJugados = (LinearLayout) findViewById(R.id.quinielaEventosJugadosPartidosLayout);
        Date date = new Date();
        partidosPendientes.removeAllViews();
        partidosJugados.removeAllViews();
        // A market counts as pending while its bet limit time is still ahead, or while its first
        // option has not finished. A market goes to the played section only when both conditions
        // are over.
        for (Market market : quiniela.getMarkets()) {
            if (market.getBet_limit_time().after(date) || !market.getMarkerOptions().get(0).hasFinished()) {
                // indexOf returns the position of the first matching market, which
                // configPartidoView then uses to fetch that same market again.
                partidosPendientes.addView(configPartidoView(quiniela.getMarkets().indexOf(market)));
            } else {
                partidosJugados.addView(configPartidoView(quiniela.getMarkets().indexOf(market)));
            }
        }
        // Sections left with no child views are hidden, so an empty heading is never shown.
        if (partidosPendientes.getChildCount() == 0) {
            pendientesLayout.setVisibility(View.GONE);

        }
        if (partidosJugados.getChildCount() == 0) {
            jugadosLayout.setVisibility(View.GONE);

        }

    }

    /**
     * Builds one match cell with three option views. Local, empate and visitante correspond to
     * option 0, option 1 and the last option. In a two-option market the last option is option 1,
     * and visitante is hidden at the end of this method.
     */
    private View configPartidoView(final int position) {
        final View cell = getLayoutInflater().inflate(R.layout.quiniela_partido_cell, null);
        RelativeLayout celda = (RelativeLayout) cell.findViewById(R.id.cell_partido_quiniela_layout);

        final Market market = quiniela.getMarkets().get(position);
        PlayFulBetTextView name = (PlayFulBetTextView) cell.findViewById(R.id.quinielaPartidoName);
        final PlayFulBetTextView local = (PlayFulBetTextView) cell.findViewById(R.id.quinielaPartidoOptionsLocal);
        final PlayFulBetTextView empate = (PlayFulBetTextView) cell.findViewById(R.id.quinielaPartidoOptionsEmpate);
        final PlayFulBetTextView visitante = (PlayFulBetTextView) cell.findViewById(R.id.quinielaPartidoOptionsVisitante);
        name.setText(market.getCategory());

        local.setTag(position);
        final int finalI = position;
        // The cell is editable only before the start date and while there are no picks. Without
        // coins, no listeners are attached, so taps on the options do nothing.
        if (quiniela.getStartDate().after(new Date()) && (quiniela.getPicks() == null || quiniela.getPicks().size() <= 0)) {
            if (!withoutCoins) {
                local.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Marks the tapped option with the checked drawable and the other two with
                        // the plain selected drawable. It then stores the chosen option on the
                        // shared Market object, which playQuiniela later sends.
                        local.setBackgroundResource(R.drawable.quiniela_option_checked);
                        empate.setBackgroundResource(R.drawable.quiniela_option_selected);
                        visitante.setBackgroundResource(R.drawable.quiniela_option_selected);
                        cell.setSelected(true);
                        quiniela.getMarkets().get(finalI).setOptionSelected(market.getMarkerOptions().get(0));
                    }
                });
                empate.setTag(position);

                empate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        local.setBackgroundResource(R.drawable.quiniela_option_selected);
                        empate.setBackgroundResource(R.drawable.quiniela_option_checked);
                        visitante.setBackgroundResource(R.drawable.quiniela_option_selected);
                        cell.setSelected(true);
                        quiniela.getMarkets().get(finalI).setOptionSelected(market.getMarkerOptions().get(1));
                    }
                });
                visitante.setTag(position);

                visitante.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        local.setBackgroundResource(R.drawable.quiniela_option_selected);
                        empate.setBackgroundResource(R.drawable.quiniela_option_selected);
                        visitante.setBackgroundResource(R.drawable.quiniela_option_checked);
                        cell.setSelected(true);
                        // Uses the last option rather than index 2, so in a two-option market this
                        // would also store option 1.
                        quiniela.getMarkets().get(finalI).setOptionSelected(market.getMarkerOptions().get(market.getMarkerOptions().size() - 1));
                    }
                });
            }
            cell.setSelected(false);
        } else if (quiniela.getPicks() != null && quiniela.getPicks().size() == quiniela.getMarkets().size()) {
            cell.setSelected(true);
            PickQuiniela pick = quiniela.getPicks().get(String.valueOf(market.getId()));
            if (pick != null) {
                if (pick.getOptionId().equals(String.valueOf(market.getMarkerOptions().get(0).getId()))) {
                    local.setBackgroundResource(R.drawable.quiniela_option_checked);
                    // When the pick was correct, both other options get the selected_winner
                    // drawable. When it was wrong, the correct option gets the winner drawable and
                    // the remaining one gets selected_looser. For example, with option ids 10, 11
                    // and 12, a wrong pick of 11 while option 0 is correct gives local winner and
                    // visitante selected_looser.
                    if (pick.getCorrect()) {
                        empate.setBackgroundResource(R.drawable.quiniela_option_selected_winner);
                        visitante.setBackgroundResource(R.drawable.quiniela_option_selected_winner);
                    } else if (market.getMarkerOptions().get(1).isCorrect()) {
                        empate.setBackgroundResource(R.drawable.quiniela_option_winner);
                        visitante.setBackgroundResource(R.drawable.quiniela_option_selected_looser);
                    } else if (market.getMarkerOptions().size() > 2 && market.getMarkerOptions().get(2).isCorrect()) {
                        visitante.setBackgroundResource(R.drawable.quiniela_option_winner);
                        empate.setBackgroundResource(R.drawable.quiniela_option_selected_looser);
                    }
                } else if (pick.getOptionId().equals(String.valueOf(market.getMarkerOptions().get(1).getId()))) {
                    empate.setBackgroundResource(R.drawable.quiniela_option_checked);
                    if (pick.getCorrect()) {
                        local.setBackgroundResource(R.drawable.quiniela_option_selected_winner);
                        visitante.setBackgroundResource(R.drawable.quiniela_option_selected_winner);
                    } else if (market.getMarkerOptions().get(0).isCorrect()) {
                        local.setBackgroundResource(R.drawable.quiniela_option_winner);
                        visitante.setBackgroundResource(R.drawable.quiniela_option_selected_looser);
                    } else if (market.getMarkerOptions().size() > 2 && market.getMarkerOptions().get(2).isCorrect()) {
                        local.setBackgroundResource(R.drawable.quiniela_option_selected_looser);
                        visitante.setBackgroundResource(R.drawable.quiniela_option_winner);
                    }
                } else if (market.getMarkerOptions().size() > 2 && pick.getOptionId().equals(String.valueOf(market.getMarkerOptions().get(2).getId()))) {
                    visitante.setBackgroundResource(R.drawable.quiniela_option_checked);
                    if (pick.getCorrect()) {
                        empate.setBackgroundResource(R.drawable.quiniela_option_selected_winner);
                        local.setBackgroundResource(R.drawable.quiniela_option_selected_winner);
                    } else if (market.getMarkerOptions().get(1).isCorrect()) {
                        empate.setBackgroundResource(R.drawable.quiniela_option_winner);
                        local.setBackgroundResource(R.drawable.quiniela_option_selected_looser);
                    } else if (market.getMarkerOptions().get(0).isCorrect()) {
                        local.setBackgroundResource(R.drawable.quiniela_option_winner);
                        empate.setBackgroundResource(R.drawable.quiniela_option_selected_looser);
                    }
                }
                //si el partido ha terminado, coloreamos toda la celda segun si acertamos o no
                if (market.getBet_limit_time().before(new Date()) && market.getMarkerOptions().get(0).hasFinished()) {
                    if (pick.getCorrect()) {
                        celda.setBackgroundResource(R.drawable.ganacoins_shape);
                    } else {
                        celda.setBackgroundResource(R.drawable.porra_team_looser_shape);
                    }
                }
            }
        } else {
            // With no usable picks, each option view is marked selected when its option is
            // correct. The third option is checked only when it exists.
            local.setSelected(market.getMarkerOptions().get(0).isCorrect());
            empate.setSelected(market.getMarkerOptions().get(1).isCorrect());
            if (market.getMarkerOptions().size() > 2)
                visitante.setSelected(market.getMarkerOptions().get(2).isCorrect());
        }

        // Hides the third option view for two-option markets, in all three display modes above.
        if (market.getMarkerOptions().size() == 2) {
            visitante.setVisibility(View.GONE);
        } else {
            visitante.setVisibility(View.VISIBLE);
        }
        return cell;
    }

    private void configPremios() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.quinielaPremiosLayout);
        // The prize table appears only before the start date and when there is at least one prize.
        if (quiniela.getStartDate().after(new Date()) && quiniela.getPremios() != null && quiniela.getPremios().size() > 0) {
            LinearLayout premiosLayout = (LinearLayout) findViewById(R.id.quinielaPremiosResumenLayout);
            premiosLayout.removeAllViews();
            for (int i = 0; i < quiniela.getPremios().size(); i++) {
                View cell = getLayoutInflater().inflate(R.layout.premio_quiniela_cel, null);
                PlayFulBetTextView numAciertos = (PlayFulBetTextView) cell.findViewById(R.id.quinielaPremiosNumAciertos);
                PlayFulBetTextView ganancias = (PlayFulBetTextView) cell.findViewById(R.id.quinielaPremiosGanancias);
                // Row i stands for markets.size() - i hits. With 10 markets, row 0 reads 10 and
                // row 1 reads 9, so the prize list is expected to start with the prize for a
                // perfect card.
                numAciertos.setText(quiniela.getMarkets().size() - i + " " + getString(R.string.quinielaAciertos));
                ganancias.setText(quiniela.getPremios().get(i) + " " + getString(R.string.coins));
                premiosLayout.addView(cell);
            }
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    private void playQuiniela() {
        preparaDialog();
        // Sends the quiniela, including the option selected on each market, to the server.
        WebService.getInstance().playQuiniela(this, quiniela, new WebService.PlayFullBetCallBack<BetQuiniela>() {
            @Override
            public void onSuccess(ArrayList<BetQuiniela> result) {
                amagaDialog();
                // Each outcome sets RESULT_OK and reloads, so the caller refreshes and this screen
                // shows the server's current state. After a successful bet, the reload finds a bet
                // and switches to the results layout.
                setResult(RESULT_OK);
                loadQuiniela();
            }

            @Override
            public void onError(PlayFullBetError error) {
                amagaDialog();
                // Error and failure outcomes show a message first, then set the result and reload
                // exactly as success does.
                GalveDex.showSimpleMessage(DetalleQuinielaActivity.this, error.getError());
                setResult(RESULT_OK);
                loadQuiniela();
            }

            @Override
            public void onFailure(Exception e) {
                amagaDialog();
                GalveDex.showSimpleMessage(DetalleQuinielaActivity.this, getString(R.string.error_conexion));
                setResult(RESULT_OK);
                loadQuiniela();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results returned for REQUEST_DETALLE_EVENTO are handled. The two result codes
        // recognised there are passed straight on to this screen's caller.
        switch (requestCode) {
            case REQUEST_DETALLE_EVENTO:
                if (resultCode == GO_PERFIL_RESULT) {
                    goToPefil();
                }
                // This code is not given a name here. It is simply passed on as this screen's own
                // result by goToInvita.
                if (resultCode == 5555) {
                    goToInvita();
                }
                break;


        }
    }

    private void goToInvita() {
        // Sets the same code as this screen's result and finishes, so the screen that opened it
        // receives the code directly.
        setResult(5555);
        finish();
    }

    private void goToPefil() {
        // Passes GO_PERFIL_RESULT on as this screen's result and finishes, so the screen that
        // opened it can act on the code.
        setResult(DetalleQuinielaActivity.GO_PERFIL_RESULT);
        finish();
    }
}
