/*
 * Keeps a list of pending push events as one JSON array string in the app's private shared
 * preferences, in the same file as the saved user but under another key. A single lazily created
 * instance is used. Each add or remove reads the whole array, copies it into a list, changes it
 * and writes the whole array back, so every call makes a full round trip through storage.
 * PushReceiver adds events and reads them back to build a summary notification.
 */
package push;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvedex.LogBZ;
import com.google.gson.Gson;

import java.util.ArrayList;

public class NotificationController
{
    private static final String EVENTS_JSON = "EVENTS_JSON";
    private static NotificationController instance;
    private String eventId;
    private String action;

    public static NotificationController getInstance()
    {
        if (instance == null)
        {
            instance = new NotificationController();
        }
        return instance;
    }

    public void addPendingEvent(Context context, PushEvent event)
    {
        // Duplicates are not checked, so adding an event with an existing id stores a second
        // entry.
        PushEvent[] events = storedEvents(context);

        ArrayList<PushEvent> eventsList = new ArrayList<>();
        for (int i = 0; i < events.length; i++)
        {
            eventsList.add(events[i]);
        }
        eventsList.add(event);
        saveEvents(context, eventsList);
    }

    public void removePendingEvent(Context context, String eventId)
    {
        PushEvent[] events = storedEvents(context);

        ArrayList<PushEvent> eventsList = new ArrayList<>();
        for (int i = 0; i < events.length; i++)
        {
            eventsList.add(events[i]);
        }

        // Only the first entry whose id equals eventId is removed; when nothing matches, the
        // unchanged list is written back.
        for (int i = 0; i < eventsList.size(); i++)
        {
            PushEvent pushEvent = eventsList.get(i);
            if (pushEvent.getId().equals(eventId))
            {
                eventsList.remove(i);
                break;
            }
        }
        saveEvents(context, eventsList);
    }

    public void removeAllPendingEvents(Context context)
    {
        // A null context is ignored rather than failing.
        if (context != null)
        {
            SharedPreferences settings = getPreferences(context);
            settings.edit().remove(EVENTS_JSON).commit();
        }
    }

    private SharedPreferences getPreferences(Context context)
    {
        return context.getSharedPreferences("playfulbetPreferences", Context.MODE_PRIVATE);
    }

    public PushEvent[] storedEvents(Context context)
    {
        PushEvent[] events = new PushEvent[0];
        SharedPreferences settings = getPreferences(context);
        // An absent key defaults to "[]", which gives an empty array; unreadable JSON is logged,
        // and the empty array created above is returned.
        String json = settings.getString(EVENTS_JSON, "[]");
        try
        {
            events = new Gson().fromJson(json, PushEvent[].class);
        } catch (Exception ex)
        {
            LogBZ.printStackTrace(ex);
        }
        return events;
    }

    private void saveEvents(Context context, ArrayList<PushEvent> events)
    {
        SharedPreferences settings = getPreferences(context);
        String json = new Gson().toJson(events);
        settings.edit().putString(EVENTS_JSON, json).commit();
    }

    public String getEventId()
    {
        return eventId;
    }

    public void setEventId(String eventId)
    {
        this.eventId = eventId;
    }

    public String getAction()
    {
        return action;
    }

    public void setAction(String action)
    {
        this.action = action;
    }
}
