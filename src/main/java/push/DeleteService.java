package push;

import android.app.IntentService;
import android.content.Intent;

/**
 * Al descartar la notificacion olvidamos los eventos pendientes que resumia
 */
public class DeleteService extends IntentService {

    public DeleteService() {
        super("DeleteService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        NotificationController.getInstance().removeAllPendingEvents(this);
    }
}
