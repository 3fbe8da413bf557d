package com.quavofen.mylib.android.event;

import android.content.Intent;
import android.view.Menu;

/**
 * Receives the share menu's life cycle and builds and hands over share intents.
 */
public interface StatusListener {
    /**
     * Called from onCreateOptionsMenu once the menu holding the share item is inflated.
     */
    void createShareMenu(Menu menu);

    /**
     * Called from onPrepareOptionsMenu before the menu is shown.
     */
    void prepareShareMenu(Menu menu);

    /**
     * Builds a plain text share intent.
     */
    Intent createShareIntent(String subject, String body);

    /**
     * Offers the intent through the share item.
     */
    void launchShare(Intent intent);
}
