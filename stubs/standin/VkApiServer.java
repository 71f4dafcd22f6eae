// Stand-in for VK's API server (api.vk.com), which can't be had here, started in-process. As the
// JVM's HTTPS proxy on 127.0.0.1 it answers CONNECT, then speaks TLS as api.vk.com with a
// certificate made at start by keytool. It keeps users, walls, app requests and access tokens.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class VkApiServer {
    private static final char[] PASSWORD = "standin".toCharArray();

    private static class User {
        final String firstName;
        final String lastName;
        final int[] friends;
        final List<String> wall = new ArrayList<>();

        User(String firstName, String lastName, int[] friends) {
            this.firstName = firstName;
            this.lastName = lastName;
            this.friends = friends;
        }
    }

    private static class ApiException extends Exception {
        final int code;

        ApiException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Map<Integer, User> _users = new LinkedHashMap<>();
    private final Map<String, Integer> _tokens = new HashMap<>();
    private final List<String> _requests = new ArrayList<>();
    private final ServerSocket _server;
    private final SSLSocketFactory _tls;

    public VkApiServer() throws Exception {
        File keystore = new File(System.getProperty("java.io.tmpdir"), "vk-standin-" + UUID.randomUUID() + ".p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", keystore.getPath(), "-storetype", "PKCS12", "-storepass", new String(PASSWORD),
                "-alias", "api", "-keyalg", "RSA", "-validity", "2", "-dname", "CN=api.vk.com",
                "-ext", "san=dns:api.vk.com").inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, PASSWORD);
        }
        keystore.delete();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        _tls = context.getSocketFactory();
        // Unlike the real api.vk.com, whose certificate comes from a public authority, this stub's
        // certificate is self-signed at start, so it is made the default socket factory for
        // HttpsURLConnection across the whole JVM, and that factory trusts only this certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(_tls);

        _server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(_server.getLocalPort()));
        Thread acceptor = new Thread(this::acceptAll, "VkApiServer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public synchronized void addUser(int id, String firstName, String lastName, int... friends) {
        _users.put(id, new User(firstName, lastName, friends));
    }

    /** Issues a new access token for the user, as VK's sign-in does. */
    public synchronized String signIn(int userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        _tokens.put(token, userId);
        return token;
    }

    private void acceptAll() {
        try {
            while (true) {
                Socket socket = _server.accept();
                new Thread(() -> serve(socket)).start();
            }
        } catch (IOException e) {
            // The server socket is closed.
        }
    }

    /** One proxy connection: CONNECT, then HTTP requests inside the TLS tunnel. */
    private void serve(Socket socket) {
        try (Socket plain = socket) {
            // The CONNECT line is read and dropped, so whatever host the client asks for, this
            // stub answers as api.vk.com; the real server is reached at its own address, not
            // through a proxy.
            readHead(plain.getInputStream());
            plain.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            SSLSocket tls = (SSLSocket) _tls.createSocket(plain, "api.vk.com", 443, false);
            tls.setUseClientMode(false);
            InputStream in = tls.getInputStream();
            OutputStream out = tls.getOutputStream();
            String head;
            while ((head = readHead(in)) != null) {
                String body = new String(readBody(in, head), StandardCharsets.UTF_8);
                String path = head.split(" ")[1];
                byte[] answer = answer(path.substring(path.lastIndexOf('/') + 1), parseForm(body))
                        .getBytes(StandardCharsets.UTF_8);
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: "
                        + answer.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(answer);
                out.flush();
            }
        } catch (IOException | JSONException e) {
            // The client went away.
        }
    }

    /** Reads a request's head up to its blank line; null at the end of the stream. */
    private static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        int last = 0;
        for (int b; (b = in.read()) != -1; ) {
            head.append((char) b);
            last = last << 8 | b;
            if (last == 0x0d0a0d0a) {
                return head.toString();
            }
        }
        return null;
    }

    private static byte[] readBody(InputStream in, String head) throws IOException {
        byte[] body = new byte[0];
        for (String line : head.split("\r\n")) {
            if (line.toLowerCase().startsWith("content-length:")) {
                body = new byte[Integer.parseInt(line.substring(15).trim())];
            }
        }
        new DataInputStream(in).readFully(body);
        return body;
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private synchronized String answer(String method, Map<String, String> params) throws JSONException {
        ApiException error;
        try {
            Integer me = _tokens.get(params.get("access_token"));
            if (me == null) {
                throw new ApiException(5, "User authorization failed");
            }
            return new JSONObject().put("response", call(method, me, params)).toString();
        } catch (ApiException e) {
            error = e;
        } catch (RuntimeException e) {
            error = new ApiException(100, "One of the parameters specified was missing or invalid: " + e);
        }
        JSONArray sent = new JSONArray();
        for (Map.Entry<String, String> param : params.entrySet()) {
            sent.put(new JSONObject().put("key", param.getKey()).put("value", param.getValue()));
        }
        return new JSONObject().put("error", new JSONObject().put("error_code", error.code)
                .put("error_msg", error.getMessage()).put("request_params", sent)).toString();
    }

    private Object call(String method, int me, Map<String, String> params) throws ApiException, JSONException {
        switch (method) {
            case "wall.post": {
                User owner = user(Integer.parseInt(params.get("owner_id")));
                owner.wall.add(params.get("message") + " " + params.get("attachments"));
                return new JSONObject().put("post_id", owner.wall.size());
            }
            case "apps.sendRequest":
                user(Integer.parseInt(params.get("user_id")));
                _requests.add(params.get("user_id") + ": " + params.get("text"));
                return _requests.size();
            case "apps.getFriendsList": {
                // This stub ignores the type and fields parameters: it lists every friend of the
                // caller, with only id, first_name and last_name when extended is 1, whereas VK's
                // apps.getFriendsList uses type to choose friends to invite or to send requests
                // to, and returns the fields asked for.
                int[] friends = _users.get(me).friends;
                boolean extended = "1".equals(params.get("extended"));
                int offset = Integer.parseInt(params.get("offset"));
                int end = Math.min(friends.length, offset + Integer.parseInt(params.get("count")));
                JSONArray items = new JSONArray();
                for (int i = offset; i < end; i++) {
                    items.put(extended ? describe(friends[i]) : friends[i]);
                }
                return new JSONObject().put("count", friends.length).put("items", items);
            }
            case "users.get": {
                JSONArray users = new JSONArray();
                for (String text : params.get("user_ids").split(",")) {
                    int id = Integer.parseInt(text.trim());
                    if (_users.containsKey(id)) {
                        users.put(describe(id));
                    }
                }
                return users;
            }
            default:
                throw new ApiException(3, "Unknown method passed");
        }
    }

    private User user(int id) throws ApiException {
        User user = _users.get(id);
        if (user == null) {
            throw new ApiException(100, "One of the parameters specified was missing or invalid: unknown user " + id);
        }
        return user;
    }

    private JSONObject describe(int id) throws JSONException {
        User user = _users.get(id);
        return new JSONObject().put("id", id).put("first_name", user.firstName).put("last_name", user.lastName);
    }
}
