/*
 * Shows a user profile in one ListView whose ProfileAdapter switches between views for activity,
 * following, followers, referrals and pending plays. On view creation the fragment wires the
 * adapter's click listeners, then recuperaInfoUser fetches the profile and chains into loading the
 * activity view, or the referrals view when opened with openInvita. List views page through
 * WebService: a view click resets currentPage and moreScroll and clears the adapter list, each
 * load method appends its results, and the scroll listener asks for the next page once the list
 * end is visible. Each WebService call opens with preparaDialog on the host MasterActivity, and
 * its callbacks call amagaDialog.
 */
package fragments;

import adapters.ProfileAdapter;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import application.PlayFulBetApplication;

import com.galvedex.GalveDex;
import com.galvedex.LogBZ;
import com.galvedex.exception.ShareAppNotAvailable;
import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.mibezo.mobile_application.EditProfileActivity;
import com.mibezo.mobile_application.HomeActivity;
import com.mibezo.mobile_application.R;

import java.util.ArrayList;

import model.Actividad;
import model.JugadaPendiente;
import model.PlayFullBetError;
import model.User;

import org.json.JSONException;

import push.NotificationController;

import utils.FacebookLoginListener;
import utils.MasterActivity;

import webservices.WebService;

public class UserProfileFragment extends Fragment {
    /**
     * Id of the profile being shown, kept as a string; recuperaInfoUser parses it with
     * Integer.parseInt, so it must be numeric.
     */
    private String userId;
    private ProfileAdapter profileAdapter;
    /**
     * Request code sent with the edit-profile intent and matched again in onActivityResult.
     */
    private static final int REQUEST_EDIT_PROFILE = 2222;
    /**
     * Gate for loading the next page: set by configPagination or configActividadPagination after a
     * load, and cleared by onScroll before it fires a request, so repeated scroll events during
     * one request load only one page.
     */
    private boolean moreScroll = false;
    /**
     * One-based page number sent with the paged requests; every view switch resets it to 1 before
     * its list is cleared.
     */
    private int currentPage = 1;
    /**
     * Facebook login listener; it is registered with the host activity and removed in
     * onDestroyView, and it opens the request dialog once login succeeds.
     */
    FacebookLoginListener escolta;
    /**
     * When true, the first profile load opens the referrals view instead of activity;
     * loadInvitados clears it, so only that first load is affected.
     */
    private boolean openInvita;

    /**
     * Creates a fragment for the given profile that starts on the activity view.
     */
    public static UserProfileFragment newInstance(String userId) {
        UserProfileFragment fragment = new UserProfileFragment();
        fragment.userId = userId;
        return fragment;
    }

    /**
     * Same as the one-argument factory, but can make the first load open the referrals view.
     */
    public static UserProfileFragment newInstance(String userId, boolean openInvita) {
        UserProfileFragment fragment = new UserProfileFragment();
        fragment.userId = userId;
        fragment.openInvita = openInvita;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return getActivity().getLayoutInflater().inflate(R.layout.user_profile_layout, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Every listener is set on the adapter before the list is bound and before the profile
        // request, so all buttons work as soon as rows appear.
        super.onViewCreated(view, savedInstanceState);
        ListView profileList = (ListView) view.findViewById(R.id.userProfileList);
        escolta = new FacebookLoginListener() {
            @Override
            public void onSuccess(GraphUser user, String accessToken) {
                sendRequestDialog();
            }

            @Override
            public void onError(Exception e) {
                GalveDex.showSimpleMessage(getActivity(), e.getMessage());
            }
        };
        // The host must be a MasterActivity; this cast throws ClassCastException otherwise.
        MasterActivity activity = (MasterActivity) getActivity();
        activity.facebookPermissionListeners.add(escolta);
        profileAdapter = new ProfileAdapter(getActivity());
        // A tap on the avatar does the same as the activity button: it resets paging and reloads
        // activity from page 1.
        profileAdapter.setAvatarListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profileAdapter.setCurrentView(ProfileAdapter.ProfileView.kActividad);
                currentPage = 1;
                moreScroll = false;
                profileAdapter.getJugadas().clear();
                loadActividad();
            }
        });
        profileAdapter.setFollowListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row view's tag holds the User it shows, and its following flag picks follow
                // or unfollow.
                User user = (User) v.getTag();
                if (!user.isFollowing()) {
                    // The numeric id is turned into a string so followUser can compare it with
                    // this fragment's userId.
                    followUser("" + user.getId());
                } else {
                    unfollowUser("" + user.getId());
                }
            }
        });
        profileAdapter.setConfigListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), EditProfileActivity.class);
                // Launched from the fragment so the result comes back to this fragment's
                // onActivityResult.
                startActivityForResult(intent, REQUEST_EDIT_PROFILE);
            }
        });
        // The following, followers and referrals views share the adapter's usuarios list, so each
        // switch clears it before page 1 is loaded.
        profileAdapter.setSiguiendoListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profileAdapter.setCurrentView(ProfileAdapter.ProfileView.kSiguiendo);
                currentPage = 1;
                moreScroll = false;
                profileAdapter.getUsuarios().clear();
                loadSiguiendo();
            }
        });
        profileAdapter.setSeguidoresListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profileAdapter.setCurrentView(ProfileAdapter.ProfileView.kSeguidores);
                currentPage = 1;
                moreScroll = false;
                profileAdapter.getUsuarios().clear();
                loadSeguidores();
            }
        });
        profileAdapter.setInvitadosListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profileAdapter.setCurrentView(ProfileAdapter.ProfileView.kInvitados);
                currentPage = 1;
                moreScroll = false;
                profileAdapter.getUsuarios().clear();
                loadInvitados();
            }
        });
        profileAdapter.setActividadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profileAdapter.setCurrentView(ProfileAdapter.ProfileView.kActividad);
                currentPage = 1;
                moreScroll = false;
                profileAdapter.getJugadas().clear();
                loadActividad();
            }
        });
        profileAdapter.setPendienteListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pending plays are not paged: currentPage and moreScroll are left alone, and
                // loadPendiente replaces the whole list.
                profileAdapter.setCurrentView(ProfileAdapter.ProfileView.kPendiente);
                loadPendiente();
            }
        });

        profileAdapter.setWhatsappListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The shared text is a string resource, a newline, then the invite URL, aimed
                    // at one app activity by package and class name.
                    GalveDex.shareViaApp(getActivity(), "com.whatsapp", "com.whatsapp.ContactPicker", getResources().getString(R.string.sharewhatsap) + "\n" + getShareUrl());
                } catch (ShareAppNotAvailable ex) {
                    // When that app is not available, the store page for it is opened instead.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.whatsapp"));
                    startActivity(intent);
                }
            }
        });
        profileAdapter.setFacebookListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an open Facebook session the request dialog opens at once; otherwise login
                // starts, and escolta opens the dialog after a successful login.
                if (Session.getActiveSession() != null && Session.getActiveSession().isOpened())
                    sendRequestDialog();
                else
                    ((MasterActivity) getActivity()).startLoginFacebook(escolta);
            }
        });

        profileAdapter.setCopyLinkListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Uses the legacy android.text.ClipboardManager, which takes plain text through
                // setText.
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager)
                        getActivity().getSystemService(getActivity().getApplicationContext().CLIPBOARD_SERVICE);
                clipboard.setText(getShareUrl());
                Toast.makeText(getActivity().getApplicationContext(), "Text copied to clipboard",
                        Toast.LENGTH_SHORT).show();
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
        profileList.setAdapter(profileAdapter);
        profileList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only paged views load more; kPendiente has no case in the switch below, so
                // nothing is requested for it.
                if (moreScroll) {
                    // True when the last row is visible, for example first 20 plus 5 visible
                    // equals a total of 25.
                    if (firstVisibleItem + visibleItemCount == totalItemCount) {
                        // Cleared before the request so later scroll events cannot start the same
                        // page again; the load's pagination check sets it again.
                        moreScroll = false;
                        currentPage++;
                        switch (profileAdapter.getCurrentView()) {
                            case kSeguidores:
                                loadSeguidores();
                                break;
                            case kSiguiendo:
                                loadSiguiendo();
                                break;
                            case kInvitados:
                                loadInvitados();
                                break;
                            case kActividad:
                                loadActividad();
                                break;
                        }
                    }
                }
            }
        });
        try {

            // The first profile request; its success path loads the first list view.
            recuperaInfoUser();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        // The listener list is reached through the class here, while onViewCreated reached it
        // through the activity instance.
        MasterActivity.facebookPermissionListeners.remove(escolta);
        super.onDestroyView();
    }

    /**
     * Opens a Facebook requests dialog on the active session; any exception while building or
     * showing it is logged and the dialog is skipped.
     */
    private void sendRequestDialog() {
        Bundle params = new Bundle();
        params.putString("message", "Learn how to make your Android apps social");
        try {
            WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(getActivity(), Session.getActiveSession(), params))
                    .setOnCompleteListener(new WebDialog.OnCompleteListener() {
                        @Override
                        public void onComplete(Bundle values, FacebookException error) {
                            // A completion either carries an error or a bundle whose request id is
                            // checked; both failures are only logged.
                            if (error != null) {
                                LogBZ.e("Error " + error);
                            } else {
                                final String requestId = values.getString("request");
                                if (requestId == null) {
                                    LogBZ.e("Error request id null ");
                                }
                            }
                        }
                    }).build();
            requestsDialog.show();
        } catch (Exception ex) {
            LogBZ.printStackTrace(ex);

        }
    }

    private String getShareUrl() {
        // Invite link tagged with the signed-in user's session id; the current user must be set,
        // or this throws.
        return "http://www.sportsgame.example/?invited_by=" + PlayFulBetApplication.getCurrentUser().getSession().getId();
    }

    private void recuperaInfoUser() throws JSONException {
        ((MasterActivity) getActivity()).preparaDialog();
        // Fetches the profile of userId; the result is only used when exactly one user comes back.
        WebService.getInstance().getInfoUser(getActivity(), userId, new WebService.PlayFullBetCallBack<User>() {
            @Override
            public void onSuccess(ArrayList<User> result) {
                // The callback may arrive after the fragment is detached, when getActivity would
                // be null, so it returns early.
                if (!isAdded()) return;
                ((MasterActivity) getActivity()).amagaDialog();
                if (result.size() == 1) {

                    profileAdapter.setUser(result.get(0));
                    // The returned user's id is replaced with the id this fragment was opened
                    // with.
                    profileAdapter.getUser().setId(Integer.parseInt(userId));
                    // Viewing one's own profile copies background, avatar, country name, time zone
                    // and country code into the app's current user, so screens that read it show
                    // the new values.
                    if (userId.equals("" + PlayFulBetApplication.getCurrentUser().getSession().getId())) {
                        PlayFulBetApplication.getCurrentUser().setProfile_background(result.get(0).getProfile_background());
                        PlayFulBetApplication.getCurrentUser().getSession().setAvatar(result.get(0).getAvatar());
                        PlayFulBetApplication.getCurrentUser().setCountry_name(result.get(0).getCountry_name());
                        PlayFulBetApplication.getCurrentUser().setTime_zone(result.get(0).getTime_zone());
                        PlayFulBetApplication.getCurrentUser().setCountry_code(result.get(0).getCountry_code());
                        // Only HomeActivity has configuraActionBar, so the action bar is refreshed
                        // only there.
                        if (getActivity() instanceof HomeActivity) {
                            ((HomeActivity) getActivity()).configuraActionBar();
                        }
                    }
                    profileAdapter.notifyDataSetChanged();
                    // Without openInvita the activity view is reloaded from page 1; this also runs
                    // again after an edit, since onActivityResult calls this method.
                    if (!openInvita) {

                        currentPage = 1;
                        moreScroll = false;
                        profileAdapter.getJugadas().clear();
                        loadActividad();
                    } else {
                        profileAdapter.setCurrentView(ProfileAdapter.ProfileView.kInvitados);
                        // loadInvitados clears openInvita, so later profile reloads go back to the
                        // activity view.
                        loadInvitados();
                    }
                }
            }

            @Override
            public void onError(PlayFullBetError error) {
                if (!isAdded()) return;
                ((MasterActivity) getActivity()).amagaDialog();
            }

            @Override
            public void onFailure(Exception e) {
                // This callback has no isAdded check, so amagaDialog is wrapped to catch the
                // exception thrown when the activity is gone.
                try {
                    ((MasterActivity) getActivity()).amagaDialog();
                } catch (Exception ex) {
                    LogBZ.printStackTrace(ex);
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the edit screen refreshes the profile; a cancel leaves the
        // current data.
        if (requestCode == REQUEST_EDIT_PROFILE) {
            if (resultCode == getActivity().RESULT_OK) {
                try {
                    recuperaInfoUser();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void loadActividad() {
        ((MasterActivity) getActivity()).preparaDialog();
        // Requests page currentPage of the profile's activity; results are appended, so callers
        // clear the list before page 1.
        WebService.getInstance().getUserActividad(getActivity(), userId, currentPage, new WebService.PlayFullBetCallBack<Actividad>() {
            @Override
            public void onSuccess(ArrayList<Actividad> result) {
                // amagaDialog is wrapped because this success path has no isAdded check.
                try {
                    ((MasterActivity) getActivity()).amagaDialog();
                } catch (Exception ex) {
                    LogBZ.printStackTrace(ex);
                }
                // Each successful activity page clears all pending notification events through
                // NotificationController.
                NotificationController.getInstance().removeAllPendingEvents(getActivity());
                profileAdapter.getJugadas().addAll(result);
                profileAdapter.notifyDataSetChanged();
                // Recomputes moreScroll from the new list size against currentPage.
                configActividadPagination();
            }

            @Override
            public void onError(PlayFullBetError error) {
                if (!isAdded()) return;
                ((MasterActivity) getActivity()).amagaDialog();
            }

            @Override
            public void onFailure(Exception e) {
                if (!isAdded()) return;
                ((MasterActivity) getActivity()).amagaDialog();
                LogBZ.printStackTrace(e);
            }
        });
    }

    private void loadPendiente() {
        ((MasterActivity) getActivity()).preparaDialog();
        WebService.getInstance().getUserPendiente(getActivity(), userId, new WebService.PlayFullBetCallBack<JugadaPendiente>() {
            @Override
            public void onSuccess(ArrayList<JugadaPendiente> result) {
                if (!isAdded()) return;
                ((MasterActivity) getActivity()).amagaDialog();
                // Pending plays replace the list as a whole, since this request has no page
                // number.
                profileAdapter.setPendientes(result);
                profileAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(PlayFullBetError error) {
                if (!isAdded()) return;
                ((MasterActivity) getActivity()).amagaDialog();
            }

            @Override
            public void onFailure(Exception e) {
                if (!isAdded()) return;
                ((MasterActivity) getActivity()).amagaDialog();
                LogBZ.printStackTrace(e);
            }
        });
    }

    private void loadSeguidores() {
        ((MasterActivity) getActivity()).preparaDialog();
        // Followers use the same paging as the other user lists: append, notify, then
        // configPagination.
        WebService.getInstance().getUserFollowers(getActivity(), userId, currentPage, new WebService.PlayFullBetCallBack<User>() {
            @Override
            public void onSuccess(ArrayList<User> result) {
                if (!isAdded()) return;
                ((MasterActivity) getActivity()).amagaDialog();
                profileAdapter.getUsuarios().addAll(result);
                profileAdapter.notifyDataSetChanged();
                configPagination();
            }

            @Override
            public void onError(PlayFullBetError error) {
                if (!isAdded()) return;
                ((MasterActivity) getActivity()).amagaDialog();
            }

            @Override
            public void onFailure(Exception e) {
                if (!isAdded()) return;
                ((MasterActivity) getActivity()).amagaDialog();
            }
        });
    }

    private void loadSiguiendo() {
        ((MasterActivity) getActivity()).preparaDialog();
        // Followed users share the usuarios list and its paging with followers and referrals.
        WebService.getInstance().getUserSiguiendo(getActivity(), userId, currentPage, new WebService.PlayFullBetCallBack<User>() {
            @Override
            public void onSuccess(ArrayList<User> result) {
                if (!isAdded()) return;
                ((MasterActivity) getActivity()).amagaDialog();
                profileAdapter.getUsuarios().addAll(result);
                profileAdapter.notifyDataSetChanged();
                configPagination();
            }

            @Override
            public void onError(PlayFullBetError error) {
                if (!isAdded()) return;
                ((MasterActivity) getActivity()).amagaDialog();
            }

            @Override
            public void onFailure(Exception e) {
                if (!isAdded()) return;
                ((MasterActivity) getActivity()).amagaDialog();
            }
        });
    }

    private void loadInvitados() {
        // Cleared first so the referrals view is opened from the constructor flag only once.
        openInvita = false;
        ((MasterActivity) getActivity()).preparaDialog();
        WebService.getInstance().getUserReferrals(getActivity(), userId, currentPage, new WebService.PlayFullBetCallBack<User>() {
            @Override
            public void onSuccess(ArrayList<User> result) {
                if (!isAdded()) return;
                ((MasterActivity) getActivity()).amagaDialog();
                profileAdapter.getUsuarios().addAll(result);
                profileAdapter.notifyDataSetChanged();
                configPagination();
            }

            @Override
            public void onError(PlayFullBetError error) {
                if (!isAdded()) return;
                ((MasterActivity) getActivity()).amagaDialog();
            }

            @Override
            public void onFailure(Exception e) {
                if (!isAdded()) return;
                ((MasterActivity) getActivity()).amagaDialog();
            }
        });
    }

    // Only whole pages of 25 items suggest there may be more to load
    private void configActividadPagination() {
        // Example: page 2 holding 50 items sets moreScroll and allows page 3, while 43 items stops
        // paging; a list that was not cleared before page 1 throws this count off.
        moreScroll = profileAdapter.getJugadas().size() == currentPage * 25;
    }

    private void configPagination() {
        // Same check for the shared user list, e.g. page 1 with 25 users allows another page and
        // 24 does not.
        moreScroll = profileAdapter.getUsuarios().size() == currentPage * 25;
    }

    /**
     * The parameter shadows the field userId, so the field is reached as
     * UserProfileFragment.this.userId.
     */
    private void followUser(final String userId) {
        ((MasterActivity) getActivity()).preparaDialog();
        WebService.getInstance().followUser(getActivity(), userId, new WebService.PlayFullBetCallBack<User>() {
            @Override
            public void onSuccess(ArrayList<User> result) {
                if (!isAdded()) return;
                ((MasterActivity) getActivity()).amagaDialog();
                // Following the profile owner only flips the header user's flag; following someone
                // in a list reloads that list from page 1 so its rows show the new state.
                if (userId.equals(UserProfileFragment.this.userId)) {
                    profileAdapter.getUser().setFollowing(true);
                    profileAdapter.notifyDataSetChanged();
                } else {
                    // Only the followers and following views are reloaded; activity, referrals and
                    // pending keep their rows.
                    switch (profileAdapter.getCurrentView()) {
                        case kSeguidores:
                            currentPage = 1;
                            // Cleared before the reload because loadSeguidores appends, and
                            // configPagination then resets moreScroll for page 1.
                            profileAdapter.getUsuarios().clear();
                            loadSeguidores();
                            break;
                        case kSiguiendo:
                            currentPage = 1;
                            profileAdapter.getUsuarios().clear();
                            loadSiguiendo();
                            break;
                    }
                }
            }

            @Override
            public void onError(PlayFullBetError error) {
                if (!isAdded()) return;
                ((MasterActivity) getActivity()).amagaDialog();
            }

            @Override
            public void onFailure(Exception e) {
                if (!isAdded()) return;
                ((MasterActivity) getActivity()).amagaDialog();
            }
        });
    }

    private void unfollowUser(final String userId) {
        ((MasterActivity) getActivity()).preparaDialog();
        // Mirrors followUser: it sends the unfollow call, then flips the header flag or reloads
        // the current user list.
        WebService.getInstance().unfollowUser(getActivity(), userId, new WebService.PlayFullBetCallBack<User>() {
            @Override
            public void onSuccess(ArrayList<User> result) {
                if (!isAdded()) return;
                ((MasterActivity) getActivity()).amagaDialog();
                if (userId.equals(UserProfileFragment.this.userId)) {
                    // The profile owner's header shows not-following without a new profile
                    // request.
                    profileAdapter.getUser().setFollowing(false);
                    profileAdapter.notifyDataSetChanged();
                } else {
                    switch (profileAdapter.getCurrentView()) {
                        case kSeguidores:
                            currentPage = 1;
                            // Page 1 is fetched into a cleared list, so rows are not shown twice.
                            profileAdapter.getUsuarios().clear();
                            loadSeguidores();
                            break;
                        case kSiguiendo:
                            currentPage = 1;
                            profileAdapter.getUsuarios().clear();
                            loadSiguiendo();
                            break;
                    }
                }
            }

            @Override
            public void onError(PlayFullBetError error) {
                if (!isAdded()) return;
                ((MasterActivity) getActivity()).amagaDialog();
            }

            @Override
            public void onFailure(Exception e) {
                if (!isAdded()) return;
                ((MasterActivity) getActivity()).amagaDialog();
            }
        });
    }


}
