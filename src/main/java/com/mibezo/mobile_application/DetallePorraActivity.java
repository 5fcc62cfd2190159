/*
 * Shows one pool: fetches it by the id in the launching intent, then fills each section of the
 * screen from the loaded Porra. After a successful fetch, configView runs the section builders in
 * a fixed order; configInfo sets withoutCoins, which configJugada then reads to decide whether the
 * score pickers and play button are enabled. playPorra sends the two picked scores, deducts the
 * pool's points from the locally saved session, and calls loadPorra again so the whole screen is
 * rebuilt. Result codes coming back from a child screen are passed on to this activity's caller by
 * finishing with the same code.
 */
package com.mibezo.mobile_application;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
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

import model.BetPorra;
import model.DrawResult;
import model.PlayFullBetError;
import model.Porra;
import model.Sport;
import model.StatPorra;
import model.User;

import push.NotificationController;

import utils.MasterActivitySecondLevel;
import utils.NumberHelper;

import webservices.WebService;

import widgets.PlayFulBetButton;
import widgets.PlayFulBetTextView;

public class DetallePorraActivity extends MasterActivitySecondLevel{

    /**
     * Intent extra key whose string value is sent to getDetallePorra as the pool id.
     */
    public static final String EXTRA_PORRA = "EXTRA_PORRA";

    /**
     * Request code; onActivityResult reacts only to results that arrive with this code.
     */
    public static final int REQUEST_DETALLE_EVENTO = 2222;
    /**
     * Result code that is both recognised from the child screen and re-emitted by goToPefil to
     * this activity's caller.
     */
    public static final int GO_PERFIL_RESULT = 3333;

    /**
     * Minimum session points needed to bet; for example 399 points is below it, so configInfo
     * shows the coins warning and sets withoutCoins, while exactly 400 passes.
     */
    public static final int DRAW_FEE = 400;

    /**
     * Assigned only in loadPorra's success callback, and every config method dereferences it, so
     * they must only run after a non-empty fetch.
     */
    private Porra porra;
    /**
     * One-shot guard: the header is filled on the first load only, and later reloads after a bet
     * skip it.
     */
    private boolean configHeader = true;
    /**
     * Set to true by configInfo and read by configJugada; nothing in this class sets it back to
     * false.
     */
    private boolean withoutCoins = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.detalle_porra_layout);
        configuraActionBar();

        // Runs after setContentView because the callbacks look up views from this layout.
        loadPorra();
    }

    private void loadPorra()
    {
        // Every callback path below calls amagaDialog first, pairing with this call.
        preparaDialog();
        WebService.getInstance().getDetallePorra(this, getIntent().getStringExtra(EXTRA_PORRA), new WebService.PlayFullBetCallBack<Porra>() {
            @Override
            public void onSuccess(ArrayList< Porra > results)
            {
                amagaDialog();

                // On an empty result list the dialog is hidden but no section is filled, and porra
                // keeps its previous value.
                if(results.size() > 0
                        )
                {
                    // Only the first returned element is used.
                    porra = results.get(0);

                    //Esborrem les notificacions pendents
                    NotificationController.getInstance().removePendingEvent(DetallePorraActivity.this, ""+results.get(0).getId());

                    configView();
                }
            }

            @Override
            public void onError(PlayFullBetError error)
            {
                amagaDialog();
                GalveDex.showSimpleMessage(DetallePorraActivity.this, error.getError());
            }

            @Override
            public void onFailure(Exception e)
            {
                amagaDialog();
                GalveDex.showSimpleMessage(DetallePorraActivity.this, getString(R.string.error_conexion));
            }
        });

    }

    /**
     * Order matters: configInfo must run before configJugada so withoutCoins is already set when
     * the bet controls are configured.
     */
    private void configView()
    {
        configHeader();
        configJugadores();
        configInfo();
        configJugada();
        configResultadoFinal();
        configFriends();
        configStats();
    }

    private void configHeader()
    {
        if (configHeader) {

            PlayFulBetTextView rivales = (PlayFulBetTextView) findViewById(R.id.rivales);
            PlayFulBetTextView fecha = (PlayFulBetTextView) findViewById(R.id.fecha);

            rivales.setText(porra.getName());
            fecha.setText(porra.calcParsedDate(this));

            Sport sport = porra.getSport();
            RelativeLayout root = (RelativeLayout) findViewById(R.id.rootlayout);
            // The background drawable is looked up in the application's colour map by sport id.
            root.setBackgroundResource(PlayFulBetApplication.getColorHash(this).get(sport.getId()));

            PlayFulBetTextView deporte = (PlayFulBetTextView) findViewById(R.id.detalleEventoSport);
            deporte.setText(sport.getName());
            deporte.setBackgroundResource(sport.getDetalleEventoBackground());

            LinearLayout sportCompeticionLayout = (LinearLayout) findViewById(R.id.detalleEventoSportCompeticionLayout);
            sportCompeticionLayout.setVisibility(View.VISIBLE);

            configHeader = false;
        }
    }

    private void configJugadores()
    {
        PlayFulBetTextView numPlayers = (PlayFulBetTextView) findViewById(R.id.numPlayers);
        // Player count is shown in humanized form via NumberHelper.
        numPlayers.setText(NumberHelper.humanize(porra.getUsersPlayed()) );

        ImageView tick = (ImageView) findViewById(R.id.userPlayed);
        if( porra.isWithBets() )
        {
            tick.setVisibility(View.VISIBLE);
        }
        else
        {
            tick.setVisibility(View.GONE);
        }

        // Marks the players layout as selected exactly when the tick is visible, so both reflect
        // isWithBets.
        findViewById(R.id.numPlayersLayout).setSelected(porra.isWithBets());
    }

    private void configInfo()
    {
        // The warning is shown only when points are below DRAW_FEE; there is no else branch, so
        // this method never hides the panel again.
        if( PlayFulBetApplication.getCurrentUser().getSession().getPoints() < DRAW_FEE )
        {
            LinearLayout infoLayout = (LinearLayout) findViewById(R.id.infoCoins);
            infoLayout.setVisibility(View.VISIBLE);

            PlayFulBetTextView infoText = (PlayFulBetTextView) findViewById(R.id.apuestaRealizada);
            infoText.setText("No tienes coins suficientes, consigue mas coins en la sección GanaCoins");

            // Tapping the warning opens GanaCoinsActivity to get more coins.
            infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(DetallePorraActivity.this, GanaCoinsActivity.class));
                }
            });
            withoutCoins = true;
        }
    }

    private void configJugada()
    {
        final LinearLayout layout = (LinearLayout) findViewById(R.id.detallePorraJugadaLayout);
        final PlayFulBetTextView view = (PlayFulBetTextView) findViewById(R.id.detallePorraJugadaTitle);
        PlayFulBetTextView coins = (PlayFulBetTextView) findViewById(R.id.detallePorraJugadaCoins);
        final RelativeLayout team1Layout = (RelativeLayout) findViewById(R.id.porraJugadaTeam1Layout);
        final RelativeLayout team2Layout = (RelativeLayout) findViewById(R.id.porraJugadaTeam2Layout);
        PlayFulBetTextView team1Name = (PlayFulBetTextView) findViewById(R.id.porraJugadaTeam1Name);
        PlayFulBetTextView team2Name = (PlayFulBetTextView) findViewById(R.id.porraJugadaTeam2Name);
        final PlayFulBetTextView team1Result = (PlayFulBetTextView) findViewById(R.id.porraJugadaTeam1Result);
        final PlayFulBetTextView team2Result = (PlayFulBetTextView) findViewById(R.id.porraJugadaTeam2Result);
        final PlayFulBetButton play = (PlayFulBetButton) findViewById(R.id.porraJugadaPlayButton);

        // The pool name must contain " - "; for example "Home - Away" gives "Home" and "Away",
        // while a name without the separator makes index 1 throw ArrayIndexOutOfBoundsException.
        team1Name.setText(porra.getName().split(" - ")[0]);
        team2Name.setText(porra.getName().split(" - ")[1]);

        // The prize is formatted through formatPoints and followed by the coins label.
        coins.setText(PlayFulBetApplication.formatPoints(new Long(porra.getPrize())) + " "+getString(R.string.coins));

        // Betting is interactive only when there is no prior inscription, the start date is still
        // in the future and the user has enough coins; otherwise one of the two read-only branches
        // below applies.
        if( porra.getDrawInscription() == null && porra.getStartDate().after(new Date()) && !withoutCoins  )
        {
            team1Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showResultsPicker(team1Layout, team1Result);
                }
            });

            team2Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showResultsPicker(team2Layout, team2Result);
                }
            });

            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the texts currently shown in the two result views, which
                    // showResultsPicker fills with the chosen option.
                    playPorra(team1Result.getText().toString(),team2Result.getText().toString());
                }
            });
        }
        else if( porra.getDrawInscription() != null )
        {
            team1Result.setText(""+porra.getDrawInscription().getScoreTeam1());
            team2Result.setText(""+porra.getDrawInscription().getScoreTeam2());

            team1Layout.setSelected(true);
            team2Layout.setSelected(true);
            play.setVisibility(View.GONE);
        }
        else
        {
            play.setClickable(false);
            play.setAlpha(0.5f);
        }

    }

    private void configResultadoFinal()
    {
        LinearLayout resultadoLayout = (LinearLayout) findViewById(R.id.detallePorraResultadoFinalLayout);
        // A finish date marks the pool as resolved, and getDrawResult is then dereferenced without
        // a null check.
        if( porra.getFinsishDate() != null )
        {
            PlayFulBetTextView resultTeamName1 =  (PlayFulBetTextView) findViewById(R.id.porraResultadoFinalTeam1Name);
            PlayFulBetTextView resultTeamName2 =  (PlayFulBetTextView) findViewById(R.id.porraResultadoFinalTeam2Name);
            PlayFulBetTextView resultTeam1 =  (PlayFulBetTextView) findViewById(R.id.porraResultadoFinalTeam1Result);
            PlayFulBetTextView resultTeam2 =  (PlayFulBetTextView) findViewById(R.id.porraResultadoFinalTeam2Result);

            PlayFulBetTextView bote =  (PlayFulBetTextView) findViewById(R.id.detallePorraResultadoFinalCoins);
            PlayFulBetTextView ganancias =  (PlayFulBetTextView) findViewById(R.id.detallePorraResultadoFinalGananciasCoins);

            resultTeamName1.setText(porra.getName().split(" - ")[0]);
            resultTeamName2.setText(porra.getName().split(" - ")[1]);

            DrawResult drawResult = porra.getDrawResult();

            resultTeam1.setText(String.valueOf(drawResult.getTeam1()));
            resultTeam2.setText(String.valueOf(drawResult.getTeam2()));

            RelativeLayout team1Layout =  (RelativeLayout) findViewById(R.id.porraResultadoFinalTeam1Layout);
            RelativeLayout team2Layout =  (RelativeLayout) findViewById(R.id.porraResultadoFinalTeam2Layout);

            team1Layout.setBackgroundResource(R.drawable.ganacoins_shape);
            team2Layout.setBackgroundResource(R.drawable.ganacoins_shape);
            resultadoLayout.setVisibility(View.VISIBLE);

            int coinsGanados = 0;
            if( porra.getWinners() != null && porra.getWinners().size() > 0)
            {
                // Integer division splits the prize evenly, so 1000 coins over 3 winners shows 333
                // each; with no winners the value stays 0.
                coinsGanados = porra.getPrize() / porra.getWinners().size();
            }

            ganancias.setText(PlayFulBetApplication.formatPoints(new Long(coinsGanados)) + " " + getString(R.string.coinsPorGanador));
            bote.setText(PlayFulBetApplication.formatPoints(new Long(porra.getPrize())) + " "+getString(R.string.coins));
        }
        else
        {
            resultadoLayout.setVisibility(View.GONE);
        }
    }

    private void playPorra( String team1, String team2 )
    {
        preparaDialog();
        // The outcome is handled in the callbacks below; on error or connection failure a message
        // is shown and the screen is left unchanged.
        WebService.getInstance().playPorra(this, porra.getId(), team1, team2, new WebService.PlayFullBetCallBack<BetPorra>() {
            @Override
            public void onSuccess(ArrayList<BetPorra> results) {
                amagaDialog();

                // Deducts porra.getPoints(), not DRAW_FEE, from the cached session, then saves the
                // user and rebuilds the action bar from the updated session.
                PlayFulBetApplication.getCurrentUser().getSession().setPoints(PlayFulBetApplication.getCurrentUser().getSession().getPoints()-porra.getPoints());
                PlayFulBetApplication.getCurrentUser().saveUser(DetallePorraActivity.this);
                configuraActionBar();

                // Reloads from the server; the header is skipped because configHeader is already
                // false, and configJugada takes the inscription branch if the server now returns
                // one.
                loadPorra();

                // Tells the caller a bet was placed.
                setResult(Activity.RESULT_OK);
            }

            @Override
            public void onError(PlayFullBetError error) {
                amagaDialog();
                GalveDex.showSimpleMessage(DetallePorraActivity.this, error.getError());
            }

            @Override
            public void onFailure(Exception e) {
                amagaDialog();
                GalveDex.showSimpleMessage(DetallePorraActivity.this, getString(R.string.error_conexion));
            }
        });
    }

    private void showResultsPicker( final RelativeLayout layout, final PlayFulBetTextView textView )
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Stays 0 when the current text matches no option, so the first option is preselected.
        int indexSelected = 0;

        String[] resultsString = new String[porra.getOptions().size()];

        for( int i =0; i < porra.getOptions().size(); i++ )
        {
            // Options are compared by their toString text, and if several match, the last one
            // wins.
            if( textView.getText().toString().equals( porra.getOptions().get(i).toString() ) )
            {
                indexSelected = i;
            }

            resultsString[i] = porra.getOptions().get(i).toString();
        }

        builder.setSingleChoiceItems(resultsString, indexSelected ,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Writes the chosen option's text into the result view and marks its
                        // layout selected, which is the state playPorra later reads.
                        textView.setText(porra.getOptions().get(which).toString());
                        layout.setSelected(true);

                        dialog.dismiss();

                    }
                });

        builder.create().show();
    }

    /**
     * Lists each friend's bet from the friends map, and puts the first three friends' avatars into
     * the header slots.
     */
    private void configFriends()
    {
        LinearLayout amigosLayout = (LinearLayout) findViewById(R.id.porraAmigosLayout);

        if( porra.getFriends() != null && porra.getFriends().size() > 0 )
        {
            amigosLayout.setVisibility(View.VISIBLE);

            LinearLayout friendsLayout = (LinearLayout) findViewById(R.id.detallePorraJugadasAmigosLayout);
            // Clears old cells so a reload after a bet does not duplicate rows.
            friendsLayout.removeAllViews();
            // Iterates the map's keys in that map's own order, which also decides which three
            // friends get header avatars.
            Iterator<User> iterator = porra.getFriends().keySet().iterator();
            int i = 0;
            while( iterator.hasNext() )
            {
                User user = iterator.next();
                BetPorra betPorra = porra.getFriends().get(user);

                // Each cell is inflated with a null parent and then added to friendsLayout below.
                View cell = getLayoutInflater().inflate(R.layout.porra_jugada_amigo_cell, null);
                RoundedImageView img =  (RoundedImageView) cell.findViewById(R.id.porraJugadaAmigoImg);
                PlayFulBetTextView name =  (PlayFulBetTextView) cell.findViewById(R.id.porraJugadaAmigoName);
                PlayFulBetTextView result =  (PlayFulBetTextView) cell.findViewById(R.id.porraJugadaAmigoResult);

                ImageLoader.getInstance().displayImage(user.getAvatar(), img);

                // The first three friends also get an avatar in the header
                switch(i)
                {
                    case 0:
                        RoundedImageView friend1 = (RoundedImageView)findViewById(R.id.detalleEventoAmigo1);
                        ImageLoader.getInstance().displayImage(user.getAvatar(), friend1);
                        friend1.setVisibility(View.VISIBLE);
                        break;

                    case 1:
                        RoundedImageView friend2 = (RoundedImageView)findViewById(R.id.detalleEventoAmigo2);
                        ImageLoader.getInstance().displayImage(user.getAvatar(), friend2);
                        friend2.setVisibility(View.VISIBLE);
                        break;

                    case 2:
                        RoundedImageView friend3 = (RoundedImageView)findViewById(R.id.detalleEventoAmigo3);
                        ImageLoader.getInstance().displayImage(user.getAvatar(), friend3);
                        friend3.setVisibility(View.VISIBLE);
                        break;

                    default:
                        break;
                }


                name.setText(user.getUsername());

                result.setText(betPorra.getScoreTeam1() + " - " + betPorra.getScoreTeam2());

                // A friend's cell gets the winner shape only once the pool is finished and both
                // scores equal the final result; otherwise it gets the selected-bet shape.
                if( porra.getFinsishDate() != null && betPorra.getScoreTeam1() == porra.getDrawResult().getTeam1() && betPorra.getScoreTeam2() == porra.getDrawResult().getTeam2() )
                {
                    cell.findViewById(R.id.porraJugadaAmigoResultLayout).setBackgroundResource(R.drawable.ganacoins_shape);
                }
                else
                {
                    cell.findViewById(R.id.porraJugadaAmigoResultLayout).setBackgroundResource(R.drawable.apuesta_background_shape_selected);
                }
                friendsLayout.addView(cell);

                i++;
            }
        }
        else
        {
            amigosLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Shows how players' picks are spread across the results, laid out in three columns.
     */
    private void configStats()
    {
        LinearLayout statsLayout = (LinearLayout) findViewById(R.id.porraStatsLayout);

        // Stats are shown only while the match has not started yet.
        if( porra.getStats() != null && porra.getStats().size() > 0 && porra.getStartDate().after(new Date()) )
        {
            LinearLayout left = (LinearLayout) findViewById(R.id.detallePorraPcgLeft);
            LinearLayout center = (LinearLayout) findViewById(R.id.detallePorraPcgCenter);
            LinearLayout right = (LinearLayout) findViewById(R.id.detallePorraPcgRight);

            // Columns are cleared first so reloads start empty.
            left.removeAllViews();
            center.removeAllViews();
            right.removeAllViews();

            for(int i = 0; i < porra.getStats().size(); i++)
            {
                StatPorra stat = porra.getStats().get(i);
                LinearLayout cell = (LinearLayout) getLayoutInflater().inflate(R.layout.detalle_evento_pct_cell, null);

                PlayFulBetTextView pct = (PlayFulBetTextView)cell.findViewById(R.id.pctText);
                PlayFulBetTextView title = (PlayFulBetTextView)cell.findViewById(R.id.pctTitle);

                // The percentage is computed against the player count, cast to int.
                pct.setText(stat.getPct((int) porra.getUsersPlayed()));
                title.setText(stat.getResult());

                // Cells are dealt round-robin across the columns; for example, with 5 stats,
                // indices 0 and 3 go left, 1 and 4 go center, and 2 goes right.
                switch (i % 3) {
                    case 0:
                        cell.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        left.addView(cell);
                        break;
                    case 1:
                        cell.setGravity(Gravity.CENTER | Gravity.CENTER_VERTICAL);
                        center.addView(cell);
                        break;
                    case 2:
                        cell.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        right.addView(cell);
                        break;
                }
            }
            statsLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            statsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for REQUEST_DETALLE_EVENTO are handled; other request codes only reach the
        // superclass.
        switch(requestCode)
        {
            case REQUEST_DETALLE_EVENTO:
                if(resultCode == GO_PERFIL_RESULT)
                {
                    goToPefil();
                }

                // Result code 5555 is passed on through goToInvita.
                if( resultCode == 5555)
                {
                    goToInvita();
                }

                break;
        }
    }


    private void goToInvita()
    {
        // Passes code 5555 to this activity's caller and closes, so the caller can act on it.
        setResult(5555);
        finish();
    }

    private void goToPefil()
    {
        // Passes GO_PERFIL_RESULT to this activity's caller and closes.
        setResult(GO_PERFIL_RESULT);
        finish();
    }

}
