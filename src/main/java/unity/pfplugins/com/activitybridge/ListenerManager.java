/*
 * Passes activity results to VK sign-in handling: onActivityResult gives each result to VKSdk, and
 * its callback hands a granted token to VkApi.OnSuccess_Login or a VK error to
 * VkApi.OnError_Login.
 */
package unity.pfplugins.com.activitybridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixdenex.playflock.vkandroid.VkApi;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

/**
 * Hands the activity's results to the plug-ins: the VK sign-in result goes to VkApi's login
 * answers.
 */
class ListenerManager {
    ListenerManager(Activity activity) {
    }

    void onCreate(Bundle savedInstanceState) {
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        // VKSdk checks the request code itself and calls back only for its own sign-in results, so
        // other results never reach VkApi.
        VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken token) {
                VkApi.OnSuccess_Login(token);
            }

            @Override
            public void onError(VKError error) {
                VkApi.OnError_Login(error);
            }
        });
    }
}
