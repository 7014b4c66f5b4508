/*
 * Drives MainActivity's account screen against the forum server that the Forum rule runs. Most
 * tests start the activity through start, which waits for the background loads, then read cards by
 * their row text or inspect the fragment's menu and the intents it starts. Tests that change the
 * theme or server data do so before starting, so the first load sees the change.
 */
package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.vito.minecraft.app.R;
import com.wellaren.Forum;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.task.BackgroundTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest {
    @Rule
    public final Forum forum = new Forum();

    /**
     * The same ApplicationContext the activity casts, so whatever this test writes to its theme or
     * store is what the screens read.
     */
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();

    /**
     * setup() takes the activity through create, start and resume; settle then waits for any
     * background work that queued.
     */
    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Forum.settle();
        return activity;
    }

    private static ForumAccountFragment fragment(MainActivity activity) {
        return (ForumAccountFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void guestSeesAccountAndForumCards() {
        MainActivity activity = start();
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), Forum.lines(activity.findViewById(R.id.card_account)));
        assertEquals(Arrays.asList("Forum", "People", "Statistics"), Forum.lines(activity.findViewById(R.id.card_forum)));
        // The progress view is gone once the first load has finished.
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        // findViewById returns the first row_label in the tree. Without "DARK" as PrimaryBgColor,
        // the light title colour is expected.
        assertEquals(activity.getColor(R.color.theme_light_title),
                ((TextView) activity.findViewById(R.id.row_label)).getCurrentTextColor());
    }

    @Test
    public void forumConfigHidesSignUpAndPeople() {
        // Covers both ways a flag is off: an explicit "0" for sign up and an absent flag for
        // people.
        forum.data.setProperty("config.signUpEnabled", "0");
        forum.data.remove("config.guestPeopleEnabled");
        MainActivity activity = start();
        assertEquals(Arrays.asList("Account", "Sign in"), Forum.lines(activity.findViewById(R.id.card_account)));
        assertEquals(Arrays.asList("Forum", "Statistics"), Forum.lines(activity.findViewById(R.id.card_forum)));
    }

    @Test
    public void darkThemePicksDarkLayouts() {
        // Set on the shared theme before the activity starts, so the fragment reads it when it
        // builds its views.
        app.themeManager.theme.PrimaryBgColor = "DARK";
        MainActivity activity = start();
        assertEquals(activity.getColor(R.color.theme_dark_bg),
                ((ColorDrawable) fragment(activity).getView().getBackground()).getColor());
        assertEquals(activity.getColor(R.color.theme_dark_title),
                ((TextView) activity.findViewById(R.id.row_label)).getCurrentTextColor());
    }

    @Test
    public void refreshReloadsUnlessALoadRuns() {
        // The latch holds the shared background thread, so every task the activity queues waits
        // behind this one and the first load cannot finish until release.
        CountDownLatch release = new CountDownLatch(1);
        new BackgroundTask() {
            @Override
            protected Object doInBackground() {
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                return null;
            }
        }.execute();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View progress = activity.findViewById(R.id.progress);
        // Progress is hidden by hand, so a refresh that did start a load would show it again.
        progress.setVisibility(View.GONE);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        assertEquals("no reload while the first load runs", View.GONE, progress.getVisibility());
        // Request 111, the reload MainActivity sends after sign in, sign up and sign out, shows
        // progress even while the first load is still queued, unlike the menu refresh just above.
        fragment(activity).onActivityResult(111, 0, null);
        assertEquals("request 111 reloads at once", View.VISIBLE, progress.getVisibility());
        release.countDown();
        Forum.settle();
        // The current card object is kept so that a reload can be recognised by a new card
        // instance.
        Object card = ((CardViewNative) activity.findViewById(R.id.card_account)).getCard();
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        assertEquals(View.VISIBLE, progress.getVisibility());
        Forum.settle();
        // A different card object shows the refresh built the account card again instead of
        // keeping the old one.
        assertNotSame(card, ((CardViewNative) activity.findViewById(R.id.card_account)).getCard());
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void searchStartsSearchScreenWithIconsForTheActionBar() {
        MainActivity activity = start();
        MenuItem searchItem = fragment(activity).searchItem;
        assertTrue(searchItem.isVisible());
        // With the action bar colour from the app's settings, the white search icon is expected.
        assertEquals(R.drawable.ic_search_white_24dp, shadowOf(searchItem.getIcon()).getCreatedFromResId());
        searchItem.expandActionView();
        ((SearchView) searchItem.getActionView()).setQuery("creepers", true);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertStarted(intent, ForumSearchActivity.class);
        assertEquals("creepers", intent.getStringExtra("ARG_SEARCH_QUERY"));
        assertFalse(searchItem.isActionViewExpanded());
    }

    @Test
    public void searchFollowsGuestSearchAndIconsFollowALightActionBar() {
        // By ColorUtils.getContrastColor's weights, #FFEB3B has a brightness of about 220.9, not
        // below 128, so this light bar expects the black icon.
        app.themeManager.theme.ActionBarBgColor = "#FFEB3B";
        MainActivity activity = start();
        assertEquals(R.drawable.ic_search_black_24dp, shadowOf(fragment(activity).searchItem.getIcon()).getCreatedFromResId());
        // Module 1 is the app's forum module, which is also the ARG_MODULE_ID that assertStarted
        // expects. Changing the loaded config in place and building the menu again should hide
        // search from a guest.
        app.forumAccountStore.getModule(1).forumConfig.guestSearchEnabled = "0";
        activity.supportInvalidateOptionsMenu();
        Forum.settle();
        assertFalse(fragment(activity).searchItem.isVisible());
    }

    @Test
    public void accountRowsStartSignUpAndSignIn() {
        MainActivity activity = start();
        Forum.tap(activity.findViewById(R.id.card_account), "Sign up");
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // 7 and 3 are the request codes that MainActivity.onActivityResult turns into a reload.
        assertEquals(7, started.requestCode);
        assertStarted(started.intent, ForumSignUpActivity.class);
        Forum.tap(activity.findViewById(R.id.card_account), "Sign in");
        started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, started.requestCode);
        assertStarted(started.intent, ForumSignInActivity.class);
    }

    @Test
    public void forumRowsStartPeopleAndStatistics() {
        MainActivity activity = start();
        Forum.tap(activity.findViewById(R.id.card_forum), "People");
        assertStarted(shadowOf(app).getNextStartedActivity(), ForumPeopleActivity.class);
        Forum.tap(activity.findViewById(R.id.card_forum), "Statistics");
        assertStarted(shadowOf(app).getNextStartedActivity(), ForumStatisticsActivity.class);
    }

    /**
     * Every forum screen must be started with the module id 1 as ARG_MODULE_ID; reading 0 would
     * mean the extra was never set.
     */
    static void assertStarted(Intent intent, Class<?> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getLongExtra("ARG_MODULE_ID", 0));
    }
}
