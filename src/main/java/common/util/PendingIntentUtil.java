package common.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public final class PendingIntentUtil {

    /**
     * Wraps the intent for this app only: type 0 starts an activity, 1 a service, 2 sends a
     * broadcast.
     */
    public static PendingIntent create(Context context, int requestCode, int type, Intent intent) {
        intent.setPackage(context.getPackageName());
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        if (type == 0) {
            return PendingIntent.getActivity(context, requestCode, intent, flags);
        } else if (type == 1) {
            return PendingIntent.getService(context, requestCode, intent, flags);
        }
        return PendingIntent.getBroadcast(context, requestCode, intent, flags);
    }

}
