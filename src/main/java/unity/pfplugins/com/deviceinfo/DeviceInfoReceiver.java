/*
 * Watches for connectivity changes and reports each one to a Unity object as the string "true" or
 * "false". Register and Unregister keep at most one receiver in a static field. Repeated Register
 * calls therefore add nothing, and Unregister does nothing when no receiver is registered.
 */
package unity.pfplugins.com.deviceinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class DeviceInfoReceiver extends BroadcastReceiver {
    /**
     * Name of the Unity GameObject that gets OnChanged_Connectivity.
     */
    public static final String UNITY_LISTINER = "DeviceInfoListiner";
    private static DeviceInfoReceiver _receiver;

    public DeviceInfoReceiver() {

    }

    static public void Register(Context context) {
        if (_receiver == null) {
            _receiver = new DeviceInfoReceiver();
            context.registerReceiver(_receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            Log.d("DeviceInfoReceiver", "Register receiver");
        }
    }

    static public void Unregister(Context context) {
        if (_receiver != null) {
            context.unregisterReceiver(_receiver);
            _receiver = null;
            Log.d("DeviceInfoReceiver", "Unregister receiver");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the value is null, which is reported as false. A network that is
        // still connecting already counts as connected.
        boolean is_connected = (netInfo != null && netInfo.isConnectedOrConnecting());
        UnityPlayer.UnitySendMessage(UNITY_LISTINER, "OnChanged_Connectivity", Boolean.toString(is_connected));
    }
}
