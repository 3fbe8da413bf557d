package com.quavofen.libsids;

import android.app.Activity;
import android.content.Intent;

import com.quavofen.mylib.android.AppUtils;
import com.quavofen.mylib.android.share.ShareMenuHelper;
import constants.EmailConstants;

/**
 * This controller is responsible for managing where and how share happens. It interfaces with intents.
 * 
 */
public class ShareController {
  /**
   * Must be set through setActivity before share is called; all string and link lookups use it.
   */
  private Activity activity;

  /**
   * Builds an intent for sharing.
   */
  private Intent buildIntent() {
    final String subject = buildSubject();
    final String body = buildBody();
    return Common.getStatusListener().createShareIntent(subject, body);
  }

  /**
   * Returns the body of the share
   */
  private String buildBody() {
    final String storeLabel = AppUtils.getStringResource(getActivity(), StringRes.storeLabel);
    final String bodyIntro = AppUtils.getStringResource(getActivity(), StringRes.bodyIntro);

    final String marketUrl =  AppUtils.getStoreLink(getActivity(), Common.getStoreType());
    
    // Body layout: the intro line, two blank lines, a "---" separator, then the store label and
    // link, each ending with the newline constant.
    final String newLineStr = EmailConstants.newline;
    final String line1 = bodyIntro + newLineStr;
    final String line2 = newLineStr;
    final String line3 = "---"  + newLineStr;
    final String line4 = storeLabel + ": " + marketUrl + newLineStr;

    return line1 + line2 + line2 + line3 + line4;
  }

  /**
   * Returns the subject of the share.
   */
  private String buildSubject() {
    final String subjectPrefix = AppUtils.getStringResource(getActivity(), StringRes.subjectPrefix);
    // The subject is the prefix, a single space, then the date from SystemInfo formatted for
    // the activity's locale settings.
    final String dateStr = AppUtils.formatDate(getActivity(), SystemInfo.getCalendar());

    return subjectPrefix + " " + dateStr;
  }
  
  /**
   * Issues the share intent. This method assumes Activity is set.
   */
  public void share() {
    final Intent intent = buildIntent();
    Common.getStatusListener().launchShare(intent); 
  }
  
  public Activity getActivity() {
    return activity;
  }
  
  public void setActivity(Activity activity) {
    // Every call replaces the global status listener, and both building and launching the share go
    // through it.
    Common.setStatusListener(new ShareMenuHelper(activity, ViewIds.shareButton));
    this.activity = activity;
  }
}
