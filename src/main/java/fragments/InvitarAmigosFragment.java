/*
 * Shows an invite screen with three ways to share a referral link built from the current session
 * id: tap the link to copy it, send it through the com.whatsapp contact picker, or send a Facebook
 * app request. The Facebook path opens the requests dialog at once when a session is open.
 * Otherwise it asks the host HomeActivity to log in and waits on escolta, which is registered in
 * the static HomeActivity.facebookPermissionListeners list. That listener is added in
 * onViewCreated and removed in onDestroyView, so it stays registered only while the view exists.
 */
package fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import application.PlayFulBetApplication;

import com.galvedex.GalveDex;
import com.galvedex.LogBZ;
import com.galvedex.exception.ShareAppNotAvailable;
import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.mibezo.mobile_application.HomeActivity;
import com.mibezo.mobile_application.R;

import utils.FacebookLoginListener;
import utils.FontsHelper;

import widgets.PlayFulBetSpecialActionbarButton;
import widgets.PlayFulBetSpecialButton;
import widgets.PlayFulBetTextView;
import widgets.SpecialButtonClickListener;

public class InvitarAmigosFragment extends Fragment {

    PlayFulBetSpecialActionbarButton whatsapbutton;
    PlayFulBetSpecialButton facebookbutton;
    PlayFulBetTextView underrefereidotexte;
    /**
     * Kept as a field so that onDestroyView can remove the same instance that onViewCreated added
     * to HomeActivity.facebookPermissionListeners.
     */
    FacebookLoginListener escolta;
    PlayFulBetTextView linkreferidovalue;

    public InvitarAmigosFragment() {
        // Required empty public constructor
    }

    public static InvitarAmigosFragment newInstance() {
        return new InvitarAmigosFragment();
    }

    /**
     * Set in onAttach by casting the host, so attaching this fragment to any other Activity type
     * throws ClassCastException; the Facebook button needs it to start login.
     */
    HomeActivity hActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hActivity = (HomeActivity) activity;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflates through the activity's inflater with a null parent, so the container argument
        // is ignored and the layout's root params are not resolved against it.
        return getActivity().getLayoutInflater().inflate(R.layout.invita, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        whatsapbutton = (PlayFulBetSpecialActionbarButton) view.findViewById(R.id.whatsapbutton);
        facebookbutton = (PlayFulBetSpecialButton) view.findViewById(R.id.facebookbutton);
        underrefereidotexte = (PlayFulBetTextView) view.findViewById(R.id.underreferidotextview);

        facebookbutton.setTitle(getString(R.string.amigosdefacebook));
        facebookbutton.getTitle().setTypeface(FontsHelper.getInstance().getBold());

        whatsapbutton.setTitle(getString(R.string.amigosdewhatsap));
        whatsapbutton.getTitle().setTypeface(FontsHelper.getInstance().getBold());


        linkreferidovalue = (PlayFulBetTextView) view.findViewById(R.id.linkreferidovalue);
        // The displayed text and the clipboard copy both call getShareUrl, so each reflects the
        // session id at the moment of the call.
        linkreferidovalue.setText(getShareUrl());
        linkreferidovalue.setSingleLine(true);
        linkreferidovalue.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                // Uses the older android.text.ClipboardManager, which is why the deprecation
                // warning is suppressed; setText places plain text on the clipboard.
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(getShareUrl());
                Toast.makeText(getActivity().getApplicationContext(), "Text copied to clipboard", Toast.LENGTH_SHORT).show();
            }
        });

        whatsapbutton.setOnSpecialClickListener(new SpecialButtonClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The shared text is the sharewhatsap string, a newline, then the referral
                    // link, sent to the given package and contact-picker activity.
                    GalveDex.shareViaApp(getActivity(), "com.whatsapp", "com.whatsapp.ContactPicker", getResources().getString(R.string.sharewhatsap) + "\n" + getShareUrl());
                } catch (ShareAppNotAvailable e) {
                    // When GalveDex reports that the app is not available, opens its store listing
                    // through an ACTION_VIEW market URI instead.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.whatsapp"));
                    startActivity(intent);
                }
            }
        });


        // onSuccess goes straight to the requests dialog, so a login started from the Facebook
        // button ends in the invite without a second tap; onError shows the exception message.
        escolta = new FacebookLoginListener() {
            @Override
            public void onSuccess(GraphUser user, String accessToken) {
                sendRequestDialog();
            }

            @Override
            public void onError(Exception except) {

                GalveDex.showSimpleMessage(getActivity(), except.getMessage());
            }
        };

        // Because the list is static, the matching remove in onDestroyView is what stops it
        // holding this listener after the view is gone.
        HomeActivity.facebookPermissionListeners.add(escolta);
        facebookbutton.setOnSpecialClickListener(new SpecialButtonClickListener() {
            @Override
            public void onClick(View view) {
                // An open active session skips login; otherwise HomeActivity starts the login flow
                // and reports back through escolta.
                if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {
                    sendRequestDialog();
                } else {
                    hActivity.startLoginFacebook(escolta);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        HomeActivity.facebookPermissionListeners.remove(escolta);
        super.onDestroyView();
    }

    /**
     * getCurrentUser and its session must be non-null whenever this runs, since the id is read on
     * every call.
     */
    private String getShareUrl() {
        return "http://apuestas.example/?invited_by=" + PlayFulBetApplication.getCurrentUser().getSession().getId();
    }

    /**
     * Builds a Facebook requests WebDialog on the active session with a fixed message. The outcome
     * is only logged: an error, or a completed dialog whose request value is null, goes to
     * LogBZ.e, and a returned request id is not used further.
     */
    private void sendRequestDialog() {
        Bundle params = new Bundle();
        params.putString("message", "Learn how to make your Android apps social");

        WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(getActivity(), Session.getActiveSession(), params))
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {
                    @Override
                    public void onComplete(Bundle values, FacebookException error) {
                        if (error != null) {
                            LogBZ.e("Error " + error);
                        } else {
                            final String requestId = values.getString("request");
                            if (requestId == null) {
                                LogBZ.e("Error request id null ");
                            }
                        }
                    }

                })
                .build();
        requestsDialog.show();
    }
}
