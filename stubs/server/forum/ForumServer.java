// Stand-in for the forum server that the app's forum module talks to: a small HTTP server on this
// machine, with its members, threads and config in a data file (forum-data.properties). It
// answers the forum config, sign in (checks the password, opens a session: a cookie and a token),
// the session's user and its avatar, sign out (ends the session), and statistics counted from its
// data and live sessions. It tracks no guests, so it sends no guest figure.
// Run: java stubs/server/forum/ForumServer.java stubs/server/forum-data.properties [port, 8431]
package forum;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

public final class ForumServer {
    private final Properties data;
    private final HttpServer http;
    /** Live sessions: cookie value to {token, user id}. */
    private final Map<String, String[]> sessions = new ConcurrentHashMap<>();

    /** Serves data, which it reads at each request, on the loopback address. */
    public ForumServer(Properties data, int port) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public static Properties load(String path) throws IOException {
        Properties data = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            data.load(in);
        }
        return data;
    }

    public static void main(String[] args) throws IOException {
        new ForumServer(load(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8431);
        System.out.println("Forum server stand-in on port " + (args.length > 1 ? args[1] : "8431"));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] session = session(exchange);
        Map<String, Object> answer = new LinkedHashMap<>();
        int status = 200;
        if (path.equals("/config")) {
            for (String name : data.stringPropertyNames()) {
                if (name.startsWith("config.")) {
                    answer.put(name.substring(7), data.getProperty(name));
                }
            }
        } else if (path.equals("/signin")) {
            Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String userName = form.getOrDefault("user_name", ""), password = form.getOrDefault("password", "");
            String id = userId(userName);
            if (userName.isEmpty() || password.isEmpty()) {
                status = refuse(answer, 400, "Enter your user name and password.");
            } else if (id == null || !member(id)[1].equals(password)) {
                status = refuse(answer, 403, "Wrong user name or password.");
            } else {
                String cookie = UUID.randomUUID().toString(), token = UUID.randomUUID().toString();
                sessions.put(cookie, new String[] {token, id});
                exchange.getResponseHeaders().add("Set-Cookie", "forum_session=" + cookie + "; Path=/; HttpOnly");
                answer.put("token", token);
            }
        } else if (path.equals("/user") || path.equals("/signout")) {
            if (session == null) {
                status = refuse(answer, 401, "You are not signed in.");
            } else if (path.equals("/signout")) {
                sessions.values().remove(session);
            } else {
                String[] member = member(session[1]);
                answer.put("userId", Long.parseLong(session[1]));
                answer.put("userName", member[0]);
                if (avatar(session[1]) != null) {
                    answer.put("avatarUrl", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/avatar/" + session[1] + ".png");
                }
            }
        } else if (path.equals("/statistics")) {
            String closed = data.getProperty("statistics.closed", "");
            if (!closed.isEmpty()) {
                status = refuse(answer, 503, closed);
            } else {
                statistics(answer);
            }
        } else if (path.matches("/avatar/\\d+\\.png") && avatar(path.replaceAll("\\D", "")) != null) {
            BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            Graphics graphics = image.getGraphics();
            graphics.setColor(avatar(path.replaceAll("\\D", "")));
            graphics.fillRect(0, 0, 48, 48);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(exchange, 200, "image/png", png.toByteArray());
            return;
        } else {
            status = refuse(answer, 404, "No such page.");
        }
        answer.putIfAbsent("success", true);
        send(exchange, status, "application/json", json(answer).getBytes(StandardCharsets.UTF_8));
    }

    /** Threads, posts and members counted from the data; online from the live sessions. */
    private void statistics(Map<String, Object> answer) {
        long threads = 0, posts = 0, members = 0, active = 0;
        for (String name : data.stringPropertyNames()) {
            if (name.startsWith("thread.")) {
                threads++;
            } else if (name.startsWith("user.")) {
                long memberPosts = Long.parseLong(data.getProperty(name).split(":")[2]);
                members++;
                posts += memberPosts;
                active += memberPosts > 0 ? 1 : 0;
            }
        }
        answer.put("totalThreads", threads);
        answer.put("totalPosts", posts);
        answer.put("totalMembers", members);
        answer.put("activeMembers", active);
        answer.put("totalOnline", sessions.values().stream().map(s -> s[1]).distinct().count());
    }

    private static int refuse(Map<String, Object> answer, int status, String message) {
        answer.put("success", false);
        answer.put("message", message);
        return status;
    }

    /** The session that the request's cookie and token name, or null. */
    private String[] session(HttpExchange exchange) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        String[] session = cookie == null ? null : sessions.get(cookie.replaceFirst("^forum_session=", ""));
        return session != null && session[0].equals(exchange.getRequestHeaders().getFirst("X-Session-Token")) ? session : null;
    }

    /** {name, password, posts[, avatar colour]} of a member, or null. */
    private String[] member(String id) {
        String entry = data.getProperty("user." + id);
        return entry == null ? null : entry.split(":");
    }

    /** The colour of a member's avatar, or null when the member has none. */
    private Color avatar(String id) {
        String[] member = member(id);
        return member == null || member.length < 4 ? null : new Color(Integer.parseInt(member[3], 16));
    }

    private String userId(String userName) {
        for (String name : data.stringPropertyNames()) {
            if (name.startsWith("user.") && data.getProperty(name).split(":")[0].equals(userName)) {
                return name.substring(5);
            }
        }
        return null;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) {
                form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String json(Map<String, Object> values) {
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            json.append(json.length() > 1 ? "," : "").append(quote(entry.getKey())).append(':')
                    .append(value instanceof String ? quote((String) value) : value);
        }
        return json.append('}').toString();
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
