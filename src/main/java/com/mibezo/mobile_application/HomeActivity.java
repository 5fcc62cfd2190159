/*
 * Hosts the app's main screen: a side menu of fixed sections followed by one item per sport from
 * the web service, a team search box, and one container whose fragment is replaced on each choice.
 * onCreate builds the menu, tags the Batch user with the session id, starts VideoPlayer and shows
 * the events fragment. onResume restarts the CustomHandle task, which onPause stops, and calls
 * handlePush to open whatever the pending push data points to. handlePush runs again once sports
 * load, because sport pushes can only be matched against the loaded list.
 */
package com.mibezo.mobile_application;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.LruCache;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import application.PlayFulBetApplication;

import com.batch.android.Batch;
import com.galvedex.LogBZ;
import com.galvedex.images.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import fragments.BusquedaFragment;
import fragments.EventosFragment;
import fragments.GamePromotionsFragment;
import fragments.InvitarAmigosFragment;
import fragments.PerfilFragment;
import fragments.PorrasFragment;
import fragments.PremiosFragment;
import fragments.QuinielasFragment;
import fragments.RankingFragment;
import fragments.SportsFragment;
import fragments.UserProfileFragment;

import model.PlayFullBetError;
import model.Sport;
import model.Team;

import org.json.JSONException;

import push.NotificationController;

import utils.MasterActivity;

import webservices.WebService;

import widgets.PlayFulBetEditText;
import widgets.PlayFulBetTextView;

/**
 * Pantalla principal: menu de secciones y deportes, busqueda, y el fragment de la seccion elegida
 */
public class HomeActivity extends MasterActivity {

    /**
     * Allows one eighth of the heap's maximum size: with a 256 MB maximum the cache holds up to 32
     * MB of bitmaps and evicts the least recently used ones when full.
     */
    private LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // El limite va en bytes
            return bitmap.getByteCount();
        }
    };
    /**
     * Empty until loadSports succeeds; showSport and the sport branch of handlePush both read it.
     */
    private ArrayList<Sport> sports = new ArrayList<>();
    private CustomHandle customHandle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_layout);
        configuraActionBar();
        configMenu();
        configSearch();
        // Identifies the user to Batch by the session id, the same string myId passes to the
        // profile fragments.
        Batch.User.getEditor().setIdentifier(myId()).save();
        VideoPlayer.init(this);
        VideoPlayer.start();
        // The repeating task is started in onResume and stopped in onPause, so it runs only while
        // this screen is in front.
        customHandle = new CustomHandle(this, 10000);
        showFragment(EventosFragment.newInstance());
        loadSports();
    }

    @Override
    protected void onResume() {
        super.onResume();
        VideoPlayer.init(this);
        customHandle.startRepeatingTask();
        // On the first resume sports may still be loading, so sport pushes are left for the call
        // that loadSports makes.
        handlePush();
    }

    @Override
    protected void onPause() {
        customHandle.stopRepeatingTask();
        super.onPause();
    }

    public void configuraActionBar() {
        // The action bar layout is inflated and wired only the first time, detected by the coins
        // view not existing yet; the avatar and the coin text are refreshed on every call.
        if (findViewById(R.id.actionBarUserCoins) == null) {
            View bar = setActionBarView(R.layout.actionbar_home);
            bar.findViewById(R.id.actionBarAvatar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFragment(UserProfileFragment.newInstance(myId()));
                }
            });
            bar.findViewById(R.id.rankingbutton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This button starts VideoPlayer playback rather than opening a fragment.
                    VideoPlayer.play();
                }
            });
        }
        ImageLoader.getInstance().displayImage(PlayFulBetApplication.getCurrentUser().getSession().getAvatar(), (RoundedImageView) findViewById(R.id.actionBarAvatar));
        SyncController.getInstance().updateCoinsText(this);
    }

    public LruCache<String, Bitmap> getmMemoryCache() {
        return mMemoryCache;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on the result code, not the request code. The detail screen's GO_PERFIL_RESULT
        // opens the profile, 5555 opens invitations and 4444 opens game promotions. Any other
        // result, a cancellation included, starts a sync.
        if (resultCode == DetalleEventoAcitivity.GO_PERFIL_RESULT) {
            showFragment(UserProfileFragment.newInstance(myId()));
        } else if (resultCode == 5555) {
            showFragment(InvitarAmigosFragment.newInstance());
        } else if (resultCode == 4444) {
            showFragment(GamePromotionsFragment.newInstance());
        } else {
            SyncController.getInstance().startSync(this);
        }
    }

    private String myId() {
        return String.valueOf(PlayFulBetApplication.getCurrentUser().getSession().getId());
    }

    private void showFragment(Fragment fragment) {
        // Allowing state loss lets callbacks that arrive after the state was saved still replace
        // the fragment, at the price of the change being lost if the activity is recreated.
        getFragmentManager().beginTransaction().replace(R.id.homeContainer, fragment).commitAllowingStateLoss();
    }

    private void configMenu() {
        // Passing 0 as the background keeps the item's default one; sports pass their own resource
        // later.
        addMenuItem(getString(R.string.menuEventos), 0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(EventosFragment.newInstance());
            }
        });
        addMenuItem(getString(R.string.menuPorras), 0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(PorrasFragment.newInstance());
            }
        });
        addMenuItem(getString(R.string.quinielas), 0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(QuinielasFragment.newInstance());
            }
        });
        addMenuItem(getString(R.string.menuPremios), 0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(PremiosFragment.newInstance());
            }
        });
        addMenuItem(getString(R.string.menuRanking), 0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(RankingFragment.newInstance(null));
            }
        });
        addMenuItem(getString(R.string.menuPerfil), 0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(UserProfileFragment.newInstance(myId()));
            }
        });
        addMenuItem(getString(R.string.apuestas), 0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(PerfilFragment.newInstance(myId()));
            }
        });
        addMenuItem(getString(R.string.menuInvitar), 0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(InvitarAmigosFragment.newInstance());
            }
        });
        addMenuItem(getString(R.string.menuJuegos), 0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(GamePromotionsFragment.newInstance());
            }
        });
        addMenuItem(getString(R.string.menuGanaCoins), 0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 2222 is the request code for every screen this activity starts; onActivityResult
                // never reads it.
                startActivityForResult(new Intent(HomeActivity.this, GanaCoinsActivity.class), 2222);
            }
        });
    }

    private TextView addMenuItem(String title, int background) {
        PlayFulBetTextView item = new PlayFulBetTextView(this);
        item.setText(title);
        item.setPadding(20, 10, 20, 10);
        if (background != 0) {
            item.setBackgroundResource(background);
        }
        ((LinearLayout) findViewById(R.id.homeMenu)).addView(item);
        return item;
    }

    private void loadSports() {
        try {
            WebService.getInstance().getSports(this, new WebService.PlayFullBetCallBack<Sport>() {
                @Override
                public void onSuccess(ArrayList<Sport> result) {
                    sports = result;
                    for (final Sport sport : result) {
                        // Each listener captures its own final sport, so tapping an item opens
                        // that sport.
                        addMenuItem(sport.getName(), sport.getItemMenuBackground(HomeActivity.this)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showSport(sport);
                            }
                        });
                    }
                    // Repeats push handling now that sports exist, so a pending sport push can be
                    // matched.
                    handlePush();
                }

                @Override
                public void onError(PlayFullBetError error) {
                    LogBZ.e(error.getError());
                }

                @Override
                public void onFailure(Exception e) {
                    LogBZ.printStackTrace(e);
                }
            });
        } catch (JSONException e) {
            // Catches a JSONException thrown by getSports itself; failures reported later arrive
            // through onError or onFailure.
            LogBZ.printStackTrace(e);
        }
    }

    private void showSport(Sport sport) {
        for (Sport s : sports) {
            // Marks only the chosen sport as selected, by equals, and clears the flag on all
            // others.
            s.setSelected(s.equals(sport));
        }
        showFragment(SportsFragment.newInstance(sport));
    }

    private void configSearch() {
        final PlayFulBetEditText search = (PlayFulBetEditText) findViewById(R.id.homeSearch);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves other editor actions to default handling; a blank or
                // whitespace-only query does nothing.
                if (actionId != EditorInfo.IME_ACTION_SEARCH || search.getText().toString().trim().isEmpty()) {
                    return false;
                }
                final String text = search.getText().toString();
                preparaDialog();
                WebService.getInstance().buscarEquipos(HomeActivity.this, text, 1, new WebService.PlayFullBetCallBack<Team>() {
                    @Override
                    public void onSuccess(ArrayList<Team> result) {
                        amagaDialog();
                        showFragment(BusquedaFragment.newInstance(text, result));
                    }

                    @Override
                    public void onError(PlayFullBetError error) {
                        // On error or failure the dialog closes and the current fragment stays.
                        amagaDialog();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        amagaDialog();
                    }
                });
                return true;
            }
        });
    }

    /**
     * Abre la pantalla que indica la ultima push de Batch o el tag de la ultima push de Parse
     */
    private void handlePush() {
        String action = NotificationController.getInstance().getAction();
        String id = NotificationController.getInstance().getEventId();
        // Clearing the action makes each push action open its screen once; the event id is left as
        // it is but is only read together with an action.
        NotificationController.getInstance().setAction(null);
        // A null or unknown action matches no branch, because equals is called on the constant.
        if ("show_event".equals(action)) {
            startActivityForResult(new Intent(this, DetalleEventoAcitivity.class).putExtra("EVENT_ID", id), 2222);
        } else if ("show_draw".equals(action)) {
            startActivityForResult(new Intent(this, DetallePorraActivity.class).putExtra("EXTRA_PORRA", id), 2222);
        } else if ("show_tournament".equals(action)) {
            startActivityForResult(new Intent(this, DetalleQuinielaActivity.class).putExtra("EXTRA_QUINIELA", id), 2222);
        } else if ("show_activity".equals(action)) {
            showFragment(UserProfileFragment.newInstance(myId()));
        }

        // Tag groups are checked in this order and only the first non-empty one acts, after any
        // push action above. The open-event tag and the three list tags are not cleared here, so
        // they reopen the events fragment on each later call while they stay set.
        if (!MyCustomReceiver.savedPushTagOpenEvent.isEmpty()) {
            showFragment(EventosFragment.newInstance(MyCustomReceiver.savedPushTagOpenEvent));
        } else if (!(MyCustomReceiver.savedPushTagproximos + MyCustomReceiver.savedPushTagpopulares + MyCustomReceiver.savedPushTagenjuego).isEmpty()) {
            showFragment(EventosFragment.newInstance());
        } else if (!MyCustomReceiver.savedPUshTagpremios.isEmpty()) {
            MyCustomReceiver.savedPUshTagpremios = "";
            showFragment(PremiosFragment.newInstance());
        } else if (!MyCustomReceiver.savedPUshTaginvitar.isEmpty()) {
            MyCustomReceiver.savedPUshTaginvitar = "";
            showFragment(InvitarAmigosFragment.newInstance());
        } else if (!(MyCustomReceiver.savedPushTagOpenGanaCoins + MyCustomReceiver.savedPushTagSponsorPay + MyCustomReceiver.savedPushTagOfferboard
                + MyCustomReceiver.savedPushTagSupersonnicAds + MyCustomReceiver.savedPushTagWoobi + MyCustomReceiver.savedPushTagTrialPay).isEmpty()) {
            // Clears all six tags of this group at once, so whichever tag was set opens
            // GanaCoinsActivity only once.
            MyCustomReceiver.savedPushTagOpenGanaCoins = MyCustomReceiver.savedPushTagSponsorPay = MyCustomReceiver.savedPushTagOfferboard = "";
            MyCustomReceiver.savedPushTagSupersonnicAds = MyCustomReceiver.savedPushTagWoobi = MyCustomReceiver.savedPushTagTrialPay = "";
            startActivityForResult(new Intent(this, GanaCoinsActivity.class), 2222);
        } else {
            String[] sportTags = {MyCustomReceiver.savedPushfubtol, MyCustomReceiver.savedPushbaloncesto, MyCustomReceiver.savedPushtenis,
                    MyCustomReceiver.savedPushesports, MyCustomReceiver.savedPushOtros};
            for (Sport sport : sports) {
                // The array is indexed by sport id minus one, so id 1 maps to the first tag and id
                // 5 to the fifth, and the range check skips ids outside 1 to 5. If sport 3 is
                // loaded and its tag is set, all five tags are cleared and that sport is shown.
                if (sport.getId() >= 1 && sport.getId() <= sportTags.length && !sportTags[sport.getId() - 1].isEmpty()) {
                    MyCustomReceiver.savedPushfubtol = MyCustomReceiver.savedPushbaloncesto = MyCustomReceiver.savedPushtenis = "";
                    MyCustomReceiver.savedPushesports = MyCustomReceiver.savedPushOtros = "";
                    showSport(sport);
                    // Only the first matching sport in list order is shown. While sports is still
                    // empty nothing matches, and the tags wait for a later call.
                    break;
                }
            }
        }
    }
}
