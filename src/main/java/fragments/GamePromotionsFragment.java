/*
 * Lists game promotions in a RecyclerView, fetching them through WebService.getGamesPromotions
 * when the view is created and again on each resume. Every successful response replaces the games
 * field and installs a new adapter over the same list, while the touch listener added once in
 * onViewCreated reads games by position at tap time, so list and adapter stay in step. Tapping a
 * promotion whose next reward time is null opens its user URL with an ACTION_VIEW intent; tapping
 * any other promotion does nothing.
 */
package fragments;

import adapters.GamePromotionsAdapter;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvedex.LogBZ;
import com.mibezo.mobile_application.HomeActivity;
import com.mibezo.mobile_application.R;

import java.util.ArrayList;

import model.GamePromotion;
import model.PlayFullBetError;

import org.json.JSONException;

import utils.RecyclerItemClickListener;

import webservices.WebService;

public class GamePromotionsFragment extends Fragment {

    RecyclerView list;
    private RecyclerView.LayoutManager layoutManager;
    GamePromotionsAdapter gamesAdapter;
    /**
     * Starts empty and is replaced on each successful fetch; the click handler indexes it by
     * adapter position.
     */
    ArrayList<GamePromotion> games = new ArrayList<>();
    String pushEventId;

    public static GamePromotionsFragment newInstance() {
        return new GamePromotionsFragment();
    }

    public static GamePromotionsFragment newInstance(final String eventId) {
        final GamePromotionsFragment firstFragment = new GamePromotionsFragment();
        firstFragment.pushEventId = eventId;

        return firstFragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return getActivity().getLayoutInflater().inflate(R.layout.game_promotions_layout, null);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        super.onCreate(savedInstanceState);
        view.setBackgroundColor(getResources().getColor(R.color.wrapper_color));

        list = (RecyclerView) view.findViewById(R.id.game_promotions_list);

        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip
        // relayout of itself.
        list.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(layoutManager);
        list.setItemAnimator(new DefaultItemAnimator());
        // Listeners are attached before any data arrives; the handler reads the games field when
        // tapped, so it always sees the latest list.
        addListeners();

        try {
            fillGamesInfo();
        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
        }

    }

    /**
     * On success, replaces both the data and the adapter with the new result; errors and failures
     * keep whatever list was shown before.
     */
    private void fillGamesInfo() throws JSONException {
        WebService.getInstance().getGamesPromotions(getActivity(), new WebService.PlayFullBetCallBack<GamePromotion>() {
            @Override
            public void onSuccess(ArrayList<GamePromotion> result) {
                games = result;
                gamesAdapter = new GamePromotionsAdapter(result,getHomeActivity());
                list.setAdapter(gamesAdapter);


            }

            @Override
            public void onError(PlayFullBetError error) {

            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    private void addListeners() {
        // RecyclerItemClickListener turns touches into item positions, using the home activity's
        // base context.
        list.addOnItemTouchListener(new RecyclerItemClickListener(getHomeActivity().getBaseContext(), new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {


                // Only promotions with no next reward time open their user URL in an external
                // viewer; a promotion with a reward time pending ignores the tap.
                if(games.get(position).getNext_reward_time() == null){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(games.get(position).getUrl_for_user()));
                    startActivity(intent);
                }
            }
        }));
    }

    /**
     * Fetches again on every resume, so returning from the browser opened by a tap shows current
     * promotion data.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            fillGamesInfo();
        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
        }
    }

    /**
     * Assumes the host is a HomeActivity; it supplies the adapter's and touch listener's context.
     */
    private HomeActivity getHomeActivity() {
        return (HomeActivity) getActivity();
    }
}
