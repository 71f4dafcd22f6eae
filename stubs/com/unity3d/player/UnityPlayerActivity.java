// Stand-in for the Unity engine's UnityPlayerActivity, which is not served anywhere: a plain
// activity that becomes UnityPlayer.currentActivity when created, as the engine's does.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
