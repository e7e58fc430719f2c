/*
 * Serves an HTTP server on the loopback address whose single root handler calls answer, which
 * reads the form body, picks a handler by request path and always replies with status 200 and a
 * JSON body, even for failures and unknown paths. Accounts, SMS codes keyed by phone and purpose,
 * and paid order ids all live in memory, and the request path and the test calls smsCode and
 * markPaid share them under the object's lock. A phone sign-up runs as sms/send with type
 * register, then phone_login, which gives code 2 for a new number, then set_password, which
 * creates the account keyed by that phone.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * STAND-IN, not the real thing: a small in-memory replacement for the xinrui platform's account and
 * billing server, so the SDK can run here. HTTP on loopback; form posts in, {"code":..,"data":..}
 * out, code 1 being success. It keeps accounts with passwords and login tokens, makes SMS codes at
 * random per number and purpose (printed, never sent), and answers order queries as unpaid unless
 * a test's own call marked the order paid.
 *
 * Alone: java stubs/PlatformStubServer.java [port]   (port 8765 by default, as in the SDK settings)
 */
public class PlatformStubServer {
    private static final class Account {
        final String userId;
        final String loginToken;
        String password;

        Account(String userId, String loginToken, String password) {
            this.userId = userId;
            this.loginToken = loginToken;
            this.password = password;
        }
    }

    private final HttpServer server;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Set<String> paidOrders = new HashSet<>();
    private final SecureRandom random = new SecureRandom();

    public PlatformStubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A test's own call: the last SMS code made for this number and purpose, or null. */
    public synchronized String smsCode(String phone, String type) {
        return smsCodes.get(phone + "|" + type);
    }

    /** A test's own call: later queries of this order answer paid. */
    public synchronized void markPaid(String orderId) {
        paidOrders.add(orderId);
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(exchange.getRequestBody());
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String json;
        switch (exchange.getRequestURI().getPath()) {
            case "/user/register": json = register(form.get("uname"), form.get("password"), base); break;
            case "/user/login": json = login(form, base); break;
            case "/sms/send": json = sendSms(form.get("phone"), form.get("type")); break;
            case "/user/phone_login": json = phoneLogin(form.get("phone"), form.get("code"), base); break;
            case "/user/set_password": json = setPassword(form, base); break;
            case "/user/reset_password": json = resetPassword(form); break;
            case "/order/query": json = queryOrder(form.get("order_id")); break;
            default: json = reply(0, "Unknown request " + exchange.getRequestURI().getPath());
        }
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String register(String uname, String password, String base) {
        if (empty(uname) || empty(password)) {
            return reply(0, "Account and password are required");
        }
        if (accounts.containsKey(uname)) {
            return reply(0, "The account " + uname + " already exists");
        }
        return loggedIn(createAccount(uname, password), base);
    }

    private String login(Map<String, String> form, String base) {
        Account account = accounts.get(form.get("uname"));
        if (account == null) {
            return reply(0, "No such account");
        }
        String token = form.get("login_token");
        boolean ok = empty(token) ? account.password.equals(form.get("password")) : account.loginToken.equals(token);
        return ok ? loggedIn(account, base) : reply(0, empty(token) ? "Wrong password" : "Login expired, please log in again");
    }

    private String sendSms(String phone, String type) {
        if (empty(phone) || empty(type)) {
            return reply(0, "Phone number and purpose are required");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone + "|" + type, code);
        System.out.println("SMS code for " + phone + " (" + type + "): " + code);
        return reply(1, "Code sent");
    }

    /** Code 2: the code is right but the number has no account; set-password creates it. */
    private String phoneLogin(String phone, String code, String base) {
        if (!codeMatches(phone, "register", code)) {
            return reply(0, "Wrong verification code");
        }
        Account account = accounts.get(phone);
        return account == null ? reply(2, "New number, please set a password") : loggedIn(account, base);
    }

    private String setPassword(Map<String, String> form, String base) {
        String phone = form.get("phone");
        if (!codeMatches(phone, "register", form.get("code"))) {
            return reply(0, "Wrong verification code");
        }
        if (accounts.containsKey(phone)) {
            return reply(0, "The account " + phone + " already exists");
        }
        return loggedIn(createAccount(phone, form.get("password")), base);
    }

    private String resetPassword(Map<String, String> form) {
        String phone = form.get("phone");
        if (!codeMatches(phone, "modify_pwd", form.get("code"))) {
            return reply(0, "Wrong verification code");
        }
        Account account = accounts.get(phone);
        if (account == null) {
            return reply(0, "No account for " + phone);
        }
        account.password = form.get("password");
        return reply(1, "Password reset");
    }

    private String queryOrder(String orderId) {
        return paidOrders.contains(orderId) ? reply(1, "Order " + orderId + " is paid")
                : reply(0, "Order " + orderId + " is unpaid");
    }

    private boolean codeMatches(String phone, String type, String code) {
        return !empty(code) && code.equals(smsCodes.get(phone + "|" + type));
    }

    private Account createAccount(String uname, String password) {
        Account account = new Account(String.valueOf(100000 + accounts.size()), UUID.randomUUID().toString(), password);
        accounts.put(uname, account);
        return account;
    }

    private static String loggedIn(Account account, String base) {
        return "{\"code\":1,\"data\":{\"user_id\":\"" + account.userId + "\",\"token\":\"" + UUID.randomUUID()
                + "\",\"login_token\":\"" + account.loginToken + "\",\"user_center\":\"" + base
                + "/page/user_center?user_id=" + account.userId + "\"}}";
    }

    private static String reply(int code, String message) {
        return "{\"code\":" + code + ",\"data\":\"" + message.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    public static void main(String[] args) throws IOException {
        PlatformStubServer stub = new PlatformStubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("xinrui stand-in server on http://127.0.0.1:" + stub.port());
    }
}
