package common.time;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class TimeUtil {

    /** The current time. */
    public static Calendar getCalendar() {
        return Calendar.getInstance();
    }

    /** Today at the given time of day. */
    public static Calendar todayAt(int hour, int minute, int second) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    /** Sets one alarm that fires the intent at the given time, replacing one set with the same intent. */
    public static void setAlarm(Context context, Calendar cal, PendingIntent intent) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), intent);
    }

    public static String format(Calendar cal, String pattern) {
        return new SimpleDateFormat(pattern).format(cal.getTime());
    }

}
