/*
 * Checks DeviceInfoReceiver against Robolectric's connectivity shadow: while registered, each
 * connectivity broadcast gives one OnChanged_Connectivity message telling whether a network is
 * active, and after Unregister none at all. Messages are cleared after the activity is built, so
 * only the receiver's messages are compared.
 */
package unity.pfplugins.com.deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.Collections;

import unity.pfplugins.com.activitybridge.UnityActivityOverrider;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoReceiverTest {
    @Test
    public void reportsConnectivityChangesWhileRegistered() {
        Activity activity = Robolectric.buildActivity(UnityActivityOverrider.class).setup().get();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        UnityPlayer.messages.clear();

        DeviceInfoReceiver.Register(activity);
        // Registering twice must still give one message per change, as the exact two-message list
        // below requires.
        DeviceInfoReceiver.Register(activity);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        changeConnectivity(activity);
        // With no active network the receiver reports false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        changeConnectivity(activity);
        assertEquals(Arrays.asList("DeviceInfoListiner.OnChanged_Connectivity(true)",
                "DeviceInfoListiner.OnChanged_Connectivity(false)"), UnityPlayer.messages);

        // After Unregister the same broadcast must leave the message list empty.
        DeviceInfoReceiver.Unregister(activity);
        UnityPlayer.messages.clear();
        changeConnectivity(activity);
        assertEquals(Collections.emptyList(), UnityPlayer.messages);
    }

    private static void changeConnectivity(Activity activity) {
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcasts are delivered on the main looper, so it is idled before messages are checked.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
