/*
 * Shows a forum account screen as two cards: one with account links that depend on sign-in state
 * and on what the forum supports, and one with forum links such as people and statistics. Once the
 * activity is created, the fragment fetches the module's account data and starts AccountLoadTask.
 * In the background that task loads the forum config if it is missing and, when no user is loaded,
 * signs in again with stored credentials before loading the user. Its post-execute step builds
 * fresh AccountCardProvider and ForumCardProvider objects from that shared account state, shows
 * both cards and fades out the progress bar. Refresh, an activity result with request code 111,
 * link taps, sign-out and search submissions all act on the same account, appContext and moduleId
 * fields.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.model.ModuleData;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.vito.minecraft.app.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public final class ForumAccountFragment extends BaseFragment
        implements SearchView.OnCloseListener,
        SearchView.OnQueryTextListener
{
    /**
     * Action keys stored on each link item; the click listeners compare them with equals to decide
     * which activity to open or whether to prompt for sign-out.
     */
    private static final String ACTION_SIGNOUT = "SIGNOUT";
    private static final String ACTION_SIGNIN = "SIGNIN";
    private static final String ACTION_SIGNUP = "SIGNUP";
    private static final String ACTION_PROFILE = "PROFILE";
    private static final String ACTION_MESSAGE = "MESSAGE";
    private static final String ACTION_CONVERSATION = "CONVERSATION";
    private static final String ACTION_SETTINGS = "SETTINGS";
    private static final String ACTION_PEOPLE = "PEOPLE";
    private static final String ACTION_STATISTICS = "STATISTICS";

    /**
     * Set once in onCreate and read by every card, listener and background task for the theme, the
     * forum account store and the credential store.
     */
    protected ApplicationContext appContext;

    /**
     * Read from the ARG_MODULE_ID argument in onActivityCreated and passed to every started
     * activity and to each store call that takes a module id.
     */
    protected long moduleId;

    /**
     * Null until onCreateOptionsMenu runs; onQueryTextSubmit collapses it after launching a
     * search.
     */
    protected MenuItem searchItem = null;

    /**
     * Holds the latest load; the refresh handler reads its status so a second load does not start
     * while one is still running.
     */
    private AccountLoadTask loadTask;
    /**
     * Shared account state: the card providers read isSignedIn, user and forumConfig from it each
     * time they build rows, and sign-out sets its user to null on the UI thread.
     */
    private ModuleData account;
    /**
     * Both cards are looked up in onActivityCreated and stay hidden until the first load posts its
     * result.
     */
    private CardViewNative accountCard;
    private CardViewNative forumCard;

    private SearchView searchView;

    @Override
    public final void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this call the fragment would get no onCreateOptionsMenu callback, so the refresh
        // and search items would never be set up.
        this.setHasOptionsMenu(true);
        // The cast requires the application object to be an ApplicationContext; any other
        // application class throws ClassCastException here.
        this.appContext = (ApplicationContext) (this.getActivity().getApplicationContext());
    }

    /**
     * Picks the dark layout only when PrimaryBgColor equals "DARK" exactly, since equals is
     * case-sensitive; any other value gets the light layout. Inflating with a null parent means
     * the container's layout params are not applied to the root view.
     */
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return this.appContext.themeManager.theme.PrimaryBgColor.equals("DARK") ? inflater.inflate(R.layout.forum_account_dark, null) : inflater.inflate(R.layout.forum_account_light, null);
    }

    public final void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // getLong returns 0 when the key is absent, so a fragment created without ARG_MODULE_ID
        // works with module id 0.
        this.moduleId = this.getArguments().getLong("ARG_MODULE_ID");
        this.account = this.appContext.forumAccountStore.getModule(this.moduleId);
        // Both cards are found through the activity's view hierarchy rather than getView(), so the
        // activity's layout must already contain them by this point.
        this.accountCard = (CardViewNative) this.getActivity().findViewById(R.id.card_account);
        this.accountCard.setVisibility(View.GONE);
        this.forumCard = (CardViewNative) this.getActivity().findViewById(R.id.card_forum);
        this.forumCard.setVisibility(View.GONE);
        // First load; the cards become visible only in its onPostExecute.
        this.loadTask = new AccountLoadTask();
        this.loadTask.execute();
    }

    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // The inflated menu must contain menu_refresh and menu_search; if either is missing, the
        // null item throws inside the try below and the exception is logged.
        inflater.inflate(R.menu.forum_browse_option_menu, menu);

        try
        {
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            this.searchItem = menu.findItem(R.id.menu_search);
            // Java binds && tighter than ||, so search is hidden when the forum has no guest
            // search and the user is signed out, or whenever the host is not MainActivity. For
            // example, a signed-in user inside another activity still gets a hidden search item,
            // and the refresh icon then keeps its default.
            if(!this.account.supportsGuestSearch() && !this.account.isSignedIn() || !(this.getActivity() instanceof MainActivity))
            {
                this.searchItem.setVisible(false);
            } else
            {
                this.searchItem.setVisible(true);
                this.searchView = (SearchView)this.searchItem.getActionView();

                try
                {
                    this.searchView.setIconifiedByDefault(true);
                    this.searchView.setQueryHint(this.getString(R.string.search_hint));
                    // When the search service is unavailable, the searchable info is skipped but
                    // the listeners below are still set, so submits still reach onQueryTextSubmit.
                    SearchManager searchManager = (SearchManager)this.appContext.getSystemService(Context.SEARCH_SERVICE);
                    if(searchManager != null)
                    {
                        SearchableInfo searchableInfo = searchManager.getSearchableInfo(this.getActivity().getComponentName());
                        this.searchView.setSearchableInfo(searchableInfo);
                    }

                    // Both listeners point at this fragment, so a submit goes to onQueryTextSubmit
                    // and a close goes to onClose.
                    this.searchView.setOnQueryTextListener(this);
                    this.searchView.setOnCloseListener(this);
                } catch (Exception e)
                {
                    // A failure in the search view setup is logged and does not stop the icon
                    // tinting below.
                    ErrorLogger.log(e);
                }

                // getContrastColor returning white means the action bar is dark enough to need white
                // icons. Any other result picks black icons.
                if(ColorUtils.getContrastColor(Color.parseColor(this.appContext.themeManager.theme.ActionBarBgColor)) == Color.WHITE)
                {
                    refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
                    this.searchItem.setIcon(R.drawable.ic_search_white_24dp);
                } else
                {
                    refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
                    this.searchItem.setIcon(R.drawable.ic_search_black_24dp);
                }
            }
        } catch (Exception e)
        {
            ErrorLogger.log(e);
        }

    }

    public final boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the refresh item is handled here; every item, including refresh, is still passed to
        // super, and super's result is returned.
        switch(item.getItemId())
        {
            case R.id.menu_refresh:
                // Only reload when no load is still running
                if(this.loadTask != null && this.loadTask.status != BackgroundTask.Status.FINISHED)
                {
                    break;
                }
                // Reached when there is no task or the last one has FINISHED. Two quick taps start
                // one load, because the second tap finds the status not yet FINISHED and breaks.
                this.loadTask = new AccountLoadTask();
                this.loadTask.execute();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 111 reloads the account; results with any other code go only to super.
        if(requestCode == 111)
        {
            this.loadTask = new AccountLoadTask();
            this.loadTask.execute();
        }

    }

    /**
     * Returning false leaves closing the search view to SearchView's own handling.
     */
    public final boolean onClose()
    {
        return false;
    }

    public final boolean onQueryTextSubmit(String query)
    {
        // The search activity receives the module id and the raw query. Collapsing the item closes
        // the action view afterwards, and returning true tells SearchView the submit was handled,
        // so it does not fire its own search intent.
        Intent intent = new Intent(appContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        getActivity().startActivity(intent);
        searchItem.collapseActionView();
        return true;
    }

    /**
     * Returning false lets SearchView apply its default behaviour to text changes.
     */
    public final boolean onQueryTextChange(String newText)
    {
        return false;
    }

    /**
     * Builds the account card anew on every load, so its header and rows match the account state
     * at the time the load finished.
     */
    public final class AccountCardProvider extends it.gmariotti.cardslib.library.prototypes.a_2 {
        public AccountCardProvider(Context context) {
            super(context);
        }

        /**
         * Uses the user name and avatar URL only when the user is signed in and has a non-empty
         * name; otherwise the header gets the generic account string and no URL, so
         * AccountHeaderCard shows the default avatar.
         */
        protected final it.gmariotti.cardslib.library.a.i a() {
            AccountCardProvider.AccountHeaderCard headerCard = new AccountCardProvider.AccountHeaderCard(this.v);
            if(ForumAccountFragment.this.account.isSignedIn() && !TextUtils.isEmpty(ForumAccountFragment.this.account.user.userName)) {
                headerCard.A = ForumAccountFragment.this.account.user.userName;
                headerCard.imageUrl = ForumAccountFragment.this.account.user.avatarUrl;
            } else {
                headerCard.A = ForumAccountFragment.this.getString(R.string.account);
            }

            return headerCard;
        }

        /**
         * Replaced with a new list on each c() call, so rows from an earlier build are never
         * carried over.
         */
        private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> cards;

        protected final void b() {
            this.a(false);
        }

        /**
         * Signed-out users get Sign in, plus Sign up when the config allows it; signed-in users
         * get Messages and Conversations when supported, then Profile and Sign out. Example: a
         * signed-out user on a forum whose signUpEnabled is "0" sees only Sign in, while a
         * signed-in user on a forum with messages but no conversations sees Messages, Profile and
         * Sign out.
         */
        protected final List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
            this.cards = new ArrayList<>();
            if(!ForumAccountFragment.this.account.isSignedIn()) {
                AccountCardProvider.AccountLinkItem signInItem = new AccountCardProvider.AccountLinkItem(this);
                signInItem.title = ForumAccountFragment.this.getString(R.string.sign_in);
                signInItem.action = ACTION_SIGNIN;
                signInItem.iconRes = R.drawable.ic_person_grey600_18dp;
                this.cards.add(signInItem);
            }

            // Sign up also needs a loaded config whose signUpEnabled is exactly "1"; a null config
            // or a null flag hides the row.
            if(!ForumAccountFragment.this.account.isSignedIn() && ForumAccountFragment.this.account.forumConfig != null && ForumAccountFragment.this.account.forumConfig.signUpEnabled != null && ForumAccountFragment.this.account.forumConfig.signUpEnabled.equals("1")) {
                AccountCardProvider.AccountLinkItem signUpItem = new AccountCardProvider.AccountLinkItem(this);
                signUpItem.title = ForumAccountFragment.this.getString(R.string.sign_up);
                signUpItem.action = ACTION_SIGNUP;
                signUpItem.iconRes = R.drawable.ic_person_grey600_18dp;
                this.cards.add(signUpItem);
            }

            if(ForumAccountFragment.this.account.isSignedIn() && ForumAccountFragment.this.account.supportsMessages()) {
                AccountCardProvider.AccountLinkItem messageItem = new AccountCardProvider.AccountLinkItem(this);
                messageItem.title = ForumAccountFragment.this.getString(R.string.messages);
                messageItem.action = ACTION_MESSAGE;
                messageItem.iconRes = R.drawable.ic_message_grey600_18dp;
                this.cards.add(messageItem);
            }

            if(ForumAccountFragment.this.account.isSignedIn() && ForumAccountFragment.this.account.supportsConversations()) {
                AccountCardProvider.AccountLinkItem conversationItem = new AccountCardProvider.AccountLinkItem(this);
                conversationItem.title = ForumAccountFragment.this.getString(R.string.conversations);
                conversationItem.action = ACTION_CONVERSATION;
                conversationItem.iconRes = R.drawable.ic_message_grey600_18dp;
                this.cards.add(conversationItem);
            }

            if(ForumAccountFragment.this.account.isSignedIn()) {
                AccountCardProvider.AccountLinkItem profileItem = new AccountCardProvider.AccountLinkItem(this);
                profileItem.title = ForumAccountFragment.this.getString(R.string.profile);
                profileItem.action = ACTION_PROFILE;
                profileItem.iconRes = R.drawable.ic_account_circle_grey600_48dp;
                this.cards.add(profileItem);
            }

            if(ForumAccountFragment.this.account.isSignedIn()) {
                AccountCardProvider.AccountLinkItem signOutItem = new AccountCardProvider.AccountLinkItem(this);
                signOutItem.title = ForumAccountFragment.this.getString(R.string.sign_out);
                signOutItem.action = ACTION_SIGNOUT;
                signOutItem.iconRes = R.drawable.ic_person_grey600_18dp;
                this.cards.add(signOutItem);
            }

            return this.cards;
        }

        /**
         * The cast relies on c() adding only AccountLinkItem objects. Every icon gets the same
         * fixed blue tint with alpha 200, whatever the theme.
         */
        public final View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 listObject, View view) {
            TextView labelView = (TextView)view.findViewById(R.id.row_label);
            TextView valueView = (TextView)view.findViewById(R.id.row_value);
            ImageView iconView = (ImageView)view.findViewById(R.id.icon);
            AccountCardProvider.AccountLinkItem item = (AccountCardProvider.AccountLinkItem)listObject;
            labelView.setText(item.title);
            valueView.setText(item.value);
            iconView.setImageResource(item.iconRes);
            iconView.setColorFilter(Color.argb(200, 60, 178, 239));
            return view;
        }

        /**
         * Row layout follows the same exact "DARK" test as onCreateView.
         */
        public final int d() {
            return ForumAccountFragment.this.appContext.themeManager.theme.PrimaryBgColor.equals("DARK")?R.layout.forum_account_cardwithlist_item_dark:R.layout.forum_account_cardwithlist_item_light;
        }

        /**
         * One account row: title, value and iconRes feed the row binding, and action selects what
         * a tap does.
         */
        public final class AccountLinkItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
            public String title;
            public String value;
            public int iconRes;
            public String action;

            public AccountLinkItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
                super(parentCard);
                // The tap listener is attached in the constructor and casts the tapped object back
                // to AccountLinkItem; action must be non-null, which holds for every item built in
                // c().
                this.a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
                    public final void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 listObject) {
                        AccountLinkItem item = (AccountLinkItem)listObject;
                        if(item.action.equals(ACTION_MESSAGE)) {
                            Intent intent = new Intent(ForumAccountFragment.this.appContext, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            ForumAccountFragment.this.getActivity().startActivity(intent);
                        } else if(item.action.equals(ACTION_CONVERSATION)) {
                            Intent intent = new Intent(ForumAccountFragment.this.appContext, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            ForumAccountFragment.this.getActivity().startActivity(intent);
                        } else if(item.action.equals(ACTION_SETTINGS)) {
                            Intent intent = new Intent(ForumAccountFragment.this.appContext, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            ForumAccountFragment.this.getActivity().startActivity(intent);
                        } else if(item.action.equals(ACTION_PEOPLE)) {
                            Intent intent = new Intent(ForumAccountFragment.this.appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            ForumAccountFragment.this.getActivity().startActivity(intent);
                        } else if(item.action.equals(ACTION_PROFILE)) {
                            // The list can be stale after sign-out has set user to null; without
                            // this check a Profile tap would dereference the null user.
                            if(ForumAccountFragment.this.account.isSignedIn()) {
                                Intent intent = new Intent(ForumAccountFragment.this.appContext, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                                intent.putExtra("ARG_USER_NAME", ForumAccountFragment.this.account.user.userName);
                                intent.putExtra("ARG_USER_ID", ForumAccountFragment.this.account.user.userId);
                                ForumAccountFragment.this.getActivity().startActivity(intent);
                            }
                        } else if(item.action.equals(ACTION_SIGNIN)) {
                            Intent intent = new Intent(ForumAccountFragment.this.appContext, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            // Sign-in and sign-up are launched through the activity with request
                            // codes 3 and 7, so their results go to the activity's
                            // onActivityResult.
                            ForumAccountFragment.this.getActivity().startActivityForResult(intent, 3);
                        } else if(item.action.equals(ACTION_SIGNUP)) {
                            Intent intent = new Intent(ForumAccountFragment.this.appContext, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            ForumAccountFragment.this.getActivity().startActivityForResult(intent, 7);
                        } else if(item.action.equals(ACTION_SIGNOUT)) {
                            (new AlertDialog.Builder(ForumAccountFragment.this.getActivity())).setIcon(android.R.drawable.ic_dialog_alert).setMessage(ForumAccountFragment.this.getString(R.string.sign_out_prompt)).setPositiveButton(ForumAccountFragment.this.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                // Runs only on the Yes button; No closes the dialog without
                                // changing anything.
                                public final void onClick(DialogInterface dialog, int which) {
                                    // User and stored credentials are cleared on the UI thread
                                    // before the background sign-out starts. A later
                                    // AccountLoadTask therefore finds no user and, when there is
                                    // no session, calls signIn with the null credentials.
                                    ForumAccountFragment.this.account.user = null;
                                    ForumAccountFragment.this.appContext.credentialStore.setUserName(ForumAccountFragment.this.account, null);
                                    ForumAccountFragment.this.appContext.credentialStore.setPassword(ForumAccountFragment.this.account, null);
                                    new SignOutTask().execute();
                                    // Only a MainActivity host is told about the sign-out; the
                                    // cards here are not rebuilt until the next load.
                                    if(ForumAccountFragment.this.getActivity() instanceof MainActivity) {
                                        ((MainActivity)ForumAccountFragment.this.getActivity()).onSignedOut();
                                    }
                                }
                            }).setNegativeButton(ForumAccountFragment.this.getString(R.string.no), null).show();
                        }

                    }
                });
            }
        }

        /**
         * Header for the account card: a(View) loads the avatar through Fresco and shows A as the
         * title in theme colours.
         */
        public final class AccountHeaderCard extends it.gmariotti.cardslib.library.a.i {
            public String imageUrl;

            public AccountHeaderCard(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            public final void a(View view) {
                if(view != null) {
                    SimpleDraweeView iconView = (SimpleDraweeView)view.findViewById(R.id.card_header_ico);
                    if(iconView != null) {
                        try {
                            // A null or empty URL loads the themed default avatar drawable;
                            // otherwise the URL is parsed and requested. Passing the old
                            // controller lets Fresco reuse it, and tap-to-retry is turned off.
                            if(TextUtils.isEmpty(imageUrl)) {
                                if(ForumAccountFragment.this.appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
                                    iconView.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build()).setTapToRetryEnabled(false).setOldController(iconView.getController()).build());
                                } else {
                                    iconView.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build()).setTapToRetryEnabled(false).setOldController(iconView.getController()).build());
                                }
                            } else {
                                iconView.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build()).setTapToRetryEnabled(false).setOldController(iconView.getController()).build());
                            }
                        } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                    }
                    TextView titleView = (TextView)view.findViewById(R.id.card_header_title);
                    if(titleView != null) {
                        // Title text colour follows the same "DARK" test used for the layouts.
                        titleView.setText(this.A);
                        if(ForumAccountFragment.this.appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
                            titleView.setTextColor(ForumAccountFragment.this.appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            titleView.setTextColor(ForumAccountFragment.this.appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }

            }
        }
    }

    /**
     * Builds the forum card: a fixed forum header, a People row when allowed and an always-present
     * Statistics row.
     */
    public final class ForumCardProvider extends it.gmariotti.cardslib.library.prototypes.a_2 {
        public ForumCardProvider(Context context) {
            super(context);
        }

        protected final it.gmariotti.cardslib.library.a.i a() {
            ForumAccountFragment.ForumCardProvider.ForumHeaderCard headerCard = new ForumAccountFragment.ForumCardProvider.ForumHeaderCard(this.v);
            headerCard.A = ForumAccountFragment.this.getString(R.string.forum);
            return headerCard;
        }

        private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> cards;

        protected final void b() {
            this.a(false);
        }

        protected final List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
            this.cards = new ArrayList<>();
            ModuleData module = ForumAccountFragment.this.account;
            // People is listed when the forum config is loaded, not hidden, and open to guests or the user is signed in
            if(!(module.forumConfig == null || module.isPeopleHidden() || (module.forumConfig.guestPeopleEnabled == null || !module.forumConfig.guestPeopleEnabled.equals("1")) && !module.isSignedIn())) {
                ForumAccountFragment.ForumCardProvider.ForumLinkItem peopleItem = new ForumAccountFragment.ForumCardProvider.ForumLinkItem(this);
                peopleItem.title = ForumAccountFragment.this.getString(R.string.people);
                peopleItem.action = ACTION_PEOPLE;
                peopleItem.iconRes = R.drawable.ic_group_grey600_48dp;
                this.cards.add(peopleItem);
            }

            // Added unconditionally, so the forum card always has at least one row.
            ForumAccountFragment.ForumCardProvider.ForumLinkItem statisticsItem = new ForumAccountFragment.ForumCardProvider.ForumLinkItem(this);
            statisticsItem.title = ForumAccountFragment.this.getString(R.string.statistics);
            statisticsItem.action = ACTION_STATISTICS;
            statisticsItem.iconRes = R.drawable.ic_view_list_grey600_18dp;
            this.cards.add(statisticsItem);
            return this.cards;
        }

        /**
         * Same row binding and fixed icon tint as the account card; the cast relies on c() adding
         * only ForumLinkItem objects.
         */
        public final View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 listObject, View view) {
            TextView labelView = (TextView)view.findViewById(R.id.row_label);
            TextView valueView = (TextView)view.findViewById(R.id.row_value);
            ImageView iconView = (ImageView)view.findViewById(R.id.icon);
            ForumAccountFragment.ForumCardProvider.ForumLinkItem item = (ForumAccountFragment.ForumCardProvider.ForumLinkItem)listObject;
            labelView.setText(item.title);
            valueView.setText(item.value);
            iconView.setImageResource(item.iconRes);
            iconView.setColorFilter(Color.argb(200, 60, 178, 239));
            return view;
        }

        public final int d() {
            return ForumAccountFragment.this.appContext.themeManager.theme.PrimaryBgColor.equals("DARK")?R.layout.forum_account_cardwithlist_item_dark:R.layout.forum_account_cardwithlist_item_light;
        }

        /**
         * One forum row, with the same fields as AccountLinkItem.
         */
        public final class ForumLinkItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
            public String title;
            public String value;
            public int iconRes;
            public String action;

            public ForumLinkItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
                super(parentCard);
                // Only STATISTICS and PEOPLE open an activity; any other action does nothing on
                // tap.
                this.a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
                    public final void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 listObject) {
                        ForumAccountFragment.ForumCardProvider.ForumLinkItem item = (ForumAccountFragment.ForumCardProvider.ForumLinkItem)listObject;
                        if(item.action.equals(ACTION_STATISTICS)) {
                            Intent intent = new Intent(ForumAccountFragment.this.appContext, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            ForumAccountFragment.this.getActivity().startActivity(intent);
                        } else if(item.action.equals(ACTION_PEOPLE)) {
                            Intent intent = new Intent(ForumAccountFragment.this.appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            ForumAccountFragment.this.getActivity().startActivity(intent);
                        }

                    }
                });
            }
        }

        public final class ForumHeaderCard extends it.gmariotti.cardslib.library.a.i {
            public String imageUrl;

            public ForumHeaderCard(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            /**
             * Unlike the account header, an empty imageUrl hides the icon instead of showing a
             * default. a() above sets no imageUrl, so on this screen the icon is hidden.
             */
            public final void a(View view) {
                if(view != null) {
                    SimpleDraweeView iconView = (SimpleDraweeView)view.findViewById(R.id.card_header_ico);
                    if(iconView != null) {
                        if(TextUtils.isEmpty(imageUrl)) {
                            iconView.setVisibility(View.GONE);
                        } else {
                            try {
                                iconView.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build()).setTapToRetryEnabled(false).setOldController(iconView.getController()).build());
                            } catch (Exception e) {
                                ErrorLogger.log(e);
                            }
                        }
                    }

                    TextView titleView = (TextView)view.findViewById(R.id.card_header_title);
                    if(titleView != null) {
                        titleView.setText(this.A);
                        if(ForumAccountFragment.this.appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
                            titleView.setTextColor(ForumAccountFragment.this.appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            titleView.setTextColor(ForumAccountFragment.this.appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }

            }
        }
    }

    /**
     * Hides the progress bar once its fade-out ends; a view animation does not change visibility,
     * so without this the bar would show again at full opacity.
     */
    final class HideProgressListener implements Animation.AnimationListener
    {
        private ProgressBar progressBar;

        public HideProgressListener(ProgressBar progressBar)
        {
            this.progressBar = progressBar;
        }

        public final void onAnimationStart(Animation animation)
        {
        }

        public final void onAnimationRepeat(Animation animation)
        {
        }

        public final void onAnimationEnd(Animation animation)
        {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Sign-out against the store runs off the UI thread, followed by clearing the store's session
     * cookie and token. If signOut throws, those two assignments are skipped.
     */
    private final class SignOutTask extends BackgroundTask
    {
        private boolean succeeded;

        private SignOutTask()
        {
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            try {
                isAdded();
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        @Override
        protected final Object doInBackground()
        {
            succeeded = appContext.forumAccountStore.signOut(moduleId);
            appContext.forumAccountStore.sessionCookie = null;
            appContext.forumAccountStore.sessionToken = null;
            return null;
        }

        @Override
        protected final void onCancelled()
        {
        }

        @Override
        protected final void onPreExecute()
        {
        }
    }

    /**
     * Loads what the account cards need in the background, then rebuilds and shows both cards on
     * the UI thread.
     */
    private final class AccountLoadTask extends BackgroundTask
    {
        private AccountLoadTask()
        {
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            // Skips everything when the fragment is no longer attached, since getString and
            // getActivity would fail on a detached fragment.
            if(isAdded())
            {
                AccountCardProvider accountProvider = new AccountCardProvider(appContext);
                accountProvider.w();
                // The first load attaches the provider with setCard; later loads, where the card
                // already exists, pass the new provider to a() instead.
                if(accountCard.getCard() == null) {
                    accountCard.setCard(accountProvider);
                } else {
                    accountCard.a(accountProvider);
                }
                // The cards are shown whether or not loadAccount succeeded; they then reflect
                // whatever state account holds.
                accountCard.setVisibility(View.VISIBLE);

                ForumCardProvider forumProvider = new ForumCardProvider(appContext);
                forumProvider.w();
                if(forumCard.getCard() == null) {
                    forumCard.setCard(forumProvider);
                } else {
                    forumCard.a(forumProvider);
                }
                forumCard.setVisibility(View.VISIBLE);

                try
                {
                    // The progress bar fades out only when the fragment still has a view.
                    if (getView() != null)
                    {
                        ProgressBar progressBar = (ProgressBar)getView().findViewById(R.id.progress);
                        Animation outAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                        outAnimation.setAnimationListener(new HideProgressListener(progressBar));
                        progressBar.startAnimation(outAnimation);
                    }
                } catch (Exception e)
                {
                    ErrorLogger.log(e);
                }
            }
        }

        @Override
        protected final Object doInBackground()
        {
            // The Boolean result reaches onPostExecute, which does not read it.
            return loadAccount();
        }

        @Override
        protected final void onCancelled()
        {
        }

        /**
         * Order matters: the config is loaded only when missing, and the user only when missing.
         * When there is no session, signIn runs before loadUser. Example: config present, user
         * null and no session gives signIn with the stored credentials, then loadUser. Any
         * exception is logged, the remaining steps are skipped, and false is returned.
         */
        private Boolean loadAccount()
        {
            Boolean loaded;
            try
            {
                if(account.forumConfig == null)
                {
                    appContext.forumAccountStore.loadForumConfig(moduleId);
                }

                if(account.user == null)
                {
                    // Sign in again with the stored credentials when there is no session
                    if(!appContext.forumAccountStore.hasSession()) {
                        // After sign-out these credentials are null, and signIn receives them
                        // unchanged.
                        String userName = appContext.credentialStore.getUserName(account);
                        String password = appContext.credentialStore.getPassword(account);
                        appContext.forumAccountStore.signIn(userName, password);
                    }

                    appContext.forumAccountStore.loadUser(moduleId);
                }

                loaded = true;
            } catch (Exception e)
            {
                ErrorLogger.log(e);
                loaded = false;
            }

            return loaded;
        }

        @Override
        protected final void onPreExecute()
        {
            try
            {
                // onActivityCreated comes after onCreateView, so the view exists for the first
                // load; when getView is null the NPE is logged and the load still goes ahead.
                ProgressBar progressBar = (ProgressBar)getView().findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception e)
            {
                ErrorLogger.log(e);
            }
        }
    }
}
