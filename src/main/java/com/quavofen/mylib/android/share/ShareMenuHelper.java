/*
 * Connects an activity's share menu item to share intents. addMenuItems and updateMenu, meant for
 * menu creation and preparation, fetch the item's ShareActionProvider, and shareView or
 * launchShare hand it the intent to offer. The last intent is remembered, so an intent given
 * before the menu exists reaches the provider once the menu is bound. shareView can attach a PNG
 * of a view, written to the cache and exposed through a FileProvider.
 */
package com.quavofen.mylib.android.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.content.FileProvider;
import androidx.core.view.ActionProvider;
import androidx.core.view.MenuItemCompat;

import com.quavofen.mylib.android.AppUtils;
import com.quavofen.mylib.android.event.StatusListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Binds share intents to one share menu item. The item's action provider (an AppCompat
 * ShareActionProvider declared in the menu XML) lists the targets when the user opens it; this
 * helper never starts an activity itself, so it can be called on every menu prepare.
 */
public class ShareMenuHelper implements StatusListener {
    /**
     * Pictures go to this folder of the cache dir, which the FileProvider paths must expose.
     */
    private static final String SHARE_DIR = "share";

    private Activity activity;
    /**
     * The menu item id looked up in each menu; it is also part of the history file name.
     */
    private int itemId;
    /**
     * Reused for every picture, so each shareView overwrites the previous file.
     */
    private String imageName = "share.png";
    /**
     * Replaced whenever a menu holding the item is bound; until then it is null, and launchShare
     * only stores the intent.
     */
    private ShareActionProvider provider;
    /**
     * The last intent handed over; kept so a menu created later still gets it.
     */
    private Intent shareIntent;

    public ShareMenuHelper(Activity activity, int itemId) {
        this.activity = activity;
        this.itemId = itemId;
    }

    /**
     * The file name shareView saves the picture under, for example "My App.png".
     */
    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void addMenuItems(Menu menu) {
        createShareMenu(menu);
    }

    public void updateMenu(Menu menu) {
        prepareShareMenu(menu);
    }

    /**
     * Shares a PNG picture of the view viewId with subject and text. Without the view (or before
     * it is laid out), or when the picture cannot be stored, the text alone is shared.
     */
    public void shareView(String subject, String text, int viewId) {
        Intent intent = createShareIntent(subject, text);
        Uri uri = savePicture(activity.findViewById(viewId));
        if (uri != null) {
            // Replaces text/plain, while the subject and text extras stay on the intent.
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // Grant flags cover the intent's data and ClipData URIs, so the stream URI is also put
            // in a ClipData to let the receiving app read it.
            intent.setClipData(ClipData.newRawUri(imageName, uri));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        launchShare(intent);
    }

    @Override
    public void createShareMenu(Menu menu) {
        bindProvider(menu);
    }

    @Override
    public void prepareShareMenu(Menu menu) {
        bindProvider(menu);
    }

    @Override
    public Intent createShareIntent(String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        return intent;
    }

    @Override
    public void launchShare(Intent intent) {
        shareIntent = intent;
        if (provider != null) {
            provider.setShareIntent(intent);
        }
    }

    /**
     * Takes the share item's provider from this menu (a recreated menu has a new one) and gives it
     * the last intent.
     */
    private void bindProvider(Menu menu) {
        MenuItem item = menu.findItem(itemId);
        // When this menu lacks the item, any provider from an earlier menu is kept.
        if (item == null) {
            return;
        }
        ActionProvider actionProvider = MenuItemCompat.getActionProvider(item);
        if (actionProvider instanceof ShareActionProvider) {
            provider = (ShareActionProvider) actionProvider;
            // Providers on one history file share one intent, so each item gets its own file.
            provider.setShareHistoryFileName("share_history_" + itemId + ".xml");
            if (shareIntent != null) {
                provider.setShareIntent(shareIntent);
            }
        } else {
            AppUtils.logDebug("no ShareActionProvider on item " + itemId);
        }
    }

    /**
     * Draws the view into a bitmap, writes it as PNG to cache/share/imageName and returns its
     * content Uri from the FileProvider with authority "packageName.fileprovider"; null when
     * that fails.
     */
    private Uri savePicture(View view) {
        // A view that is not laid out yet has a width or height of 0, which createBitmap rejects,
        // so this is checked first.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            AppUtils.logDebug("view not ready");
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        File dir = new File(activity.getCacheDir(), SHARE_DIR);
        // The result is ignored; if the folder cannot be made, the FileOutputStream below throws
        // FileNotFoundException, an IOException, and null is returned.
        dir.mkdirs();
        File file = new File(dir, imageName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality argument is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            AppUtils.logError(e.toString());
            return null;
        } finally {
            // Freed once written, whether or not the write succeeded; only the file is used from
            // here on.
            bitmap.recycle();
        }
        try {
            // For package "a.b" the authority is "a.b.fileprovider", which must match the provider
            // declared in the manifest.
            return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            // No FileProvider for this authority or path in the manifest.
            AppUtils.logError(e.toString());
            return null;
        }
    }
}
