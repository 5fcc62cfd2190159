/*
 * Screen that shows one team's details and its events. onCreate takes a Team from the intent
 * extras, shows a progress dialog, and asks the web service for that team by id; every callback
 * hides the dialog. Only a reply with exactly one team replaces the local copy and fills the
 * views. Tapping an event opens the event detail screen for a result. The result codes
 * GO_PERFIL_RESULT and 5555 are passed back to this screen's caller, and the screen then closes.
 */
package com.mibezo.mobile_application;

import adapters.EventosAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import application.PlayFulBetApplication;

import com.galvedex.LogBZ;

import java.util.ArrayList;

import model.PlayFullBetError;
import model.Team;

import utils.FontsHelper;
import utils.MasterActivitySecondLevel;

import webservices.WebService;

import widgets.PlayFulBetTextView;

public class DetalleEquipoActivity extends MasterActivitySecondLevel {


    public static String TEAM_EXTRA_BUNDLE = "team";

    public static final int GO_PERFIL_RESULT = 3333;
    public static final int REQUEST_DETALLE_EVENTO = 2222;

    private Team team;
    ListView lista;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detalle_equipo_layout);

        // The intent must carry a Team under TEAM_EXTRA_BUNDLE; its id is used for the request
        // below.
        team = (Team) getIntent().getExtras().get(TEAM_EXTRA_BUNDLE);

        configuraActionBar();
        recuperaEquipo();
    }

    private void recuperaEquipo() {
        preparaDialog();
        WebService.getInstance().recuperaEquipo(this, String.valueOf(team.getId()), new WebService.PlayFullBetCallBack<Team>() {
            @Override
            public void onSuccess(ArrayList<Team> result) {
                amagaDialog();
                // A null reply or one of any other size skips configuraView, so the views are
                // never filled and the first team stays in place.
                if (result != null && result.size() == 1) {
                    team = result.get(0);
                    configuraView();
                }

            }

            @Override
            public void onError(PlayFullBetError error) {
                amagaDialog();
            }

            @Override
            public void onFailure(Exception e) {
                amagaDialog();
            }
        });
    }

    private void configuraView() {
        LogBZ.d("team recuperado " + team);
        findViewById(R.id.rootlayout).setVisibility(View.VISIBLE);
        PlayFulBetTextView name = (PlayFulBetTextView) findViewById(R.id.name);
        PlayFulBetTextView seguidores = (PlayFulBetTextView) findViewById(R.id.seguidores);
        // The background resource is looked up in the application's colour map by the team's sport
        // id.
        findViewById(R.id.rootlayout).setBackgroundResource(PlayFulBetApplication.getColorHash(DetalleEquipoActivity.this).get(team.getSport().getId()));
        name.setText(team.getName());
        name.setTypeface(FontsHelper.getInstance().getBold());
        seguidores.setText(team.getFollow_teams_count() + " seguidores");

        // The noevents text view is shown in both branches. With events it shows a prompt to start
        // playing above the list, and without events it shows the no-events message.
        if (team.getEvents().size() > 0) {
            PlayFulBetTextView noevents = (PlayFulBetTextView) findViewById(R.id.noevents);
            noevents.setVisibility(View.VISIBLE);
            noevents.setText(getString(R.string.empiezaajugar));
            configuraListView();
        } else {
            PlayFulBetTextView noevents = (PlayFulBetTextView) findViewById(R.id.noevents);
            noevents.setVisibility(View.VISIBLE);
            noevents.setText(getString(R.string.noevents));

        }


    }

    private void configuraListView() {
        lista = (ListView) findViewById(R.id.lista);
        EventosAdapter eventosAdapter = new EventosAdapter((ArrayList) team.getEvents(), DetalleEquipoActivity.this, EventosAdapter.tipoAdapter.tipoEventos, team.getSport());
        lista.setAdapter(eventosAdapter);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The position indexes team.getEvents() directly, which works because the adapter
                // was built from that same list.
                startActivityForResult(new Intent(DetalleEquipoActivity.this, DetalleEventoAcitivity.class).putExtra("EVENT", team.getEvents().get(position)), REQUEST_DETALLE_EVENTO);

            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the event detail screen are handled; any other request code is
        // ignored.
        switch (requestCode) {
            case REQUEST_DETALLE_EVENTO: {
                if (resultCode == GO_PERFIL_RESULT) {
                    goToPefil();
                }
                // 5555 is passed upward without change through goToInvita.
                if (resultCode == 5555) {
                    goToInvita();
                }
                break;
            }
        }
    }

    private void goToInvita() {
        // Passes the code to the caller and closes, so the activity that started this one receives
        // it as well.
        setResult(5555);
        finish();
    }

    private void goToPefil() {
        // Same as goToInvita, but with GO_PERFIL_RESULT, so the caller can go on to the profile.
        setResult(GO_PERFIL_RESULT);
        finish();
    }


}
