/*
 * Starts MainActivity under Robolectric, waits for its loads with Forum.settle, and prints the
 * account and forum cards, title first and each row indented on its own line. It does not use the
 * Forum rule, so a forum server must already be listening on the app's forum URL.
 */
package com.wellaren;

import com.vito.minecraft.app.R;
import com.wellaren.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: the app's start in its host (README). It launches MainActivity under Robolectric
 * against the forum server stand-in that is already running, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Forum.settle();
        for (int card : new int[] {R.id.card_account, R.id.card_forum}) {
            System.out.println(String.join("\n    ", Forum.lines(activity.findViewById(card))));
        }
    }
}
