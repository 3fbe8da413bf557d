/*
 * Shows the installed-app list as a ListFragment: loader id 1 produces AppEntry lists,
 * handleLoadedApps sorts them by the mode stored under "keyModeSort", and it passes them to an
 * AppListAdapter wrapped in a swing-in animation adapter. Broadcasts caught by ActionReceiver
 * reload, re-sort or invalidate the list, show croutons and drive batch uninstall, where each
 * PACKAGE_UNINSTALLED broadcast requests the next checked app. Menu items provide refresh, search
 * filtering, a sort spinner and sharing, and a Handler delivers delayed share requests and loader
 * restarts. onCreateView builds the views and ActionButtons before onActivityCreated sets up the
 * list and loader, because setupList reads the ActionButtons item listener.
 */
package com.quavofen.libsids;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Spinner;

import ads.BaseAd;
import androidx.core.content.ContextCompat;
import com.quavofen.libsids.loader.AppEntry;
import com.quavofen.libsids.loader.AppListLoader;
import com.quavofen.libsids.loader.AppListLoader.SortOption;
import com.quavofen.libsids.loader.RunningAppTracker;
import com.quavofen.mylib.android.AppUtils;
import com.quavofen.mylib.android.SharedPrefs;
import com.quavofen.mylib.android.share.ShareMenuHelper;
import com.melnykov.fab.FloatingActionButton;
import com.nhaarman.listviewanimations.itemmanipulation.ExpandCollapseListener;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class AppListFragment extends ListFragment implements BroadcastActions {
    /**
     * Puts apps with an active process ahead of inactive ones, and ties return 0. Example: a
     * active and b not gives 0 - 1 = -1, so a sorts first. Collections.sort is stable, so tied
     * entries keep their earlier relative order.
     */
    private static final Comparator<AppEntry> ACTIVE_PROC_ORDER = new Comparator<AppEntry>() {
        public int compare(AppEntry appEntry, AppEntry appEntry2) {
            int active2 = 0;
            int active1 = appEntry.isProcessActive() ? 1 : 0;
            if (appEntry2.isProcessActive()) {
                active2 = 1;
            }
            return active2 - active1;
        }
    };
    /**
     * Same ordering as ACTIVE_PROC_ORDER, keyed on isServiceActive instead.
     */
    private static final Comparator<AppEntry> ACTIVE_SERVICE_ORDER = new Comparator<AppEntry>() {
        public int compare(AppEntry appEntry, AppEntry appEntry2) {
            int active2 = 0;
            int active1 = appEntry.isServiceActive() ? 1 : 0;
            if (appEntry2.isServiceActive()) {
                active2 = 1;
            }
            return active2 - active1;
        }
    };
    /**
     * Collator.getInstance() takes the default locale when the class loads, so labels compare by
     * that locale's rules rather than by raw char values.
     */
    private static final Comparator<AppEntry> ALPHA_ASC = new Comparator<AppEntry>() {
        private Collator collator = Collator.getInstance();

        public int compare(AppEntry appEntry, AppEntry appEntry2) {
            return this.collator.compare(appEntry.getLabel(), appEntry2.getLabel());
        }
    };
    /**
     * Swaps the arguments relative to ALPHA_ASC, which gives Z-to-A order with the same collation
     * rules.
     */
    private static final Comparator<AppEntry> ALPHA_DESC = new Comparator<AppEntry>() {
        private Collator collator = Collator.getInstance();

        public int compare(AppEntry appEntry, AppEntry appEntry2) {
            return this.collator.compare(appEntry2.getLabel(), appEntry.getLabel());
        }
    };
    /**
     * Orders by risk score, smallest first. Used for the RiskLow sort option.
     */
    private static final Comparator<AppEntry> RISK_ASC = new Comparator<AppEntry>() {
        public int compare(AppEntry appEntry, AppEntry appEntry2) {
            return appEntry.getRiskScore() - appEntry2.getRiskScore();
        }
    };
    /**
     * Orders by risk score, largest first. Used for the RiskHigh sort option.
     */
    private static final Comparator<AppEntry> RISK_DESC = new Comparator<AppEntry>() {
        public int compare(AppEntry appEntry, AppEntry appEntry2) {
            return appEntry2.getRiskScore() - appEntry.getRiskScore();
        }
    };
    /**
     * Long.compare works on the long sizes directly, so no value is cut down to int. Smallest
     * total size sorts first.
     */
    private static final Comparator<AppEntry> SIZE_ASC = new Comparator<AppEntry>() {
        public int compare(AppEntry appEntry, AppEntry appEntry2) {
            return Long.compare(appEntry.getTotalSize(), appEntry2.getTotalSize());
        }
    };
    private static final Comparator<AppEntry> SIZE_DESC = new Comparator<AppEntry>() {
        public int compare(AppEntry appEntry, AppEntry appEntry2) {
            return Long.compare(appEntry2.getTotalSize(), appEntry.getTotalSize());
        }
    };
    /**
     * Oldest last update sorts first, and equal millisecond values return 0. DurationLong selects
     * this comparator.
     */
    private static final Comparator<AppEntry> TIME_ASC = new Comparator<AppEntry>() {
        public int compare(AppEntry appEntry, AppEntry appEntry2) {
            long timeInMillis = appEntry.getLastUpdate().getTimeInMillis();
            long timeInMillis2 = appEntry2.getLastUpdate().getTimeInMillis();
            if (timeInMillis > timeInMillis2) {
                return 1;
            }
            return timeInMillis < timeInMillis2 ? -1 : 0;
        }
    };
    /**
     * Most recent update sorts first. DurationShort selects this comparator, so the app updated
     * last is at the top.
     */
    private static final Comparator<AppEntry> TIME_DESC = new Comparator<AppEntry>() {
        public int compare(AppEntry appEntry, AppEntry appEntry2) {
            long timeInMillis = appEntry.getLastUpdate().getTimeInMillis();
            long timeInMillis2 = appEntry2.getLastUpdate().getTimeInMillis();
            if (timeInMillis > timeInMillis2) {
                return -1;
            }
            return timeInMillis < timeInMillis2 ? 1 : 0;
        }
    };
    /**
     * Created in onCreateView. FabListener, LayoutListener and ActionReceiver all reach through
     * this field.
     */
    private ActionButtons actionButtons;
    private ShareMenuHelper shareMenuHelper;
    private final BroadcastReceiver actionReceiver = new ActionReceiver();
    private AdManager adManager;
    private AppListAdapter adapter;
    private FloatingActionButton fab;
    /**
     * Built at construction time so setupFab can attach it as soon as the views are inflated.
     */
    private FabListener fabListener = new FabListener();
    /**
     * True from onCreateLoader until onLoadFinished or onLoaderReset. While it is true, the search
     * handlers ignore input.
     */
    private boolean loading = false;
    private AppLoaderCallbacks loaderCallbacks;
    private FastSearchListView listView;
    /**
     * Created in onCreateView, so the no-argument Handler binds to the Looper of the thread
     * running that callback.
     */
    private Handler messageHandler;
    /**
     * MessageHandler shows the share dialog only while this is 0.
     */
    private int shareState = 0;
    private SearchView searchView;

    /**
     * Manages the uninstall/cancel bar. The bar's visibility follows whether the loader reports
     * checked apps, and the uninstall button starts a chain of uninstall broadcasts.
     */
    class ActionButtons {
        private ItemListener itemListener;
        private LinearLayout layout;

        class ItemListener implements ItemStateListener {
            ItemListener() {
            }

            @Override
            public void onItemStateChanged(AppEntry appEntry) {
                // The bar is shown only while the loader reports at least one checked app, and the
                // adapter is refreshed so check marks redraw.
                if (Common.getAppLoader().hasChecked()) {
                    ActionButtons.this.layout.setVisibility(View.VISIBLE);
                } else {
                    ActionButtons.this.layout.setVisibility(View.GONE);
                }
                AppListFragment.this.notifyAdapterChanged();
            }
        }

        private FloatingActionButton cancelButton;
        private FloatingActionButton uninstallButton;

        public ActionButtons(View root) {
            bindViews(root);
        }

        /**
         * Puts the loader back to Idle and clears the checks before forceLoad, so the reloaded
         * list has no batch in progress. forceLoad needs loader 1 to exist already.
         */
        private void resetAfterUninstall() {
            Common.getAppLoader().setState(RunningAppTracker.WorkState.Idle);
            Common.getAppLoader().resetChecked();
            AppListFragment.this.forceLoad(1);
            this.layout.setVisibility(View.GONE);
        }

        class UninstallClickListener implements View.OnClickListener {
            UninstallClickListener() {
            }

            public void onClick(View v) {
                // Marks the loader as batch uninstalling before the first uninstall request goes
                // out.
                Common.getAppLoader().setState(RunningAppTracker.WorkState.BatchUninstalling);
                ActionButtons.this.uninstallNext();
            }
        }

        class CancelClickListener implements View.OnClickListener {
            CancelClickListener() {
            }

            public void onClick(View v) {
                ActionButtons.this.resetAfterUninstall();
                ActionButtons.this.layout.setVisibility(View.GONE);
            }
        }

        // Requests uninstall of the next checked app, or resets once none are left.
        public void uninstallNext() {
            // A null result ends the chain. ActionReceiver calls this method again on each
            // PACKAGE_UNINSTALLED, so requests continue until claimNextChecked returns null and
            // the reset runs.
            AppEntry entry = Common.getAppLoader().claimNextChecked();
            if (entry != null) {
                String packageName = entry.getPackageName();
                AppUtils.logDebug(packageName);
                // The package name travels under the extra key "keyIntentUninstallPackage" and is
                // sent through the application context.
                Intent intent = new Intent(BroadcastActions.PACKAGE_UNINSTALL);
                intent.putExtra("keyIntentUninstallPackage", packageName);
                Common.getAppContext().sendBroadcast(intent);
                return;
            }
            AppUtils.logDebug("completed.");
            resetAfterUninstall();
        }

        public ItemListener getItemListener() {
            return this.itemListener;
        }

        /**
         * Creates itemListener here, and setupList later hands it to the adapter. The three view
         * ids are expected to exist in root.
         */
        void bindViews(View root) {
            this.itemListener = new ItemListener();
            this.layout = (LinearLayout) root.findViewById(ViewIds.actionButtonsLayout);
            this.uninstallButton = (FloatingActionButton) root.findViewById(ViewIds.fabUninstall);
            this.uninstallButton.setOnClickListener(new UninstallClickListener());
            this.cancelButton = (FloatingActionButton) root.findViewById(ViewIds.fabCancel);
            this.cancelButton.setOnClickListener(new CancelClickListener());
        }

        public void showButtons() {
            this.uninstallButton.show();
            this.cancelButton.show();
        }

        public void hideButtons() {
            this.uninstallButton.hide();
            this.cancelButton.hide();
        }

        /**
         * Adds to the existing bottom margin instead of replacing it, so repeated calls
         * accumulate. LayoutListener calls this once.
         */
        void adjustMargin(int extra) {
            RelativeLayout.LayoutParams lm = (RelativeLayout.LayoutParams) this.layout.getLayoutParams();
            lm.setMargins(lm.leftMargin, lm.topMargin, lm.rightMargin, lm.bottomMargin + extra);
            this.layout.setLayoutParams(lm);
        }
    }

    /**
     * Holds the banner ad for free list types. Paid list types hide the ad container instead of
     * creating an ad.
     */
    class AdManager {
        private Activity activity;
        private BaseAd bannerAd;
        private BaseAd interstitialAd;

        class AdButtonClickListener implements View.OnClickListener {
            AdButtonClickListener() {
            }

            public void onClick(View v) {
                AdManager.this.onButtonClicked(v.getId());
            }
        }

        AdManager(Activity activity) {
            this.activity = activity;
        }

        private void openMarket() {
            AppUtils.logCaller();
            AppUtils.openDeveloperPage(this.activity, Common.getStoreType());
        }

        /**
         * Gives the "more apps" icon and the "more apps" text the same click routing, and both
         * lead to openMarket.
         */
        private void bindClicks(View root) {
            ArrayList<Integer> buttonIds = new ArrayList();
            buttonIds.add(Integer.valueOf(ViewIds.moreAppsIcon));
            buttonIds.add(Integer.valueOf(ViewIds.moreAppsText));
            Iterator it = buttonIds.iterator();
            while (it.hasNext()) {
                root.findViewById(((Integer) it.next()).intValue()).setOnClickListener(new AdButtonClickListener());
            }
        }

        private void onButtonClicked(int viewId) {
            if (viewId == ViewIds.moreAppsIcon || viewId == ViewIds.moreAppsText) {
                openMarket();
            }
        }

        private void releaseBanner() {
            if (this.bannerAd != null) {
                this.bannerAd.destroy();
                this.bannerAd = null;
            }
        }

        private void releaseInterstitial() {
            if (this.interstitialAd != null) {
                this.interstitialAd.destroy();
                this.interstitialAd = null;
            }
        }

        /**
         * In paid mode it returns before any ad is created, whether or not the container is
         * present. Otherwise it destroys the previous banner first, so a call on each onCreateView
         * never leaves an earlier banner alive. The banner is themed from ThemeUtils' current
         * theme.
         */
        void loadBanner(View root) {
            if (Common.getListType().isPaid()) {
                View adView = root.findViewById(ViewIds.adContainer);
                if (adView != null) {
                    adView.setVisibility(View.GONE);
                    return;
                }
                return;
            }
            releaseBanner();
            Activity context = this.activity;
            this.bannerAd = Common.getAdLog().createAd(context);
            LinearLayout adLayout = (LinearLayout) root.findViewById(ViewIds.adLayout);
            this.bannerAd.createAdView(Common.getAdUnitBanner(), adLayout, ThemeUtils.getThemeState(context).getTheme().toLibraryTheme());
            bindClicks(root);
        }

        /**
         * Called from onDestroy. Each release method nulls its field after destroy, so a second
         * call does nothing.
         */
        void release() {
            releaseBanner();
            releaseInterstitial();
        }
    }

    class AppLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<AppEntry>> {
        AppLoaderCallbacks() {
        }

        public void onLoadFinished(Loader<List<AppEntry>> loader, List<AppEntry> apps) {
            AppListFragment.this.handleLoadedApps(loader, apps);
        }

        /**
         * Setting loading here blocks search until results arrive. The cast requires the host
         * activity to be a BaseActivity; any other host throws ClassCastException.
         */
        public Loader<List<AppEntry>> onCreateLoader(int id, Bundle args) {
            AppUtils.logCaller();
            AppListFragment.this.setLoading(true);
            return new AppListLoader((BaseActivity) AppListFragment.this.getActivity());
        }

        /**
         * Empties the adapter so it holds no entries from the reset loader, and clears the
         * progress and loading flags.
         */
        public void onLoaderReset(Loader<List<AppEntry>> loader) {
            AppUtils.logCaller();
            AppListFragment.this.getAdapter().setEntries(null);
            AppListFragment.this.setProgress(false);
            AppListFragment.this.setLoading(false);
        }
    }

    /**
     * Each item expansion schedules its own delayed share request. Collapsing does nothing.
     */
    class ExpandListener implements ExpandCollapseListener {
        ExpandListener() {
        }

        public void onItemExpanded(int position) {
            AppListFragment.this.sendDelayedMessage();
        }

        public void onItemCollapsed(int position) {
        }
    }

    /**
     * The FAB library calls these as the list scrolls. The action buttons show on scroll down and
     * hide on scroll up.
     */
    class FabListener implements com.melnykov.fab.ScrollDirectionListener {
        FabListener() {
        }

        @Override
        public void onScrollDown() {
            AppListFragment.this.actionButtons.showButtons();
        }

        @Override
        public void onScrollUp() {
            AppListFragment.this.actionButtons.hideButtons();
        }
    }

    // Lifts the FAB and action buttons above the ad container once its height is known.
    class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private View view;

        public LayoutListener(View v) {
            this.view = v;
        }

        @SuppressLint({"NewApi"})
        protected void removeLayoutListener(View v) {
            // Below Jelly Bean (API 16) only the older removeGlobalOnLayoutListener name exists.
            // The SuppressLint annotation covers the newer call.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }

        /**
         * Runs on the first global layout once the footer has a height. Example: a 50 px footer
         * with a 16 px FAB margin gives a margin of 66. In paid mode the container is GONE, its
         * height is 0, and the margins stay unchanged. The listener removes itself so the height
         * is added only once; otherwise every layout pass would push the buttons higher.
         */
        public void onGlobalLayout() {
            int width = this.view.getWidth();
            int height = this.view.getHeight();
            AppUtils.logDebug("layoutListener w=" + width + " h=" + height);
            ViewGroup.MarginLayoutParams fm = (ViewGroup.MarginLayoutParams) AppListFragment.this.fab.getLayoutParams();
            fm.bottomMargin += height;
            AppListFragment.this.fab.setLayoutParams(fm);
            AppListFragment.this.actionButtons.adjustMargin(height);
            removeLayoutListener(this.view);
        }
    }

    @SuppressLint("HandlerLeak")
    class MessageHandler extends Handler {
        MessageHandler() {
        }

        public void handleMessage(Message msg) {
            // msg.what carries a MessageType ordinal, which fromOrdinal turns back into the enum.
            BaseActivity.MessageType type = BaseActivity.MessageType.fromOrdinal(msg.what);
            switch (type) {
                case RetrieveDataStart:
                    AppUtils.logDebug("RetrieveDataStart");
                    // restartLoader discards loader 1's current instance and builds a new one
                    // through onCreateLoader, unlike forceLoad, which reuses it.
                    AppListFragment.this.restartLoader(1);
                    return;
                case ReqShareIntent:
                    if (AppListFragment.this.getShareState() == 0) {
                        AppListFragment.this.showShareDialog();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Registered in onCreate for these eight actions and unregistered in onDestroy. Each action
     * maps to one fragment method.
     */
    class ActionReceiver extends BroadcastReceiver {
        ActionReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BroadcastActions.INSERT_APP_INFO)) {
                AppListFragment.this.onAppInfoInserted(intent);
            } else if (action.equals(BroadcastActions.DATA_INVALIDATE)) {
                AppListFragment.this.invalidateAdapter();
            } else if (action.equals(BroadcastActions.DATA_REFRESH)) {
                AppListFragment.this.reloadData();
            } else if (action.equals(BroadcastActions.SHARE_INTENT)) {
                AppListFragment.this.sendDelayedMessage();
            } else if (action.equals(BroadcastActions.APP_DETAIL_UPDATED)) {
                AppListFragment.this.reloadAndRefresh();
            } else if (action.equals(BroadcastActions.CROUTON_MSG)) {
                AppListFragment.this.showCrouton(intent);
            } else if (action.equals(BroadcastActions.BATCH_UNINSTALL_START)) {
                AppListFragment.this.actionButtons.uninstallNext();
            } else if (action.equals(BroadcastActions.PACKAGE_UNINSTALLED)) {
                AppListFragment.this.actionButtons.uninstallNext();
            }
        }
    }

    /**
     * setupList passes the ActionButtons implementation to AppListAdapter.setListener.
     */
    interface ItemStateListener {
        void onItemStateChanged(AppEntry appEntry);
    }

    /**
     * Re-sorts a copy of Common's entries. The intent's extras are not read along this path.
     */
    private void onAppInfoInserted(Intent intent) {
        reloadApps(intent);
    }

    /**
     * adManager is created here because onCreateView calls loadBanner on it. The receiver stays
     * registered from here until onDestroy.
     */
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.logDebug("Start...");
        super.onCreate(savedInstanceState);
        setLoading(false);
        this.loaderCallbacks = new AppLoaderCallbacks();
        IntentFilter filter = new IntentFilter(BroadcastActions.INSERT_APP_INFO);
        filter.addAction(BroadcastActions.DATA_REFRESH);
        filter.addAction(BroadcastActions.DATA_INVALIDATE);
        filter.addAction(BroadcastActions.SHARE_INTENT);
        filter.addAction(BroadcastActions.APP_DETAIL_UPDATED);
        filter.addAction(BroadcastActions.CROUTON_MSG);
        filter.addAction(BroadcastActions.BATCH_UNINSTALL_START);
        filter.addAction(BroadcastActions.PACKAGE_UNINSTALLED);
        // From API 33 the export flag is passed. RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts sent by this app; below 33 ContextCompat does so with the app's own
        // signature permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(this.actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(getActivity(), this.actionReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        // Shares an image file named after the app title with ".png" appended.
        this.shareMenuHelper = new ShareMenuHelper(getActivity(), ViewIds.menuShare);
        this.shareMenuHelper.setImageName(Common.getAppTitle() + ".png");
        this.adManager = new AdManager(getActivity());
        AppUtils.logDebug("done.");
    }

    /**
     * setupFab runs before ActionButtons exists, but FabListener only touches actionButtons on
     * scroll. loadBanner runs before the footer listener is added, so in paid mode the hidden
     * container measures 0.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.messageHandler = new MessageHandler();
        View root = inflater.inflate(LayoutIds.fragmentAppList, container, false);
        this.listView = (FastSearchListView) root.findViewById(android.R.id.list);
        setupFab(root);
        this.actionButtons = new ActionButtons(root);
        this.adManager.loadBanner(root);
        View footer = root.findViewById(ViewIds.adContainer);
        if (footer != null) {
            LayoutListener layoutListener = new LayoutListener(footer);
            footer.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
        return root;
    }

    public void onStop() {
        AppUtils.logDebug("Start...");
        checkLoader();
        super.onStop();
        AppUtils.logDebug("done.");
    }

    /**
     * Sets searchView to null on each menu build, so the field never points at a SearchView from
     * an earlier menu.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(LayoutIds.appListMenu, menu);
        if (this.shareMenuHelper != null) {
            this.shareMenuHelper.addMenuItems(menu);
            MenuItem item = menu.findItem(ViewIds.menuShare);
            if (item != null) {
                // Returning false leaves the click unhandled here. It then reaches
                // onOptionsItemSelected, which passes the share id to super.
                item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        return false;
                    }
                });
            }
        }
        MenuItem searchItem = menu.findItem(ViewIds.menuSearch);
        this.searchView = null;
        if (searchItem != null) {
            this.searchView = (SearchView) searchItem.getActionView();
            if (this.searchView != null) {
                this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    // Returning true marks the submission as handled, so SearchView does not run
                    // its default search action.
                    public boolean onQueryTextSubmit(String query) {
                        if (!AppListFragment.this.isLoading()) {
                            AppListFragment.this.submitSearch(query);
                        }
                        return true;
                    }

                    public boolean onQueryTextChange(String newText) {
                        // While loading is true, typed text is dropped, so a query typed during a
                        // load is not applied to the list.
                        if (!AppListFragment.this.isLoading()) {
                            AppListFragment.this.filterApps(newText);
                        }
                        return false;
                    }
                });
            }
        }
        setupSortSpinner(menu);
    }

    public void onPrepareOptionsMenu(Menu menu) {
        if (this.shareMenuHelper != null) {
            this.shareMenuHelper.updateMenu(menu);
        }
        super.onPrepareOptionsMenu(menu);
    }

    public void onDestroy() {
        AppUtils.logDebug("Start...");
        if (this.actionReceiver != null) {
            AppUtils.logDebug("receiver unregister");
            getActivity().unregisterReceiver(this.actionReceiver);
        }
        if (this.adManager != null) {
            this.adManager.release();
        }
        // Drops a share dialog or reload still pending for this screen.
        if (this.messageHandler != null) {
            this.messageHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
        AppUtils.logDebug("done.");
    }

    /**
     * Only menuBatch reaches finishBatch. Share, search and any other id fail to return early and
     * go to super, while menuBatch fails every test in the condition.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == ViewIds.menuRefresh) {
            reloadData();
            return true;
        }
        if (id == ViewIds.menuShare || id == ViewIds.menuSearch || id != ViewIds.menuBatch) {
            return super.onOptionsItemSelected(item);
        }
        finishBatch();
        return true;
    }

    /**
     * Runs after onCreateView, so actionButtons already exists for setupList. initLoader creates
     * loader 1 or reconnects to it.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        AppUtils.logDebug("start...");
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        setupList();
        initLoader(0);
        AppUtils.logDebug("done.");
    }

    /**
     * Only logs the package name of the clicked entry.
     */
    public void onListItemClick(ListView l, View v, int position, long id) {
        AppEntry entry = (AppEntry) l.getItemAtPosition(position);
        AppUtils.logDebug("click2 " + entry.getPackageName());
    }

    /**
     * Spinner positions map directly to SortOption ordinals, so the labels must be in ordinal
     * order. Risk list types get all labels, and the others get only the basic ones. menuSort is
     * expected in the inflated menu.
     */
    private void setupSortSpinner(Menu menu) {
        View sortView = menu.findItem(ViewIds.menuSort).getActionView();
        if (sortView instanceof Spinner) {
            SortOption mode = getSortMode();
            Spinner spinner = (Spinner) sortView;
            String[] labels = SortOption.getBasicLabels();
            switch (Common.getListType()) {
                case Risk:
                case RiskPaid:
                    labels = SortOption.getAllLabels();
                    break;
                default:
                    break;
            }
            ArrayAdapter<String> adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, labels);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            spinner.setSelection(mode.ordinal());
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // The position becomes the SortOption with the same ordinal, which
                    // onSortSelected stores and applies.
                    SortOption sortOption = SortOption.fromOrdinal(position);
                    AppUtils.logDebug(sortOption.getLabel());
                    AppListFragment.this.onSortSelected(sortOption);
                }

                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }
    }

    /**
     * this.adapter keeps the unwrapped AppListAdapter for filtering and entry updates, while the
     * ListView shows the animation wrapper. setInitialDelayMillis delays the first animations by
     * 500 ms.
     */
    private void setupList() {
        setAdapter(new AppListAdapter(getActivity()));
        getAdapter().setListener(this.actionButtons.getItemListener());
        getAdapter().setExpandCollapseListener(new ExpandListener());
        SwingBottomInAnimationAdapter animAdapter = new SwingBottomInAnimationAdapter(getAdapter(), 500, 500);
        animAdapter.setInitialDelayMillis(500);
        animAdapter.setAbsListView(getListView());
        setListAdapter(animAdapter);
    }

    /**
     * In paid mode the FAB is hidden. Otherwise it is attached to the list so scrolling drives
     * FabListener. A click opens the store page from the contact info.
     */
    private void setupFab(View root) {
        this.fab = (FloatingActionButton) root.findViewById(ViewIds.fab);
        if (this.fab != null) {
            if (Common.getListType().isPaid()) {
                this.fab.setVisibility(View.GONE);
            } else {
                this.fab.attachToListView(this.listView, this.fabListener);
            }
        }
        this.fab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppListFragment.this.openLink();
            }
        });
    }

    private boolean isLoading() {
        return this.loading;
    }

    /**
     * Always targets loader id 1, which must already exist through initLoader; requestId does not
     * affect the call.
     */
    private void forceLoad(int requestId) {
        AppUtils.logCaller();
        getLoaderManager().getLoader(1).forceLoad();
    }

    /**
     * requestId only appears in the log text, and the loader id is always 1. onCreateLoader runs
     * only when loader 1 does not exist yet.
     */
    private void initLoader(int requestId) {
        AppUtils.logDebug(getLoaderManager().getLoader(1) == null ? requestId + " Initializing the new Loader..." : requestId + " Reconnecting with existing Loader (id '1')");
        getLoaderManager().initLoader(1, null, this.loaderCallbacks);
    }

    private void restartLoader(int requestId) {
        AppUtils.logCaller();
        getLoaderManager().restartLoader(1, null, this.loaderCallbacks);
    }

    private void checkLoader() {
        AppUtils.logCaller();
        if (getLoaderManager() == null) {
            return;
        }
        if (getLoaderManager().getLoader(1) == null) {
        }
    }

    /**
     * Sends 100 for on and 0 for off. It does nothing while the fragment has no activity.
     */
    private void setProgress(boolean onOff) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            AppUtils.logDebug("" + onOff);
            int progress = 0;
            if (onOff) {
                progress = 100;
            }
            activity.updateProgress(progress);
        }
    }

    /**
     * Empty or null text skips filtering, so the previous filter stays in place.
     */
    private void filterApps(String newText) {
        if (!TextUtils.isEmpty(newText)) {
            AppUtils.logDebug(newText);
            this.adapter.getFilter().filter(newText);
        }
    }

    /**
     * setQuery("", false) fires onQueryTextChange with empty text, which filterApps ignores. The
     * submitted query applied afterwards is therefore the filter that stands.
     */
    private void submitSearch(String query) {
        AppUtils.logDebug(query);
        this.searchView.onActionViewCollapsed();
        this.searchView.setQuery("", false);
        this.searchView.clearFocus();
        this.adapter.getFilter().filter(query);
    }

    /**
     * Requests the share dialog 3000 ms later. Each call queues its own message, and each is
     * checked against shareState when it arrives; onDestroy drops those not yet arrived.
     */
    private void sendDelayedMessage() {
        int what = BaseActivity.MessageType.ReqShareIntent.ordinal();
        this.messageHandler.sendEmptyMessageDelayed(what, 3000);
    }

    /**
     * Sorts the list in place before setEntries, so the adapter receives it already ordered. msg
     * is only logged. Every finished load also schedules a share request 3000 ms later, then
     * clears the progress and loading flags.
     */
    private void handleLoadedApps(Loader<List<AppEntry>> loader, List<AppEntry> apps) {
        AppUtils.logDebug("start..");
        sortApps(apps);
        String msg = "";
        if (loader != null) {
            // Psize counts the labels held by the AppListLoader.
            msg = msg + "Size=" + apps.size() + " Psize=" + ((AppListLoader) loader).getLabels().size() + " ";
        } else {
            msg = msg + "Size=0 ";
        }
        getAdapter().setEntries(apps);
        msg = isResumed() ? msg + "Resume called!" : msg + "NotResume called!";
        sendDelayedMessage();
        setProgress(false);
        setLoading(false);
        Common.reloadApps();
        AppUtils.logDebug("done. " + msg);
    }

    /**
     * Stores the choice, then calls initLoader on the existing loader 1. The framework
     * LoaderManager then redelivers the last result to onLoadFinished, where sortApps reads the
     * new mode.
     */
    private void onSortSelected(SortOption sortOption) {
        SharedPrefs.putInt(getActivity(), "keyModeSort", sortOption.ordinal());
        initLoader(1);
    }

    /**
     * Sorts the given list in place. Any mode without its own case falls back to AlphaA.
     */
    private void sortApps(List<AppEntry> apps) {
        SortOption sortOption = getSortMode();
        AppUtils.logDebug(sortOption.name());
        switch (sortOption) {
            case AlphaA:
                Collections.sort(apps, ALPHA_ASC);
                return;
            case AlphaZ:
                Collections.sort(apps, ALPHA_DESC);
                return;
            case SizeBig:
                Collections.sort(apps, SIZE_DESC);
                return;
            case SizeSmall:
                Collections.sort(apps, SIZE_ASC);
                return;
            case RiskHigh:
                Collections.sort(apps, RISK_DESC);
                return;
            case RiskLow:
                Collections.sort(apps, RISK_ASC);
                return;
            case ActiveProc:
                Collections.sort(apps, ACTIVE_PROC_ORDER);
                return;
            case ActiveService:
                Collections.sort(apps, ACTIVE_SERVICE_ORDER);
                return;
            case DurationShort:
                Collections.sort(apps, TIME_DESC);
                return;
            case DurationLong:
                Collections.sort(apps, TIME_ASC);
                return;
            default:
                Collections.sort(apps, ALPHA_ASC);
                return;
        }
    }

    private AppListAdapter getAdapter() {
        return this.adapter;
    }

    private int getShareState() {
        return this.shareState;
    }

    /**
     * The default is RiskHigh for Risk and RiskPaid, otherwise AlphaA. Once "keyModeSort" has been
     * written, its stored ordinal takes over.
     */
    private SortOption getSortMode() {
        SortOption defaultMode = SortOption.AlphaA;
        switch (Common.getListType()) {
            case Risk:
            case RiskPaid:
                defaultMode = SortOption.RiskHigh;
                break;
            default:
                break;
        }
        return SortOption.fromOrdinal(SharedPrefs.getInt(getActivity(), "keyModeSort", defaultMode.ordinal()));
    }

    private void setAdapter(AppListAdapter adapter) {
        this.adapter = adapter;
    }

    private void setLoading(boolean loading) {
        this.loading = loading;
    }

    private void showShareDialog() {
        AppUtils.logCaller();
        String subject = "My Apps " + SystemInfo.getInstance().getDeviceName();
        // The subject combines "My Apps" with the device name, and the content comes from the
        // shareContent view.
        this.shareMenuHelper.shareView(subject, "Created By " + Common.getAppTitle(), ViewIds.shareContent);
    }

    private void invalidateAdapter() {
        AppUtils.logCaller();
        // notifyDataSetInvalidated signals that the data is no longer valid, whereas
        // notifyAdapterChanged below only asks for a redraw.
        this.adapter.notifyDataSetInvalidated();
    }

    private void notifyAdapterChanged() {
        AppUtils.logCaller();
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Sorts Common's shared list in place, so its order changes for every reader of that list.
     * reloadApps sorts a copy instead.
     */
    private void reloadAndRefresh() {
        AppUtils.logCaller();
        sortApps(Common.getAppEntries());
        getAdapter().setEntries(Common.getAppEntries());
        notifyAdapterChanged();
    }

    /**
     * Copies the entries so Common's list keeps its order. Any exception is printed, and the
     * adapter keeps its previous entries.
     */
    private void reloadApps(Intent intent) {
        try {
            List<AppEntry> entries = Common.getAppEntries();
            List<AppEntry> copy = new ArrayList<>();
            for (AppEntry entry : entries) {
                copy.add(entry);
            }
            sortApps(copy);
            getAdapter().setEntries(copy);
            notifyAdapterChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void finishBatch() {
        Common.getAppLoader().finishBatch();
    }

    private void openLink() {
        String contactInfo = Common.getContactInfo();
        if (!TextUtils.isEmpty(contactInfo)) {
            AppUtils.openInStore(getActivity(), contactInfo, Common.getStoreType());
        }
    }

    /**
     * Reuses loader 1 with forceLoad. The adapter keeps its current entries until onLoadFinished
     * replaces them.
     */
    public void reloadData() {
        forceLoad(0);
    }

    public void showCrouton(Intent intent) {
        // The text comes from the "keyIntentCroutonText" extra. A missing or empty text shows
        // nothing.
        String msg = intent.getStringExtra("keyIntentCroutonText");
        if (!TextUtils.isEmpty(msg)) {
            de.keyboardsurfer.android.widget.crouton.Crouton.makeText(getActivity(), msg, de.keyboardsurfer.android.widget.crouton.Style.INFO).show();
        }
    }
}
