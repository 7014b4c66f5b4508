package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/**
 * A forum screen that the account screen opens with ARG_MODULE_ID; it has no content of its own
 * in this module.
 */
public class ForumSearchActivity extends AppCompatActivity {
}
