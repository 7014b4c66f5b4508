/*
 * Robolectric tests of ForumAccountFragment's account card while a user is signed in to module 1.
 * The tests sign in in two ways: through ForumSignInActivity, or from credentials stored before
 * MainActivity starts. Then they check the card's rows and header icon, the activities its rows
 * start, and sign out. Signing out is confirmed in a dialog, clears the stored credentials and
 * ends the server session. Robolectric doesn't run activities that are started, so the tests build
 * the sign-in activity from the captured intent and hand its result back by hand. After every step
 * that loads data they call Forum.settle().
 */
package com.wellaren.forum.account;

import static com.wellaren.forum.account.ForumAccountFragmentTest.assertStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.vito.minecraft.app.R;
import com.wellaren.Forum;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.model.ModuleData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SignedInAccountTest {
    @Rule
    public final Forum forum = new Forum();

    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
    /**
     * Credentials are stored per module, and module 1 matches the ARG_MODULE_ID the tests pass.
     */
    private final ModuleData module = app.forumAccountStore.getModule(1);

    /**
     * These are the rows of alice's signed-in card: her user name in the header, then the four
     * actions.
     */
    private static final List<String> ALICE = Arrays.asList("alice", "Messages", "Conversations", "Profile", "Sign out");

    /**
     * Credentials are stored before the activity is built, so the fragment finds them at start-up
     * and signs in with them without the sign-in screen.
     */
    private MainActivity startAsAlice() {
        app.credentialStore.setUserName(module, "alice");
        app.credentialStore.setPassword(module, "wonderland");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Forum.settle();
        return activity;
    }

    private static ForumAccountFragment fragment(MainActivity activity) {
        return (ForumAccountFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Fills both fields, presses sign in and returns the latest toast. After a successful sign-in
     * that toast may be an older one, so callers check the text only for refusals.
     */
    private static String signIn(Activity activity, String userName, String password) {
        ((TextView) activity.findViewById(R.id.user_name)).setText(userName);
        ((TextView) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.sign_in).performClick();
        Forum.settle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void signInFromTheAccountCardShowsTheSignedInCard() {
        // With guest search turned off in the forum config, the search item stays hidden until
        // someone signs in.
        forum.data.setProperty("config.guestSearchEnabled", "0");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Forum.settle();
        assertFalse(fragment(main).searchItem.isVisible());
        Forum.tap(main.findViewById(R.id.card_account), "Sign in");
        // The sign-in screen is only recorded, not run, so the test builds it from the captured
        // intent.
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        Activity signIn = Robolectric.buildActivity(ForumSignInActivity.class, started.intent).setup().get();
        // An empty password and a wrong one get the server's two separate refusal texts, and the
        // screen stays open after both.
        assertEquals("Enter your user name and password.", signIn(signIn, "bob", ""));
        assertEquals("Wrong user name or password.", signIn(signIn, "bob", "wrong"));
        assertFalse(signIn.isFinishing());
        signIn(signIn, "bob", "builder");
        assertTrue(signIn.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());

        // The main activity gets the result through the same intent it started with, so the
        // pending request is matched. This is what makes the card reload as bob.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        Forum.settle();
        View card = main.findViewById(R.id.card_account);
        assertEquals(Arrays.asList("bob", "Messages", "Conversations", "Profile", "Sign out"), Forum.lines(card));
        // (24, 24) is the centre of the 48 by 48 header image.
        assertEquals(0xFF616161, Forum.image(card.findViewById(R.id.card_header_ico)).getPixel(24, 24));
        assertTrue(fragment(main).searchItem.isVisible());
    }

    @Test
    public void storedCredentialsSignInAgainWithTheUsersAvatar() {
        MainActivity main = startAsAlice();
        View card = main.findViewById(R.id.card_account);
        assertEquals(ALICE, Forum.lines(card));
        // Reading the centre pixel checks that the header shows alice's avatar from the server,
        // not a default icon.
        assertEquals(0xFF3C78D8, Forum.image(card.findViewById(R.id.card_header_ico)).getPixel(24, 24));
    }

    @Test
    public void signedInRowsStartMessagesConversationsAndProfile() {
        // Started activities are taken from the application's queue in order, so each tap is
        // checked before the next.
        View card = startAsAlice().findViewById(R.id.card_account);
        Forum.tap(card, "Messages");
        assertStarted(shadowOf(app).getNextStartedActivity(), ForumMessageActivity.class);
        Forum.tap(card, "Conversations");
        assertStarted(shadowOf(app).getNextStartedActivity(), ForumConversationActivity.class);
        Forum.tap(card, "Profile");
        Intent profile = shadowOf(app).getNextStartedActivity();
        assertStarted(profile, ForumProfileActivity.class);
        assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
        // The profile opens with the name and id of the signed-in user, as the server reports them
        // for alice's session.
        assertEquals(1, profile.getLongExtra("ARG_USER_ID", 0));
    }

    @Test
    public void signOutAsksThenEndsTheSession() throws Exception {
        View card = startAsAlice().findViewById(R.id.card_account);
        // Pressing the negative button in the confirmation must leave the card and the stored
        // credentials as they were.
        Forum.tap(card, "Sign out");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Forum.settle();
        assertEquals(ALICE, Forum.lines(card));
        assertEquals("alice", app.credentialStore.getUserName(module));

        Forum.tap(card, "Sign out");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Forum.settle();
        // After confirming, the card goes back to the signed-out rows.
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), Forum.lines(card));
        assertNull(app.credentialStore.getUserName(module));
        assertNull(app.credentialStore.getPassword(module));
        // An online count of 0 shows that the server session ended too, not only the local
        // credentials.
        assertEquals(0, (long) app.forumAccountStore.getStatistics(1).data.totalOnline);
    }

    @Test
    public void signOutInAnotherHostEndsTheSession() throws Exception {
        app.credentialStore.setUserName(module, "alice");
        app.credentialStore.setPassword(module, "wonderland");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The fragment is hosted in a plain AppCompatActivity with only the module id argument, so
        // sign out has to work without MainActivity.
        ForumAccountFragment fragment = new ForumAccountFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("ARG_MODULE_ID", 1);
        fragment.setArguments(arguments);
        // commitNow adds the fragment at once, so its card exists before the settle and the tap.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Forum.settle();
        Forum.tap(host.findViewById(R.id.card_account), "Sign out");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Forum.settle();
        assertNull(app.credentialStore.getUserName(module));
        assertEquals(0, (long) app.forumAccountStore.getStatistics(1).data.totalOnline);
    }
}
