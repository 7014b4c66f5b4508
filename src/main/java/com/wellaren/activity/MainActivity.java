/*
 * Hosts the forum account screen. onCreate colours the action bar from the theme and adds the
 * account fragment for the app's forum module, once only. Sign-in, sign-up and sign-out results
 * all go through reloadAccount, which passes request 111 to that fragment and has the menu built
 * again.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/**
 * The launcher: shows the account screen of the forum module that the settings name.
 */
public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationContext appContext = (ApplicationContext) getApplicationContext();
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so a bad
        // ActionBarBgColor setting stops this screen here.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(appContext.themeManager.theme.ActionBarBgColor)));
        // On a restore, the fragment manager brings back the fragment it already held, so adding
        // here as well would put a second account screen into android.R.id.content.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putLong("ARG_MODULE_ID", appContext.forumModuleId);
            ForumAccountFragment fragment = new ForumAccountFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The account screen starts sign in (3) and sign up (7) through this activity, so their
        // results come here: they reload it as its own request 111.
        if (requestCode == 3 || requestCode == 7) {
            reloadAccount(resultCode, data);
        }
    }

    /** Called by the account screen once it has cleared the user. */
    public void onSignedOut() {
        reloadAccount(RESULT_OK, null);
    }

    /**
     * The result code and intent pass through unchanged. Sign out sends RESULT_OK with no intent,
     * so the fragment must accept a null intent on request 111.
     */
    private void reloadAccount(int resultCode, Intent data) {
        getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, resultCode, data);
        // Search is shown by the signed-in state, so the menu is built again.
        supportInvalidateOptionsMenu();
    }
}
