// Stand-in for VK's sign-in screen (the VK app or its OAuth page), a sign-in service that is not
// rebuilt: it answers the sign-in activity that the activity started, under Robolectric.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.vk.sdk.VKAccessToken;

public class VkSignInScreen {
    /** The user signs in with a token that VK's API server issued. */
    public static void signIn(Activity activity, int userId, String token) {
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        VKAccessToken.tokenFromUrlString("access_token=" + token + "&user_id=" + userId + "&expires_in=0").save();
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent());
    }

    /** The user refuses to sign in. */
    public static void refuse(Activity activity) {
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null);
    }
}
