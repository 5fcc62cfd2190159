/*
 * Shows a four-page swipeable introduction with a row of page dots, each page filled from a title
 * and description pair held in the adapter. The skip control and the start button on the last page
 * do the same thing: they store false under "openTutorial" in the app's shared preferences, open
 * MainActivity and finish this screen. The start button waits briefly before doing this, while
 * skip acts at once.
 */
package com.mibezo.mobile_application;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import model.TutorialItem;

import utils.MasterActivity;

import widgets.CirclePageIndicator;
import widgets.PlayFulBetTextView;

/**
 * Pantalla con el tutorial y con puntos para saltar a las diferentes seccions
 */
public class TutorialActivity extends MasterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before initViewPager and configSkipIntro, because both look up
        // views by id in this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_main_layout);
        initViewPager();
        configSkipIntro();
    }

    /**
     * Funcion para el boton de salto de Intro
     */
    private void configSkipIntro() {
        LinearLayout skip = (LinearLayout) findViewById(R.id.tutorialSaltarIntro);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Seteamos a false la variable que indica que es la primera vez que abrimos la App
                getPFBSharedPreferences().edit().putBoolean("openTutorial", false).commit();
                // Pasamos al MainActivity para iniciar la sesión
                Intent intent = new Intent(TutorialActivity.this,
                        MainActivity.class);
                // Finishing after starting MainActivity takes the tutorial off the back stack, so
                // pressing back there does not return here.
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Funcion para generar el ViewPager con todos los fragments que sean necesarios
     */
    private void initViewPager() {

        ViewPager vPager = (ViewPager) findViewById(R.id.tutorialViewPager);

        ArrayList<TutorialItem> items = new ArrayList<>();

        // The order of additions is the page order. Index 1 uses its own layout, so only its title
        // is shown and its description string is never set on a view.
        items.add(new TutorialItem(getString(R.string.tutorialTitle1), getString(R.string.tutorialDesc1)));
        items.add(new TutorialItem(getString(R.string.tutorialTitle2), getString(R.string.tutorialDesc2Eventos)));
        items.add(new TutorialItem(getString(R.string.tutorialTitle3), getString(R.string.tutorialDesc3)));
        items.add(new TutorialItem(getString(R.string.tutorialTitle4), getString(R.string.tutorialDesc4)));

        TutorialPagerAdapter pAdapter = new TutorialPagerAdapter(items);
        vPager.setAdapter(pAdapter);

        // Add page indicator circles
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.tutorialIndicator);
        // The indicator is bound to the same pager, so its dots follow the pages that the adapter
        // supplies.
        indicator.setViewPager(vPager);
    }

    /**
     * Adaptador custom para el viewpager que contiene el tutorial
     */
    class TutorialPagerAdapter extends PagerAdapter {

        /**
         * The adapter keeps the list it was given rather than a copy, and getCount and
         * instantiateItem read it by position.
         */
        private ArrayList<TutorialItem> items;

        public TutorialPagerAdapter(ArrayList<TutorialItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            LayoutInflater layoutInflater = getLayoutInflater();
            View layout;
            // Page 1 skips the description text and the friends icon; every other page sets both.
            if(position == 1){
                layout = layoutInflater.inflate(R.layout.tutorial_item_second_page, null);
            } else{
                layout = layoutInflater.inflate(R.layout.tutorial_item_layout, null);

                PlayFulBetTextView description = (PlayFulBetTextView) layout.findViewById(R.id.tutorialItemDescription);
                description.setText(items.get(position).getDescription());

                ImageView icon = (ImageView) layout.findViewById(R.id.tutorial_amigos_icon);
                // With four items getCount()-1 is 3, so only the fourth page shows the icon.
                if(position == getCount()-1) {
                    icon.setVisibility(View.VISIBLE);
                } else {
                    icon.setVisibility(View.GONE);
                }
            }

            PlayFulBetTextView title = (PlayFulBetTextView) layout.findViewById(R.id.tutorialItemTitle);
            title.setText(items.get(position).getTitle());


            LinearLayout startButton = (LinearLayout) layout.findViewById(R.id.tutorialStartButton);
            // The listener is attached on every page, but the button is visible only on the last
            // one, so in practice only that page can trigger it.
            if(position == getCount() - 1){
                startButton.setVisibility(View.VISIBLE);
            } else{
                startButton.setVisibility(View.GONE);
            }
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Handler is created on the UI thread inside the click callback, so the
                    // delayed runnable runs on that thread 400 ms later.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Seteamos a false la variable que indica que es la primera vez que abrimos la App
                            getPFBSharedPreferences().edit().putBoolean("openTutorial", false).commit();
                            // Pasamos al MainActivity para iniciar la sesión
                            Intent intent = new Intent(TutorialActivity.this,
                                    MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }, 400);
                }
            });

            ((ViewPager) container).addView(layout, 0);
            // The inflated view itself is the key object for the page, which is why
            // isViewFromObject compares by identity and destroyItem casts the object back to a
            // View.
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed whenever the adapter
            // reports a data change, so it rebuilds all the pages instead of reusing them.
            return POSITION_NONE;
        }
    }
}
