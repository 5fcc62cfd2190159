/*
 * Receives push broadcasts, records finished-event results for later summarising, and posts a
 * system notification. onReceive first appends a PushEvent to NotificationController's stored list
 * when the payload is marked as a summary. Then, unless the Notifications setting is off,
 * updateNotification builds the notification. When more than one event is stored, they collapse
 * into one inbox-style notification that counts wins and losses; otherwise the title and message
 * come from the extras. configNotificationIcon picks the icon and color and stores them in two
 * fields that are read right after, and a tap opens a link, MainActivity with the payload, or
 * plain MainActivity.
 */
package push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;

import application.PlayFulBetApplication;

import com.batch.android.Batch;
import com.galvedex.LogBZ;
import com.mibezo.mobile_application.HomeActivity;
import com.mibezo.mobile_application.MainActivity;
import com.mibezo.mobile_application.R;
import com.mibezo.mobile_application.SyncController;

import java.util.Random;

import utils.MasterActivity;

public class PushReceiver extends WakefulBroadcastReceiver
{
    public static final String ICON = "icon";
    public static final String ACTION = "action";
    public static final String SUMMARY = "summary";
    public static final String SUMMARY_TEXT = "summary_text";
    public static final String SHOW_DRAW = "show_draw";
    public static final String SHOW_EVENT = "show_event";
    public static final String SHOW_TOUR = "show_tournament";
    public static final String SHOW_ACTIVITY = "show_activity";
    public static final String GO_LINK = "go_link";
    // for draw, event, tournament
    public static final String EVENT_ID = "id";
    // for links
    public static final String LINK = "link";
    // for events results

    public static final String RESULT = "result";
    /**
     * Only RESULT_WON is tested; any other or missing result counts as a loss.
     */
    public static final String RESULT_LOST = "lost";
    public static final String RESULT_WON = "won";

    // values
    public static final String ICON_DEFAULT = "default";
    private static final String ICON_EV = "event";
    private static final String ICON_EV_WON = "event_won";
    private static final String ICON_EV_LOST = "event_lost";
    private static final String ICON_DRAW = "draw";
    private static final String ICON_DRAW_WON = "draw_won";
    private static final String ICON_DRAW_LOST = "draw_lost";
    private static final String ICON_TOUR = "tournament";
    private static final String ICON_TOUR_WON = "tournament_won";
    private static final String ICON_TOUR_LOST = "tournament_lost";
    /**
     * A fixed id shared by all summary notifications, so each new one replaces the previous one
     * instead of stacking.
     */
    public static final int EVENTS_PUSH_NOTIFICATION_ID = 1;
    /**
     * Set by configNotificationIcon and read by updateNotification in the same call. Cases that
     * set no color leave iconColor at its prior value, which is 0 on a fresh receiver.
     */
    private int iconResource;
    private int iconColor;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        LogBZ.d("PushReceiver");

        // Without extras nothing is recorded, but the notification step below still runs.
        if (intent.getExtras() != null)
        {
            String event;
            String summaryText;
            boolean summary;

            String icon = intent.getStringExtra(ICON);
            String action = intent.getStringExtra(ACTION);

            event = intent.getStringExtra(EVENT_ID);
            summaryText = intent.getStringExtra(SUMMARY_TEXT);
            // Only the exact string "true" turns summary on; "TRUE" or a missing extra leaves it
            // off.
            summary = (intent.getStringExtra(SUMMARY) != null && intent.getStringExtra(SUMMARY).equals("true"));
            String result = intent.getStringExtra(RESULT);

            if (summary)
            {
                PushEvent pushEvent = new PushEvent();

                pushEvent.setId(event);

                // Win is true only for the result "won"; "lost", null or any other value stores
                // false.
                pushEvent.setWin(result != null && result.equals(RESULT_WON));

                if (summaryText == null)
                {
                    // Falls back to the plain message when no summary text is sent, so each stored
                    // event still has a line to show in the inbox view.
                    summaryText = intent.getStringExtra("msg");
                }
                pushEvent.setInfo(summaryText);
                // The event is stored before updateNotification runs, so the count read there
                // includes this push: with two events already stored, the summary shows three.
                NotificationController.getInstance().addPendingEvent(context, pushEvent);
            }
        }
        //if the push notifications are turned on
        Boolean notif = context.getSharedPreferences("Settings", Context.MODE_PRIVATE).getBoolean("Notifications", true);
        // The setting defaults to true when it was never saved. When it is off, the event is still
        // recorded above, but nothing is posted.
        if (notif)
        {
            updateNotification(context, intent);
        }
    }

    private void configNotificationIcon(Context context, String icon)
    {
        // Won variants get green and lost variants red, while plain ones keep the current color;
        // ICON_DEFAULT, unknown names and null all fall back to push_icon.
        if (icon != null)
        {
            switch (icon)
            {
                case PushReceiver.ICON_EV_WON:
                    iconResource = R.drawable.push_eventos;
                    iconColor = context.getResources().getColor(R.color.good_green);
                    break;
                case PushReceiver.ICON_EV_LOST:
                    iconResource = R.drawable.push_eventos;
                    iconColor = context.getResources().getColor(R.color.red_allin);
                    break;
                case PushReceiver.ICON_EV:
                    iconResource = R.drawable.push_eventos;
                    break;

                case PushReceiver.ICON_DRAW_WON:
                    iconResource = R.drawable.push_porra;
                    iconColor = context.getResources().getColor(R.color.good_green);
                    break;
                case PushReceiver.ICON_DRAW_LOST:
                    iconResource = R.drawable.push_porra;
                    iconColor = context.getResources().getColor(R.color.red_allin);
                    break;
                case PushReceiver.ICON_DRAW:
                    iconResource = R.drawable.push_porra;
                    break;

                case PushReceiver.ICON_TOUR_WON:
                    iconResource = R.drawable.push_quiniela;
                    iconColor = context.getResources().getColor(R.color.good_green);
                    break;
                case PushReceiver.ICON_TOUR_LOST:
                    iconResource = R.drawable.push_quiniela;
                    iconColor = context.getResources().getColor(R.color.red_allin);
                    break;
                case PushReceiver.ICON_TOUR:
                    iconResource = R.drawable.push_quiniela;
                    break;

                case PushReceiver.ICON_DEFAULT:
                    iconResource = R.drawable.push_icon;
                    break;

                default:
                    iconResource = R.drawable.push_icon;
                    break;
            }
        }
        else
        {
            iconResource = R.drawable.push_icon;
        }
    }

    private void updateNotification(Context context, Intent intent)
    {
        NotificationCompat.Builder b = new NotificationCompat.Builder(context);
        Intent launchIntent = new Intent(context, MainActivity.class);
        launchIntent.putExtra("fromPush", true);

        // Copies icon, action and id into a bundle that travels on the launch intent; the
        // multi-event branch may overwrite the icon and action.
        Bundle payloadExtra = new Bundle();
        payloadExtra.putString(PushReceiver.ICON, intent.getStringExtra(PushReceiver.ICON));
        payloadExtra.putString(PushReceiver.ACTION, intent.getStringExtra(PushReceiver.ACTION));
        payloadExtra.putString(PushReceiver.EVENT_ID, intent.getStringExtra(PushReceiver.EVENT_ID));

        String msg = "";
        String title ="";
        boolean summary = intent.getStringExtra(PushReceiver.SUMMARY) != null && intent.getStringExtra(PushReceiver.SUMMARY).equals("true");

        PushEvent[] storedEvents = NotificationController.getInstance().storedEvents(context);

        // Gets a notification with summary? of many events
        if (summary && storedEvents != null && storedEvents.length > 0)
        {
            PushEvent[] events = NotificationController.getInstance().storedEvents(context);

            // only one event
            if (events.length == 1)
            {
                // A single stored event shows this push's own title and message, with no special
                // style.
                title = intent.getStringExtra("title");
                msg = intent.getStringExtra("msg");
            }
            else
            {
                // The icon and action are replaced with ICON_EV and SHOW_ACTIVITY, which also
                // stops the big-text style below from replacing the inbox style.
                payloadExtra.putString(PushReceiver.ICON, ICON_EV);
                payloadExtra.putString(PushReceiver.ACTION, SHOW_ACTIVITY);

                // many events
                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                int won = 0;
                int lost = 0;
                for (int i = 0; i < events.length; i++)
                {
                    PushEvent event = events[i];
                    // summary by events
                    if (event.isWin())
                    {
                        won++;
                    }
                    else
                    {
                        lost++;
                    }
                    inboxStyle.addLine(event.getInfo());
                }
                // With 3 stored events, 2 won and 1 lost, the title is "3 " plus the
                // finished-events string, and the message is "2 " plus pushEventosGanados, then ",
                // 1 " plus pushEventosPerdidos.
                title = events.length + " " + context.getString(R.string.pushEventosFinalizados);

                // With two or more events, won plus lost is at least two, so one of these three
                // branches always sets msg.
                if (won > 0 && lost > 0)
                {
                    msg = won + " " + context.getString(R.string.pushEventosGanados) + ", " + lost + " " + context.getString(R.string.pushEventosPerdidos);
                }
                else if (won == 0 && lost > 0)
                {
                    msg = lost + " " + context.getString(R.string.pushEventosPerdidos);
                }
                else if (won > 0 && lost == 0)
                {
                    msg = won + " " + context.getString(R.string.pushEventosGanados);
                }

                inboxStyle.setBigContentTitle(title);
                inboxStyle.setSummaryText(msg);
                b.setStyle(inboxStyle);
            }
        }
        // else Gets a simple notification

        if (TextUtils.isEmpty(title))
        {
            // The title falls back to the push title and then to the app_name string; msg falls
            // back to the push message and may stay null.
            title = intent.getStringExtra("title");
        }
        if (TextUtils.isEmpty(title))
        {
            title = context.getString(com.zendesk.sdk.R.string.app_name);
        }
        if (TextUtils.isEmpty(msg))
        {
            msg = intent.getStringExtra("msg");
        }

        // Big-text style is used only when an action is present and is not SHOW_ACTIVITY; it
        // replaces any style set earlier.
        if (payloadExtra.getString(PushReceiver.ACTION) != null && !payloadExtra.getString(PushReceiver.ACTION).equals(SHOW_ACTIVITY))
        {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(title);
            bigTextStyle.bigText(msg);
            b.setStyle(bigTextStyle);
        }

        // Refresh data while the home screen is active
        if (HomeActivity.getActivity() != null && !HomeActivity.getActivity().isFinishing())
        {
            // Starts a sync only while the home screen exists and is not finishing; the activity
            // passed in comes from MasterActivity.getActivity.
            SyncController.getInstance().startSync((MasterActivity) MasterActivity.getActivity());
        }

        // Uses the payload icon, which is ICON_EV for a multi-event summary.
        configNotificationIcon(context, payloadExtra.getString(PushReceiver.ICON));

        b.setSmallIcon(iconResource);
        b.setColor(iconColor);
        b.setContentTitle(title);
        b.setContentText(msg);
        b.setAutoCancel(true);
        b.setPriority(NotificationCompat.PRIORITY_DEFAULT);

        launchIntent.putExtra("batchPushPayload", payloadExtra);

        // Summary pushes reuse the fixed id; other pushes get a random int, so separate pushes
        // each stay visible.
        int notificationId = summary ? EVENTS_PUSH_NOTIFICATION_ID : new Random().nextInt();
        PendingIntent contentIntent;
        // These branches test the raw action extra, not the payload, so an overridden
        // SHOW_ACTIVITY does not change which target is chosen.
        if (intent.getStringExtra(ACTION) != null && intent.getStringExtra(ACTION).equals(PushReceiver.GO_LINK)
                && intent.getStringExtra(PushReceiver.LINK) != null)
        {
            String link = intent.getStringExtra(PushReceiver.LINK);
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            // Opens the link in whichever app handles ACTION_VIEW for that URI.
            contentIntent = PendingIntent.getActivity(context, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            b.setContentIntent(contentIntent);
        }
        else if (intent.getStringExtra(ACTION) != null && !intent.getStringExtra(ACTION).equals(PushReceiver.GO_LINK)
                && PlayFulBetApplication.getCurrentUser().getSession() != null)
        {
            // Reached only when an action other than GO_LINK is present and the current user has a
            // session. Using the notification id as the request code keeps each pending intent's
            // extras separate under FLAG_UPDATE_CURRENT.
            contentIntent = PendingIntent.getActivity(context, notificationId, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            b.setContentIntent(contentIntent);
        }
        else
        {
            // Fallback when there is no action, a GO_LINK without a link, or no session: opens
            // MainActivity without the payload.
            Intent intentMain = new Intent(context, MainActivity.class);
            contentIntent = PendingIntent.getActivity(context, 0, intentMain, PendingIntent.FLAG_UPDATE_CURRENT);
            b.setContentIntent(contentIntent);
        }
        Intent deleteIntent = new Intent(context, DeleteService.class);
        PendingIntent delete = PendingIntent.getService(context, 0, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        b.setDeleteIntent(delete);

        Batch.Push.appendBatchData(intent, launchIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, b.build());
        Batch.Push.onNotificationDisplayed(context, intent);
    }
}
