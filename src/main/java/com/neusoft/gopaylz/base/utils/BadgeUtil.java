package com.neusoft.gopaylz.base.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

/**
 * The unread count on the launcher icon: launchers take it from the badge broadcast, newer Android versions
 * from the app's notifications.
 */
public class BadgeUtil {

    public static final int BADGE_NOTIFICATION_ID = 1001;

    /** Clears the count; iconRes is the small icon of the badge notification that carried it. */
    public static void resetBadgeCount(Context context, int iconRes) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", 0);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null && launch.getComponent() != null) {
            intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        }
        context.sendBroadcast(intent);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(BADGE_NOTIFICATION_ID);
        }
    }
}
