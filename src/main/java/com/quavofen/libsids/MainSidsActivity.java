/*
 * Main screen that routes the options menu to settings, help, instructions and the developer's
 * store page. Share items are delegated to Common's status listener when one is set. On first run,
 * narrow screens switch off two store preferences. For paid list types, onStart shows the privacy
 * policy until the startup mode is ready, and after that may show update information.
 */
package com.quavofen.libsids;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

public class MainSidsActivity extends BaseActivity {

    private ShareController shareMenuHelper;

    private void openMarket() {
        com.quavofen.mylib.android.AppUtils.openDeveloperPage(this, Common.getStoreType());
    }

    /**
     * Only on first run: a screen narrower than 800 pixels sets both store-selection preferences
     * to false, so 720 turns them off while 1080 leaves them alone.
     */
    private void applyScreenDefaults() {
        if (!AppStartupHelper.isFirstRun(this)) {
            return;
        }

        Rect screen = com.quavofen.mylib.android.AppUtils.getScreenBounds(this);
        if (screen.width() < 800) {
            com.quavofen.mylib.android.SharedPrefs.putBoolean(this, "prefItemSelectAppStore", false);
            com.quavofen.mylib.android.SharedPrefs.putBoolean(this, "prefItemSelectAmazonAppStore", false);
        }
    }

    /**
     * Returns true when the privacy policy was shown because the startup mode is not ready, which
     * tells onStart to skip update info.
     */
    private boolean handleFirstRun() {
        if (AppStartupHelper.isModeReady(this)) {
            return false;
        }

        showPrivacyPolicy();
        return true;
    }

    private void openSettings() {
        Intent intent = new Intent(this, AppSettingsActivity.class);
        startActivity(intent);
    }

    /**
     * Returns whether UpdateInfoActivity was started.
     */
    private boolean showUpdateIfNeeded() {
        if (!AppStartupHelper.shouldShowUpdateInfo(this)) {
            return false;
        }

        Intent intent = new Intent(this, UpdateInfoActivity.class);
        startActivity(intent);
        return true;
    }

    public void openHelp() {
        Intent intent = new Intent(this, HelpsActivity.class);
        startActivity(intent);
    }

    public void openInstructions() {
        Intent intent = new Intent(this, InstructionsActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyScreenDefaults();
        shareMenuHelper = new ShareController();
        shareMenuHelper.setActivity(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(LayoutIds.mainMenu, menu);

        // Set menu contents after create.
        if (Common.getStatusListener() != null) {
            // Share items are added only when a status listener exists; otherwise the menu holds
            // just the inflated items.
            com.quavofen.mylib.android.AppUtils.logDebug("menuShareCreate..");
            Common.getStatusListener().createShareMenu(menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == ViewIds.menuSettings) {
            openSettings();
            return true;
        }

        if (id == ViewIds.menuHelp) {
            openHelp();
            return true;
        }

        if (id == ViewIds.menuInstructions) {
            openInstructions();
            return true;
        }

        if (id == ViewIds.menuMarket) {
            openMarket();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Any non-paid list type counts as free.
        boolean free = !Common.getListType().isPaid();

        // Set menu contents before prepare.
        if (Common.getStatusListener() != null) {
            com.quavofen.mylib.android.AppUtils.logDebug("menuSharePrepare..");
            Common.getStatusListener().prepareShareMenu(menu);
            // Runs after the listener has prepared the share items.
            shareMenuHelper.share();
        }

        MenuItem item = menu.findItem(ViewIds.menuFreeOnly);

        if (item != null) {
            // The free-only item is hidden for paid list types.
            item.setVisible(free);
        }

        item = menu.findItem(ViewIds.menuThemedIcon);

        if (item != null) {
            // Picks the dark-theme icon color when the dark theme is active.
            int resId = ColorIds.menuIcon;
            if (ThemeUtils.isDarkTheme()) {
                resId = ColorIds.menuIconDark;
            }
            Resources resources = getResources();
            Drawable icon = com.quavofen.mylib.android.DrawableUtils.getDrawable(resources, resId);
            item.setIcon(icon);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onStart() {
        com.quavofen.mylib.android.AppUtils.logDebug("Start...");
        super.onStart();

        // Free types skip both steps. For paid types, && runs handleFirstRun first, and update
        // info is checked only when no privacy policy was shown.
        if (Common.getListType().isPaid() && !handleFirstRun()) {
            showUpdateIfNeeded();
        }

        com.quavofen.mylib.android.AppUtils.logDebug("done.");
    }
}
