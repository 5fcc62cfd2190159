/*
 * Binds a list of game promotions into card rows of a RecyclerView. Each bind fills in the title
 * and a styled requirement line. It then fills either a styled coin amount or, when a next-reward
 * time is present, dims and disables the card and leaves its coin line to a countdown. Reward
 * times are parsed on short-lived threads into a map keyed by adapter position. A single ticker
 * thread refreshes each disabled card once a second on the UI thread until a pass finds no created
 * row attached to a window. Cover images load through an AsyncTask that checks the activity's
 * memory cache before downloading with Picasso.
 */
package adapters;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvedex.LogBZ;
import com.mibezo.mobile_application.HomeActivity;
import com.mibezo.mobile_application.R;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import model.GamePromotion;

import utils.DateHelper;

public class GamePromotionsAdapter extends RecyclerView.Adapter<GamePromotionsAdapter.GameViewHolder> {

    /**
     * Backing list; the constructor replaces this empty list with the caller's own list object, so
     * changes the caller makes to it are what getItemCount and the binds see.
     */
    ArrayList<GamePromotion> games = new ArrayList<GamePromotion>();
    HomeActivity act;
    /**
     * Last bitmap fetched by downloadImage, shared by every LoadImages task; set to null after a
     * failed download.
     */
    Bitmap loadedImage = null;
    /**
     * Parsed reward time per adapter position. The addRewardValue threads write it, and the ticker
     * thread reads it to compute each countdown.
     */
    HashMap<Integer, Long> rewards = new HashMap<>();
    /**
     * True while a ticker thread from createThread is running, so later binds skip starting
     * another; the thread sets it back to false when it ends.
     */
    Boolean threadCreated = false;

    public GamePromotionsAdapter(ArrayList<GamePromotion> objects, HomeActivity act) {
        games = objects;
        this.act = act;
    }

    /**
     * Every holder created by onCreateViewHolder, walked by the ticker thread each second. The
     * copy-on-write list lets that thread iterate while the UI thread adds holders, without a
     * ConcurrentModificationException.
     */
    CopyOnWriteArrayList<GameViewHolder>  viewHoldersList = new CopyOnWriteArrayList<>();

    @Override
    public GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.game_promotions_cell, parent, false);

        GameViewHolder newHolder = new GameViewHolder(view);
        viewHoldersList.add(newHolder);
        return newHolder;
    }

    @Override
    public void onBindViewHolder(GameViewHolder holder, int position) {

        TextView nameGame = holder.nameGame;
        TextView pointsGame = holder.pointsGame;
        TextView coinsGame = holder.coinsGame;
        ImageView imagegame = holder.imagegame;
        CardView card = holder.card;

        nameGame.setText(games.get(position).getTitle());

        //Levels
        //Set the typeface to BOLD


        final android.text.style.StyleSpan boldSpan = new android.text.style.StyleSpan(android.graphics.Typeface.BOLD);

        AbsoluteSizeSpan header = new AbsoluteSizeSpan(16, true);

        ForegroundColorSpan fcsPuntos = new ForegroundColorSpan(Color.parseColor("#0d3f53"));

        // Requirement text is either "kind:value" or a bare value. For example, "level:5" shows
        // the level label followed by 5, while "points:300" and "300" both show 300 inside the
        // points sentence.
        String req = games.get(position).getRequirements();

        if (req != null) {
            String[] parts = req.split(":");

            if (parts.length > 1) {

                String t = act.getResources().getString(R.string.games_requirements_level);

                SpannableStringBuilder ssb = new SpannableStringBuilder(t  + " " + parts[1]);
                // The value after the label, from t.length() to the end, gets the dark colour,
                // bold and a 16dp size; the same three span objects are used in every branch, but
                // only one builder receives them per bind.
                ssb.setSpan(fcsPuntos,t.length(), ssb.length(),android.text.Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                ssb.setSpan(boldSpan, t.length(), ssb.length(), android.text.Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                ssb.setSpan(header, t.length(), ssb.length(), android.text.Spannable.SPAN_INCLUSIVE_INCLUSIVE);


                if (parts[0].equals("level")) {
                    pointsGame.setText(ssb, TextView.BufferType.SPANNABLE);
                } else {
                    // The points resource is split at its first space: the first word goes before
                    // the value and the rest after it. So for "A B C" and value 300 the text is "A
                    // 300 B C". The resource must contain a space, or a[1] throws.
                    String[] a = act.getResources().getString(R.string.games_requirements_points).split(" ", 2);

                    String desde = a[0] + " ";
                    String hasta = " " + a[1];

                    SpannableStringBuilder cs = new SpannableStringBuilder(desde + parts[1] + hasta);
                    // Spans cover only the inserted value, starting at desde.length() and running
                    // for parts[1].length() characters.
                    cs.setSpan(fcsPuntos, desde.length(), parts[1].length() + desde.length(), android.text.Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    cs.setSpan(boldSpan, desde.length(), parts[1].length() + desde.length(), android.text.Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    cs.setSpan(header, desde.length(), parts[1].length() + desde.length(), android.text.Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    pointsGame.setText(cs, TextView.BufferType.SPANNABLE);

                }
            } else {
                // No colon in the requirement, so the whole string is the value in the points
                // sentence.
                String[] a = act.getResources().getString(R.string.games_requirements_points).split(" ", 2);

                String desde = a[0] + " ";
                String hasta = " " + a[1];

                SpannableStringBuilder cs = new SpannableStringBuilder(desde + req + hasta);
                cs.setSpan(fcsPuntos, desde.length(), req.length() + desde.length(), android.text.Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                cs.setSpan(boldSpan, desde.length(), req.length() + desde.length(), android.text.Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                cs.setSpan(header, desde.length(), req.length() + desde.length(), android.text.Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                pointsGame.setText(cs, TextView.BufferType.SPANNABLE);
            }
        } else {
            // A null requirement still overwrites text a recycled holder may carry from an earlier
            // row.
            pointsGame.setText(" ");
        }



        String reward = games.get(position).getNext_reward_time();

        // A pending reward time dims and disables the card. Its coin line is left to the ticker
        // thread, which only updates disabled cards.
        if (reward != null) {
            card.setAlpha(0.5f);
            card.setEnabled(false);
            // poner a mas a tal hora

            if (!rewards.containsKey(holder.getAdapterPosition())) addRewardValue(reward, holder);
            // Starts the shared ticker if none is running, for example after the previous one
            // ended when no row was attached.
            if (!threadCreated)
                createThread();
        } else {
            // Re-enabled here because the holder may be a recycled one that was disabled for an
            // earlier row.
            card.setAlpha(1f);
            card.setEnabled(true);
            // poner cuanto te doy
            String apipoints = String.valueOf(games.get(position).getPoints());

            final android.text.style.StyleSpan boldSpan1 = new android.text.style.StyleSpan(android.graphics.Typeface.BOLD);

            AbsoluteSizeSpan header1 = new AbsoluteSizeSpan(16, true);

            ForegroundColorSpan fcsPuntos1 = new ForegroundColorSpan(Color.parseColor("#38c790"));

            // Same first-space split as the points sentence, with the API point count between the
            // two halves and styled green.
            String[] a1 = act.getResources().getString(R.string.games_requirements_coins).split(" ", 2);

            String desde1 = a1[0] + " ";
            String hasta1 = " " + a1[1];

            SpannableStringBuilder cs1 = new SpannableStringBuilder(desde1 + apipoints + hasta1);
            cs1.setSpan(fcsPuntos1, desde1.length(), apipoints.length()+desde1.length(), android.text.Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            cs1.setSpan(boldSpan1, desde1.length(), apipoints.length()+desde1.length(), android.text.Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            cs1.setSpan(header1, desde1.length(), apipoints.length()+desde1.length(), android.text.Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            coinsGame.setText(cs1, TextView.BufferType.SPANNABLE);
        }


        LoadImages newTask = new LoadImages(imagegame,games.get(holder.getAdapterPosition()).getCover());
        newTask.execute();

    }

    /**
     * Starts the ticker. Every second it rebuilds the reward countdown for each disabled card and
     * posts it to the UI thread, stopping when interrupted or when a full pass finds no row
     * attached to a window.
     */
    private void createThread() {
        threadCreated = true;
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    final android.text.style.StyleSpan boldSpan = new android.text.style.StyleSpan(android.graphics.Typeface.BOLD);
                    final AbsoluteSizeSpan header = new AbsoluteSizeSpan(14, true);

                    final ForegroundColorSpan fcsPuntos = new ForegroundColorSpan(Color.parseColor("#F57C00"));

                    // Label and spans are built once and reused on every tick; each tick creates a
                    // new builder that holds them.
                    final String t = act.getResources().getString(R.string.games_requirements_reward) + " ";

                    boolean enPantalla = true;
                    while (!isInterrupted() && enPantalla) {
                        // Sleeps before the first pass, so a countdown first appears about one
                        // second after the thread starts.
                        Thread.sleep(1000);
                        // the screen is gone once none of the rows is in a window
                        enPantalla = false;
                        for (final GameViewHolder h : viewHoldersList) {
                            // A null window token means the row's view is detached; the loop goes
                            // on only if at least one holder is attached.
                            enPantalla |= h.itemView.getWindowToken() != null;
                            if (!h.card.isEnabled()) {

                                 // Countdown comes from the stored reward time of the holder's
                                 // current adapter position, turned into text by DateHelper.
                                 final SpannableStringBuilder ssb = new SpannableStringBuilder(t + DateHelper.longtoString(DateHelper.calcdiff(rewards.get(h.getAdapterPosition()))));
                                    ssb.setSpan(fcsPuntos, t.length(), ssb.length(), android.text.Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                    ssb.setSpan(boldSpan, t.length(), ssb.length(), android.text.Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                    ssb.setSpan(header, t.length(), ssb.length(), android.text.Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                                // Views may only be changed on the UI thread, so the text is
                                // handed over through runOnUiThread.
                                act.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        h.update(ssb);
                                    }
                                });
                            }
                        }
                    }

                } catch (InterruptedException e) {
                    LogBZ.printStackTrace(e);
                }
                // Reached after either exit path, including interruption, so the next bind can
                // start a new ticker.
                threadCreated = false;
            }
        };

        t.start();
    }

    /**
     * Parses the reward string on a separate thread and stores the result under the holder's
     * adapter position as read when parsing finishes. Until then, the map has no entry for that
     * position.
     */
    public void addRewardValue(final String reward, final GameViewHolder holder) {

        Thread h = new Thread() {
            @Override
            public void run() {
                super.run();

                Long longReward = DateHelper.formatDate(reward);

                synchronized (holder) {
                    rewards.put(holder.getAdapterPosition(), longReward);
                }
            }
        };
        h.start();

    }

    /**
     * Fetches the image synchronously with Picasso's blocking get(), so it has to run off the UI
     * thread, as it does from doInBackground. A successful result is also cached under its
     * address; an IOException yields null.
     */
    private Bitmap downloadImage(String imageHttpAddress) {

        try {
            loadedImage = Picasso.with(HomeActivity.getActivity().getApplicationContext()).load(imageHttpAddress).get();
            addBitmapToMemoryCache(imageHttpAddress, loadedImage);
        } catch (IOException e) {
            LogBZ.printStackTrace(e);
            loadedImage = null;
        }
        return loadedImage;
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    /**
     * Keeps the row's views, looked up once at creation so binds do not search the layout again.
     */
    public static class GameViewHolder extends RecyclerView.ViewHolder {

        TextView nameGame;
        TextView pointsGame;
        TextView coinsGame;
        ImageView imagegame;
        CardView card;

        public GameViewHolder(View itemView) {
            super(itemView);

            nameGame = (TextView) itemView.findViewById(R.id.name_game_promotions);
            pointsGame = (TextView) itemView.findViewById(R.id.points_game_promotions);
            coinsGame = (TextView) itemView.findViewById(R.id.coins_game_promotions);
            imagegame = (ImageView) itemView.findViewById(R.id.image_game_promotions);
            card = (CardView) itemView.findViewById(R.id.card_view);

        }

        /**
         * Called by the ticker, on the UI thread, to write the countdown into the coin line.
         */
        public void update(SpannableStringBuilder ssb1) {
            coinsGame.setText(ssb1, TextView.BufferType.SPANNABLE);
        }
    }

    /*  Memory cache */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // Keeps the first bitmap stored for a key; a later download of the same address does not
        // replace it.
        if (getBitmapFromMemCache(key) == null) {
            act.getmMemoryCache().put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {

        return act.getmMemoryCache().get(key);
    }

    /**
     * Loads one cover. The background step downloads only on a cache miss. The UI-thread step then
     * shows the cached bitmap if one is present, and otherwise the downloaded one, which is null
     * when the download failed.
     */
    private class LoadImages extends AsyncTask<Void, Void, Void> {
        Bitmap imagenbit;
        ImageView image;
        String url;

        public LoadImages(ImageView imgView, String url) {
            super();
            this.image = imgView;
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... urls) {

            // On a cache hit imagenbit stays null and onPostExecute reads the bitmap from the
            // cache instead.
            if (getBitmapFromMemCache(url) == null) {
                imagenbit = downloadImage(url);
            }


            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (getBitmapFromMemCache(url) != null) {

                //The cache has the image, use it
                image.setImageBitmap(getBitmapFromMemCache(url));
            } else {
                //The cache does not have the image, use the downloaded one
                image.setImageBitmap(imagenbit);
            }
        }

    }

}
