// Stand-in for outside start-up code that can't be had: the one method that
// UnityActivityOverrider calls, doing nothing.
package com.RVsLfEjHDnpHNgtiXbwdNaQWrp;

import android.app.Activity;

public class gRAptWpbBTQNstrFqOTanSxzEy {
    public static void VpUviRZMCZXvkVnMlIGgFsgPSq(Activity activity) {
    }
}
