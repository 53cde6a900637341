/*
 * Shows a modal prompt for a tutorial interruption and blocks the calling thread until the user
 * picks continue or leave. show posts the dialog build to the main looper, then waits on an
 * AutoResetEvent that either button handler sets after storing the choice. The layout depends on
 * the interruption type. Each button also fills a map of analytics values for that type and
 * choice, and callers read getUserChoice after show returns.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lannotia.core.accessibility.utils.AutoResetEvent;
import com.lannotia.core.accessibility.utils.DeviceInfo;
import com.lannotia.core.logger.ApLog;
import com.lannotia.tutorials.Constants;
import com.lannotia.tutorials.Constants.Interruption;
import com.lannotia.tutorials.R;
import com.lannotia.tutorials.utils.FontChangeCrawler;

import java.util.HashMap;
import java.util.Map;

public class TutorialInterruptionDialog {
    /**
     * LEAVE_TUTORIAL is 0, the int default, so getUserChoice reports leave if no button was
     * pressed.
     */
    public static final int LEAVE_TUTORIAL = 0;
    public static final int CONTINUE_TUTORIAL = 1;
    /**
     * Phone side margin in dp, turned into a fraction of the screen width in show.
     */
    private final int MARGIN = 16;
    private final Context mContext;

    private final Interruption mInterruptionType;
    private int userChoice;
    private Map<String, Object> analyticsData = new HashMap<String, Object>();

    public TutorialInterruptionDialog(Interruption interruptionType, Context context) {
        this.mInterruptionType = interruptionType;
        this.mContext = context;
    }

    /**
     * Must not be called on the main thread: the posted Runnable runs there while this thread
     * waits in waitOne, so a call from the main looper would never show the dialog and never
     * return.
     */
    public void show() {
        final AutoResetEvent promptDone = new AutoResetEvent("leaveTutorialDialog", false);
        final Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(mContext);
                // Not cancelable, so a back press or outside tap cannot close it without setting
                // the event, which would leave the caller waiting.
                dialog.setCancelable(false);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                if (mInterruptionType == Interruption.WRONG_STEP_SELECTED) {
                    dialog.setContentView(R.layout.back_on_track_dialog);
                } else {
                    dialog.setContentView(R.layout.are_you_still_there_dialog);
                }

                FontChangeCrawler fontChanger = new FontChangeCrawler(mContext.getAssets(), "fonts/Omnes_ATTW02.ttf");
                fontChanger.replaceFonts((ViewGroup)dialog.findViewById(R.id.tutorial_interruption_dialog));

                final TextView continueButton = (TextView) dialog.findViewById(R.id.continue_button);
                // keep the button text as written, not all caps
                continueButton.setAllCaps(false);
                System.out.println("Dana TutorialInterruptionDialog.run continueButton getText = "+ continueButton.getText());
                continueButton.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {

                        onContinueClicked(dialog, promptDone);
                    }
                });

                final TextView leaveButton = (TextView) dialog.findViewById(R.id.leave_button);
                // keep the button text as written, not all caps
                leaveButton.setAllCaps(false);
                leaveButton.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        onExitClicked(dialog, promptDone);
                    }
                });

                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());

                // Tablets get a fixed width from a dimension resource; phones fill the width,
                // minus a side margin.
                if (DeviceInfo.isTablet(mContext)) {
                    lp.width = (int) mContext.getResources().getDimension(R.dimen.guide_me_dialog_width);
                } else {
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    // horizontalMargin is a fraction of the screen width: a 32 px margin on a 1080
                    // px wide display gives about 0.03.
                    lp.horizontalMargin = (float) DeviceInfo.dpToPx(mContext, MARGIN) / mContext.getResources().getDisplayMetrics().widthPixels;
                }

                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER;
                lp.type= Constants.getDialogLayoutType();

                dialog.getWindow().setAttributes(lp);
                dialog.show();
            }
        });
        try {
            // Blocks until a button handler sets the event; if the wait is interrupted, the stack
            // trace is logged and show returns with userChoice unchanged.
            promptDone.waitOne();
        } catch (InterruptedException e) {
            ApLog.printStackTrace(e);
        }
    }

    /**
     * The choice is stored before the event is set, so the waiting thread reads it through
     * getUserChoice; sendAnalytics then runs on the main thread, after the waiter has been
     * released.
     */
    private void onExitClicked(Dialog dialog, AutoResetEvent promptDone) {
        userChoice = LEAVE_TUTORIAL;
        dialog.dismiss();
        promptDone.set();
        sendAnalytics();

    }

    private void onContinueClicked(Dialog dialog, AutoResetEvent promptDone) {
        userChoice = CONTINUE_TUTORIAL;
        dialog.dismiss();
        promptDone.set();
        sendAnalytics();

    }
    /**
     * Writes Oops-modal values for WRONG_STEP_SELECTED and Still-There values for every other
     * type, with linkName taken from the stored choice.
     */
    private void sendAnalytics() {
        if (mInterruptionType == Interruption.WRONG_STEP_SELECTED) {
                analyticsData.put("page.location.url", "/smarthelp/virtual/OopsModal" );
                analyticsData.put("linkName", userChoice == LEAVE_TUTORIAL ? "Exit" : "Return to Guide");
                analyticsData.put("eventCode", null);
                analyticsData.put("eventAction", null);
            } else {
                analyticsData.put("page.location.url", "/smarthelp/virtual/Still There Modal");
                analyticsData.put("linkName", userChoice == TutorialInterruptionDialog.LEAVE_TUTORIAL ? "Exit" : "Resume");

                analyticsData.put("eventCode", null);
                analyticsData.put("eventAction", null);
            }

    }

        public int getUserChoice() {
        return userChoice;
    }
}
