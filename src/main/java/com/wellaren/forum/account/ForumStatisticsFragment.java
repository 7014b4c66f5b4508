/*
 * Shows a forum module's statistics in a card. onActivityCreated starts a load, and the refresh
 * menu item or an activity result with request code 111 starts another. The load runs
 * StatisticsLoadTask, which asks the forum account store for the statistics, loading the forum
 * config first if the module has none. onPostExecute turns each non-null count into a label/value
 * item and hands the items to a StatisticsCard that renders one row per item. The theme's
 * PrimaryBgColor picks dark or light layouts throughout, and the progress bar is shown before the
 * fetch and faded out after it.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.StatisticsItem;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.data.model.ModuleData;
import com.wellaren.service.forum.ServiceResult;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.vito.minecraft.app.R;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {

    /**
     * Read from the ARG_MODULE_ID argument in onActivityCreated; Bundle.getLong yields 0 when that
     * key is absent.
     */
    protected long           moduleId;

    /**
     * Looked up from the forum account store by moduleId; a null forumConfig on it makes the task
     * load the config before fetching statistics.
     */
    private ModuleData     moduleData;

    /**
     * Starts hidden and becomes visible only when a load yields at least one statistic.
     */
    private CardViewNative statisticsCard;

    private TextView       emptyView;

    /**
     * Set in onCreate; theme and store are read through it everywhere else, so no other callback
     * may run before onCreate.
     */
    protected ApplicationContext appContext;

    /**
     * Latest task started; the refresh menu checks its status so a second load is not started
     * while one is running.
     */
    private StatisticsLoadTask   loadTask;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the refresh item never appears.
        this.setHasOptionsMenu(true);
        // Get app context
        this.appContext = (ApplicationContext) this.getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
            // Only the exact string "DARK" selects the dark layout; any other value, including a
            // different case, gives the light one.
            return inflater.inflate(R.layout.forum_statistics_dark, null);
        } else {
            return inflater.inflate(R.layout.forum_statistics_light, null);
        }

    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.moduleId = this.getArguments().getLong("ARG_MODULE_ID");
        this.moduleData = this.appContext.forumAccountStore.getModule(this.moduleId);

        // Views are found through the activity, so the inflated layout must already be attached;
        // both start hidden and the task result decides which one shows.
        this.statisticsCard = (CardViewNative) this.getActivity().findViewById(R.id.card_statistics_stats);
        this.statisticsCard.setVisibility(View.GONE);

        this.emptyView = (TextView) this.getActivity().findViewById(R.id.empty);
        this.emptyView.setVisibility(View.GONE);

        // Load Statistics
        loadTask = new StatisticsLoadTask();
        // First load; onPreExecute shows the progress bar before the fetch.
        loadTask.execute();
    }

    @Override
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_statistics_option_menu, menu);
        try {
            // set refresh icon color
            MenuItem item = menu.findItem(R.id.menu_refresh);
            // The icon that contrasts with the action bar is chosen: white when ColorUtils reports
            // white as the contrast colour, black otherwise. An unparseable colour string makes
            // parseColor throw, which is logged and leaves the menu's own icon.
            if (ColorUtils.getContrastColor(Color.parseColor(appContext.themeManager.theme.ActionBarBgColor)) == Color.WHITE) {
                item.setIcon(R.drawable.ic_refresh_white_24dp);
            } else {
                item.setIcon(R.drawable.ic_refresh_black_24dp);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // A new load starts only when none has run or the last one has FINISHED; a tap
                // during a running load does nothing.
                if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED) {
                    // Reload statistics
                    loadTask = new StatisticsLoadTask();
                    loadTask.execute();
                }
                break;

            default:
                break;
        }
        // Every item, refresh included, falls through to super, so the returned value comes from
        // the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 111 triggers a reload whatever the resultCode; unlike the refresh menu,
        // this path does not check whether a load is already running.
        if (requestCode == 111) {
            // Reload statistics
            loadTask = new StatisticsLoadTask();
            loadTask.execute();
        } 
    }

    /**
     * doInBackground returns the ServiceResult from fetchStatistics, or null, and onPostExecute
     * casts it back to fill the card or show the empty view.
     */
    private final class StatisticsLoadTask extends BackgroundTask {

        @Override
        protected final Object doInBackground() {
            return fetchStatistics();
        }

        @Override
        protected final void onCancelled() {

        }

        /**
         * Any exception from loading the config or fetching statistics is logged and yields null,
         * which onPostExecute treats like a failed result with no message.
         */
        private ServiceResult<ForumStatistics> fetchStatistics() {
            ServiceResult<ForumStatistics> result = null;
            try {
                if (moduleData.forumConfig == null) {
                    appContext.forumAccountStore.loadForumConfig(moduleId);
                }

                result = appContext.forumAccountStore.getStatistics(moduleId);
            } catch (final Exception ex) {
                ErrorLogger.log(ex);
            }
            return result;
        }

        @Override
        protected final void onPreExecute() {
            // getView() is null once the fragment's view is gone, so the lookup is guarded and a
            // failure is only logged.
            try {
                ((ProgressBar) getView().findViewById(R.id.progress)).setVisibility(View.VISIBLE);
            } catch (final Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final void onPostExecute(final Object param) {
            @SuppressWarnings("unchecked")
            final ServiceResult<ForumStatistics> serviceResult = (ServiceResult<ForumStatistics>) param;
            // A detached fragment touches nothing, not even the progress bar, since getString and
            // getActivity need the fragment attached.
            if (!isAdded()) {
                return;
            }
            // A result counts only if it is non-null, marked success and carries data; anything
            // else shows the empty view.
            if (serviceResult != null && serviceResult.success && serviceResult.data != null) {
                // Formats with the default locale's grouping, e.g. 12345 becomes "12,345" in an
                // English locale.
                DecimalFormat df = new DecimalFormat();

                ArrayList<StatisticsItem> statisticsItems = new ArrayList<StatisticsItem>();
                // Each of the six counts becomes a row only when non-null, in this fixed order, so
                // a forum reporting only some counts shows only those rows.
                if(serviceResult.data.totalThreads != null) {
                    StatisticsItem statisticsItem = new StatisticsItem();
                    statisticsItem.label = getString(R.string.total_threads);
                    statisticsItem.value = df.format(serviceResult.data.totalThreads);
                    statisticsItems.add(statisticsItem);
                }
                if(serviceResult.data.totalPosts != null) {
                    StatisticsItem statisticsItem = new StatisticsItem();
                    statisticsItem.label = getString(R.string.total_posts);
                    statisticsItem.value = df.format(serviceResult.data.totalPosts);
                    statisticsItems.add(statisticsItem);
                }
                if(serviceResult.data.totalMembers != null) {
                    StatisticsItem statisticsItem = new StatisticsItem();
                    statisticsItem.label = getString(R.string.total_members);
                    statisticsItem.value = df.format(serviceResult.data.totalMembers);
                    statisticsItems.add(statisticsItem);
                }
                if(serviceResult.data.activeMembers != null) {
                    StatisticsItem statisticsItem = new StatisticsItem();
                    statisticsItem.label = getString(R.string.active_members);
                    statisticsItem.value = df.format(serviceResult.data.activeMembers);
                    statisticsItems.add(statisticsItem);
                }
                if(serviceResult.data.totalOnline != null) {
                    StatisticsItem statisticsItem = new StatisticsItem();
                    statisticsItem.label = getString(R.string.total_online);
                    statisticsItem.value = df.format(serviceResult.data.totalOnline);
                    statisticsItems.add(statisticsItem);
                }
                if(serviceResult.data.guestOnline != null) {
                    StatisticsItem statisticsItem = new StatisticsItem();
                    statisticsItem.label = getString(R.string.guest_online);
                    statisticsItem.value = df.format(serviceResult.data.guestOnline);
                    statisticsItems.add(statisticsItem);
                }

                // If data came back but every count was null, the empty view shows and no message
                // is toasted.
                if(statisticsItems.size() > 0) {
                    // Set card
                    StatisticsCard card = new StatisticsCard(appContext);
                    card.entries = statisticsItems;
                    card.w();
                    // On the first load the card view has no card and receives this one; on later
                    // loads the new card is passed through a(card) instead.
                    if(statisticsCard.getCard() == null) {
                        statisticsCard.setCard(card);
                    }
                    else {
                        statisticsCard.a(card);
                    }
                    
                    statisticsCard.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
                else {
                    // Show empty view
                    statisticsCard.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                // Show empty view
                statisticsCard.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);

                // Only a non-empty message is toasted; a null result from an exception shows just
                // the empty view.
                if (serviceResult != null && serviceResult.message != null && serviceResult.message.length() > 0) {
                    Toast.makeText(getActivity(), serviceResult.message, Toast.LENGTH_LONG).show();
                }
            }

            // Hide progress
            try {
                // The bar fades out rather than vanishing; ProgressHideListener sets it GONE when
                // the fade ends, so it stays visible during the fade.
                if (getView() != null) {
                    final ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                    final Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                    anim.setAnimationListener(new ProgressHideListener(progressBar));
                    progressBar.startAnimation(anim);
                }
            } catch (final Exception ex) {
                ErrorLogger.log(ex);
            }
        }

    }

    /**
     * entries must be set before c() runs, since c() iterates it. a() returns the header, c()
     * builds one row per entry, a(c_2, View) binds a row to its view and d() returns the row
     * layout.
     */
    public final class StatisticsCard extends a_2 {

        List<StatisticsItem> entries;

        private List<c_2> rows ;

        public StatisticsCard(Context context) {
            super(context);
        }

        @Override
        protected final i a() {
            StatisticsHeaderCard header = new StatisticsHeaderCard(v);
            header.A = getString(R.string.statistics);
            return header;
        }

        @Override
        protected final void b() {
            a(false);
        }

        @Override
        protected final List<c_2> c() {

            // A new list on each call, so building the rows again does not duplicate them.
            rows = new ArrayList<c_2>();           

            for (StatisticsItem entry : entries) {
                StatisticsRowCard row = new StatisticsRowCard(this);
                row.label = entry.label;
                row.value = entry.value;
                // Every row gets the same list icon; a(c_2, View) tints it later.
                row.iconRes = R.drawable.ic_view_list_grey600_18dp;
                                
                rows.add(row);
            }                       

            return rows;
        }

        public final class StatisticsRowCard extends a_3 {

            public String label;
            public String value;
            public int iconRes;

            public StatisticsRowCard(b_2 parentCard) {
                super(parentCard);
                // The callback registered here shows the row's full value in a long toast, which
                // matters because the row text itself may be cut to 19 characters.
                a(new d_2() {
                    @Override
                    public final void a(c_2 listObject) {
                        StatisticsRowCard row = (StatisticsRowCard) listObject;
                        Toast.makeText(appContext, row.value, Toast.LENGTH_LONG).show();
                    }
                });
            }

        }

        public final class StatisticsHeaderCard extends i {

            /**
             * When null or empty the header icon is hidden; otherwise Fresco loads the image from
             * this URL.
             */
            public String iconUrl ;

            public StatisticsHeaderCard(Context context) {
                super(context, R.layout.forum_statistics_cardwithlist_header_info);
            }

            @Override
            public final void a(View view) {
                // A null view or a missing child view is skipped, so a header layout lacking the
                // icon or the title still gets the other filled.
                if (view != null) {
                    SimpleDraweeView cardHeaderImageView = (SimpleDraweeView) view
                            .findViewById(R.id.card_header_ico);
                    if (cardHeaderImageView != null) {
                        if (TextUtils.isEmpty(iconUrl)) {
                            cardHeaderImageView.setVisibility(View.GONE);
                        } else {
                            // Load icon
                            try {
                                // The old controller is handed to the builder so Fresco can reuse
                                // it; an error while building the request, such as from a
                                // malformed URL, is logged and leaves the icon view unchanged.
                                cardHeaderImageView.setController(Fresco
                                        .newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder
                                                .newBuilderWithSource(Uri.parse(iconUrl))
                                                .build())
                                        .setTapToRetryEnabled(false)
                                        .setOldController(cardHeaderImageView.getController())
                                        .build());
                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                            }
                        }
                    }

                    final TextView cardTitleView = (TextView) view.findViewById(R.id.card_header_title);
                    if (cardTitleView != null) {
                        // A holds the title assigned in StatisticsCard.a(), the statistics string.
                        cardTitleView.setText(A);

                        // The title colour follows the same exact "DARK" test as the layouts.
                        if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
                            cardTitleView.setTextColor(appContext.getResources().getColor(
                                    R.color.theme_dark_title));
                        } else {
                            cardTitleView.setTextColor(appContext.getResources().getColor(
                                    R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        @Override
        public final View a(c_2 listObject, View parentView) {
            TextView label = (TextView) parentView.findViewById(R.id.row_label);
            TextView value = (TextView) parentView.findViewById(R.id.row_value);
            ImageView icon = (ImageView) parentView.findViewById(R.id.icon);

            StatisticsRowCard row = (StatisticsRowCard) listObject;
            label.setText(row.label);
            
            // Values over 20 characters are cut to their first 19 plus "...", e.g. a 25-character
            // value shows as 22 characters; a value of exactly 20 shows unchanged.
            if(row.value.length() > 20) {
                value.setText(row.value.substring(0, 19) + "...");                    
            }
            else {
                value.setText(row.value);                                        
            }
            icon.setImageResource(row.iconRes);
            // Every row icon gets the same fixed ARGB tint, whatever the theme.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));

            // Returns the view it was given, now filled with the row's data.
            return parentView;
        }

        @Override
        public final int d() {
            // The row layout is chosen by the same "DARK" test as the fragment layout.
            if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_statistics_cardwithlist_item_dark;
            } else {
                return R.layout.forum_statistics_cardwithlist_item_light;
            }
        }
    }

    /**
     * Hides the bar only when the fade ends; the start and repeat callbacks do nothing.
     */
    final class ProgressHideListener implements Animation.AnimationListener {

        private ProgressBar progressBar;

        public ProgressHideListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public final void onAnimationStart(final Animation animation) {
        }

        @Override
        public final void onAnimationRepeat(final Animation animation) {
        }

        @Override
        public final void onAnimationEnd(final Animation animation) {
            progressBar.setVisibility(View.GONE);
        }
    }

}
