/*
 * Screen of ways to earn coins: a video, a daily-bonus request to the server, and two buttons that
 * close the screen with a result code for the caller. The bonus is requested only while the
 * current session still holds a DailyBonus. On success, the session's bonus is cleared and a sync
 * is started. A progress dialog covers the request and is hidden on every outcome.
 */
package com.mibezo.mobile_application;

import android.os.Bundle;
import android.view.View;

import application.PlayFulBetApplication;

import com.galvedex.GalveDex;

import java.util.ArrayList;

import model.PlayFullBetError;

import utils.MasterActivitySecondLevel;

import webservices.WebService;

/**
 * Formas de ganar coins: video, bonus diario, juegos de partners e invitar amigos
 */
public class GanaCoinsActivity extends MasterActivitySecondLevel {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gana_coins_layout);
        configuraActionBar();
        // Set up before any click can reach VideoPlayer.play.
        VideoPlayer.init(this);
        findViewById(R.id.ganaCoinsVideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoPlayer.play();
            }
        });
        findViewById(R.id.ganaCoinsDailyBonus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDailyBonus();
            }
        });
        findViewById(R.id.ganaCoinsPromotions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result 4444 goes back to the starting activity, which decides what follows;
                // invite uses 5555 and the action bar avatar uses 3333.
                setResult(4444);
                finish();
            }
        });
        findViewById(R.id.ganaCoinsInvita).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(5555);
                finish();
            }
        });
    }

    private void requestDailyBonus() {
        // Without a DailyBonus in the session, only a message is shown and no request is sent.
        if (PlayFulBetApplication.getCurrentUser().getSession().getDaily_bonus() == null) {
            GalveDex.showSimpleMessage(this, getString(R.string.dailyBonusNoDisponible));
            return;
        }
        // Each of the three callbacks below calls amagaDialog after this; any new outcome path
        // must do the same.
        preparaDialog();
        WebService.getInstance().loadDailyBonus(this, String.valueOf(PlayFulBetApplication.getCurrentUser().getSession().getId()), new WebService.PlayFullBetCallBack() {
            @Override
            public void onSuccess(ArrayList objects) {
                amagaDialog();
                // Clearing it locally makes a second tap stop at the check above without calling
                // the server again.
                PlayFulBetApplication.getCurrentUser().getSession().setDaily_bonus(null);
                SyncController.getInstance().startSync(GanaCoinsActivity.this);
                GalveDex.showSimpleMessage(GanaCoinsActivity.this, getString(R.string.dailyBonusConseguido));
            }

            @Override
            public void onError(PlayFullBetError error) {
                // A server-side error only closes the dialog, with no message, unlike a connection
                // failure.
                amagaDialog();
            }

            @Override
            public void onFailure(Exception e) {
                amagaDialog();
                GalveDex.showSimpleMessage(GanaCoinsActivity.this, getString(R.string.error_conexion));
            }
        });
    }
}
