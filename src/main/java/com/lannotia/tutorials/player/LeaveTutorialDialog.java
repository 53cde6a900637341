/*
 * Shows a modal leave-tutorial prompt on the main thread and blocks the calling thread until the
 * user picks continue, leave or exit, and stores that pick in userChoice. When rating is enabled,
 * a local HTML page in a WebView sends a rating back through a JavaScript bridge into
 * tutorialRating. With a positive rating, any button switches the dialog to a thank-you screen,
 * and that screen's OK button ends the wait. Call enableRating before show, and read getUserChoice
 * and getTutorialRating after show returns.
 */
package com.lannotia.tutorials.player;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.lannotia.core.accessibility.utils.AutoResetEvent;
import com.lannotia.core.accessibility.utils.DeviceInfo;
import com.lannotia.core.accessibility.utils.Speaker;
import com.lannotia.core.logger.ApLog;
import com.lannotia.tutorials.Constants;
import com.lannotia.tutorials.R;
import com.lannotia.tutorials.utils.FontChangeCrawler;
import com.lannotia.tutorials.utils.Utils;

public class LeaveTutorialDialog
{
  public static final int LEAVE_TUTORIAL = 0;
  public static final int CONTINUE_TUTORIAL = 1;
  public static final int EXIT_TO_GUIDE_APP = 2;
  WebView webView;
  /**
   * Stays 0 until the rating page calls getRating; a value of 0 means no thank-you screen is
   * shown.
   */
  private int tutorialRating = 0;
  /**
   * Defaults to LEAVE_TUTORIAL and is overwritten by whichever button is pressed before the wait
   * ends.
   */
  private int userChoice = LEAVE_TUTORIAL;
  private final Context context;
  /**
   * Read on the main thread while the dialog is built, so it must be set before show is called.
   */
  private boolean ratingEnabled;

  public LeaveTutorialDialog(Context context)
  {
    this.context = context;
  }

  public void enableRating(boolean ratingEnabled)
  {
    this.ratingEnabled = ratingEnabled;
  }

  public void show()
  {
    // Starts unset, so waitOne below blocks until one of the button paths calls set.
    final AutoResetEvent promptDone = new AutoResetEvent("leaveTutorialDialog", false);
    // The dialog is built on the main looper, so show must not be called from the main thread, or
    // the posted runnable cannot run while waitOne blocks.
    Handler h = new Handler(Looper.getMainLooper());
    h.post(new Runnable()
    {
      @Override
      public void run()
      {
        final Dialog dialog = new Dialog(context);
        // Not cancelable, so back presses or outside taps cannot close it without promptDone being
        // set.
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.leave_tutorial_dialog);

        FontChangeCrawler fontChanger = new FontChangeCrawler(context.getAssets(), "fonts/Omnes_ATTW02.ttf");
        fontChanger.replaceFonts((ViewGroup) dialog.findViewById(R.id.leave_tutorial_dialog));
        webView = (WebView) dialog.findViewById(R.id.web);
        if (ratingEnabled)
        {
          webView.setFocusable(true);
          webView.setFocusableInTouchMode(true);
          webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
          webView.setVisibility(View.VISIBLE);
          webView.getSettings().setJavaScriptEnabled(true);
          webView.setWebViewClient(new MyBrowser());
          webView.loadUrl("file:///android_asset/scue/guiderating.html");
          // Script in the page reaches getRating through the name smartcare to store the rating.
          webView.addJavascriptInterface(new WebViewJavaScriptInterface(), "smartcare");
        }
        else
        {
          webView.setVisibility(View.GONE);
        }

        Button continueButton = (Button) dialog.findViewById(R.id.continue_button);
        continueButton.setAllCaps(false);
        continueButton.setOnClickListener(new View.OnClickListener()
        {

          @Override
          public void onClick(View v)
          {
            userChoice = CONTINUE_TUTORIAL;
            showConfirmationAndDismissDialog(dialog, promptDone);
          }
        });

        Button leaveButton = (Button) dialog.findViewById(R.id.leave_button);
        leaveButton.setAllCaps(false);
        leaveButton.setOnClickListener(new View.OnClickListener()
        {

          @Override
          public void onClick(View v)
          {
            userChoice = LEAVE_TUTORIAL;
            showConfirmationAndDismissDialog(dialog, promptDone);
          }
        });

        Button exitToGuideAppBtn = (Button) dialog.findViewById(R.id.exit_to_guide_app_button);
        // Appends the app name to the label text that comes from the layout.
        String text = exitToGuideAppBtn.getText().toString() + context.getResources().getString(R.string.app_name);
        exitToGuideAppBtn.setText(text);
        exitToGuideAppBtn.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            userChoice = EXIT_TO_GUIDE_APP;
            showConfirmationAndDismissDialog(dialog, promptDone);
          }
        });


        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Starts from the window's current attributes, so only width, margin, height, gravity and
        // type change.
        lp.copyFrom(dialog.getWindow().getAttributes());

        if (DeviceInfo.isTablet(context))
        {
          lp.width = (int) context.getResources().getDimension(R.dimen.guide_me_dialog_width);
        }
        else
        {
          lp.width = WindowManager.LayoutParams.MATCH_PARENT;
          // horizontalMargin is a fraction of the screen width: if 16 dp is 48 px on a 1080 px
          // wide screen, the margin is 48/1080, about 0.044.
          lp.horizontalMargin = (float) DeviceInfo.dpToPx(context, 16) / context.getResources().getDisplayMetrics().widthPixels;
        }
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        lp.type = Constants.getDialogLayoutType();

        dialog.getWindow().setAttributes(lp);
        dialog.show();
      }
    });
    // Block the caller until the user has made a choice in the dialog
    try
    {
      promptDone.waitOne();
    } catch (InterruptedException e)
    {
      ApLog.printStackTrace(e);
    }
  }

  /**
   * Chooses how the prompt ends. With rating enabled and a rating above 0, it shows the thank-you
   * screen and leaves set to that screen's OK button. Otherwise, for example with a rating of 0,
   * it closes the dialog and releases the waiting caller at once.
   */
  private void showConfirmationAndDismissDialog(Dialog dialog, AutoResetEvent promptDone)
  {
    if (ratingEnabled && getTutorialRating() > 0)
    {
      showConfirmationScreen(dialog, promptDone);
    }
    else
    {
      dialog.dismiss();
      promptDone.set();
    }

  }

  private void showConfirmationScreen(final Dialog dialog, final AutoResetEvent promptDone)
  {
    // Replaces the content of the same dialog, so the userChoice already set by the pressed button
    // is kept.
    dialog.setContentView(R.layout.att_confirmation_dialog);

    TextView headerText = (TextView) dialog.findViewById(R.id.header_text_view);
    if (Utils.isTalkBackEnabled(context))
    {
      // Spoken directly when TalkBack is on, in addition to the focus event sent below.
      new Speaker(context).speak("Thanks for your rating!");
    }
    headerText.setText("Thanks for your rating!");
    headerText.setContentDescription("Thanks for your rating!");
    // Moves accessibility focus to the header so the new screen is announced.
    headerText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);

    Utils.setFont(context, headerText);

    TextView thanksRatingText = (TextView) dialog.findViewById(R.id.tanks_for_rating_text);
    thanksRatingText.setVisibility(View.GONE);
    Button continueButton = (Button) dialog.findViewById(R.id.ok_button);

    continueButton.setAllCaps(true);
    continueButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Releases the caller blocked in show only after the user confirms the thanks.
        dialog.dismiss();
        promptDone.set();
      }
    });
  }

  public int getUserChoice()
  {
    return userChoice;
  }

  public int getTutorialRating()
  {
    return tutorialRating;
  }

  /**
   * Exposed to the page as smartcare; each call overwrites the previous rating.
   */
  public class WebViewJavaScriptInterface
  {
    @JavascriptInterface
    public void getRating(int rating)
    {
      LeaveTutorialDialog.this.tutorialRating = rating;
    }
  }

  /**
   * Keeps every link navigation inside this WebView by loading it here and reporting it as
   * handled.
   */
  private class MyBrowser extends WebViewClient
  {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
      view.loadUrl(url);
      return true;
    }
  }
}
