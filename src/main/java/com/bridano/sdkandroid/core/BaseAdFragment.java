package com.bridano.sdkandroid.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A fragment showing a campaign, given with the SDK settings in its arguments ("campaign", "settings").
 */
public class BaseAdFragment extends Fragment {

    protected Campaign campaign;
    protected SdkSettings settings;
    /** The campaign, for the runnables that update the player's progress. */
    public Campaign videoInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            campaign = (Campaign) getArguments().getSerializable("campaign");
            settings = (SdkSettings) getArguments().getSerializable("settings");
            videoInfo = campaign;
        }
    }

    /** The user closes the ad. */
    public void onUserCancel() {
        getActivity().finish();
    }
}
