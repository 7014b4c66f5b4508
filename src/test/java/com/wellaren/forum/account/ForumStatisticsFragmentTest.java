/*
 * Robolectric tests of the statistics card that ForumStatisticsActivity shows for module 1, run
 * against the Forum rule's data. Each test opens the activity through start(), reads the card's
 * rows as text with Forum.lines and taps rows with Forum.tap. They check three things: the figures
 * sent are shown and reload on refresh, long values are cut in the row but toasted whole, and a
 * refused or failed load leaves only the empty view.
 */
package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.vito.minecraft.app.R;
import com.wellaren.Forum;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.StatisticsItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ForumStatisticsFragmentTest {
    @Rule
    public final Forum forum = new Forum();

    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();

    /**
     * Builds the activity through its full lifecycle with the module id extra. It then settles, so
     * the first statistics load has finished before any assertion reads the card.
     */
    private ForumStatisticsActivity start() {
        Intent intent = new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L);
        ForumStatisticsActivity activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
        Forum.settle();
        return activity;
    }

    @Test
    public void cardShowsTheSentFiguresAndRefreshReloads() throws Exception {
        ForumStatisticsActivity activity = start();
        View card = activity.findViewById(R.id.card_statistics_stats);
        // The header title comes first, then one row per figure with its label and value.
        assertEquals(Arrays.asList("Statistics", "Threads 3", "Posts 1,521", "Members 3", "Active members 2", "Online 0"),
                Forum.lines(card));
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
        // A tap on a row toasts the row's value alone, without its label.
        Forum.tap(card, "Posts");
        assertEquals("1,521", ShadowToast.getTextOfLatestToast());

        // Signing bob in before the refresh is what should raise the online row from 0 to 1.
        app.forumAccountStore.signIn("bob", "builder");
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        Forum.settle();
        assertEquals("Online 1", Forum.lines(card).get(5));
    }

    @Test
    public void valuesOverTwentyCharactersAreCut() {
        ForumStatisticsActivity activity = start();
        ForumStatisticsFragment fragment = (ForumStatisticsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The card is built by hand from the fragment's inner class, so the test sets the entries
        // itself instead of taking the server's figures.
        ForumStatisticsFragment.StatisticsCard card = fragment.new StatisticsCard(activity);
        // The first value has 26 characters and is cut to its first 19 plus "...", which gives
        // 12,345,678,901,234,.... The second has exactly 20 characters and is shown whole.
        card.entries = Arrays.asList(item("Posts", "12,345,678,901,234,567,890"), item("Threads", "12,345,678,901,234,5"));
        // w() has to run before the card is shown, because it builds the header and rows that
        // rendering reads.
        card.w();
        CardViewNative view = activity.findViewById(R.id.card_statistics_stats);
        view.a(card);
        assertEquals(Arrays.asList("Statistics", "Posts 12,345,678,901,234,...", "Threads 12,345,678,901,234,5"), Forum.lines(view));
        Forum.tap(view, "Posts");
        assertEquals("12,345,678,901,234,567,890", ShadowToast.getTextOfLatestToast());
    }

    private static StatisticsItem item(String label, String value) {
        StatisticsItem item = new StatisticsItem();
        item.label = label;
        item.value = value;
        return item;
    }

    @Test
    public void refusedOrUnreachableStatisticsShowTheEmptyView() {
        // A non-empty statistics.closed entry makes the forum server refuse statistics with that
        // text, and the app should toast it.
        forum.data.setProperty("statistics.closed", "Statistics are closed for the night.");
        ForumStatisticsActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
        assertEquals("Statistics are closed for the night.", ShadowToast.getTextOfLatestToast());

        forum.stop();
        // Earlier toasts are cleared, so a zero count shows that the failed refresh showed none.
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        Forum.settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
