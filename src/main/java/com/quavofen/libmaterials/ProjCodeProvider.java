/*
 * Supplies the house message content: the store package, the email fields, descriptions in English
 * or Japanese, and an icon bitmap. getInstance creates the single provider and posts a main-thread
 * task that draws the icon and then sends the ACTION_RETRIEVE broadcast; getIconBitmap returns
 * null until that task has run. The class lock guards both the instance and the bitmap, because
 * getInstance is synchronized on the class and the posted task and getIconBitmap lock it too.
 */
package com.quavofen.libmaterials;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.quavofen.housemsg1.ProjCodeContent;
import com.quavofen.libsids.Common;
import com.quavofen.mylib.android.SharedPrefs;

import store.market.AppStoreType;

/**
 * The house message: it introduces the paid version of this app. Texts come in English and
 * Japanese; the icon is a plain square drawn in code.
 */
public class ProjCodeProvider implements ProjCodeContent {
  private static final String PAID_PACKAGE = "com.quavofen.ace.sids3s";
  private static final int ICON_COLOR = 0xFF2E7D32;
  private static final int ICON_SIZE_DP = 48;

  /**
   * Created on the first getInstance call and kept for the life of the process.
   */
  private static ProjCodeProvider instance;

  private Bitmap iconBitmap;
  /**
   * The context the broadcast was last scheduled for; retrieve compares it by identity so the
   * broadcast goes out once per application context.
   */
  private Context announcedIn;

  private ProjCodeProvider() {
  }

  /**
   * Returns the content and, on the first call in this app's run, requests its icon: once the
   * icon bitmap is held, ACTION_RETRIEVE goes out with "intentKeyBackofficeRetrieve" = 1001, so a
   * screen registered for it can show the icon. Later calls (the screen's own, on receiving it)
   * send nothing more.
   */
  public static synchronized ProjCodeContent getInstance() {
    if (instance == null) {
      instance = new ProjCodeProvider();
    }
    instance.retrieve();
    return instance;
  }

  /**
   * The paid version is offered in the store of this app's account.
   */
  public static AppStoreType getStore() {
    return Common.getStoreType();
  }

  private void retrieve() {
    final Context context = Common.getAppContext();
    // Read and written only under getInstance's lock, because retrieve is private and called only
    // from there.
    if (announcedIn == context) {
      return;
    }
    announcedIn = context;
    // Posted even when called on the main thread, so the broadcast always goes out after the
    // current call has returned.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        synchronized (ProjCodeProvider.class) {
          // A later task scheduled for a new context reuses the bitmap drawn by the first one.
          if (iconBitmap == null) {
            iconBitmap = drawIcon(context);
          }
        }
        Intent intent = new Intent(ProjCodeActions.ACTION_RETRIEVE);
        intent.putExtra("intentKeyBackofficeRetrieve", 1001);
        context.sendBroadcast(intent);
      }
    });
  }

  private static Bitmap drawIcon(Context context) {
    float density = context.getResources().getDisplayMetrics().density;
    // For example, 48 dp at density 2.0 gives a 96 by 96 pixel square; the minimum of 1 keeps
    // createBitmap from getting a zero size, which it rejects.
    int size = Math.max(1, Math.round(ICON_SIZE_DP * density));
    Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(ICON_COLOR);
    return bitmap;
  }

  @Override
  public void saveLanguage(boolean japanese) {
    // Writes the flag through SharedPrefs under "keyHouseMsgJapanese"; nothing in this class reads
    // it back.
    SharedPrefs.putBoolean(Common.getAppContext(), "keyHouseMsgJapanese", japanese);
  }

  @Override
  public String getEmailAddress() {
    return "info@mail.example";
  }

  @Override
  public String getEmailSubject(boolean japanese) {
    if (japanese) {
      return "有料版について";
    }
    return "About the paid version";
  }

  @Override
  public String getEmailBody(boolean japanese) {
    if (japanese) {
      return "有料版について教えてください。\n\n";
    }
    return "Please tell me more about the paid version.\n\n";
  }

  /**
   * The package name of the paid version, opened in the store.
   */
  @Override
  public String getStorePackage() {
    return PAID_PACKAGE;
  }

  @Override
  public String getDescription(boolean japanese) {
    if (japanese) {
      return "有料版には広告がなく、チェックしたアプリをまとめてアンインストールできます。"
          + "アプリの起動ボタンを長押しすると、ホーム画面にショートカットを作れます。";
    }
    return "The paid version shows no ads and uninstalls all checked apps in one go. "
        + "A long press on an app's launch button puts a shortcut on the home screen.";
  }

  @Override
  public Bitmap getIconBitmap() {
    synchronized (ProjCodeProvider.class) {
      return iconBitmap;
    }
  }
}
