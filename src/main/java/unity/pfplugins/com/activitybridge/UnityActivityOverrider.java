/*
 * Unity player activity that, on creation, runs two static hooks with itself, then Unity's own
 * setup, then builds a ListenerManager and passes creation and each activity result on to it.
 */
package unity.pfplugins.com.activitybridge;

import android.content.Intent;
import android.os.Bundle;

import com.LJKgvFdRANOSjuGeFdfAHbWkNt.pgjGZYjeCcvYLUOUxltWsUAzOg;
import com.RVsLfEjHDnpHNgtiXbwdNaQWrp.gRAptWpbBTQNstrFqOTanSxzEy;
import com.unity3d.player.UnityPlayerActivity;

public class UnityActivityOverrider extends UnityPlayerActivity {
    /**
     * Set only in onCreate, and onActivityResult uses it without a null check.
     */
    private ListenerManager _listenerManager;

    public UnityActivityOverrider() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both hooks run before super.onCreate, so they act before Unity's player is set up.
        gRAptWpbBTQNstrFqOTanSxzEy.VpUviRZMCZXvkVnMlIGgFsgPSq(this);
        pgjGZYjeCcvYLUOUxltWsUAzOg.YwObulwzIoULaAXzHOgtarDgBw(this);
        super.onCreate(savedInstanceState);
        _listenerManager = new ListenerManager(this);
        _listenerManager.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        _listenerManager.onActivityResult(requestCode, resultCode, data);
    }
}
