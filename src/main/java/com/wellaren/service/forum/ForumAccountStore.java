/*
 * Wraps the forum server's HTTP API for the app's single module. Every request goes through call,
 * which attaches the session cookie and token when present, sends any form body, takes a new
 * cookie from Set-Cookie and parses the JSON answer. signIn stores the token. loadForumConfig and
 * loadUser write their data into the module, while getStatistics returns its data in a
 * ServiceResult. loadUser reads the user of whatever session call sends, so it follows signIn.
 */
package com.wellaren.service.forum;

import com.wellaren.data.forum.ForumConfig;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.data.forum.ForumUser;
import com.wellaren.data.model.ModuleData;
import com.wellaren.util.ErrorLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * Talks to the forum server of the app's forum module over HTTP, and keeps what it loads in the
 * module's ModuleData. It holds one session at a time: the cookie and token that sign in gets.
 */
public final class ForumAccountStore {
    /**
     * The single ModuleData that getModule hands out and the loaders write into. Every screen
     * holding it sees each load at once.
     */
    private final ModuleData module;

    /**
     * Public and mutable. Both fields are sent on every later call, and the cookie is replaced
     * whenever any answer sets one.
     */
    public String sessionCookie;
    public String sessionToken;

    public ForumAccountStore(ModuleData module) {
        this.module = module;
    }

    /** The module's data, the same object each time; null for an id the app has no module for. */
    public ModuleData getModule(long id) {
        // With the module's id 1, getModule(1) returns the module and getModule(2) returns null.
        // The loaders write into this result, so they must be given the module's own id.
        return module.id == id ? module : null;
    }

    public void loadForumConfig(long id) throws IOException, JSONException {
        // The id only chooses which ModuleData receives the config; the request is the same for
        // every id.
        JSONObject json = call("GET", "config", null);
        ForumConfig config = new ForumConfig();
        // With a null fallback, optString leaves an absent flag null, which ModuleData reads as
        // off. A number sent for a flag comes back as its string, so 1 becomes "1".
        config.signUpEnabled = json.optString("signUpEnabled", null);
        config.guestPeopleEnabled = json.optString("guestPeopleEnabled", null);
        config.guestSearchEnabled = json.optString("guestSearchEnabled", null);
        config.messagesEnabled = json.optString("messagesEnabled", null);
        config.conversationsEnabled = json.optString("conversationsEnabled", null);
        getModule(id).forumConfig = config;
    }

    public boolean hasSession() {
        return sessionCookie != null && sessionToken != null;
    }

    /** Opens a session on the forum server; a refusal keeps the session there was. */
    public ServiceResult<Void> signIn(String userName, String password) throws IOException, JSONException {
        JSONObject json = call("POST", "signin", "user_name=" + encode(userName) + "&password=" + encode(password));
        // getBoolean throws JSONException when success is missing or cannot be read as a boolean,
        // so a malformed answer fails the whole call.
        if (json.getBoolean("success")) {
            // call has already taken this answer's cookie, if it had one; only the token is stored
            // here.
            sessionToken = json.getString("token");
        }
        return result(json, null);
    }

    /** Loads the session's user into the module; with no session the module has no user. */
    public void loadUser(long id) throws IOException, JSONException {
        JSONObject json = call("GET", "user", null);
        ForumUser user = null;
        // A false success replaces any loaded user with null, so isSignedIn turns false.
        if (json.getBoolean("success")) {
            user = new ForumUser();
            user.userId = json.getLong("userId");
            user.userName = json.getString("userName");
            // avatarUrl stays null when the answer has none, which ForumUser treats as no avatar.
            user.avatarUrl = json.optString("avatarUrl", null);
        }
        getModule(id).user = user;
    }

    /** Ends the session on the forum server; false when the server did not end it. */
    public boolean signOut(long id) {
        try {
            // Neither sessionCookie nor sessionToken is cleared here; the result only says what
            // the server answered.
            return call("POST", "signout", null).getBoolean("success");
        } catch (IOException | JSONException e) {
            ErrorLogger.log(e);
            return false;
        }
    }

    public ServiceResult<ForumStatistics> getStatistics(long id) throws IOException, JSONException {
        JSONObject json = call("GET", "statistics", null);
        ForumStatistics statistics = null;
        // On a refusal, data stays null but the result still carries the server's message.
        if (json.getBoolean("success")) {
            statistics = new ForumStatistics();
            statistics.totalThreads = figure(json, "totalThreads");
            statistics.totalPosts = figure(json, "totalPosts");
            statistics.totalMembers = figure(json, "totalMembers");
            statistics.activeMembers = figure(json, "activeMembers");
            statistics.totalOnline = figure(json, "totalOnline");
            statistics.guestOnline = figure(json, "guestOnline");
        }
        return result(json, statistics);
    }

    private static Long figure(JSONObject json, String name) throws JSONException {
        // A figure missing from the answer stays null. One that is present but not numeric makes
        // getLong throw.
        return json.has(name) ? json.getLong(name) : null;
    }

    private static <T> ServiceResult<T> result(JSONObject json, T data) throws JSONException {
        ServiceResult<T> result = new ServiceResult<T>();
        result.success = json.getBoolean("success");
        result.data = data;
        // The message is optional and null when absent, which the sign-in screen reads as nothing
        // to toast.
        result.message = json.optString("message", null);
        return result;
    }

    private static String encode(String value) throws IOException {
        // A null value encodes as an empty string, so every form field is always sent. For
        // example, "a b&c" becomes "a+b%26c".
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }

    /** Sends one request with the session, if any, and reads the server's JSON answer. */
    private JSONObject call(String method, String path, String form) throws IOException, JSONException {
        // forumUrl is joined to the path as it stands, so it needs a trailing slash for path to
        // become a segment of its own.
        HttpURLConnection connection = (HttpURLConnection) new URL(module.forumUrl + path).openConnection();
        try {
            connection.setRequestMethod(method);
            if (sessionCookie != null) {
                connection.setRequestProperty("Cookie", sessionCookie);
            }
            if (sessionToken != null) {
                connection.setRequestProperty("X-Session-Token", sessionToken);
            }
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            // For codes of 400 and up, the body is read from the error stream, so a server refusal
            // still gives its JSON instead of an IOException from getInputStream.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            // When several Set-Cookie headers arrive, getHeaderField returns the last one. Only
            // its part before the first ";" is kept, so "sid=abc; Path=/" becomes "sid=abc".
            String cookie = connection.getHeaderField("Set-Cookie");
            if (cookie != null) {
                sessionCookie = cookie.split(";")[0];
            }
            try (Scanner scanner = new Scanner(in, "UTF-8")) {
                // The \A delimiter matches only at the start of input, so next() returns the whole
                // body as one token. An empty body makes next() throw NoSuchElementException.
                return new JSONObject(scanner.useDelimiter("\\A").next());
            }
        } finally {
            // Runs even when writing or reading fails, so the connection is always released.
            connection.disconnect();
        }
    }
}
