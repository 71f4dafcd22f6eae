/*
 * Checks NotificationReceiver by broadcasting explicit intents to it and reading the notification
 * posted under id 7 from Robolectric's NotificationManager shadow. The intents name drawables and
 * layouts by resource name; results are compared with ids from the resource package's R class and
 * with ResourceHandler's own lookup. UnityIntentInfo is also checked directly for the defaults it
 * gives on missing or mistyped extras.
 */
package unity.pfplugins.com.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unity.pfplugins.com.notificationRes.R;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {
    private final Application _app = RuntimeEnvironment.getApplication();

    private Notification send(Intent intent) {
        _app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        // Gives null when nothing was posted under id 7.
        return shadowOf((NotificationManager) _app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
    }

    private Intent notification() {
        // The base intent; tests add extras to the returned Intent, and a repeated key overrides
        // the earlier value.
        return new Intent(_app, NotificationReceiver.class).putExtra("id", 7).putExtra("channelId", "daily").putExtra("title", "Your cat")
                .putExtra("textContent", "is hungry").putExtra("smallIcon", "cat_w").putExtra("largeIcon", "cat")
                .putExtra("color", 0xffe67e22);
    }

    @Test
    public void showsThePlainNotification() {
        Notification shown = send(notification());
        assertEquals("daily", shown.getChannelId());
        assertEquals("Your cat", shadowOf(shown).getContentTitle());
        assertEquals("is hungry", shadowOf(shown).getContentText());
        assertEquals(0xffe67e22, shown.color);
        assertEquals(R.drawable.cat_w, shown.getSmallIcon().getResId());
        // With no custom view the receiver sets no content view, so it stays null.
        assertNull(shown.contentView);
    }

    @Test
    public void showsTheCustomSmallView() {
        // Only the layout and its background are given; the icon and text flags stay off.
        Notification shown = send(notification().putExtra("useCustomSmallView", true).putExtra("smallView", "notification_small")
                .putExtra("smallViewBackground", "heart").putExtra("smallViewBackgroundElement", "background"));
        // The posted view must use the layout id that a lookup by the same name gives.
        assertEquals(ResourceHandler.findResourceIdByName(_app, "notification_small", ResourceHandler.Type.LAYOUT),
                shown.contentView.getLayoutId());
    }

    @Test
    public void wrongOrMissingExtrasGiveDefaults() {
        // The id is put as a long, so reading it as an int gives the default 0; the test expects
        // no drawable named dog, so the small icon is 0 too.
        UnityIntentInfo info = new UnityIntentInfo(_app, new Intent().putExtra("id", 7L).putExtra("smallIcon", "dog"));
        assertEquals(0, info.getId());
        assertEquals(0, info.getSmallIcon());
        assertEquals(0, info.getLargeIcon());
        assertFalse(info.isUseCustomSmallView());
        assertNull(info.getTitle());
    }

    @Test
    public void drawablesExistUnderTheIdsThatRGives() {
        // The receiver finds drawables by name, so the ids that a name lookup finds must match
        // those R gives.
        assertEquals(R.drawable.cat, _app.getResources().getIdentifier("cat", "drawable", _app.getPackageName()));
        assertEquals(R.drawable.cat_w, _app.getResources().getIdentifier("cat_w", "drawable", _app.getPackageName()));
        assertEquals(R.drawable.heart, _app.getResources().getIdentifier("heart", "drawable", _app.getPackageName()));
        assertEquals(R.drawable.heart_w, _app.getResources().getIdentifier("heart_w", "drawable", _app.getPackageName()));
        // Also checks that heart_w loads as a drawable, not just that its id exists.
        assertNotNull(_app.getDrawable(R.drawable.heart_w));
    }
}
