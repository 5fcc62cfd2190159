/*
 * Handles push intents on the IntentService worker thread. When Batch says a push should be
 * displayed, every extra in its bundle is logged by key for debugging. The finally block passes
 * the intent to PushReceiver.completeWakefulIntent, so that call runs whether or not the Batch
 * check or the logging throws.
 */
package push;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.batch.android.Batch;
import com.galvedex.LogBZ;

public class PushService extends IntentService
{
    public PushService()
    {
        super("PushService");
    }

    public PushService(String name)
    {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        try
        {
            // Extras are logged only for pushes Batch marks for display; any other intent goes
            // straight to completion.
            if (Batch.Push.shouldDisplayPush(this, intent))
            {
                LogBZ.d("PushService");

                // getExtras returns null for an intent with no extras, so this check skips the
                // loop in that case.
                if(intent.getExtras() != null)
                {
                    Bundle bundle = intent.getExtras();

                    // just debug
                    for (String key : bundle.keySet())
                    {
                        LogBZ.d("PushPayload - " + key + ": " + bundle.get(key));
                    }
                }
            }
        }
        finally
        {
            PushReceiver.completeWakefulIntent(intent);
        }
    }
}
