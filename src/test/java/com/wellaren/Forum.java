/*
 * JUnit rule that, before each test, loads the forum data from stubs/server/forum-data.properties
 * and starts a ForumServer on the port of the app's forum URL, then stops it afterwards. Tests
 * edit data in place before starting the activity. Its static helpers drain the main looper and
 * the shared background thread, wait for images, and read or tap card rows by their text.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.facebook.drawee.drawable.ArrayDrawable;
import com.facebook.drawee.drawable.ForwardingDrawable;
import com.facebook.drawee.view.SimpleDraweeView;
import com.vito.minecraft.app.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.task.BackgroundTask;

import forum.ForumServer;

import org.junit.rules.ExternalResource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The forum server stand-in for one test, on the app's forum URL with the data file's data, and
 * what the tests share to wait for the app's background work and read and tap its cards.
 */
public final class Forum extends ExternalResource {
    /**
     * Public so a test can change what the server answers, for example by setting
     * config.signUpEnabled to "0".
     */
    public Properties data;
    private ForumServer server;

    @Override
    protected void before() throws Throwable {
        data = ForumServer.load("stubs/server/forum-data.properties");
        start();
    }

    @Override
    protected void after() {
        stop();
    }

    public void start() throws Exception {
        ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // The port comes from the forum URL in the app's settings, so the server listens exactly
        // where ForumAccountStore sends its requests. Uri.getPort returns -1 when the URL names no
        // port.
        server = new ForumServer(data, Uri.parse(app.forumAccountStore.getModule(app.forumModuleId).forumUrl).getPort());
    }

    public void stop() {
        server.stop();
    }

    /** Runs what waits on the main thread, then waits until every background task started so far has run its onPostExecute(). */
    public static void settle() {
        // Idling first lets pending main-thread posts run, so any tasks they start are queued
        // before the marker task below.
        shadowOf(Looper.getMainLooper()).idle();
        final boolean[] done = {false};
        // All BackgroundTasks share one thread in start order. This empty marker's onPostExecute
        // therefore runs only after every earlier task's background step, and its post comes after
        // theirs on the main looper.
        new BackgroundTask() {
            @Override
            protected Object doInBackground() {
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                done[0] = true;
            }
        }.execute();
        // Idles the main looper and yields until the marker sets done. After 10000 ms it stops
        // quietly and leaves the caller's assertions to report the state.
        for (long end = System.currentTimeMillis() + 10000; !done[0] && System.currentTimeMillis() < end; Thread.yield()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more second of looper time runs delayed posts that the onPostExecute calls may have
        // queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Waits until the image view shows its image, and returns it. */
    public static Bitmap image(View view) {
        SimpleDraweeView imageView = (SimpleDraweeView) view;
        // The same 10-second poll on the main looper, waiting for Fresco to place an image. After
        // the timeout, the current top drawable is read anyway.
        for (long end = System.currentTimeMillis() + 10000; !imageView.getHierarchy().hasImage() && System.currentTimeMillis() < end; Thread.yield()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return bitmap(imageView.getHierarchy().getTopLevelDrawable());
    }

    private static Bitmap bitmap(Drawable drawable) {
        // Unwraps Fresco drawables depth first. A forwarding wrapper passes through to its child,
        // an array drawable returns its first layer that holds a bitmap, and anything else that is
        // not a BitmapDrawable gives null.
        if (drawable instanceof ForwardingDrawable) {
            return bitmap(((ForwardingDrawable) drawable).getDrawable());
        }
        for (int i = 0; drawable instanceof ArrayDrawable && i < ((ArrayDrawable) drawable).getNumberOfLayers(); i++) {
            Bitmap bitmap = bitmap(((ArrayDrawable) drawable).getDrawable(i));
            if (bitmap != null) {
                return bitmap;
            }
        }
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /** The card's title, then a line for each row: its label, and its value after a space. */
    public static List<String> lines(View card) {
        List<String> lines = new ArrayList<>();
        ViewGroup group = (ViewGroup) card;
        // Child 0 is the card header and rows start at index 1, which tap also relies on. Each row
        // is its label and value joined by a space, then trimmed, so a row with an empty value
        // reads as just its label, such as "Sign in".
        lines.add(((TextView) group.getChildAt(0).findViewById(R.id.card_header_title)).getText().toString());
        for (int i = 1; i < group.getChildCount(); i++) {
            View row = group.getChildAt(i);
            lines.add((((TextView) row.findViewById(R.id.row_label)).getText() + " "
                    + ((TextView) row.findViewById(R.id.row_value)).getText()).trim());
        }
        return lines;
    }

    /** Taps the card's row whose line starts with label. */
    public static void tap(View card, String label) {
        ViewGroup group = (ViewGroup) card;
        for (int i = 1; i < group.getChildCount(); i++) {
            // lines is rebuilt on each pass, and its index i matches child i because index 0 holds
            // the title. startsWith lets the label "Statistics" match a line such as "Statistics
            // 12".
            if (lines(card).get(i).startsWith(label)) {
                group.getChildAt(i).performClick();
                return;
            }
        }
        // A missing row fails with the card's current lines in the message.
        throw new AssertionError("No row " + label + " in " + lines(card));
    }
}
