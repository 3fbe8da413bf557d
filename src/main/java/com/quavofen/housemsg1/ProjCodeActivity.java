/*
 * Shows a screen whose description, email texts and store target come from the ProjCodeProvider
 * singleton, and picks the Japanese or non-Japanese texts from the device language. onCreate
 * inflates the layout, registers a receiver for ACTION_RETRIEVE, detects and saves the language,
 * shows the description and wires three buttons to onButtonClick. The email button opens a mail
 * chooser, and the share and icon buttons open the store page. A retrieve broadcast carrying
 * result 1001 puts the provider's icon bitmap on the icon button. The receiver is unregistered in
 * onDestroy.
 */
package com.quavofen.housemsg1;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.quavofen.libmaterials.IdRes;
import com.quavofen.libmaterials.LayoutRes;
import com.quavofen.libmaterials.ProjCodeActions;
import com.quavofen.libmaterials.ProjCodeProvider;
import com.quavofen.mylib.android.AppUtils;
import com.quavofen.mylib.android.LanguageHelper;
import com.quavofen.mylib.android.DrawableUtils;

import java.util.ArrayList;

public class ProjCodeActivity
    extends Activity
    implements ProjCodeActions {

  /**
   * The filter registers only ACTION_RETRIEVE, and any other action reaching here is ignored.
   */
  private final BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();

      if (action.equals(ProjCodeActions.ACTION_RETRIEVE)) {
        handleRetrieveResult(intent);
      }
    }
  };

  private void handleRetrieveResult(Intent intent) {
    // A missing extra reads as -1, so only an explicit 1001 shows the icon; any other value leaves
    // the button as laid out.
    int resultType = intent.getIntExtra("intentKeyBackofficeRetrieve", -1);

    if (resultType == 1001) {
      showIconButton();
    }
  }

  /**
   * Dispatches on view id; onCreate gives this handler to the three ids, and any other id does
   * nothing.
   */
  private void onButtonClick(View view) {
    int id = view.getId();

    if (id == IdRes.emailButton) {
      sendEmail();
    }

    else if (id == IdRes.shareButton) {
      openStorePage();
    }

    else if (id == IdRes.iconButton) {
      // The icon button opens the store page, the same as the share button.
      openStorePage();
    }
  }

  /**
   * Package name comes from the provider instance, the target store from the static
   * ProjCodeProvider.getStore().
   */
  private void openStorePage() {
    String packageName = ProjCodeProvider.getInstance().getStorePackage();
    AppUtils.openInStore(this, packageName, ProjCodeProvider.getStore());
  }

  /**
   * The message/rfc822 type limits the chooser to mail apps; subject and body follow the detected
   * language. If no app can take the intent, a short toast is shown instead of letting the
   * exception escape.
   */
  private void sendEmail() {
    String targetAddress = ProjCodeProvider.getInstance().getEmailAddress();
    String targetTitle = ProjCodeProvider.getInstance().getEmailSubject(getJapanese());
    String targetBody = ProjCodeProvider.getInstance().getEmailBody(getJapanese());

    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("message/rfc822");
    intent.putExtra(Intent.EXTRA_EMAIL, new String[] { targetAddress });
    intent.putExtra(Intent.EXTRA_SUBJECT, targetTitle);
    intent.putExtra(Intent.EXTRA_TEXT, targetBody);
    try {
      startActivity(Intent.createChooser(intent, "Send mail..."));
    }
    catch (ActivityNotFoundException ex) {
      Toast.makeText(this,
          "There are no email clients installed.",
          Toast.LENGTH_SHORT).show();
    }
  }

  private void showDescription() {
    String desc = ProjCodeProvider.getInstance().getDescription(getJapanese());
    TextView textView = findViewById(IdRes.descriptionText);
    textView.setText(desc);
  }

  /**
   * False until detectLanguage runs in onCreate, before the first reader.
   */
  private boolean japanese = false;

  /**
   * Only LanguageHelper.Language.Ja sets the flag; every other language uses the non-Japanese
   * texts.
   */
  private void detectLanguage() {
    LanguageHelper.Language language = LanguageHelper.getLanguage(this);

    if (language == LanguageHelper.Language.Ja) {
      japanese = true;
    } else {
      japanese = false;
    }
  }

  private boolean getJapanese() {
    return japanese;
  }

  private void persistLanguage() {
    ProjCodeProvider.getInstance().saveLanguage(getJapanese());
  }

  /**
   * Returns early and keeps the button's current image when the provider has no bitmap or the
   * conversion yields null.
   */
  private void showIconButton() {
    Bitmap iconBitmap = ProjCodeProvider.getInstance().getIconBitmap();

    if (iconBitmap == null) {
      return;
    }

    Drawable iconDrawable = DrawableUtils.toDrawable(getResources(), iconBitmap);

    if (iconDrawable == null) {
      return;
    }

    ImageButton iconButton = findViewById(IdRes.iconButton);
    iconButton.setImageDrawable(iconDrawable);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutRes.mainLayout);

    final IntentFilter filter = new IntentFilter();
    filter.addAction(ProjCodeActions.ACTION_RETRIEVE);
    // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as this
    // activity. Not exported: only this app's broadcasts arrive.
    ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

    // Must run before showDescription and persistLanguage, which both read the flag.
    detectLanguage();

    showDescription();

    persistLanguage();

    // Each listed id gets a listener that forwards to onButtonClick.
    ArrayList<Integer> list = new ArrayList<>();
    list.add(IdRes.emailButton);
    list.add(IdRes.shareButton);
    list.add(IdRes.iconButton);

    for (int id : list) {
      findViewById(id).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onButtonClick(v);
        }
      });
    }
  }

  @Override
  public void onDestroy() {
    if (receiver != null) {
      // Undoes the registration made in onCreate, before the base teardown.
      unregisterReceiver(receiver);
    }

    super.onDestroy();
  }
}
