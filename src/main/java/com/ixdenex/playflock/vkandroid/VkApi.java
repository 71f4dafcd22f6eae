/*
 * Bridges a Unity game to the VK Android SDK through static methods that Unity calls to
 * initialize, log in, post to the wall, send app requests, fetch friends, or run any API method.
 * Results come back later, asynchronously, as UnitySendMessage calls to the GameObject named by
 * UNITY_LISTINER, each with its own method name and a single string payload. The only shared state
 * is the static token tracker, which Initialize starts. Initialize therefore has to run before any
 * of the other calls. OnSuccess_Login and OnError_Login forward whatever login outcome is passed
 * to them.
 */
package com.ixdenex.playflock.vkandroid;

import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKAccessTokenTracker;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiLink;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKAttachments;

import org.json.JSONException;

public class VkApi {

    /**
     * Every callback goes to a Unity GameObject with exactly this name, spelling included, so the
     * scene object must use the same name or no message arrives.
     */
    public static final String UNITY_LISTINER = "VkSdkListiner";

    /**
     * The tracker reports to Unity only when the token becomes null; a change to another valid
     * token is ignored.
     */
    public static VKAccessTokenTracker vkAccessTokenTracker = new VKAccessTokenTracker() {
        @Override
        public void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken) {
            if (newToken == null) {
                Log.w("VKApi", "VKAccessToken is invalid");
                UnityPlayer.UnitySendMessage(UNITY_LISTINER, "OnInvalid_AccessToken", "");
            }
        }
    };

    /**
     * Reads UnityPlayer.currentActivity, so a Unity activity must exist when this runs, and it
     * must run before the login and request methods.
     */
    public static void Initialize(int appId, String apiVersion) {
        vkAccessTokenTracker.startTracking();
        VKSdk.customInitialize(UnityPlayer.currentActivity.getApplicationContext(), appId, apiVersion);
    }

    public static void Login(String[] permissions) {
        // Returns at once without a result; the outcome reaches Unity only through OnSuccess_Login
        // or OnError_Login when those are called with it.
        VKSdk.login(UnityPlayer.currentActivity, permissions);
    }

    /**
     * Reports a successful login to Unity with the user id of the token.
     *
     * @param token - your authorisation token
     */
    public static void OnSuccess_Login(VKAccessToken token) {
        Log.d("VKApi", "Vk login success");
        // Precondition: token is non-null, since its userId is read directly.
        UnityPlayer.UnitySendMessage(UNITY_LISTINER, "OnSuccess_Login", token.userId);
    }

    public static void OnError_Login(VKError error) {
        // A null error still sends OnError_Login, with an empty string, so Unity hears about the
        // failure either way.
        if (error == null) {
            Log.e("VKApi", "Vk login error is null, can't handle error code");
            UnityPlayer.UnitySendMessage(UNITY_LISTINER, "OnError_Login", "");
        } else {
            Log.e("VKApi", "Vk login error = " + error.toString());
            UnityPlayer.UnitySendMessage(UNITY_LISTINER, "OnError_Login", error.toString());
        }
    }

    public static boolean IsLoggedIn() {
        return VKSdk.isLoggedIn();
    }

    public static void Logout() {
        // Sends nothing to Unity directly.
        VKSdk.logout();

    }


    /**
     * The photo is added before the link, so the attachments go out in that order, and owner_id is
     * taken from user_id as given.
     */
    public static void WallPost(String user_id, String message, String image_link, String photo) {
        VKAttachments vkAttachments = new VKAttachments();
        VKApiLink vkApiLink = new VKApiLink(image_link);
        VKApiPhoto apiPhoto = new VKApiPhoto(photo);
        vkAttachments.add(apiPhoto);
        vkAttachments.add(vkApiLink);


        VKRequest post = VKApi.wall().post(VKParameters.from("owner_id", user_id, "message", message, "attachments", vkAttachments));
        post.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                Log.d("VKApi", response.json.toString());
                try {
                    // Expects a body such as {"response":{"post_id":42}}, which yields "42"; if
                    // the shape differs, the JSONException is only logged and Unity gets no
                    // callback for this post.
                    String post_id = String.valueOf(response.json.getJSONObject("response").getInt("post_id"));
                    UnityPlayer.UnitySendMessage(UNITY_LISTINER, "OnSuccess_WallPost", post_id);
                } catch (JSONException e) {
                    Log.e("VKApi", "Json post id exception: " + e.getMessage());
                }
            }

            // This is called for a failed attempt that will be retried, so only onError tells
            // Unity that the post failed.
            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                Log.w("VKApi", "WallPost attemptFailed: " + request.toString());
            }

            @Override
            public void onError(VKError error) {
                Log.e("VKApi", "WallPost onError: " + error.toString());
                UnityPlayer.UnitySendMessage(UNITY_LISTINER, "OnError_WallPost", error.toString());
            }

        });
    }

    public static void SendAppNotification(String userId, final String message, final String request_type, final String name) {
        Log.d("VKApi", "userId: " + userId + "   message: " + message + "   requestType: " + request_type + "   requestName: " + name);
        // Calls apps.sendRequest with a fixed key parameter next to the caller's type and name.
        VKRequest notification = new VKRequest("apps.sendRequest", VKParameters.from("user_id", userId, "text", message, "type", request_type, "key", "_brainfucker", "name", name));
        notification.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                Log.d("VKApi", response.json.toString());
                try {
                    // Here "response" is read as a bare integer, so {"response":1} yields "1"; any
                    // other shape is only logged and Unity gets no success or error message.
                    String result = String.valueOf(response.json.getInt("response"));
                    UnityPlayer.UnitySendMessage(UNITY_LISTINER, "OnSuccess_SendNotification", result);
                } catch (JSONException e) {
                    Log.e("VKApi", "Json post id exception: " + e.getMessage());
                }
            }

            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                // The attempt will be retried; only onError reports to Unity, a null error with
                // an empty string.
                if (request != null) {
                    Log.w("VKApi", "SendAppNotification attemptFailed:" + request.toString());
                }
            }

            @Override
            public void onError(VKError error) {
                if (error != null) {
                    Log.e("VKApi", "SendAppNotification onError: " + error.toString());
                }
                UnityPlayer.UnitySendMessage(UNITY_LISTINER, "OnError_SendNotification", error != null ? error.toString() : "");
            }

        });
    }


    /**
     * The entries of parms are read as alternating keys and values, as in the other calls here, so
     * ("user_ids", "1") sends user_ids=1.
     */
    public static void SendRequest(String request, String... parms) {
        VKRequest vkRequest = new VKRequest(request, VKParameters.from(parms));
        vkRequest.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                // The whole JSON body is forwarded unparsed, so the Unity side must parse it.
                UnityPlayer.UnitySendMessage(UNITY_LISTINER, "OnSuccess_SendRequest", response.json.toString());
            }

            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                // The attempt will be retried; only onError reports a failure to Unity.
            }

            @Override
            public void onError(VKError error) {
                UnityPlayer.UnitySendMessage(UNITY_LISTINER, "OnError_SendRequest", error.toString());
            }

        });
    }

    public static void GetFriendsList(int extended, int count, int offset, String type, String fields) {
        // count and offset page through the list: with count 20, offset 40 skips the first 40
        // entries and returns up to the next 20.
        VKRequest request = new VKRequest("apps.getFriendsList", VKParameters.from("extended", extended, "count", count,
                "offset", offset, "type", type, "fields", fields));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                // Like SendRequest, this forwards the raw JSON, and parsing is left to Unity.
                UnityPlayer.UnitySendMessage(UNITY_LISTINER, "OnSuccess_GetFriendsList", response.json.toString());
            }

            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                Log.w("VKApi", "GetFriendsList attemptFailed: " + request.toString());
            }

            @Override
            public void onError(VKError error) {
                Log.e("VKApi", "GetFriendsList onError: " + error.toString());
                // A failure that exhausts its retries reaches Unity here as the error's string
                // form.
                UnityPlayer.UnitySendMessage(UNITY_LISTINER, "OnError_GetFriendsList", error.toString());
            }

        });
    }
}
