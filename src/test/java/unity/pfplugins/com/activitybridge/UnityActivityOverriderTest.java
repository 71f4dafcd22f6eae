/*
 * Checks that building and starting a UnityActivityOverrider with Robolectric leaves that very
 * instance as UnityPlayer.currentActivity, not just an equal one.
 */
package unity.pfplugins.com.activitybridge;

import static org.junit.Assert.assertSame;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityActivityOverriderTest {
    @Test
    public void startsAsUnitysCurrentActivity() {
        UnityActivityOverrider activity = Robolectric.buildActivity(UnityActivityOverrider.class).setup().get();
        assertSame(activity, UnityPlayer.currentActivity);
    }
}
