/*
 * Drives the on-screen guidance for one tutorial step. It pairs a GesturePresentation, which draws
 * tap and swipe hints, with a toolbar that shows the step text and the Next/Skip/Stop controls,
 * and it turns both on and off together. Each draw method first sets the toolbar's avoid region
 * and description, then passes coordinates, folded into the screen, to the presentation. Stop
 * presses and interruptions disable the view, suspend the listener and run a dialog on a worker
 * thread. The user's choice is then reported to analytics, and the PlayerViewerEventListener is
 * told to stop, exit or resume.
 */
package com.lannotia.tutorials.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.lannotia.core.accessibility.BasicAccessibilityNodeInfo;
import com.lannotia.core.accessibility.ScreenLayoutService;
import com.lannotia.core.accessibility.utils.DeviceInfo;
import com.lannotia.tutorials.Constants.Interruption;
import com.lannotia.tutorials.R;
import com.lannotia.tutorials.toolbar.config.IToolbarConfig;
import com.lannotia.tutorials.xml.model.Tag;
import com.att.dh.analytics.AnalyticsMgr;

import java.util.HashMap;
import java.util.Map;

public class PlayerViewer implements
        PlayerToolbarEventListener {
    public static final int BUTTON_NONE = 0;
    public static final int BUTTON_SKIP = 1;
    public static final int BUTTON_NEXT = 2;
    /**
     * Matched against the toolbar_style string resource in createFromGenieStyle, ignoring case, to
     * pick the toolbar class.
     */
    public static   String DEFAULT_TOOLBAR_STYLE ="default";
    public static   String ATT_TOOLBAR_STYLE ="att";
    /**
     * Reused across sendAnalytics calls: entries are overwritten, not cleared, so a key set by an
     * earlier report stays in the map until it is replaced.
     */
    private Map<String, Object> analyticsData = new HashMap<String, Object>();

    private final PlayerViewerEventListener playerViewerEventListener;
    private final Context context;
    private GesturePresentation gesturePresentation;
    private BasePlayerToolbar toolbar;
    private boolean isSuspended;

    /**
     * Activity to relaunch when the user resumes from the leave dialog; it is set by
     * showNoStepMatching and read on the onStopPressed worker thread.
     */
    private Player.PackageInfo nonLauncherActivity;
    private boolean isNoMatchFound;
    private String guideId;
    private String guideTitle;

    /**
     * Wraps a toolbar built by the caller and registers this viewer as its listener, so the
     * toolbar's stop and next presses come back to onStopPressed and onNextPressed.
     */
    private PlayerViewer(Context context, BasePlayerToolbar toolbar,PlayerViewerEventListener playerViewerEventListener) {
        this.context = context;
        this.playerViewerEventListener = playerViewerEventListener;

        gesturePresentation = new GesturePresentation(context);
        this.toolbar=toolbar;
        this.toolbar.setToolbarEventListener(this);

    }

    /**
     * Same wiring as the other constructor, but it builds a DefaultPlayerToolbar itself.
     */
    private PlayerViewer(Context context, PlayerViewerEventListener playerViewerEventListener) {
        this.context = context;
        this.playerViewerEventListener = playerViewerEventListener;

        gesturePresentation = new GesturePresentation(context);
        toolbar=new DefaultPlayerToolbar(context);
        toolbar.setToolbarEventListener(this);

    }
    /**
     * Chooses the toolbar from the toolbar_style string resource and returns null when the value
     * matches neither style constant, so callers must handle a null viewer.
     */
    public static PlayerViewer createFromGenieStyle(Context context, PlayerViewerEventListener playerViewerEventListener){
        String toolbar_style=context.getResources().getString(R.string.toolbar_style);
        PlayerViewer viewer=null;
        if(toolbar_style.equalsIgnoreCase(DEFAULT_TOOLBAR_STYLE)){
            viewer=new PlayerViewer(context,playerViewerEventListener);
        }
        else if(toolbar_style.equalsIgnoreCase(ATT_TOOLBAR_STYLE)){
            AttPlayerToolbar attPlayerToolbar=new AttPlayerToolbar(context);
            viewer= new PlayerViewer(context,attPlayerToolbar,playerViewerEventListener);
        }
        return viewer;
    }

    /**
     * The dialog paths call disable before they suspend the listener and call enable again after
     * it resumes.
     */
    public void enable() {
        gesturePresentation.enable();
        toolbar.enable();
        Log.d("accessibility", "PlayerViewer enabled");
    }

    public void disable() {
        gesturePresentation.disable();
        toolbar.disable();
        Log.d("accessibility", "PlayerViewer disabled");
    }

    public void clearPresentation() {
        gesturePresentation.clearPresentation();
    }

    /**
     * Records the no-match state, then runs the same flow as a Stop press so the leave dialog
     * appears; if the user resumes and no_matching_prompt_is_high_priority is true,
     * nonLauncherActivity is relaunched.
     */
    public void showNoStepMatching(boolean isNoMatchFound, Player.PackageInfo nonLauncherActivity) {
        this.isNoMatchFound = isNoMatchFound;
        this.nonLauncherActivity = nonLauncherActivity;
        onStopPressed();
    }

    public void redrawPresentation() {
        gesturePresentation.redrawPresentation();
    }

    public void drawTapGesture(Rect bounds, String currentStepCountingText,
                               String description,
                               float borderOffsetRatio,  int highlightColor) {
        // The target rectangle becomes the region the toolbar must not cover, and this is set
        // before the tap hint is drawn over it.
        toolbar.setNonOverlappingRegion(bounds);
        toolbar.showStepDescription(description);
        gesturePresentation.drawTapGesture(bounds);

        // The tooltip arrow is drawn only when a guide config exists and enables arrows, the
        // overlay is enabled and the toolbar is expanded; it links the toolbar's tooltip and
        // action item bounds.
        if(getGuideConfig() != null && getGuideConfig().isTooltipArrowEnabled() && gesturePresentation.isEnabled() && toolbar.isExpanded())
            gesturePresentation.updateArrow(toolbar.getTooltipBounds(), toolbar.getActionItemBounds());
    }

    public void drawHorizontalSwipe(int y, int start, int end,
                                    String currentStepCountingText,
                                    String description,
                                    float borderOffsetRatio) {
        toolbar.resetNonOverlappingRegion();
        toolbar.showStepDescription(description);
        enableNextOrSkipButton(false);
        Bitmap img = null;
        int imgx = 0;
        int imgy = 0;
        int imgGravity = 0;
        // The delta keeps the swipe's length and direction while one end is folded into the screen
        // with a modulo. For example, with width 1080, start 1200 and end 1500, the delta is 300,
        // start becomes 120, end becomes 420, and the right arrow sits at x 120, centred on y.
        int delta = end - start;
        if (delta > 0)
        {
            start = start % DeviceInfo.getScreenWidth(context);
            end = start + delta;
            img =  BitmapFactory.decodeResource(context.getResources(), R.drawable.gesture_right);
            imgx = start;
            imgy = y - (img.getHeight() >> 1);
            imgGravity = Gravity.RIGHT;
        }
        else if (delta < 0){
            // The leftward case folds the end instead and rebuilds start from the length: start
            // 1500 and end 1200 give end 120 and start 420, and the left arrow's right edge sits
            // at 420.
            end = end % DeviceInfo.getScreenWidth(context);
            start = end + Math.abs(delta);
            img =  BitmapFactory.decodeResource(context.getResources(), R.drawable.gesture_left);
            imgx = start - img.getWidth();
            imgy = y - (img.getHeight() >> 1);
            imgGravity = Gravity.LEFT;
        }
        else{
            // A zero-length swipe sets end to the distance from start to the right edge and
            // chooses no image, so the line path below is used.
            int width = DeviceInfo.getScreenWidth(context);
            end = width - start;
        }
        // Center the arrow image when the guide config asks for it
        if(img != null && isImageBaseSwipeEnabled()) {
            if(getGuideConfig() != null && getGuideConfig().isSwipeArrowAlignmentCenter()) {
                // The centred x is half the swipe length minus half the image width: a 300 px
                // swipe and a 100 px wide image give x 100.
                imgx = (Math.abs(end - start) >> 1) - (img.getWidth() >> 1);
                imgy = y - (img.getHeight() >> 1);
            }

            gesturePresentation.drawSwipeImage(img, imgx, imgy, imgGravity , description, borderOffsetRatio);
        }
        else {
            // Used when image swipes are off or the delta was zero; it draws a line from the
            // folded start to the folded end along y.
            gesturePresentation.drawSwipeGesture(start, y, end, y, currentStepCountingText, description, borderOffsetRatio);
        }

    }

    public void drawVerticalSwipe(int x, int start, int end,
                                  String currentStepCountingText, String description,
                                  float borderOffsetRatio) {
        toolbar.resetNonOverlappingRegion();
        toolbar.showStepDescription(description);
        enableNextOrSkipButton(false);


        Bitmap img = null;
        int imgx = 0;
        int imgy = 0;
        // Upward arrows are lifted this many extra pixels above the folded start.
        int arrowOffset = 250;
        int imgGravity = 0;
        int delta = end - start;

        if (delta > 0)
        {
            // Same folding as the horizontal case, but by screen height: with height 1920, start
            // 2000 and end 2400 give start 80 and end 480, and the down arrow's top sits at 80.
            start = start % DeviceInfo.getScreenHeight(context);
            end = start + delta;
            img =  BitmapFactory.decodeResource(context.getResources(), R.drawable.gesture_down);
            imgy = start;
            imgx = x - (img.getWidth() >> 1);
            imgGravity = Gravity.BOTTOM;
        }
        else if (delta < 0){
            end = end % DeviceInfo.getScreenHeight(context);
            start = end + Math.abs(delta);
            img =  BitmapFactory.decodeResource(context.getResources(), R.drawable.gesture_up);
            // The up arrow sits above start by its own height plus arrowOffset; start 480 with a
            // 64 px tall image gives y 166.
            imgy = start - (img.getHeight()) - arrowOffset;
            imgx = x - (img.getWidth() >> 1);
            imgGravity = Gravity.TOP;

        }

        else{
            // The zero-length case takes end from the screen width and leaves img null, so the
            // line path below runs.
            int width = DeviceInfo.getScreenWidth(context);
            end = width - start;
        }

        // Center the arrow image when the guide config asks for it
        if(img != null && isImageBaseSwipeEnabled()) {
            if(getGuideConfig() != null && getGuideConfig().isSwipeArrowAlignmentCenter()) {
                // The centred y is half the swipe length minus half the image height; x stays
                // centred on the given x.
                imgy = (Math.abs(end - start) >> 1) - (img.getHeight() >> 1);
                imgx = x - (img.getWidth() >> 1);
            }

            gesturePresentation.drawSwipeImage(img, imgx, imgy,imgGravity, description, borderOffsetRatio);

        }
        else {
            gesturePresentation.drawSwipeGesture(x, start, x, end, currentStepCountingText, description, borderOffsetRatio);
        }

    }

    /**
     * Classifies the waypoint rectangle: a height under 50 px means horizontal, otherwise a width
     * under 50 px means vertical. Horizontal is tested first, so a rectangle small in both
     * directions is drawn as horizontal.
     */
    public void drawSwipe(Rect wayPoint,
                          String currentStepCountingText, String description,
                          float borderOffsetRatio) {
        enableNextOrSkipButton(false);
        boolean isHorizontal = Math.abs(wayPoint.height()) < 50;
        boolean isVertical = Math.abs(wayPoint.width()) < 50;
        if (isHorizontal) {
            // mostly horizontal swipe
            int x = (wayPoint.top + wayPoint.bottom) / 2;
            drawHorizontalSwipe(x, wayPoint.left, wayPoint.right,
                    currentStepCountingText, description, borderOffsetRatio);
        } else if (isVertical) {
            // mostly vertical swipe
            int x = (wayPoint.left + wayPoint.right) / 2;
            drawVerticalSwipe(x, wayPoint.top, wayPoint.bottom,
                    currentStepCountingText, description, borderOffsetRatio);
        } else {
            // Diagonal swipes draw a line from corner to corner; unlike the other branches, this
            // one does not reset the toolbar's avoid region.
            toolbar.showStepDescription(description);
            gesturePresentation.drawSwipeGesture(wayPoint.left, wayPoint.top,
                    wayPoint.right, wayPoint.bottom, currentStepCountingText,
                    description, borderOffsetRatio);
        }
    }

    /**
     * Folds coordinates like drawHorizontalSwipe, but the hint shows both directions: a two-headed
     * image with FILL_HORIZONTAL gravity, or a line with no fixed direction.
     */
    public void drawUnknownDirectionHorizontalSwipe(int y, int start, int end,
                                                    String currentStepCountingText,
                                                    String description,
                                                    float borderOffsetRatio) {
        toolbar.resetNonOverlappingRegion();
        toolbar.showStepDescription(description);
        enableNextOrSkipButton(false);

        int delta = end - start;
        if (delta > 0)
        {
            start = start % DeviceInfo.getScreenWidth(context);
            end = start + delta;
        }
        else if (delta < 0){
            end = end % DeviceInfo.getScreenWidth(context);
            start = end + Math.abs(delta);
        }
        else{
            int width = DeviceInfo.getScreenWidth(context);
            end = width - start;
        }
        if(isImageBaseSwipeEnabled()) {

            Bitmap img =  BitmapFactory.decodeResource(context.getResources(), R.drawable.gesture_left_right);
            // The image x is half the folded swipe length minus half the image width, and y
            // centres the image on the given y.
            int imgx = (Math.abs(end - start) >> 1) - (img.getWidth() >> 1);
            int imgy = y - (img.getHeight() >> 1);

            int gravity = Gravity.FILL_HORIZONTAL;
            gesturePresentation.drawSwipeImage(img, imgx, imgy,gravity, description, borderOffsetRatio);

        }
        else {
            gesturePresentation.drawUnknownDirectionSwipeGesture(start, y, end, y, currentStepCountingText, description, borderOffsetRatio);
        }

    }

    /**
     * Vertical counterpart of drawUnknownDirectionHorizontalSwipe; it folds by screen height and
     * uses the up/down image with FILL_VERTICAL gravity.
     */
    public void drawUnknownDirectionVerticalSwipe(int x, int start, int end,
                                                  String currentStepCountingText,
                                                  String description,
                                                  float borderOffsetRatio) {
        toolbar.resetNonOverlappingRegion();
        toolbar.showStepDescription(description);
        enableNextOrSkipButton(false);

        int delta = end - start;
        if (delta > 0)
        {
            start = start % DeviceInfo.getScreenHeight(context);
            end = start + delta;
        }
        else if (delta < 0){
            end = end % DeviceInfo.getScreenHeight(context);
            start = end + Math.abs(delta);
        }
        else{
            int width = DeviceInfo.getScreenWidth(context);
            end = width - start;
        }

        if(isImageBaseSwipeEnabled()) {

            Bitmap img =  BitmapFactory.decodeResource(context.getResources(), R.drawable.gesture_up_down);
            int imgy = (Math.abs(end - start) >> 1) - (img.getHeight() >> 1);
            int imgx = x - (img.getWidth() >> 1);

            int gravity = Gravity.FILL_VERTICAL;
            gesturePresentation.drawSwipeImage(img, imgx, imgy,gravity, description, borderOffsetRatio);

        }
        else {
            gesturePresentation.drawUnknownDirectionSwipeGesture(x, start, x, end, currentStepCountingText,
                    description, borderOffsetRatio);
        }

    }

    /**
     * Passes the new orientation to the overlay and returns its result unchanged.
     */
    public boolean updateOrientation(int orientation) {
        return gesturePresentation.updateOrientation(orientation);
    }

    public void enableNextOrSkipButton(boolean enable) {
        toolbar.enableNextOrSkipButton(enable);
    }

    public void updateProgress(Tag tag, int resId) {

        toolbar.updateProgress(tag, resId);

    }

    /**
     * Toolbar stop handler, also reached from showNoStepMatching. The overlay is disabled and the
     * listener suspended before the leave dialog runs on a new thread, and the choice and rating
     * are read after show returns.
     */
    @Override
    public void onStopPressed() {
        disable();
        playerViewerEventListener.onSuspendPresentation();
        new Thread(new Runnable() {
            public void run() {
                LeaveTutorialDialog leaveDialog = new LeaveTutorialDialog(context);

                // The rating_enabled resource decides whether the dialog offers a rating.
                boolean isShowRatingEnabled=PlayerViewer.this.context.getResources().getBoolean(R.bool.rating_enabled);
                leaveDialog.enableRating(isShowRatingEnabled);
                leaveDialog.show();
                // A null interruption type makes sendAnalytics report a rating submit, with the
                // rating passed as text.
                sendAnalytics(null, leaveDialog.getUserChoice(), String.valueOf(leaveDialog.getTutorialRating()));
                playerViewerEventListener.setGuideRating(leaveDialog.getTutorialRating());
                // 0: leave the tutorial, 2: exit to the guide app, otherwise resume
                if (leaveDialog.getUserChoice() == LeaveTutorialDialog.LEAVE_TUTORIAL) {
                    playerViewerEventListener.onStopPressed();
                } else if (leaveDialog.getUserChoice() == LeaveTutorialDialog.EXIT_TO_GUIDE_APP) {
                    playerViewerEventListener.onExitToGuideApp();
                }else {
                    // On resume, the listener is resumed before the overlay is re-enabled. If
                    // no_matching_prompt_is_high_priority is true and a no-match activity was
                    // recorded, ScreenLayoutService relaunches it; a null service skips the
                    // relaunch.
                    playerViewerEventListener.onResumePresentation();
                    enable();

                    boolean isNoMatchingPromtHighPriority = context.getResources().getBoolean(R.bool.no_matching_prompt_is_high_priority);
                    if (isNoMatchingPromtHighPriority) {
                        if (nonLauncherActivity != null) {
                            ScreenLayoutService screenService = ScreenLayoutService.getInstance(context, true);
                            if (screenService != null)
                                screenService.runApp(nonLauncherActivity.Name, nonLauncherActivity.Activity);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * TutorialInterruptionDialog.show posts to the main looper and waits for a button press, so it
     * runs on a new thread; calling it on the main thread would block the very looper that must
     * show the dialog.
     */
    public void showInterruptionMessage(final Interruption interruptionType, final Player.PackageInfo nonLauncherActivity) {
        disable();
        playerViewerEventListener.onSuspendPresentation();
        new Thread(new Runnable() {
            public void run() {
                TutorialInterruptionDialog interruptionDialog = new TutorialInterruptionDialog(interruptionType, context);
                interruptionDialog.show();
                sendAnalytics(interruptionType, interruptionDialog.getUserChoice(), "");
                if (interruptionDialog.getUserChoice() == TutorialInterruptionDialog.LEAVE_TUTORIAL) {
                    playerViewerEventListener.onStopPressed();
                } else {

                    playerViewerEventListener.onResumePresentation();
                    enable();
                    // On continue, the activity passed in here, not the field set by
                    // showNoStepMatching, is relaunched under the same resource flag, except for
                    // USER_INACTIVE interruptions.
                    boolean isNoMatchingPromtHighPriority = context.getResources().getBoolean(R.bool.no_matching_prompt_is_high_priority);
                    if (isNoMatchingPromtHighPriority) {
                        if (nonLauncherActivity != null) {
                            if (interruptionType != Interruption.USER_INACTIVE) {
                                ScreenLayoutService screenService = ScreenLayoutService.getInstance(context, true);
                                if (screenService != null)
                                    screenService.runApp(nonLauncherActivity.Name, nonLauncherActivity.Activity);
                            }
                        }
                    }
                }
            }
        }).start();

    }

    /**
     * Fills the shared map by case and sends it with the guide title, id and rating. A null type
     * means a leave-dialog rating, WRONG_STEP_SELECTED reports the Oops modal, and every other
     * type reports the Still There modal. In both modal cases, linkName depends on whether the
     * user left.
     */
    private void sendAnalytics(Interruption interruptionType, int userChoice, String ratings) {
        if (interruptionType == null){ // null comes from the leave dialog and is reported as a rating submit
            analyticsData.put("eventCode", null);
            analyticsData.put("eventAction", "eSup_SmartHelp_Rating_Submit");

        }else {
            if (interruptionType == Interruption.WRONG_STEP_SELECTED) {
                analyticsData.put("page.location.url", "/smarthelp/virtual/OopsModal");
                analyticsData.put("linkName", userChoice == TutorialInterruptionDialog.LEAVE_TUTORIAL ? "Exit" : "Return to Guide");
                analyticsData.put("page.pageInfo.friendlyPageName", "Mbl-eSup Smart Help Oops Modal Pg");
                analyticsData.put("pageName", "Mbl-eSup Smart Help Oops Modal Pg");
                analyticsData.put("eventCode", null);
                analyticsData.put("eventAction", null);
                analyticsData.put("linkDestinationUrl", null);


            } else {
                analyticsData.put("page.location.url", "/smarthelp/virtual/Still There Modal");
                analyticsData.put("linkName", userChoice == TutorialInterruptionDialog.LEAVE_TUTORIAL ? "Exit" : "Resume");
                analyticsData.put("page.pageInfo.friendlyPageName", "Mbl-eSup Smart Help Still There Modal Pg");
                analyticsData.put("pageName", "Mbl-eSup Smart Help Still There Modal Pg");
                analyticsData.put("eventCode", null);
                analyticsData.put("eventAction", null);
                analyticsData.put("linkDestinationUrl", null);
            }
        }
        // Title and id come from setGuideData and stay null until it is called.
        AnalyticsMgr.getInstance().updateGuideAction(guideTitle,guideId,ratings,analyticsData,context);

    }

    @Override
    public void onNextPressed() {
        playerViewerEventListener.onNextPressed();
    }

    public void updateOverlayForKeyboard(Tag tag, BasicAccessibilityNodeInfo matchingNodeInfo) {
        gesturePresentation.updateOverLayForKeyboard(tag, matchingNodeInfo);
    }

    /**
     * Reads the Next button's visibility straight from the toolbar view, so INVISIBLE and GONE
     * both count as not visible.
     */
    public boolean isNextButtonVisible() {
        return toolbar.getNextButtonView().getVisibility() == View.VISIBLE;
    }

    /**
     * Read from a boolean resource on each call, so every swipe method picks an image or a line
     * per call.
     */
    public boolean isImageBaseSwipeEnabled(){
      return   context.getResources().getBoolean(R.bool.swipe_ui_using_image);
    }

    /**
     * May return null; the draw methods check for null before using it.
     */
    public IToolbarConfig getGuideConfig() {

      return   toolbar.getGuideConfig();
    }


    public void showLoadingStepDescription() {
        toolbar.showStepDescription("Loading Step...");
    }

    /**
     * Stores the id and title used by every later analytics report.
     */
    public void setGuideData(String guideId, String analyticsTitle){
        this.guideId=guideId;
        this.guideTitle=analyticsTitle;
    }
}
