/*
 * Shows an end-of-guide modal dialog on the main thread while the calling thread blocks on an
 * AutoResetEvent until the user answers it. When rating is enabled, a WebView loads a local rating
 * page whose script stores the chosen rating into tutorialRating through the "smartcare"
 * JavaScript interface. Either button goes through showConfirmationAndDismissDialog: with a
 * positive rating, a thanks screen replaces the dialog content and its OK button dismisses;
 * otherwise the dialog is dismissed at once. Dismissal releases the waiting caller and, for the
 * yes button only, brings the app's activity to the front.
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
import com.lannotia.core.accessibility.utils.GenieUtils;
import com.lannotia.core.accessibility.utils.Speaker;
import com.lannotia.core.logger.ApLog;
import com.lannotia.tutorials.Constants;
import com.lannotia.tutorials.R;
import com.lannotia.tutorials.utils.FontChangeCrawler;
import com.lannotia.tutorials.utils.Utils;

/**
 * This class is responsible to display end of guide dialog.
 */

public class EndTutorialDialog {

    private final Context context;
    WebView webView;
    /**
     * Stays 0 until the rating page calls getRating; a value of 0 counts as "no rating given".
     */
    private int tutorialRating = 0;
    /**
     * Read inside the posted runnable and in the button handlers, so it must be set before show
     * for the rating view to appear.
     */
    private boolean ratingEnabled;

    public EndTutorialDialog(Context context) {
        this.context = context;
    }

    public void enableRating(boolean enabled) {
        ratingEnabled = enabled;
    }

    /**
     * Shows the dialog and blocks until the user has answered it.
     */

    public void show() {
        // Created unsignaled, so waitOne below blocks until dismissDialog calls set. Calling show
        // from the main thread would block the same looper the posted runnable needs, so the
        // dialog would never appear.
        final AutoResetEvent promptDone = new AutoResetEvent("promptUserToBackToDeviceHelp", false);
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(context);
                // The dialog cannot be cancelled, because closing it any other way would never
                // signal promptDone and the caller would wait forever.
                dialog.setCancelable(false);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.end_tutorial_dialog);

                // Appends the app name to the yes button's existing label and uses the same string
                // as its content description, so TalkBack reads the full text.
                TextView questionTextView = (TextView) dialog.findViewById(R.id.yes_button);
                String text = questionTextView.getText().toString() +
                        context.getResources().getString(R.string.app_name);
                questionTextView.setText(text);
                questionTextView.setContentDescription(text);
                FontChangeCrawler fontChanger = new FontChangeCrawler(
                        context.getAssets(),
                        "fonts/Omnes_ATTW02.ttf");
                fontChanger.replaceFonts((ViewGroup) dialog.findViewById(R.id.go_back_to_device_help_dialog));

                webView = (WebView) dialog.findViewById(R.id.web);
                if (ratingEnabled) {

                    webView.setFocusable(true);
                    webView.setFocusableInTouchMode(true);
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    webView.setVisibility(View.VISIBLE);
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.setWebViewClient(new MyBrowser());
                    // The page can call smartcare.getRating(n), which is handled by
                    // WebViewJavaScriptInterface and stores n as the tutorial rating.
                    webView.loadUrl("file:///android_asset/scue/guiderating.html");
                    webView.addJavascriptInterface(new WebViewJavaScriptInterface(),"smartcare");
                } else {
                    webView.setVisibility(View.GONE);
                }



                Button btnforyes = (Button) dialog.findViewById(R.id.yes_button);
                btnforyes.setAllCaps(false);
                btnforyes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showConfirmationAndDismissDialog(dialog, promptDone, true);
                    }
                });

                Button btnforno = (Button) dialog.findViewById(R.id.no_button);
                btnforno.setAllCaps(false);
                btnforno.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showConfirmationAndDismissDialog(dialog, promptDone, false);
                    }
                });

                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                // On tablets the width is a fixed dimension. On phones the dialog spans the width,
                // and the 16dp margin is turned into a fraction of the screen width. For example,
                // 32px on a 1080px-wide screen gives about 0.03.
                if (DeviceInfo.isTablet(context)) {
                    lp.width = (int) context.getResources().getDimension(R.dimen.guide_me_dialog_width);
                } else {
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.horizontalMargin = (float) DeviceInfo.dpToPx(context, 16)
                            / context.getResources().getDisplayMetrics().widthPixels;
                }
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER;
                lp.type = Constants.getDialogLayoutType();

                dialog.getWindow().setAttributes(lp);
                TextView textView = (TextView) dialog.findViewById(R.id.header_text_view);
                // Sends focus to the header so accessibility services start reading there.
                textView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                dialog.show();
            }
        });
        // An interrupt ends the wait early and is only logged, so show can return while the dialog
        // is still on screen.
        try {
            promptDone.waitOne();
        } catch (InterruptedException e) {
            ApLog.printStackTrace(e);
        }
    }

    public int getTutorialRating() {
        return tutorialRating;
    }

    /**
     * Shows the confirmation screen if a rating was given, otherwise dismisses the dialog.
     *
     * @param dialog
     * @param promptDone
     * @param launchDeviceHelp
     */

    private void showConfirmationAndDismissDialog(final Dialog dialog, final AutoResetEvent promptDone, final boolean launchDeviceHelp) {
        // A rating only counts when the rating view was enabled and the page reported a value
        // above 0. Otherwise either button closes the dialog directly.
        if (ratingEnabled && getTutorialRating() > 0)
            showConfirmationScreen(dialog, promptDone, launchDeviceHelp);
        else
            dismissDialog(dialog, promptDone, launchDeviceHelp);
    }

    private void showConfirmationScreen(final Dialog dialog, final AutoResetEvent promptDone, final boolean launchDeviceHelp) {
        // Replaces the content inside the same dialog, so the window size, gravity and type set in
        // show still apply.
        dialog.setContentView(R.layout.att_confirmation_dialog);
        TextView textView = (TextView) dialog.findViewById(R.id.header_text_view);
        textView.setText("Guide complete");
        textView.setContentDescription("Guide complete");

        if(Utils.isTalkBackEnabled(context))
            new Speaker(context).speak("Thanks for your rating!");

        Utils.setFont(context, textView);

        Button okButton = (Button) dialog.findViewById(R.id.ok_button);
        okButton.setAllCaps(true);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog(dialog, promptDone, launchDeviceHelp);
            }
        });

        // Moves accessibility focus to the thanks text on the new layout.
        View tv_tanks = dialog.findViewById(R.id.tanks_for_rating_text);
        tv_tanks.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    /**
     * Closes the dialog and, if requested, brings the app back to front.
     * @param dialog
     * @param promptDone
     * @param launchDeviceHelp
     */

    private void dismissDialog(Dialog dialog, AutoResetEvent promptDone, boolean launchDeviceHelp) {
        // promptDone is signaled after dismiss, so the waiting caller resumes only once the dialog
        // is gone. The app is brought to front only when the yes button started this path.
        dialog.dismiss();
        promptDone.set();
        if (launchDeviceHelp) {
            GenieUtils.bringAppToFront(context, context.getPackageName(), context.getString(R.string.ScueActivity));
        }
    }

    public class WebViewJavaScriptInterface {
        @JavascriptInterface
        public void getRating(int tutorialRating) {
            EndTutorialDialog.this.tutorialRating = tutorialRating;
        }
    }

    /**
     * Loads every navigated URL inside this same WebView and returns true, so links stay in the
     * dialog instead of opening another app.
     */
    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

}
