/*
 * Declares what a content source supplies: language-dependent texts, an email address, a store
 * package, an icon bitmap, and saving the language flag.
 */
package com.quavofen.housemsg1;

import android.graphics.Bitmap;

public interface ProjCodeContent {
  void saveLanguage(boolean japanese);

  String getEmailAddress();
  String getEmailSubject(boolean japanese);
  String getEmailBody(boolean japanese);

  String getStorePackage();
  String getDescription(boolean japanese);
  Bitmap getIconBitmap();
}
