/*
 * Stand-in for android.support.v4.app.av, an obfuscated name of the old support library's
 * notification builder that no served package holds. It keeps only the members StateService calls
 * and hands them on to android.app.Notification.Builder.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class av {
    private final Notification.Builder builder;

    public av(Context context) {
        builder = new Notification.Builder(context);
    }

    /** Title, also shown as the ticker. */
    public av a(CharSequence title) {
        builder.setContentTitle(title).setTicker(title);
        return this;
    }

    /** Content text. */
    public av b(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    /** Small icon. */
    public av a(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    /** Large icon. */
    public av a(Bitmap icon) {
        builder.setLargeIcon(icon);
        return this;
    }

    /** Content intent. */
    public av a(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    /** Builds the notification. */
    public Notification a() {
        return builder.build();
    }
}
