/*
 * Stand-in for the game network's sign-in API (https://data.service.example/apiv4/login.php and
 * register.php), which is not rebuilt here. It answers both paths in the JSON that LoginActivity and
 * RegisterActivity read, and keeps the accounts that it registers in memory only.
 *
 * It listens with TLS on 127.0.0.1:443 with the key that the build makes (target/standin/standin.p12);
 * the app's JVM reaches it through stubs/hosts and trusts that key (see README.md).
 * Run: java stubs/SignInApi.java target/standin/standin.p12
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SignInApi {

    record Account(String username, String password, String email, int userID) {}

    private static final Map<String, Account> accounts = new HashMap<>();
    private static int lastUserID = 1000;

    public static void main(String[] args) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[0])) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/apiv4/login.php", exchange -> answer(exchange, SignInApi::login));
        server.createContext("/apiv4/register.php", exchange -> answer(exchange, SignInApi::register));
        server.start();
        System.out.println("Sign-in API stand-in listening on https://127.0.0.1:443");
    }

    static synchronized String login(Map<String, String> form) {
        String username = form.get("username");
        String password = form.get("password");
        if (username == null || username.isEmpty() || password == null || password.isEmpty()) return error(1, false, "A field is missing.");
        if (!username.matches("[A-Za-z0-9]+")) return error(3, false, "The username is not letters and digits.");
        Account account = accounts.get(username);
        if (account == null || !account.password().equals(password)) return error(2, true, "No account has that username and password.");
        return success(account);
    }

    static synchronized String register(Map<String, String> form) {
        String username = form.get("username");
        String password = form.get("password");
        String email = form.get("email");
        if (username == null || username.isEmpty() || password == null || password.isEmpty() || email == null || email.isEmpty()) return error(5, false, "A field is missing.");
        if (!username.matches("[A-Za-z0-9]+")) return error(6, false, "The username is not letters and digits.");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return error(7, false, "The email is not valid.");
        if (accounts.containsKey(username)) return error(4, true, "The username " + username + " is already taken.");
        Account account = new Account(username, password, email, ++lastUserID);
        accounts.put(username, account);
        return success(account);
    }

    private static String success(Account account) {
        return "{\"error\":false,\"username\":\"" + account.username() + "\",\"userID\":" + account.userID() + "}";
    }

    private static String error(int code, boolean humanReadable, String description) {
        return "{\"error\":true,\"errorCode\":" + code + ",\"isHumanReadable\":" + humanReadable + ",\"errorDescription\":\"" + description + "\"}";
    }

    private static void answer(HttpExchange exchange, Function<Map<String, String>, String> handler) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        byte[] body = handler.apply(form).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
