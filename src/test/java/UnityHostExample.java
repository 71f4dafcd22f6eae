/*
 * Plays one game session end to end under Robolectric: a local VkApiServer with three users who
 * are all friends of one another, a UnityActivityOverrider activity, the VK calls, a connectivity
 * broadcast and a notification broadcast. After each VK call, awaitAnswer waits for that call's
 * answer and removes it, so the calls run one at a time in this order. Answers and results are
 * printed, not asserted.
 */
import static com.ixdenex.playflock.vkandroid.VkApiTest.awaitAnswer;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ixdenex.playflock.vkandroid.VkApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.VkApiServer;
import standin.VkSignInScreen;
import unity.pfplugins.com.activitybridge.UnityActivityOverrider;
import unity.pfplugins.com.deviceinfo.DeviceInfoReceiver;
import unity.pfplugins.com.notification.NotificationReceiver;

/** Plays the Unity game's part: calls the plug-ins as its scripts do and prints what comes back. */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void play() throws Exception {
        // The server is built first because its constructor points the JVM's HTTPS proxy and
        // default socket factory at itself.
        VkApiServer server = new VkApiServer();
        server.addUser(1, "Ivan", "Petrov", 2, 3);
        server.addUser(2, "Anna", "Smirnova", 1, 3);
        server.addUser(3, "Oleg", "Sokolov", 1, 2);
        // Login starts VK's sign-in from this activity (VkApiTest checks this), so the activity
        // must exist before it.
        Activity activity = Robolectric.buildActivity(UnityActivityOverrider.class).setup().get();

        VkApi.Initialize(5123, "5.21");
        VkApi.Login(new String[]{"wall", "friends"});
        // server.signIn issues a token the server accepts; the sign-in screen saves it and answers
        // the started sign-in activity.
        VkSignInScreen.signIn(activity, 1, server.signIn(1));
        awaitAnswer("OnSuccess_Login");
        System.out.println("IsLoggedIn: " + VkApi.IsLoggedIn());
        // The server answers with the post's number on user 1's wall, here 1 on a fresh server.
        VkApi.WallPost("1", "I reached level 5", "https://example.com/game", "photo1_1");
        awaitAnswer("OnSuccess_WallPost");
        VkApi.SendAppNotification("2", "Help me with level 5", "request", "help");
        awaitAnswer("OnSuccess_SendNotification");
        VkApi.SendRequest("users.get", "user_ids", "2,3");
        awaitAnswer("OnSuccess_SendRequest");
        // As VkApiTest's paging case bears out, this asks for up to 10 friends from offset 0, so
        // both of user 1's friends come back with their names.
        VkApi.GetFriendsList(1, 10, 0, "invite", "first_name,last_name");
        awaitAnswer("OnSuccess_GetFriendsList");
        VkApi.Logout();
        System.out.println("IsLoggedIn: " + VkApi.IsLoggedIn());

        DeviceInfoReceiver.Register(activity);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcasts are delivered on the main looper, so it is idled before the receiver is
        // unregistered.
        shadowOf(Looper.getMainLooper()).idle();
        DeviceInfoReceiver.Unregister(activity);

        // The intent names the receiver class explicitly; id 1 is what the notification is looked
        // up by below.
        activity.sendBroadcast(new Intent(activity, NotificationReceiver.class).putExtra("id", 1)
                .putExtra("channelId", "daily").putExtra("title", "Your cat").putExtra("textContent", "is hungry")
                .putExtra("smallIcon", "cat_w"));
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        System.out.println("Notification: " + shadowOf(shown).getContentTitle() + " / " + shadowOf(shown).getContentText());
    }
}
