/*
 * Tests VkApi against one VkApiServer shared by every test: user 42 with friends 7, 9 and 11, each
 * of whom lists 42 as a friend. Before each test a fresh activity is built, VkApi is initialized
 * and logged out, and the recorded Unity messages are cleared, so no answer left by an earlier
 * test can be matched. awaitAnswer is how these tests and UnityHostExample wait for an answer.
 * signIn chains Login, the sign-in screen and the login answer.
 */
package com.ixdenex.playflock.vkandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.vk.sdk.VKServiceActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.VkApiServer;
import standin.VkSignInScreen;
import unity.pfplugins.com.activitybridge.UnityActivityOverrider;

@RunWith(RobolectricTestRunner.class)
public class VkApiTest {
    /**
     * Static, so one server, with its one proxy port and socket factory, serves every test in the
     * JVM; walls, requests and tokens carry over from test to test.
     */
    private static VkApiServer _server;
    private Activity _activity;

    @Before
    public void startGame() throws Exception {
        // Built only once; a second instance would repoint the JVM's proxy and socket factory.
        if (_server == null) {
            _server = new VkApiServer();
            _server.addUser(42, "Ivan", "Petrov", 7, 9, 11);
            _server.addUser(7, "Anna", "Smirnova", 42);
            _server.addUser(9, "Oleg", "Sokolov", 42);
            _server.addUser(11, "Irina", "Volkova", 42);
        }
        _activity = Robolectric.buildActivity(UnityActivityOverrider.class).setup().get();
        VkApi.Initialize(5123, "5.21");
        // Every test starts signed out, whatever the previous test left.
        VkApi.Logout();
        UnityPlayer.messages.clear();
    }

    /** Waits, idling the main looper, for the first message to the given method, and returns its text. */
    public static String awaitAnswer(String method) throws InterruptedException {
        // Messages look like "GameObject.Method(text)", so the answer text lies between this
        // prefix and the final ")".
        String prefix = VkApi.UNITY_LISTINER + "." + method + "(";
        // Polls for up to 10 seconds, idling the main looper each round so callbacks posted to the
        // main thread run, and sleeping 20 ms between rounds.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            // Locks the same list that UnitySendMessage locks, since answers can be added from
            // other threads; removing during the loop is harmless because the method returns at
            // once.
            synchronized (UnityPlayer.messages) {
                for (String message : UnityPlayer.messages) {
                    if (message.startsWith(prefix)) {
                        UnityPlayer.messages.remove(message);
                        // For example "OnSuccess_Login(42)" gives "42".
                        return message.substring(prefix.length(), message.length() - 1);
                    }
                }
            }
        }
        // The failure lists every message still waiting, which shows what came instead.
        throw new AssertionError("no answer to " + method + " in " + UnityPlayer.messages);
    }

    private void signIn(int userId, String token) throws InterruptedException {
        VkApi.Login(new String[]{"wall", "friends"});
        VkSignInScreen.signIn(_activity, userId, token);
        awaitAnswer("OnSuccess_Login");
    }

    @Test
    public void loginStartsTheSignInAndAnswersWithTheUser() throws Exception {
        VkApi.Login(new String[]{"wall"});
        // Login must have started VK's service activity for a result, which the sign-in screen
        // then answers.
        assertEquals(VKServiceActivity.class.getName(),
                shadowOf(_activity).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        VkSignInScreen.signIn(_activity, 42, _server.signIn(42));
        assertEquals("42", awaitAnswer("OnSuccess_Login"));
        assertTrue(VkApi.IsLoggedIn());

        VkApi.Logout();
        assertFalse(VkApi.IsLoggedIn());
    }

    @Test
    public void refusedLoginAnswersAnEmptyError() throws Exception {
        VkApi.Login(new String[]{"wall"});
        VkSignInScreen.refuse(_activity);
        // A refused sign-in is answered with an empty error text and leaves the user signed out.
        assertEquals("", awaitAnswer("OnError_Login"));
        assertFalse(VkApi.IsLoggedIn());
    }

    @Test
    public void wallPostAnswersTheNextPostIdOfThatWall() throws Exception {
        signIn(42, _server.signIn(42));
        VkApi.WallPost("7", "I won", "https://example.com/game", "photo7_1");
        String first = awaitAnswer("OnSuccess_WallPost");
        VkApi.WallPost("7", "I won again", "https://example.com/game", "photo7_1");
        // Wall 7 may already hold posts from other tests on the shared server, so only the step of
        // one between two posts is checked.
        assertEquals(Integer.parseInt(first) + 1, Integer.parseInt(awaitAnswer("OnSuccess_WallPost")));
    }

    @Test
    public void sendAppNotificationAnswersTheRequestId() throws Exception {
        signIn(42, _server.signIn(42));
        VkApi.SendAppNotification("9", "Come back", "invite", "gift");
        Integer.parseInt(awaitAnswer("OnSuccess_SendNotification"));
        // User 404 is not on the server, which answers error 100, so the error answer is expected.
        VkApi.SendAppNotification("404", "Come back", "invite", "gift");
        awaitAnswer("OnError_SendNotification");
    }

    @Test
    public void sendRequestAnswersTheRawJsonOrAnError() throws Exception {
        signIn(42, _server.signIn(42));
        // 404 is skipped by users.get, so two users come back in the order asked: 7, then 9 (Oleg)
        // at index 1.
        VkApi.SendRequest("users.get", "user_ids", "7,9,404");
        JSONObject answer = new JSONObject(awaitAnswer("OnSuccess_SendRequest"));
        assertEquals(2, answer.getJSONArray("response").length());
        assertEquals("Oleg", answer.getJSONArray("response").getJSONObject(1).getString("first_name"));

        // An unknown method is answered with VK error code 3.
        VkApi.SendRequest("no.suchMethod", "user_ids", "7");
        awaitAnswer("OnError_SendRequest");
    }

    @Test
    public void getFriendsListAnswersTheCountAndThePage() throws Exception {
        signIn(42, _server.signIn(42));
        // Friends of 42 are 7, 9 and 11; the page of 2 from offset 1 holds 9 and 11, so item 1 is
        // Volkova, while count stays 3, the whole list.
        VkApi.GetFriendsList(1, 2, 1, "invite", "first_name");
        JSONObject answer = new JSONObject(awaitAnswer("OnSuccess_GetFriendsList")).getJSONObject("response");
        assertEquals(3, answer.getInt("count"));
        assertEquals(2, answer.getJSONArray("items").length());
        assertEquals("Volkova", answer.getJSONArray("items").getJSONObject(1).getString("last_name"));
    }

    @Test
    public void tokenThatTheServerRefusesIsReportedAndDropped() throws Exception {
        // Sign-in succeeds with any token because the token is only saved on the device; the
        // server never issued "unknown" and refuses the first call with error 5.
        signIn(42, "unknown");
        VkApi.WallPost("42", "lost", "https://example.com/game", "photo42_1");
        awaitAnswer("OnError_WallPost");
        assertEquals("", awaitAnswer("OnInvalid_AccessToken"));
        assertFalse(VkApi.IsLoggedIn());
    }
}
