/*
 * Action bar for second-level screens: a back button, an avatar that closes the screen with result
 * 3333, and a coin count. configuraActionBar must run after setContentView. It can run again to
 * refresh the avatar and coins without inflating the bar twice.
 */
package utils;

import android.view.View;

import application.PlayFulBetApplication;

import com.mibezo.mobile_application.R;
import com.mibezo.mobile_application.SyncController;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.galvedex.images.RoundedImageView;

/**
 * Pantallas de detalle: action bar con volver, avatar (ir al perfil) y monedas
 */
public class MasterActivitySecondLevel extends MasterActivity {

    public void configuraActionBar() {
        // The coins view marks the bar as already in place, so only the first call inflates the
        // bar and wires its clicks.
        if (findViewById(R.id.actionBarUserCoins) == null) {
            View bar = setActionBarView(R.layout.actionbar_second_level);
            bar.findViewById(R.id.actionBarBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            bar.findViewById(R.id.actionBarAvatar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Result 3333 goes to the starting activity, which acts on the avatar tap;
                    // this screen just closes.
                    setResult(3333);
                    finish();
                }
            });
        }
        // The avatar view is cast to RoundedImageView, so the bar layout must use that class for
        // this id.
        ImageLoader.getInstance().displayImage(PlayFulBetApplication.getCurrentUser().getSession().getAvatar(), (RoundedImageView) findViewById(R.id.actionBarAvatar));
        SyncController.getInstance().updateCoinsText(this);
    }
}
