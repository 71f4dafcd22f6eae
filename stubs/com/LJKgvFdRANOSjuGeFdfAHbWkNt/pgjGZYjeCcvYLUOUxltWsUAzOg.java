// Stand-in for outside start-up code that can't be had: the one method that
// UnityActivityOverrider calls, doing nothing.
package com.LJKgvFdRANOSjuGeFdfAHbWkNt;

import android.app.Activity;

public class pgjGZYjeCcvYLUOUxltWsUAzOg {
    public static void YwObulwzIoULaAXzHOgtarDgBw(Activity activity) {
    }
}
