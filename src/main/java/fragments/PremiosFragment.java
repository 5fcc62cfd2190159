/*
 * Shows prizes in a grid, loaded with a single request from the WebService singleton into a
 * PremiosAdapter. The request starts 150 ms after the view is created and runs behind the host
 * activity's progress dialog. On success it replaces the adapter's prizes. A server error shows
 * its message, and a connection failure offers a retry that calls loadContent again. Tapping a
 * cell opens DetallePremioActivity through the activity with request code 2222, passing the prize
 * and its image URL.
 */
package fragments;

import adapters.PremiosAdapter;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.galvedex.GalveDex;
import com.galvedex.LogBZ;
import com.mibezo.mobile_application.DetallePremioActivity;
import com.mibezo.mobile_application.HomeActivity;
import com.mibezo.mobile_application.R;

import java.util.ArrayList;

import model.PlayFullBetError;
import model.Premio;

import org.json.JSONException;

import webservices.WebService;

public class PremiosFragment extends Fragment {

    /**
     * Host activity, set in onAttach and again in onCreateView; the cast fails with a
     * ClassCastException if the host is not a HomeActivity.
     */
    private HomeActivity hActivity;
    private GridView premiosGrid;
    private PremiosAdapter pAdapter;

    public static PremiosFragment newInstance () {
        return new PremiosFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        hActivity = (HomeActivity)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View mainView = getActivity().getLayoutInflater().inflate(R.layout.premios_layout, null);
        hActivity = (HomeActivity)getActivity();
        return mainView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        premiosGrid = (GridView)view.findViewById(R.id.premiosList);

        pAdapter = new PremiosAdapter();
        premiosGrid.setAdapter(pAdapter);
        premiosGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Started on the activity rather than the fragment, so the result goes to the
                // activity's onActivityResult and not to this fragment; the Premio object itself
                // is passed as an extra.
                getActivity().startActivityForResult(new Intent(getActivity(), DetallePremioActivity.class)
                        .putExtra("EXTRA_PREMIO", pAdapter.getPremios().get(position))
                        .putExtra("URL_IMAGE",pAdapter.getPremios().get(position).getImageUrl()), 2222);
            }
        });

        // The load is delayed by 150 ms, and the fragment may be removed in that time, so isAdded
        // is checked before loading.
        premiosGrid.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) return;
                loadContent();
            }
        }, 150);
    }

    private void loadContent () {

        hActivity.preparaDialog();

        try {
            WebService.getInstance().getPremios(getActivity(), new WebService.PlayFullBetCallBack<Premio>() {
                @Override
                public void onSuccess(ArrayList<Premio> result) {
                    pAdapter.setPremios(result);
                    pAdapter.notifyDataSetChanged();
                    hActivity.amagaDialog();
                }

                @Override
                public void onError(PlayFullBetError error) {
                    hActivity.amagaDialog();
                    // The dialog is hidden through the stored activity reference before the
                    // isAdded check, so it is dismissed even when the fragment is no longer
                    // attached.
                    if (!isAdded()) return;
                    GalveDex.showSimpleMessage(getActivity(),error.getError());
                }

                @Override
                public void onFailure(Exception e) {
                    hActivity.amagaDialog();
                    if (!isAdded()) return;
                    // Retry calls loadContent again, which shows the dialog and repeats the whole
                    // request.
                    GalveDex.showRetryError(getActivity(), getString(R.string.error_conexion), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadContent();
                        }
                    });
                }
            });
        } catch (JSONException e) {
            // getPremios can throw JSONException; the dialog is hidden and the same connection
            // error text is shown, without a retry.
            LogBZ.printStackTrace(e);
            hActivity.amagaDialog();
            GalveDex.showSimpleMessage(getActivity(), getString(R.string.error_conexion));
        }
    }
}
