/*
 * Feeds a ListView with a user profile: row 0 is always a header with name, images, counters and a
 * follow or settings control, and the rows below depend on the selected ProfileView tab. The
 * activity and pending tabs put a tab bar in row 1, then feed entries whose text gets clickable
 * spans for user name, event and coins; the follow tabs list users, and the invited tab adds a
 * referral header only on the viewer's own profile. getCount, getItem and getView share the same
 * header offsets, and the host sets the user, lists, tab and listeners before the list renders.
 */
package adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import application.PlayFulBetApplication;

import com.batch.android.Batch;
import com.galvedex.LogBZ;
import com.galvedex.images.RoundedImageView;
import com.mibezo.mobile_application.DetalleEventoAcitivity;
import com.mibezo.mobile_application.DetallePorraActivity;
import com.mibezo.mobile_application.DetalleQuinielaActivity;
import com.mibezo.mobile_application.DetalleUsuarioActivity;
import com.mibezo.mobile_application.IdentificateActivity;
import com.mibezo.mobile_application.R;
import com.mibezo.mobile_application.SyncController;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.regex.Pattern;

import model.Actividad;
import model.Event;
import model.JugadaPendiente;
import model.Session;
import model.User;

import utils.FontsHelper;

import widgets.PlayFulBetButton;
import widgets.PlayFulBetTextView;

/**
 * Every row is a freshly inflated view, and the click behaviour of each row comes from the
 * listener fields as they are when that row is built.
 */
public class ProfileAdapter extends BaseAdapter {

    /**
     * Used to inflate layouts, read resources and start other activities from span clicks and
     * goIdentificate.
     */
    private Activity activity;
    /**
     * Profile being shown; while null the header row stays empty, and isMyProfile returns false.
     */
    private User user;
    private View.OnClickListener facebookListener;
    private View.OnClickListener whatsappListener;
    private View.OnLongClickListener copyLinkListener;
    private OnClickListener avatarListener;
    private OnClickListener configListener;
    private OnClickListener followListener;
    private OnClickListener siguiendoListener;
    private OnClickListener seguidoresListener;
    private OnClickListener invitadosListener;
    private OnClickListener actividadListener;
    private OnClickListener pendienteListener;
    /**
     * Selected tab; it decides the row count, the header offsets and which cell layout each row
     * uses, and starts on the activity feed.
     */
    private ProfileView currentView = ProfileView.kActividad;

    /**
     * Entries for the activity tab, shown from row 2 onward.
     */
    private ArrayList<Actividad> jugadas = new ArrayList<Actividad>();
    private ArrayList<JugadaPendiente> pendientes = new ArrayList<JugadaPendiente>();
    /**
     * Shared list for the following, followers and invited tabs; the host replaces its contents
     * when the tab changes.
     */
    private ArrayList<User> usuarios = new ArrayList<User>();

    /**
     * The five tabs: activity feed, pending plays, following, followers and invited users.
     */
    public enum ProfileView {
        kActividad, kPendiente, kSiguiendo, kSeguidores, kInvitados;
    };


    /**
     * The activity is kept for the adapter's lifetime and must stay valid while rows are built.
     */
    public ProfileAdapter(Activity act) {
        activity = act;
    }

    /**
     * Adds the header rows to the list size: 2 for activity and pending (profile header plus tab
     * bar), 2 for invited on one's own profile (plus referral header), otherwise 1. With 3 jugadas
     * on the activity tab this gives 5 rows.
     */
    public int getCount() {
        switch (currentView) {
            case kActividad:
                return jugadas.size() + 2;
            case kPendiente:
                return pendientes.size() + 2;
            case kInvitados:
                // Only the viewer's own profile gets the referral-link header row, so the offset
                // here must match getItem and getView.
                if (isMyProfile()) {
                    return usuarios.size() + 2;
                } else {
                    return usuarios.size() + 1;
                }
            case kSeguidores:
            case kSiguiendo:
                return usuarios.size() + 1;
            default:
                return 0;
        }
    }

    /**
     * Subtracts the same header offsets that getCount added, so it may only be called for data
     * rows; passing a header position such as 0 gives a negative list index. Example: on the
     * activity tab position 2 maps to jugadas.get(0).
     */
    public Object getItem(int position) {
        switch (currentView) {
            case kActividad:
                return jugadas.get(position - 2);
            case kPendiente:
                return pendientes.get(position - 2);
            case kInvitados:
                if (isMyProfile()) {
                    return usuarios.get(position - 2);
                } else {
                    return usuarios.get(position - 1);
                }
            case kSeguidores:
            case kSiguiendo:
                return usuarios.get(position - 1);
            default:
                return null;
        }
    }

    /**
     * Every row reports id 0, so row ids cannot tell items apart.
     */
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Routes each position to a builder: row 0 is always the profile header, and row 1 is a tab
     * header only for activity, pending and own-profile invited; every other row is a data cell.
     * The passed convertView is replaced, not reused, so each call inflates a new view.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            // Header del profile
            convertView = configProfileHeader();
        } else {
            // El resto es comun
            switch (currentView) {
                case kActividad:
                    if (position == 1) {
                        convertView = configActividadHeader();
                    } else {
                        convertView = configActividadView(position);
                    }
                    break;
                // The pending tab reuses the activity tab bar, which marks whichever of the two
                // tabs is current.
                case kPendiente:
                    if (position == 1) {
                        convertView = configActividadHeader();
                    } else {
                        convertView = configPendienteView(position);
                    }
                    break;
                case kInvitados:
                    // On another user's invited tab there is no referral header, so row 1 is
                    // already the first invited user.
                    if ((position == 1) && isMyProfile()) {
                        convertView = configInvitadosHeader();
                    } else {
                        convertView = configInvitadoView(position);
                    }
                    break;
                // Following and followers share one cell builder and have no second header row.
                case kSeguidores:
                case kSiguiendo:
                    convertView = configSiguiendoView(position);
                    break;
            }
        }
        return convertView;
    }

    private class ViewHolder {

    }

    ;

    /**
     * Builds the profile header; with no user it returns the bare layout. When the viewer has no
     * session it triggers a logout and returns before the settings and follow controls get their
     * visibility.
     */
    private View configProfileHeader() {
        View convertView = activity.getLayoutInflater().inflate(R.layout.profile_header_layout, null);
        PlayFulBetTextView username = (PlayFulBetTextView) convertView.findViewById(R.id.name);
        PlayFulBetTextView userCountry = (PlayFulBetTextView) convertView.findViewById(R.id.userCountry);
        RoundedImageView userImg = (RoundedImageView) convertView.findViewById(R.id.userimg);
        RoundedImageView userimagebackground = (RoundedImageView) convertView.findViewById(R.id.userimgbackground);
        ImageView imatgeperfilbackground = (ImageView) convertView.findViewById(R.id.imatgeperfilbackground);
        ImageButton settings = (ImageButton) convertView.findViewById(R.id.userConfiguration);
        LinearLayout followLayout = (LinearLayout) convertView.findViewById(R.id.userFollowLayout);
        PlayFulBetTextView followText = (PlayFulBetTextView) convertView.findViewById(R.id.userFollowText);
        LinearLayout siguiendoLayout = (LinearLayout) convertView.findViewById(R.id.userSiguiendoLayout);
        LinearLayout seguidoresLayout = (LinearLayout) convertView.findViewById(R.id.userSeguidoresLayout);
        LinearLayout invitadosLayout = (LinearLayout) convertView.findViewById(R.id.userInvitadosLayout);

        PlayFulBetTextView siguiendo = (PlayFulBetTextView) convertView.findViewById(R.id.userSiguiendoNumber);
        PlayFulBetTextView seguidores = (PlayFulBetTextView) convertView.findViewById(R.id.userSeguidoresNumber);
        PlayFulBetTextView invitados = (PlayFulBetTextView) convertView.findViewById(R.id.userInvitadosNumber);

        if (user != null) {
            username.setText(user.getUsername());
            userCountry.setText(user.getCountry_name());
            // A 75x75 bitmap filled white is set as the background disc behind the round avatar.
            Bitmap imagebg = Bitmap.createBitmap(75, 75, Bitmap.Config.ARGB_8888);
            imagebg.eraseColor(activity.getResources().getColor(R.color.white));
            userimagebackground.setImageBitmap(imagebg);
            userImg.setBackgroundColor(activity.getResources().getColor(R.color.selectorblue));
            userImg.setOnClickListener(avatarListener);
            ImageLoader.getInstance().displayImage(user.getAvatar(), userImg);
            imatgeperfilbackground.setScaleType(ScaleType.CENTER_CROP);
            ImageLoader.getInstance().displayImage(user.getProfile_background(), imatgeperfilbackground);
            settings.setOnClickListener(configListener);
            // Counters are turned into text by string concatenation, so a count of 12 shows as
            // "12".
            siguiendo.setText("" + user.getFolloweds_count());
            siguiendoLayout.setOnClickListener(siguiendoListener);
            // Each counter block is marked selected when its tab is current, so the header shows
            // which list is below.
            siguiendoLayout.setSelected(currentView == ProfileView.kSiguiendo);
            seguidores.setText("" + user.getFollowers_count());
            seguidoresLayout.setOnClickListener(seguidoresListener);
            seguidoresLayout.setSelected(currentView == ProfileView.kSeguidores);
            invitados.setText("" + user.getReferrals_count());
            invitadosLayout.setOnClickListener(invitadosListener);
            invitadosLayout.setSelected(currentView == ProfileView.kInvitados);

            // Comprobar si el perfil es para ver el propio usuario
            Session userSession = PlayFulBetApplication.getCurrentUser().getSession();
            if (userSession == null) {
                goIdentificate();
                return convertView;
            }
            // Ids are compared as strings, so the two ids match when their text forms are equal
            // even if their Java types differ.
            if (("" + user.getId()).equals("" + userSession.getId())) {
                settings.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the follow block's space in the layout on one's
                // own profile.
                followLayout.setVisibility(View.INVISIBLE);
            } else {
                settings.setVisibility(View.INVISIBLE);
                if (!user.isFollowing()) {
                    followText.setText(activity.getString(R.string.follow));
                } else {
                    followText.setText(activity.getString(R.string.unfollow));
                }
                followLayout.setVisibility(View.VISIBLE);
                // The user is attached as the tag so the shared follow listener can tell whose
                // follow state to toggle.
                followLayout.setTag(user);
                followLayout.setOnClickListener(followListener);
            }

        }

        return convertView;
    }

    /**
     * Logs the current user out, clears the push-service user identifier, stops the sync
     * controller and opens the login screen, in that order.
     */
    private void goIdentificate() {
        PlayFulBetApplication.getCurrentUser().logout(activity);
        Batch.User.getEditor().setIdentifier(null).save();
        SyncController.getInstance().stopSync();
        Intent i = new Intent(activity, IdentificateActivity.class);
        activity.startActivity(i);
    }

    /**
     * Tab bar for the activity and pending tabs; the selected flag highlights the active one and
     * each tab gets its own listener.
     */
    private View configActividadHeader() {
        View convertView = activity.getLayoutInflater().inflate(R.layout.profile_activity_header_layout, null);
        PlayFulBetTextView actividad = (PlayFulBetTextView) convertView.findViewById(R.id.profileActividadHeader);
        PlayFulBetTextView pendiente = (PlayFulBetTextView) convertView.findViewById(R.id.profilePendienteHeader);

        actividad.setSelected(currentView == ProfileView.kActividad);
        actividad.setOnClickListener(actividadListener);
        pendiente.setSelected(currentView == ProfileView.kPendiente);
        pendiente.setOnClickListener(pendienteListener);

        return convertView;
    }

    /**
     * Builds one activity cell: the icon disc colour follows the sign of the points, the text gets
     * clickable spans, and the icon glyph comes from a string resource named by the entry's type
     * icon.
     */
    private View configActividadView(int position) {
        final Actividad actividad = (Actividad) getItem(position);
        View convertView = activity.getLayoutInflater().inflate(R.layout.profile_actividad_cell, null);
        RoundedImageView rounded = (RoundedImageView) convertView.findViewById(R.id.actividadIconBackground);

        Bitmap bitmap = Bitmap.createBitmap((int) activity.getResources().getDimension(R.dimen.height50), (int) activity.getResources().getDimension(R.dimen.height50), Bitmap.Config.ARGB_8888);
        // Negative points use the lost colour, positive the won colour, and zero the pending
        // colour; for example -5 gives lost.
        if (actividad.getPoints() < 0) {
            bitmap.eraseColor(activity.getResources().getColor(R.color.lost));
        } else if (actividad.getPoints() > 0) {
            bitmap.eraseColor(activity.getResources().getColor(R.color.won));
        } else {
            bitmap.eraseColor(activity.getResources().getColor(R.color.pending));
        }
        rounded.setImageBitmap(bitmap);

        PlayFulBetTextView text = (PlayFulBetTextView) convertView.findViewById(R.id.actividadText);
        prepareStylishText(actividad, text);

        Typeface font = FontsHelper.getInstance().getFontAwesome();
        TextView icon = (TextView) convertView.findViewById(R.id.actividadIcon);
        String type_icon = actividad.getTypeIcon();
        // Looks the icon up by resource name at run time; if no string resource has that name
        // getIdentifier returns 0 and the getString below throws.
        int id = activity.getResources().getIdentifier(type_icon, "string", activity.getApplicationContext().getPackageName());
        // The resource text is parsed as HTML so an entity in it becomes the glyph drawn with the
        // FontAwesome typeface.
        icon.setText(Html.fromHtml(activity.getResources().getString(id)));
        icon.setTypeface(font);
        return convertView;
    }

    /**
     * Reuses the activity cell layout for a pending play, with a fixed gray disc; the icon text is
     * not set here.
     */
    private View configPendienteView(int position) {
        final JugadaPendiente actividad = (JugadaPendiente) getItem(position);
        View convertView = activity.getLayoutInflater().inflate(R.layout.profile_actividad_cell, null);
        RoundedImageView rounded = (RoundedImageView) convertView.findViewById(R.id.actividadIconBackground);

        Bitmap bitmap = Bitmap.createBitmap((int) activity.getResources().getDimension(R.dimen.height50), (int) activity.getResources().getDimension(R.dimen.height50), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(activity.getResources().getColor(R.color.apuesta_valor_gray));
        rounded.setImageBitmap(bitmap);

        PlayFulBetTextView text = (PlayFulBetTextView) convertView.findViewById(R.id.actividadText);
        prepareStylishText(actividad, text);
        return convertView;
    }

    /**
     * Builds a user cell for the following and followers tabs.
     */
    private View configSiguiendoView(int position) {
        User usuario = (User) getItem(position);

        View convertView = activity.getLayoutInflater().inflate(R.layout.profile_user_cell, null);
        RoundedImageView img = (RoundedImageView) convertView.findViewById(R.id.userIcon);
        PlayFulBetTextView userName = (PlayFulBetTextView) convertView.findViewById(R.id.userNameText);
        PlayFulBetTextView userCountry = (PlayFulBetTextView) convertView.findViewById(R.id.userCountry);
        ImageView follow = (ImageView) convertView.findViewById(R.id.userFollowButton);

        // On the following tab every listed user is shown as followed; the result is written back
        // into the model so the follow listener sees the state drawn on screen.
        follow.setSelected(usuario.isFollowing() || currentView == ProfileView.kSiguiendo);
        usuario.setFollowing(follow.isSelected());
        // The tag carries the user so the shared follow listener knows which row was tapped.
        follow.setTag(usuario);
        follow.setOnClickListener(followListener);

        ImageLoader.getInstance().displayImage(usuario.getAvatar(), img);
        userName.setText(usuario.getUsername());
        userCountry.setText(usuario.getCountry_name());
        return convertView;
    }

    /**
     * Builds an invited-user cell: the country line is replaced by the coins that user brought in,
     * and the pin icon is removed from the layout.
     */
    private View configInvitadoView(int position) {
        User usuario = (User) getItem(position);

        View convertView = activity.getLayoutInflater().inflate(R.layout.profile_user_cell, null);
        RoundedImageView img = (RoundedImageView) convertView.findViewById(R.id.userIcon);
        PlayFulBetTextView userName = (PlayFulBetTextView) convertView.findViewById(R.id.userNameText);
        PlayFulBetTextView userCountry = (PlayFulBetTextView) convertView.findViewById(R.id.userCountry);
        ImageView follow = (ImageView) convertView.findViewById(R.id.userFollowButton);
        ImageView pin = (ImageView) convertView.findViewById(R.id.userPin);

        follow.setSelected(usuario.isFollowing() || currentView == ProfileView.kSiguiendo);
        usuario.setFollowing(follow.isSelected());
        follow.setTag(usuario);
        follow.setOnClickListener(followListener);

        ImageLoader.getInstance().displayImage(usuario.getAvatar(), img);
        userName.setText(usuario.getUsername());
        // Shows the label, the user's promotion bonus and the word "Coins", e.g. label + " 50
        // Coins".
        userCountry.setText(activity.getString(R.string.invitadoCoinsAportados) + " " + usuario.getPromotion_bonus() + " Coins");
        pin.setVisibility(View.GONE);
        return convertView;
    }

    /**
     * Referral header shown only on one's own invited tab; it fills in the invite link for the
     * session id, the share buttons and the totals.
     */
    private View configInvitadosHeader() {
        LogBZ.d("configInvitadosHeader");
        View convertView = activity.getLayoutInflater().inflate(R.layout.user_invitados_header_cell, null);
        PlayFulBetTextView link = (PlayFulBetTextView) convertView.findViewById(R.id.profileLinkReferido);
        // The link reads the session directly, so this header may only be built when a session
        // exists, which isMyProfile already guarantees.
        link.setText("http://invite.example/?invited_by=" + PlayFulBetApplication.getCurrentUser().getSession().getId());
        link.setOnLongClickListener(copyLinkListener);
        PlayFulBetButton facebook = (PlayFulBetButton) convertView.findViewById(R.id.profileShareFacebook);
        facebook.setOnClickListener(facebookListener);
        PlayFulBetButton whatsApp = (PlayFulBetButton) convertView.findViewById(R.id.profileShareWhatsApp);
        whatsApp.setOnClickListener(whatsappListener);

        PlayFulBetTextView coinsInvitados = (PlayFulBetTextView) convertView.findViewById(R.id.invitadosGananciasNumber);
        coinsInvitados.setText("" + getPromotionCoins());
        PlayFulBetTextView numInvitados = (PlayFulBetTextView) convertView.findViewById(R.id.invitadosNumber);
        // This header exists only on one's own profile, where getCount is the list size plus 2, so
        // this equals the number of invited users.
        numInvitados.setText("" + (getCount() - 2));

        return convertView;
    }

    /**
     * Sums the promotion bonus over the users list with int arithmetic; an empty list gives 0, and
     * values 10, 20 and 5 give 35.
     */
    private int getPromotionCoins() {
        int promotions = 0;
        for (User user : usuarios) {
            promotions += user.getPromotion_bonus();
        }
        return promotions;
    }

    // The profile shown is the logged-in user's own
    private boolean isMyProfile() {
        // Checks the user and the session for null first, then compares the ids as strings like
        // the header does.
        return user != null && PlayFulBetApplication.getCurrentUser().getSession() != null && ("" + user.getId()).equals("" + PlayFulBetApplication.getCurrentUser().getSession().getId());
    }

    /**
     * Parses the entry's default text as HTML and keeps only the plain characters, dropping tags.
     */
    private String getActividadText(Actividad actividad) {
        return Html.fromHtml(actividad.getDefaultString()).toString();
    }

    /**
     * Finds the user name, event name and coin amount inside the trimmed feed text and puts a
     * clickable span over the first occurrence of each; text that is not found gets no span.
     * Example: in "Ana won 20 Coins in Final" the user span covers 0-3 and the coins span 8-16.
     */
    private void prepareStylishText(final Actividad actividad, TextView view) {
        String totalText = getActividadText(actividad).trim();

        int initUser = -1;
        int finalUser = -1;
        String userText = actividad.getUserName();
        LogBZ.d("Actividad userName: " + actividad.getUserName() + " - " + actividad.getId());
        // Whole-text matches are handled apart because splitting a string by itself leaves only
        // empty strings, which Java drops, so index 0 would not exist.
        if (totalText.equals(userText)) {
            initUser = 0;
            finalUser = totalText.length();
        } else if (totalText.contains(userText)) {
            // The length of the piece before the first match is the match's start index; for "Ana
            // won ..." split on "Ana" the first piece is empty, so the start is 0.
            initUser = totalText.split(Pattern.quote(userText))[0].length();
            // If the first piece is the whole text, the span is instead placed over the last
            // userText.length() characters.
            if (initUser == totalText.length()) {
                initUser = totalText.length() - userText.length();
            }
            finalUser = initUser + userText.length();
        }
        SpannableStringBuilder spanTxt = new SpannableStringBuilder(totalText);
        if (initUser > -1) {
            try {
                spanTxt.setSpan(new LinkSpannable("") {
                    public void onClick(View widget) {
                        // Tapping one's own name acts like tapping the activity tab; any other
                        // name opens that user's detail screen with the id passed as a string.
                        if (actividad.getUserName().equals(getUser().getUsername())) {
                            actividadListener.onClick(widget);
                        } else {
                            Intent i = new Intent(activity, DetalleUsuarioActivity.class);
                            i.putExtra("EXTRA_USER", actividad.getUserId() + "");
                            activity.startActivity(i);
                        }
                    }
                }, initUser, finalUser, 0);
            } catch (Exception e) {
                LogBZ.printStackTrace(e);
            }
        }

        // The event name is trimmed so that stray spaces do not stop it matching inside the
        // trimmed text.
        String eventText = actividad.getEventName().trim();

        int initEvent = -1;
        int finalEvent = -1;
        if (totalText.equals(eventText)) {
            initEvent = 0;
            finalEvent = totalText.length();
        } else if (totalText.contains(eventText)) {
            initEvent = totalText.split(Pattern.quote(eventText))[0].length();
            if (initEvent == totalText.length()) {
                initEvent = totalText.length() - eventText.length();
            }
            finalEvent = initEvent + eventText.length();
        }
        if (initEvent > -1) {
            LogBZ.d("EventText: " + eventText);
            try {
                spanTxt.setSpan(new LinkSpannable("") {
                    public void onClick(View widget) {
                        // The target screen is chosen from the entry type: events get a minimal
                        // Event built from the entry, tournaments and draws get only the id.
                        if (actividad.getType().contains("Feed::Event")) {
                            Intent i = new Intent(activity, DetalleEventoAcitivity.class);
                            Event event = new Event();
                            // The event id is parsed as a long when the span is tapped, so a
                            // non-numeric id throws then, outside the try below.
                            event.setId(Long.parseLong(actividad.getEventId()));
                            event.setName(actividad.getEventName());
                            event.setDate(actividad.getCreatedDate());
                            i.putExtra("EVENT", event);
                            activity.startActivity(i);
                        } else if (actividad.getType().contains("Feed::Tournament")) {
                            Intent i = new Intent(activity, DetalleQuinielaActivity.class);
                            i.putExtra("EXTRA_QUINIELA", actividad.getEventId());
                            activity.startActivity(i);
                        } else if (actividad.getType().contains("Feed::Draw")) {
                            Intent i = new Intent(activity, DetallePorraActivity.class);
                            i.putExtra("EXTRA_PORRA", actividad.getEventId());
                            activity.startActivity(i);
                        }
                    }
                }, initEvent, finalEvent, 0);
            } catch (Exception e) {
                LogBZ.printStackTrace(e);
            }
        }

        // Built as points plus " Coins", e.g. "-5 Coins", which LinkSpannable draws red because it
        // contains a minus sign.
        String coinsText = actividad.getPoints() + " Coins";

        int initCoins = -1;
        int finalCoins = -1;
        if (totalText.equals(coinsText)) {
            initCoins = 0;
            finalCoins = totalText.length();
        } else if (totalText.contains(coinsText)) {
            initCoins = totalText.split(Pattern.quote(coinsText))[0].length();
            if (initCoins == totalText.length()) {
                initCoins = totalText.length() - coinsText.length();
            }
            finalCoins = initCoins + coinsText.length();
        }
        if (initCoins > -1) {
            try {
                // The coins span keeps the default empty onClick; it exists for its colour and
                // bold style.
                spanTxt.setSpan(new LinkSpannable(coinsText), initCoins, finalCoins, 0);
            } catch (Exception e) {
                LogBZ.printStackTrace(e);
            }
        }

        // LinkMovementMethod is what delivers taps to the ClickableSpans; without it the spans
        // would only be drawn.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(spanTxt, BufferType.SPANNABLE);
    }

    /**
     * Builds "<coins> <coins label>" and, for tournament, draw or event types, a connector plus
     * the item name. Types matching none of them get only the coins part.
     */
    private String getPendienteText(JugadaPendiente pendiente) {
        String total = pendiente.getCoins() + " " + activity.getString(R.string.coins);
        if (pendiente.getType().contains("Feed::Tournament")) {
            total += " " + activity.getString(R.string.enLaQuiniela) + " " + pendiente.getQuiniela().getQuiniela().getName();
        } else if (pendiente.getType().contains("Feed::Draw")) {
            total += " " + activity.getString(R.string.enLaPorra) + " " + pendiente.getPorra().getPorra().getName();
        } else if (pendiente.getType().contains("Feed::Event")) {
            total += " " + activity.getString(R.string.enElEvento) + " " + pendiente.getEvent().getOptionMarket().getName();
        }
        return total;
    }

    /**
     * Like the activity version, but for a pending play: it links the item name and styles the
     * coin amount, with no user span, no try/catch and no end-of-text fallback.
     */
    private void prepareStylishText(final JugadaPendiente actividad, TextView view) {
        String totalText = getPendienteText(actividad);
        String eventText = "";
        // The type is matched exactly here, while getPendienteText matches by substring; any other
        // type leaves eventText empty.
        if (actividad.getType().equals("Feed::Event")) {
            eventText += actividad.getEvent().getOptionMarket().getName();
        } else if (actividad.getType().equals("Feed::Draw")) {
            eventText += actividad.getPorra().getPorra().getName();
        } else if (actividad.getType().equals("Feed::Tournament")) {
            eventText += actividad.getQuiniela().getQuiniela().getName();
        }

        int initEvent = -1;
        int finalEvent = -1;
        if (totalText.equals(eventText)) {
            initEvent = 0;
            finalEvent = totalText.length();
        } else if (totalText.contains(eventText)) {
            initEvent = totalText.split(Pattern.quote(eventText))[0].length();
            finalEvent = initEvent + eventText.length();
        }
        SpannableStringBuilder spanTxt = new SpannableStringBuilder(totalText);
        if (initEvent > -1) {
            // The event span opens the matching detail screen, passing the full stored Event or
            // the tournament or draw id taken from the play.
            spanTxt.setSpan(new PendienteSpan(eventText) {
                public void onClick(View widget) {
                    if (actividad.getType().contains("Feed::Event")) {
                        Intent i = new Intent(activity, DetalleEventoAcitivity.class);
                        Event event = actividad.getEvent().getEvento();
                        i.putExtra("EVENT", event);
                        activity.startActivity(i);
                    } else if (actividad.getType().contains("Feed::Tournament")) {
                        Intent i = new Intent(activity, DetalleQuinielaActivity.class);
                        i.putExtra("EXTRA_QUINIELA", actividad.getQuiniela().getQuiniela().getId());
                        activity.startActivity(i);
                    } else if (actividad.getType().contains("Feed::Draw")) {
                        Intent i = new Intent(activity, DetallePorraActivity.class);
                        i.putExtra("EXTRA_PORRA", actividad.getPorra().getPorra().getId());
                        activity.startActivity(i);
                    }

                }
            }, initEvent, finalEvent, 0);
        }

        // This uses the literal word "Coins" while the text uses the coins string resource, so the
        // span is only applied when that resource reads "Coins".
        String coinsText = actividad.getCoins() + " Coins";

        int initCoins = -1;
        int finalCoins = -1;
        if (totalText.equals(coinsText)) {
            initCoins = 0;
            finalCoins = totalText.length();
        } else if (totalText.contains(coinsText)) {
            initCoins = totalText.split(Pattern.quote(coinsText))[0].length();
            finalCoins = initCoins + coinsText.length();
        }
        if (initCoins > -1) {
            spanTxt.setSpan(new PendienteSpan(coinsText), initCoins, finalCoins, 0);
        }

        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(spanTxt, BufferType.SPANNABLE);
    }

    /**
     * Listeners below are read each time a row is built, so set them before the list renders or
     * call notifyDataSetChanged afterwards.
     */
    public View.OnClickListener getFacebookListener() {
        return facebookListener;
    }

    public void setFacebookListener(View.OnClickListener facebookListener) {
        this.facebookListener = facebookListener;
    }

    public View.OnClickListener getWhatsappListener() {
        return whatsappListener;
    }

    public void setWhatsappListener(View.OnClickListener whatsappListener) {
        this.whatsappListener = whatsappListener;
    }

    public View.OnLongClickListener getCopyLinkListener() {
        return copyLinkListener;
    }

    public void setCopyLinkListener(View.OnLongClickListener copyLinkListener) {
        this.copyLinkListener = copyLinkListener;
    }

    public User getUser() {
        return user;
    }

    /**
     * Sets the profile shown in the header and used by isMyProfile, which also decides whether the
     * invited tab has a second header row.
     */
    public void setUser(User user) {
        this.user = user;
    }

    public OnClickListener getAvatarListener() {
        return avatarListener;
    }

    public void setAvatarListener(OnClickListener avatarListener) {
        this.avatarListener = avatarListener;
    }

    public OnClickListener getConfigListener() {
        return configListener;
    }

    public void setConfigListener(OnClickListener configListener) {
        this.configListener = configListener;
    }

    public OnClickListener getFollowListener() {
        return followListener;
    }

    public void setFollowListener(OnClickListener followListener) {
        this.followListener = followListener;
    }

    public OnClickListener getSiguiendoListener() {
        return siguiendoListener;
    }

    public void setSiguiendoListener(OnClickListener siguiendoListener) {
        this.siguiendoListener = siguiendoListener;
    }

    public OnClickListener getSeguidoresListener() {
        return seguidoresListener;
    }

    public void setSeguidoresListener(OnClickListener seguidoresListener) {
        this.seguidoresListener = seguidoresListener;
    }

    public OnClickListener getInvitadosListener() {
        return invitadosListener;
    }

    public void setInvitadosListener(OnClickListener invitadosListener) {
        this.invitadosListener = invitadosListener;
    }

    public OnClickListener getActividadListener() {
        return actividadListener;
    }

    public void setActividadListener(OnClickListener actividadListener) {
        this.actividadListener = actividadListener;
    }

    public OnClickListener getPendienteListener() {
        return pendienteListener;
    }

    public void setPendienteListener(OnClickListener pendienteListener) {
        this.pendienteListener = pendienteListener;
    }

    public ProfileView getCurrentView() {
        return currentView;
    }

    /**
     * getCount and getView read this field directly, so the list only re-renders after
     * notifyDataSetChanged.
     */
    public void setCurrentView(ProfileView currentView) {
        this.currentView = currentView;
    }

    /**
     * Replaces a null list with a new empty one and keeps it in the field; getCount reads the
     * field directly, so this only helps once it has run.
     */
    public ArrayList<Actividad> getJugadas() {
        if (jugadas == null) {
            jugadas = new ArrayList<Actividad>();
        }
        return jugadas;
    }

    public void setJugadas(ArrayList<Actividad> jugadas) {
        // Stores the caller's list itself, so later changes to it show on the next render.
        this.jugadas = jugadas;
    }

    public ArrayList<User> getUsuarios() {
        if (usuarios == null) {
            usuarios = new ArrayList<User>();
        }
        return usuarios;
    }

    public void setUsuarios(ArrayList<User> usuarios) {
        this.usuarios = usuarios;
    }

    /**
     * Unlike the other list getters this one does not replace a null list.
     */
    public ArrayList<JugadaPendiente> getPendientes() {
        return pendientes;
    }

    public void setPendientes(ArrayList<JugadaPendiente> pendientes) {
        this.pendientes = pendientes;
    }

    /**
     * Clickable span styled from its text: a coin amount with a minus sign is bold red, any other
     * coin amount bold green, and anything else, such as the empty text used for name and event
     * links, is underlined in the general link colour.
     */
    class LinkSpannable extends ClickableSpan {

        String Url;

        public LinkSpannable(String Url) {
            super();
            this.Url = Url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // "-5 Coins" meets both checks and turns red; "20 Coins" meets only the second and
            // turns green.
            if (getUrl().contains("-") && getUrl().contains("Coins")) {
                ds.setColor(activity.getResources().getColor(R.color.red_allin));
                ds.setFakeBoldText(true);
            } else if (getUrl().contains("Coins")) {
                ds.setColor(activity.getResources().getColor(R.color.good_green));
                ds.setFakeBoldText(true);
            } else {
                ds.setColor(activity.getResources().getColor(R.color.general_lgt));
                ds.setUnderlineText(true);
            }
        }

        /**
         * Empty by default; the name and event spans override it, while the coins span keeps it.
         */
        public void onClick(View widget) {
        }

        public String getUrl() {
            return Url;
        }
    }

    /**
     * Span for pending plays: coin text is bold, other text underlined, and both use the same
     * general colour.
     */
    class PendienteSpan extends ClickableSpan {

        String Url;

        public PendienteSpan(String Url) {
            super();
            this.Url = Url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            if (getUrl().contains("Coins")) {
                ds.setFakeBoldText(true);
            } else {
                ds.setUnderlineText(true);
            }
            // The colour is set after the bold or underline choice, so every pending span shares
            // it.
            ds.setColor(activity.getResources().getColor(R.color.general_lgt));
        }

        /**
         * Empty by default, so only the event span, which overrides it, reacts to taps.
         */
        public void onClick(View widget) {
        }

        public String getUrl() {
            return Url;
        }
    }
}
