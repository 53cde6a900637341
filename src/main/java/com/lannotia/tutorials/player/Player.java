/*
 * Plays a recorded tutorial over other apps by watching accessibility events and drawing step
 * hints through a PlayerViewer. A post method loads the tutorial XML from assets, the cache, the
 * new-tutorials folder or a download, validates it, and starts a worker thread that runs
 * playTutorial; the result goes back through a CallbackInterface. playTutorial resets the involved
 * apps and goes to the home screen or launches an app. It then loops: it takes the next
 * PendingNode, matches tags against that screen, draws or performs the step, and checks timeouts
 * and whether the tutorial is done. onScreenLayoutChanged is registered with the
 * ScreenLayoutService and feeds the pendingNodes queue, while viewer callbacks (Next, Home, stop,
 * suspend) change the same tag flags and matching state the loop reads; stopping goes through
 * abortCurrentPlay, which sets the stop flag and waits for the worker to signal
 * playerStoppedEvent.
 */
package com.lannotia.tutorials.player;

import android.accessibilityservice.AccessibilityService;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Toast;

import com.lannotia.core.accessibility.BasicAccessibilityNodeInfo;
import com.lannotia.core.accessibility.ScreenLayoutChangedListener;
import com.lannotia.core.accessibility.ScreenLayoutService;
import com.lannotia.core.accessibility.utils.AccessibilityUtils;
import com.lannotia.core.accessibility.utils.AppUtils;
import com.lannotia.core.accessibility.utils.AutoResetEvent;
import com.lannotia.core.accessibility.utils.DeviceInfo;
import com.lannotia.core.accessibility.utils.GenieUtils;
import com.lannotia.core.accessibility.utils.Speaker;
import com.lannotia.core.accessibility.utils.StringUtils;
import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.GlobalStatics;
import com.lannotia.core.utils.ScreenSizeUtil;
import com.lannotia.tutorials.CallbackInterface;
import com.lannotia.tutorials.Constants;
import com.lannotia.tutorials.R;
import com.lannotia.tutorials.toolbar.config.IToolbarConfig;
import com.lannotia.tutorials.utils.Utils;
import com.lannotia.tutorials.xml.model.Pixco;
import com.lannotia.tutorials.xml.model.Tag;
import com.lannotia.tutorials.xml.model.Tutorial;
import com.lannotia.tutorials.xml.repository.TutorialRepository;
import com.lannotia.tutorials.xml.serialization.TutorialXmlImporter;
import com.android.internal.util.Predicate;
import com.att.dh.analytics.AnalyticsMgr;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParserException;

/**
 * This class is used for tutorial playing
 */
public class Player implements ScreenLayoutChangedListener, PlayerViewerEventListener
{

    /**
     * Default no-match timeout in ms. The loop's no-match handling fires after this long without a
     * matching tag, unless the current tag's own timeout is longer (see
     * getNoMatchingTutorialTimeoutMs).
     */
    private static final int NO_MATCHING_TUTORIAL_TIMEOUT_MS = 5000;
    /**
     * Used instead when the foreground package is the launcher and the Next button is hidden; it
     * is a flat 6000 ms and is not scaled by the tag timeout.
     */
    private static final int NO_MATCHING_TUTORIAL_LAUNCHER_TIMEOUT_MS = 6000;
    /**
     * Hint texts for off-screen targets. The HTML bold markup is passed as is to the viewer and,
     * through speak, to the speaker.
     */
    private static final String SWIPE_RIGHT_TEXT = "Swipe <b>RIGHT</b>";
    private static final String SWIPE_LEFT_TEXT = "Swipe <b>LEFT</b>";
    private static final String SWIPE_UP_TEXT = "Swipe <b>UP</b>";
    private static final String SWIPE_DOWN_TEXT = "Swipe <b>DOWN</b>";
    /**
     * Base unit for the multi-endpoint wait in isTutorialDone. The wait is (timeoutSec / 10) *
     * 2500 ms with integer division, so a 25 s tag timeout gives 2 * 2500 = 5000 ms and anything
     * under 10 s gives 0.
     */
    private static final int WAIT_PERIOD_FOR_MULTIPLE_ENDPOINT_BRANCHING = 2500;
    /**
     * Pause after the HOME action before checking for the launcher, and also the interval of the
     * polling loop that follows until a launcher is in front or the play is stopped.
     */
    private static final long WAIT_PERIOD_AFTER_HOME_PRESS_MS = 1500;
    /**
     * Direction codes for the drawUnknown...SwipeDirection helpers. findSwipableTag also passes
     * the literals 0 and 1, which equal forward and backward.
     */
    private static final int SWIPE_FORWARD_DIRECTION = 0;
    private static final int SWIPE_BACKWARD_DIRECTION = 1;
    private static final int SWIPE_BOTH_DIRECTION = 2;
    /**
     * getScrollCondition needs strictly more than this many shared texts between two list views,
     * so at least 4.
     */
    private static final int MIN_LIST_OVERLAPPING_TEXTS = 3;
    /**
     * Guards pendingRequest between the posting thread, the worker's cleanup block and the
     * accessibility callback.
     */
    private final Object lockObject = new Object();
    /**
     * Filled by onScreenLayoutChanged and drained by popPendingNode on the worker thread. While no
     * click, long click or focus event is waiting, each new event replaces the queue contents, so
     * the loop sees the latest screen plus any clicks still pending.
     */
    private final BlockingQueue<PendingNode> pendingNodes = new LinkedBlockingQueue<>();
    /**
     * Set only by postTutorialPlayRequestByUrl; the worker reports through the callback passed to
     * postTutorialPlayRequest.
     */
    private CallbackInterface<PlayResult> callbackInterface;
    /**
     * When true, the next HOME press reported by the viewer is swallowed. playTutorial sets it
     * before issuing its own HOME action, so that press does not restart the guide.
     */
    private boolean firstHomeToIgnore = true;
    /**
     * Request of the play in progress, null when idle; hasPendingRequest reports it, and
     * onScreenLayoutChanged ignores events while it is null.
     */
    private PendingRequest pendingRequest = null;
    /**
     * Volatile because it is cleared by the posting thread, set by abortCurrentPlay from viewer
     * callbacks and by the worker's cleanup, and polled by the play loop on every iteration.
     */
    private volatile boolean playerStopped = true;
    /**
     * While true the play loop only sleeps and refreshes lastMatchingTime, so no timeout fires
     * during a suspension.
     */
    private boolean isSuspended;

    /**
     * Replaced for each post. The worker signals the instance it captured at start, while
     * abortCurrentPlay waits on whichever instance the field holds when it is called.
     */
    private AutoResetEvent playerStoppedEvent = new AutoResetEvent("playerStoppedEvent", false);
    private Context context;
    /**
     * Time of the last tag match or other progress; the no-match and wrong-step timeouts measure
     * from here.
     */
    private long lastMatchingTime = 0;
    /**
     * Set when the current tag changes; filterSkippedBranchTags runs only after the same tag has
     * stayed current for more than 1000 ms.
     */
    private long currentTagDetectionTime = 0;
    private Tag currentMatchedTag;
    private Tag previousMatchedTag;
    /**
     * Stamped by isTutorialDone each time it falls through to its final branch; the multi-endpoint
     * wait measures from the last such stamp.
     */
    private long lastEndTutorialCheckTime = 0;
    private PlayerViewer playerViewer;
    /**
     * Clicks arriving within 200 ms of the previous checked one are rejected by
     * isIntendedItemClicked.
     */
    private long mLastClickEventTime;
    private Speaker speaker;
    /**
     * speak skips any text equal, ignoring case, to this one, so a step's text is spoken once per
     * change and not on every loop pass.
     */
    private String lastSpokenText = "";
    private float progress = 0;
    /**
     * Rating reported in PlayResult. The viewer sets it through setGuideRating, and the end
     * dialog's rating replaces it when that dialog is shown.
     */
    private int guideRating = 0;
    /**
     * Endpoint tag that isTutorialDone waits for after a tutorial-ending step is done and the next
     * step is another endpoint. While it is set, the loop does not try automatic scrolling.
     */
    private Tag tagToWait = null;
    /**
     * Armed by the first previous-tag navigation isTutorialDone sees; a second matching check ends
     * the tutorial. It is reset on back presses, full resets and normal end checks.
     */
    private boolean isPrevTagNavigationDetected;
    /**
     * Text of the last click checked in isIntendedItemClicked. It starts as "Home", is cleared on
     * EditText clicks, and is used to tell Home/Back navigation apart from other moves.
     */
    private String lastClickedView = "Home";

    /**
     * Ids of endpoint tags belonging to branches other than the one being followed; matching and
     * the end check ignore them. filterSkippedBranchTags fills it once, and it is cleared on back
     * presses, resets, suspension and at play start and end.
     */
    private List<Integer> tagsOfSkippedBranch = new ArrayList<Integer>();
    /**
     * Tags that end a branch, plus the tutorial's last tag, collected at play start for the end
     * check.
     */
    private Set<Tag> endBranchTags = new HashSet<Tag>();

    /**
     * Ids of tags for which the loop has already tried ACTION_SHOW_ON_SCREEN, so automatic
     * scrolling is tried at most once per tag per play.
     */
    private Set<String> autoSwipeHandledTagId = new HashSet<>();
    /**
     * Id of the active tag when a click did not look like the expected one. The wrong-step
     * interruption fires only while the current tag still has this id.
     */
    private int possibleWrongStepSelectedTagId = 0;

    /**
     * Last user or guide activity, starting at -1. It is refreshed on any layout event, speech,
     * Next, tag changes and forward auto scrolling, and compared with the inactivity timeout.
     */
    private long lastActivityTime = -1;

    /**
     * Keeps the context for resources, preferences and system services, and creates the speaker
     * used by speak.
     */
    public Player(Context context)
    {
        this.context = context;
        speaker = new Speaker(context);
    }

    /**
     * Process-wide instance returned by getInstance.
     */
    private static Player playerInstance;

    /**
     * Lazily creates the instance with the first caller's context; later calls get the same object
     * whatever context they pass.
     */
    public static Player getInstance(Context context)
    {
        if (playerInstance == null)
        {
            playerInstance = new Player(context);
        }
        return playerInstance;
    }

    /**
     * Posts the tutorial for playing
     *
     * @param tutorialUrl             Url for the tutorial. Used when downloading from remote
     * @param tutorialUuid            Uuid of the tutorial. Used to get the file from assets, cache or from a tutorial builder
     * @param showEndDialog           Show default end tutorial dialog
     * @param callbackInterface       callback ResultInterface
     * @param waitMsAfterPressingHomeKey number of ms to wait to get the current node info after pressing the Home button
     * @param stopScreenLayoutServiceAtTheEnd stop the screen layout service at the end of the tutorial
     * @return true if the tutorial was posted for playing
     */
    public boolean postTutorialPlayRequestByUrl(String tutorialUrl, String tutorialUuid, boolean showEndDialog, CallbackInterface<PlayResult> callbackInterface, long waitMsAfterPressingHomeKey,
                                                boolean stopScreenLayoutServiceAtTheEnd)
    {
        // Sources are tried in order: when R.bool.use_cache is set, the asset "<uuid>.astor" and
        // then the cache file; next the new-tutorials file; last a download from tutorialUrl,
        // which is written to the cache when caching is on. Any exception thrown on the way ends
        // in the catch at the bottom and is reported as a download error.
        Tutorial tutorialToPlay = null;
        StringBuilder reason = new StringBuilder();
        // Marks the shared statics as not in builder mode for this play.
        GlobalStatics.addBoolean("isBuilderMode", false);
        this.callbackInterface = callbackInterface;
        try
        {

            // The same flag decides both reading from assets and cache and writing a downloaded
            // tutorial back to the cache.
            boolean useCache = context.getResources().getBoolean(R.bool.use_cache);
            if(useCache){
                AssetManager assetManager = context.getAssets();
                try{
                    // Assets hold tutorials named by uuid with the .astor extension; a missing
                    // asset throws IOException, which is caught below.
                    InputStream is = assetManager.open(tutorialUuid+".astor");
                    try {
                        tutorialToPlay = TutorialXmlImporter.readFromStream(is);
                    } finally {
                        is.close();
                    }
                    if(tutorialToPlay != null){
                        Log.d("accessibility", "Tutorial file is loaded from assets: " + tutorialUuid + ".astor");
                    }
                } catch (IOException e){
                    Log.d("accessibility", "Tutorial file is not in assets: " + tutorialUuid + ".astor");
                } catch (XmlPullParserException e){
                    Log.d("accessibility", "Error parsing tutorial file in assets: " + tutorialUuid + ".astor");
                }
                // The cache file is read only when no asset was loaded.
                if(tutorialToPlay == null) {
                    File cachedTutorialFile = Constants.getCachedTutorialFile(context, tutorialUuid);
                    if (cachedTutorialFile.exists()){
                        Log.d("accessibility", "Tutorial found in local cache: " + cachedTutorialFile);
                        tutorialToPlay = TutorialXmlImporter.readFromFile(cachedTutorialFile);
                        // An invalid cached file reports an error through the callback, but
                        // tutorialToPlay stays null and the search goes on with the next source.
                        if(tutorialToPlay == null){
                            Log.e("accessibility", "There is no valid tutorial at: " + cachedTutorialFile.toString());
                            if (callbackInterface != null)
                            {
                                reason.insert(0, "Tutorial is not valid for playing: " + cachedTutorialFile.toString());
                                callbackInterface.returnResult(PlayResult.createFromError(reason.toString()));
                            }
                        }
                    }
                }
            }
            // The new-tutorials folder is consulted whether caching is on or not.
            if(tutorialToPlay == null) {
                File newTutorialForName = Constants.getNewTutorialFile(context, tutorialUuid);
                if (newTutorialForName.exists()){
                    Log.d("accessibility", "Tutorial found in new tutorials dir: " + newTutorialForName);
                    tutorialToPlay = TutorialXmlImporter.readFromFile(newTutorialForName);
                    if(tutorialToPlay == null){
                        Log.e("accessibility", "There is no valid tutorial at: " + newTutorialForName.toString());
                        if (callbackInterface != null)
                        {
                            reason.insert(0, "Tutorial is not valid for playing: " + newTutorialForName.toString());
                            callbackInterface.returnResult(PlayResult.createFromError(reason.toString()));
                        }
                    }
                }
            }

            if (tutorialToPlay == null)
            {
                String tutorialXml;
                // An empty URL leaves nothing to download, so the request fails here.
                if (tutorialUrl.isEmpty())
                {
                    Log.e("accessibility", "Device not enrolled. Tutorial cannot be downloaded");
                    if (callbackInterface != null)
                    {
                        reason.insert(0, "Tutorial content cannot be downloaded");
                        callbackInterface.returnResult(PlayResult.createFromError(reason.toString()));
                    }

                    return false;
                }
                else
                {
                    tutorialXml = TutorialRepository.getInstance(context).getTutorialXmlFromRemote(tutorialUrl);
                }
                if (tutorialXml == null)
                {
                    Log.e("accessibility", "There is no valid tutorial at: " + tutorialUrl);
                    if (callbackInterface != null)
                    {
                        reason.insert(0, "Tutorial is not valid for playing: " + tutorialUrl);
                        callbackInterface.returnResult(PlayResult.createFromError(reason.toString()));
                    }
                    return false;
                }
                // Parses the downloaded XML; a null result is reported as a parse error.
                tutorialToPlay = TutorialRepository.getInstance(context).getTutorialFromXml(tutorialXml);
                if (tutorialToPlay == null)
                {
                    Log.e("accessibility", "Error parsing tutorial: " + tutorialUrl);
                    if (callbackInterface != null)
                    {
                        reason.insert(0, "Error parsing tutorial: " + tutorialUrl);
                        callbackInterface.returnResult(PlayResult.createFromError(reason.toString()));
                    }
                    return false;
                }
                // Only a downloaded tutorial is written back; files found locally are left as they
                // are.
                if(useCache){
                    File tutorialCacheDir = new File(Constants.getTutorialsCachePath(context));
                    if (!tutorialCacheDir.exists())
                    {
                        // mkdir creates only the last folder level. If it fails, the write below
                        // throws IOException, which is only logged.
                        tutorialCacheDir.mkdir();
                        Log.d("accessibility", "Cache folder created: " + Constants.getTutorialsCachePath(context));
                    }
                    File cachedTutorialFile = Constants.getCachedTutorialFile(context, tutorialUuid);
                    try
                    {
                        // createNewFile does nothing when the file exists; FileWriter then
                        // overwrites its contents.
                        cachedTutorialFile.createNewFile();
                        FileWriter fw  = new FileWriter(cachedTutorialFile);
                        try {
                            fw.write(tutorialXml);
                        } finally {
                            fw.close();
                        }
                        Log.d("accessibility", "Tutorial was written in local Cache folder: " + cachedTutorialFile.toString());
                    }
                    catch (IOException e)
                    {
                        // A failed cache write does not stop the play; the parsed tutorial is
                        // still posted.
                        Log.e("accessibility", "Error writing to file: " + cachedTutorialFile, e);
                    }
                }
            }
            // Validation may update tags and appends its reason to the builder on failure. Step
            // adjustment runs only on a valid tutorial.
            if (tutorialToPlay.validateTutorialAndUpdateTags(context, reason))
            {
                tutorialToPlay.adjustTutorialSteps();
                return postTutorialPlayRequest(tutorialToPlay, callbackInterface, showEndDialog, waitMsAfterPressingHomeKey, stopScreenLayoutServiceAtTheEnd);
            }
            else
            {
                Log.e("accessibility", "Tutorial is not valid for playing: " + tutorialUrl);
                Log.e("accessibility", "Reason: " + reason);
                if (callbackInterface != null)
                {
                    reason.insert(0, "Tutorial is not valid for playing: ");
                    callbackInterface.returnResult(PlayResult.createFromError(reason.toString()));
                }
                return false;
            }
        }
        catch (Exception ex)
        {
            Log.e("accessibility", "Error downloading the tutorial: ", ex);
            if (callbackInterface != null)
            {
                reason.insert(0, "Error downloading the tutorial: " + ex.getMessage());
                callbackInterface.returnResult(PlayResult.createFromError(reason.toString()));
            }
            return false;
        }
    }

    /**
     * Posts the tutorial for playing
     *
     * @param tutorialXml            Tutorial xml. This xml will be parsed
     * @param showEndDialog          Show default end tutorial dialog
     * @param callbackInterface      callback interface
     * @param waitMsAfterPressingHomeKey number of ms to wait to get the current node info after pressing the Home button
     * @param stopScreenLayoutServiceAtTheEnd stop the screen layout service at the end of the tutorial
     * @return true if the tutorial was posted for playing
     */
    public boolean postTutorialPlayRequestByXmlContent(String tutorialXml, boolean showEndDialog, CallbackInterface callbackInterface, long waitMsAfterPressingHomeKey,
                                                       boolean stopScreenLayoutServiceAtTheEnd)
    {
        // Same validation and posting as the URL variant, but the XML is given directly. Parse
        // failures return false without calling the callback; only validation failures are
        // reported through it, and the callbackInterface field is left unchanged.
        Tutorial tutorialToPlay;
        try
        {
            tutorialToPlay = TutorialRepository.getInstance(context).getTutorialFromXmlContent(tutorialXml);
        }
        catch (Exception ex)
        {
            Log.e("accessibility", "Error parsing the xml tutorial: ", ex);
            return false;
        }

        if (tutorialToPlay == null)
        {
            Log.e("accessibility", "Error parsing the xml tutorial: " + tutorialXml);
            return false;
        }

        StringBuilder reason = new StringBuilder();
        if (!tutorialToPlay.validateTutorialAndUpdateTags(context, reason))
        {
            Log.e("accessibility", "Tutorial is not valid for playing");
            Log.e("accessibility", "Reason: " + reason);
            if (callbackInterface != null)
            {
                reason.insert(0, "Tutorial is not valid for playing: ");
                callbackInterface.returnResult(PlayResult.createFromError(reason.toString()));
            }
            return false;
        }

        // Steps are adjusted only after validation succeeds, as in the URL variant.
        tutorialToPlay.adjustTutorialSteps();
        return postTutorialPlayRequest(tutorialToPlay, callbackInterface, showEndDialog, waitMsAfterPressingHomeKey, stopScreenLayoutServiceAtTheEnd);
    }

    /**
     * Synchronized on the player, so two posts cannot interleave. A running play is aborted first,
     * then a fresh stop event and request are installed and a worker thread runs playTutorial and
     * reports the result. Returns true as soon as the thread starts; failures of the play arrive
     * through the callback.
     */
    private synchronized boolean postTutorialPlayRequest(final Tutorial tutorialToPlay, final CallbackInterface<PlayResult> callbackInterface, final boolean showEndDialog, final long waitMsAfterPressingHomeKey,
                                                         final boolean stopScreenLayoutServiceAtTheEnd)
    {
        if (!playerStopped)
        {
            Log.w("accessibility", "A tutorial is already running...");
            // abortCurrentPlay can give up after 10 s; the new play is set up either way.
            abortCurrentPlay();
        }

        // Each play gets its own event. The worker captures it in stoppedEvent, so a later post
        // replacing the field does not change which event this worker signals.
        playerStoppedEvent = new AutoResetEvent("playerStoppedEvent", false);
        final AutoResetEvent stoppedEvent = playerStoppedEvent;
        // Cleared before the thread starts so the loop's running check sees an active play.
        playerStopped = false;
        isSuspended = false;
        final PendingRequest request = new PendingRequest();
        request.TutorialToPlay = tutorialToPlay;
        request.CallbackInterface = callbackInterface;
        request.showEndDialog = showEndDialog;
        setPendingRequest(request);

        Thread t = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Log.d("accessibility", "Playing tutorial: " + pendingRequest.TutorialToPlay.Meta.Title);

                    Exception exception = null;
                    boolean res;
                    try
                    {
                        // Blocks this worker for the whole play. A false result (stopped, no path,
                        // launch failure or error) is reported as "Tutorial interrupted".
                        res = playTutorial(pendingRequest.TutorialToPlay, stopScreenLayoutServiceAtTheEnd);
                        if (!res)
                        {
                            exception = new Exception("Tutorial interrupted");
                        }
                        else
                        {
                            // Completion is spoken only if no tag is automatic. The modes are read
                            // after playTutorial, which switches each automatic tag to manual
                            // while scanning them.
                            if (!hasAnyAutoStep(tutorialToPlay))
                            {
                                // Speaks with audio on, or when a screen reader runs on the
                                // manufacturer named in the check.
                                if (isAudioEnabled())
                                {
                                    speak("Guide Completed!");
                                }
                                else if (Utils.isTalkBackEnabled(context) && Build.MANUFACTURER.toLowerCase().contains("samsung"))
                                {
                                    speak("Guide Complete!");
                                }
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        Log.e("accessibility", "Error while navigating", ex);
                        exception = ex;
                    }
                    finally
                    {
                        // This play's request, unless a later post replaced it, is cleared before
                        // playerStopped is set and the event signalled, so a released waiter sees
                        // no pending request.
                        synchronized (lockObject)
                        {
                            // Only this play's request is cleared; a newer post that already
                            // replaced pendingRequest keeps its request and running flag.
                            if (pendingRequest == request)
                            {
                                pendingRequest = null;
                                playerStopped = true;
                            }
                        }

                        // Signalled outside the lock and on every path, releasing any
                        // abortCurrentPlay waiter.
                        stoppedEvent.set();
                    }
                    // Posted is true only when the play finished without interruption or
                    // exception; the rating starts from the viewer-reported value.
                    final PlayResult result = new PlayResult();
                    result.Posted = (exception == null);
                    result.PostedError = (exception == null ? "" : exception.getMessage());
                    result.Rating = getGuideRating();
                    if (exception == null)
                    {
                        // The end dialog's rating replaces the viewer rating and is also sent to
                        // the analytics manager with the guide's title and id.
                        if (showEndDialog)
                        {
                            boolean isRateEnabled = context.getResources().getBoolean(R.bool.rating_enabled);
                            EndTutorialDialog dialog = new EndTutorialDialog(context);
                            dialog.enableRating(isRateEnabled);
                            dialog.show();
                            result.Rating = dialog.getTutorialRating();
                            AnalyticsMgr.getInstance().updateGuideRatingsAnalytics(tutorialToPlay.Meta.Title, tutorialToPlay.Meta.Id, String.valueOf(dialog.getTutorialRating()), context);
                        }
                    }

                    Runnable callbackRunner = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (callbackInterface != null)
                            {
                                callbackInterface.returnResult(result);
                            }
                        }
                    };
                    // The callback runs directly on this worker thread, not on the main thread.
                    callbackRunner.run();
                }
                catch (Exception e)
                {
                    // Errors while building or delivering the result are only logged.
                    Log.e("accessibility", "Tutorial playerInstance loop error", e);
                }
            }
        });
        t.start();
        return true;
    }

    /**
     * Rating last reported by the viewer, or 0 until one is set.
     */
    public int getGuideRating()
    {
        return guideRating;
    }

    /**
     * Called by the viewer when the user rates the guide during play.
     */
    @Override
    public void setGuideRating(int guideRating)
    {
        this.guideRating = guideRating;
    }

    /**
     * Asks the play loop to stop and waits up to 10000 ms for the worker to signal its stop event.
     * Returns true when nothing was running or the worker finished in time, and false on timeout
     * or interruption. The loop checks the flag once per iteration and during the wait for the
     * launcher, so stopping takes effect at the next check.
     */
    public boolean abortCurrentPlay()
    {
        boolean res = true;
        if (!playerStopped)
        {
            playerStopped = true;

            try
            {
                res = playerStoppedEvent.waitOne(10000);
            }
            catch (InterruptedException e)
            {
                ApLog.printStackTrace(e);
                res = false;
            }
        }

        return res;
    }

    /**
     * Restarts the clock the no-match and wrong-step timeouts measure from.
     */
    private void updateLastMatchingTime()
    {
        lastMatchingTime = System.currentTimeMillis();
    }

    /**
     * Reports whether no tag has matched for too long. On the launcher with Next hidden the limit
     * is a flat 6000 ms, so 6500 ms since the last match returns true; on other screens the limit
     * comes from getNoMatchingTutorialTimeoutMs.
     */
    private boolean matchingWaitTimeout(String currentPackageName, Tutorial tutorial)
    {
        long now, ellapsedTime;
        boolean result;

        if (currentPackageName.equalsIgnoreCase(DeviceInfo.getLauncherPackageName(context)) && !playerViewer.isNextButtonVisible()){
            now = System.currentTimeMillis();
            ellapsedTime = now - lastMatchingTime;
            Log.d("accessibility", "Ms before abort guide (launcher): " + ellapsedTime);
            result = ellapsedTime > NO_MATCHING_TUTORIAL_LAUNCHER_TIMEOUT_MS;
        } else {

            now = System.currentTimeMillis();
            int noMatchingTutorialTimeoutMs = getNoMatchingTutorialTimeoutMs(tutorial);
            ellapsedTime = now - lastMatchingTime;
            Log.d("accessibility", "Ms before abort guide: " + ellapsedTime);
            result = ellapsedTime > noMatchingTutorialTimeoutMs;
        }

        return result;
    }

    /**
     * Uses the tag's no-match timeout when it exceeds 12000 ms, else the toolbar config's
     * wrong-selection timeout. Example: an 8 s tag gives 8000 ms, so the config value applies;
     * with a screen reader and Next visible it becomes 32000 ms, which is used.
     */
    private boolean isWrongStepSelectedTimeout(Tutorial tutorial){
        boolean timeout;
        long timeDelay = System.currentTimeMillis() - lastMatchingTime;
        IToolbarConfig guideConfig = playerViewer.getGuideConfig();
        int noMatchingTutorialTimeoutMs = getNoMatchingTutorialTimeoutMs(tutorial);
        long waitPeriodForWrongSelection = noMatchingTutorialTimeoutMs > 12000 ? noMatchingTutorialTimeoutMs : guideConfig.getGuideWrongSelectionTimeout();

        if (timeDelay > waitPeriodForWrongSelection){
            Log.v("accessibility", "Wrong Step Selection timeout = " + waitPeriodForWrongSelection);
            timeout = true;
        }else{
            timeout = false;
        }
        return timeout;
    }

    /**
     * True when the time since lastActivityTime exceeds the toolbar config's inactivity timeout.
     */
    private boolean isUserInactive(){
        long ellapsedTimeAfterActivty = System.currentTimeMillis() - lastActivityTime;
        IToolbarConfig guideConfig = playerViewer.getGuideConfig();
        return ellapsedTimeAfterActivty > guideConfig.getGuideInactivityTimeout();
    }

    /**
     * The result is never below 5000 ms. The current tag's own timeout is read (ids are 1-based
     * list positions); an id out of range keeps 5000 ms. Example: a tag timeout of 8 s gives 8000
     * ms. With switch access or TalkBack on and Next visible, it is quadrupled to 32000 ms.
     */
    private int getNoMatchingTutorialTimeoutMs(Tutorial tutorial)
    {
        int timeMs = NO_MATCHING_TUTORIAL_TIMEOUT_MS;
        Tag currentMatchedTag = getCurrentMatchedTag();
        if (currentMatchedTag != null)
        {
            int tagId = currentMatchedTag.getIdAsInt();
            if (tagId >= 1 && tagId <= tutorial.Tags.size())
            {
                timeMs = Math.max(NO_MATCHING_TUTORIAL_TIMEOUT_MS, tutorial.Tags.get(tagId - 1).getTimeoutSec() * 1000);
                // The quadrupling applies only to a timeout read from the tag list, not to the
                // 5000 ms default.
                if(Utils.isSwitchAccessOrTalkBackEnabled(context) && playerViewer.isNextButtonVisible()){
                    timeMs = timeMs * 4;
                }
            }
        }
        return timeMs;
    }

    /**
     * Returns the ms elapsed since the given time; callers compare it with their own limit.
     */
    private long getMatchingWaitTimeout(long outerLastMatchingTime)
    {
        return System.currentTimeMillis() - outerLastMatchingTime;
    }

    private Tag getCurrentMatchedTag()
    {
        return this.currentMatchedTag;
    }

    /**
     * Records a new current tag when it differs, or when the same tag is done or had Next pressed.
     * In that second case previous and current become the same tag, which isTutorialDone relies
     * on. Every call made while a tag is current refreshes lastMatchingTime.
     */
    private void updateCurrentMatchingTag(Tag focusTag) {
        if (this.currentMatchedTag != focusTag || (focusTag != null && (focusTag.isTagDone() || focusTag.isNextPressd()))) {
            this.previousMatchedTag = this.currentMatchedTag;
            this.currentMatchedTag = focusTag;
            currentTagDetectionTime = System.currentTimeMillis();
            lastActivityTime = System.currentTimeMillis();
        }
        if (this.currentMatchedTag != null) {
            updateLastMatchingTime();
            // Branch filtering waits until the tag has stayed current for over a second. At this
            // point focusTag equals currentMatchedTag, since a different one would have replaced
            // it above.
            if (System.currentTimeMillis() - currentTagDetectionTime > 1000){
                filterSkippedBranchTags(focusTag);
            }
        }
    }

    /**
     * Runs only when the focus tag ends the tutorial and nothing has been filtered yet. Every
     * endpoint before the focus is skipped, and every endpoint after the last branch end at or
     * past it. Example: branch ends at ids 4, 7 and 10, focus 5 ends the tutorial: the first pass
     * adds 4; in the second, 7 becomes the marker, 10 exceeds it and is added, giving {4, 10}.
     */
    private void filterSkippedBranchTags( Tag focusTag ){
        Tutorial tutorial = focusTag.getParentTutorial();
        int lastTagIdOfTheBranch = Integer.MAX_VALUE;
        if (focusTag.endsTutorial() && tagsOfSkippedBranch.isEmpty()) {
            for (int i = 0; i < tutorial.Tags.size(); ++i) {
                Tag tag = tutorial.Tags.get(i);
                if (tag.endsTutorial() || tag.endsBranch()) {
                    if (tag.getIdAsInt() < getTagIdAsInt(focusTag)) {
                        tagsOfSkippedBranch.add(tag.getIdAsInt());
                    }
                }
            }
            // The marker is updated after the check on the same tag, so each branch end is
            // compared with the previous marker before it becomes the new one.
            for (int i = 0; i < tutorial.Tags.size(); ++i) {
                Tag tag = tutorial.Tags.get(i);
                if (tag.endsTutorial() || tag.endsBranch()) {
                    if (tag.getIdAsInt() > lastTagIdOfTheBranch) {
                        tagsOfSkippedBranch.add(tag.getIdAsInt());
                    }
                }
                if (tag.endsBranch() && (tag.getIdAsInt() >= getTagIdAsInt(focusTag))) {
                    lastTagIdOfTheBranch = tag.getIdAsInt();
                }
            }
        }
    }

    /**
     * Called when a Back or Navigate up click is seen on a step that is not itself a Back control.
     * Undoes the latest progress: the current tag if it is done, else the previous tag, else every
     * tag.
     */
    private void onBackPressed( Tutorial tutorial){

        tagsOfSkippedBranch.clear();
        isPrevTagNavigationDetected = false;

        if(this.currentMatchedTag != null && this.currentMatchedTag.isTagDone()) {
            this.currentMatchedTag.setIsTagDone(false);
        }else if (this.previousMatchedTag != null && this.previousMatchedTag.isTagDone()) {
            this.previousMatchedTag.setIsTagDone(false);
        }
        else {
            // markAllTagsAsNotDone also clears the current and previous tags and the end-check
            // state.
            markAllTagsAsNotDone(tutorial);
        }
    }

    private Tag getPreviousMatchedTag(){
        return previousMatchedTag;
    }

    /**
     * Null for an empty tag list.
     */
    private Tag getLastTag( Tutorial tutorial){
        if (tutorial.Tags.size() == 0) {
            return null;
        }
        return tutorial.Tags.get(tutorial.Tags.size() - 1);
    }

    /**
     * Compares by identity with the parent tutorial's last tag.
     */
    private boolean isLastTag(Tag crtTag) {
        Tag lastTag = getLastTag(crtTag.getParentTutorial());
        return crtTag == lastTag;
    }

      /**
       * True as soon as any tag is in automatic mode.
       */
      private boolean hasAnyAutoStep(Tutorial tutorial)
     {
         boolean res = false;
         for (Tag tag : tutorial.Tags)
         {
             if (tag.getTagPlayMode() == Tag.TagPlayMode.AUTOMATIC)
             {
                 res = true;
                 break;
             }
         }

         return res;
     }

    /**
     * True when accessibility is on and touch exploration is active, which covers any
     * touch-exploration screen reader.
     */
    private boolean isTalkBackEnabled()
    {
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        boolean isAccessibilityEnabled = am.isEnabled();
        boolean isExploreByTouchEnabled = am.isTouchExplorationEnabled();
        return isAccessibilityEnabled && isExploreByTouchEnabled;
    }

    /**
     * The app allows audio (audio_enabled) and the user has not turned it off on the toolbar.
     */
    private boolean isAudioEnabled()
    {
        return context.getResources().getBoolean(R.bool.audio_enabled)
                && context.getSharedPreferences(Constants.GENIE_SETTINGS, Context.MODE_PRIVATE).getBoolean(Constants.AUDIO_ON, true);
    }

    /**
     * Skips text equal, ignoring case, to the last spoken one. Otherwise it records the text and
     * refreshes lastActivityTime even when nothing is audible; sound plays only with audio enabled
     * or a touch-exploration reader on.
     */
    private void speak( String textToSpeak){
        if (!lastSpokenText.equalsIgnoreCase(textToSpeak))
        {
            lastSpokenText = textToSpeak;
            lastActivityTime = System.currentTimeMillis();

            if (isAudioEnabled() || isTalkBackEnabled())
            {
                speaker.speak(textToSpeak);
            }
        }
    }

    /**
     * Returns true if the tutorial finishes correctly
     *
     * @param tutorial                        The tutorial to play
     * @param stopScreenLayoutServiceAtTheEnd stop the screen layout service at the end of the tutorial
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private boolean playTutorial(final Tutorial tutorial, boolean stopScreenLayoutServiceAtTheEnd)
    {
        // Runs on the worker thread until the tutorial is done (true) or stopped, out of options
        // or failed (false). Setup switches the service to guide mode, registers this player as
        // listener and enables the viewer; the outer finally undoes these on every exit, and the
        // inner finally clears the queue and per-play sets.
        ScreenLayoutService la = ScreenLayoutService.getInstance(context, true);

        if (la == null)
        {
            Log.e("accessibility", "Guide service is not ready");
            return false;
        }

        la.setGuidePlayerMode(true);
        la.addScreenLayoutChangeListener(this);
        playerViewer = PlayerViewer.createFromGenieStyle(context, this);
        playerViewer.setGuideData(tutorial.Meta.Id, tutorial.Meta.Title);
        playerViewer.enable();
        // Forgets any endpoint wait left from a previous play.
        tagToWait = null;

        try
        {
            final String launcherPackageName = DeviceInfo.getLauncherPackageName(context);
            // PackageInfo's compareTo orders by name, activity and version, so the set holds one
            // entry per distinct triple.
            TreeSet<PackageInfo> allPackages = new TreeSet<PackageInfo>();
            TreeSet<String> packageNames = new TreeSet<String>();
            PackageInfo nonLauncherPackage = null;
            PackageInfo launcherPackage = null;
            boolean isMultiPackage = false;
            endBranchTags.clear();
            tagsOfSkippedBranch.clear();
            // A new set per play, so automatic scrolling can be tried again for every tag.
            autoSwipeHandledTagId = new HashSet<String>();

            for (Tag tag : tutorial.Tags)
            {
                PackageInfo packageInfo = new PackageInfo();
                packageInfo.Name = tag.getAccessibilityContext().getRootNode().getOnlyPackageName();
                packageInfo.Activity = tag.getAccessibilityContext().getRootNode().getOnlyActivityName();
                packageInfo.Version = tag.getAccessibilityContext().getPackageVersion();
                packageInfo.isAutoLaunch = (tag.getTagPlayMode() == Tag.TagPlayMode.AUTOMATIC);

                // Each app is handled once: the set skips repeated package triples and
                // packageNames skips a second kill of the same package name.
                if (allPackages.add(packageInfo))
                {
                    // The launcher, this app and the system UI package are never killed.
                    if (!packageInfo.Name.equalsIgnoreCase(launcherPackageName) && !packageInfo.Name.equalsIgnoreCase(context.getPackageName())
                            && !packageInfo.Name.equalsIgnoreCase(context.getString(R.string.SystemUIPackageName)))
                    {
                        try
                        {
                            if(packageNames.add(packageInfo.Name)) {
                                la.killApp(packageInfo.Name, false);
                            }
                        }
                        catch (SecurityException e)
                        {
                            // A refused kill is logged and the scan goes on.
                            Log.e("accessibility", "Cannot kill app: " + packageInfo.Name);
                        }
                    }
                }

                // A launcher step means the play starts from the home screen.
                if (StringUtils.isLauncherPackage(packageInfo.Name))
                {
                    // The current package is in a launcher. This test case starts from the Launcher
                    isMultiPackage = true;
                }
                else if (nonLauncherPackage == null && !packageInfo.isAutoLaunch && !packageInfo.Activity.contains(".ui.rcs.FirstRun"))
                {
                    // The first manual, non-launcher step whose activity is not the FirstRun path
                    // becomes the app launched directly, or when nothing matches for too long.
                    nonLauncherPackage = packageInfo;
                }

                // Automatic steps are marked done and turned manual, and the last one's package is
                // launched at start instead of pressing HOME.
                if (packageInfo.isAutoLaunch)
                {
                    launcherPackage = packageInfo;

                    tag.setIsTagDone(true);
                    tag.setTagPlayMode(Tag.TagPlayMode.MANUAL);
                    isMultiPackage = true;
                }

                if(tag.endsBranch()) {
                    endBranchTags.add(tag);
                }
            }
            // The last tag always counts as an endpoint for the end check.
            endBranchTags.add(getLastTag(tutorial));
            // add this app's own package
            PackageInfo p = new PackageInfo();
            p.Name = context.getPackageName();
            p.Version = DeviceInfo.getVersionFromPackageName(context, p.Name);
            allPackages.add(p);

            // Matching state starts empty for this play.
            previousMatchedTag = null;
            currentMatchedTag = null;
            updateCurrentMatchingTag(null);

            // With an automatic step, its app is launched directly; otherwise the player presses
            // HOME and waits for the launcher.
            if (launcherPackage != null)
            {
                try
                {
                    la.runApp(launcherPackage.Name, launcherPackage.Activity);   // AutoLaunch
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else
            {
                // The HOME action issued next reaches onHomeButtonPressed, and this flag makes it
                // swallow that press instead of restarting.
                firstHomeToIgnore = true;

                // If the global HOME action fails, a home intent is started instead.
                if (!la.performGlobalAction(AccessibilityService.GLOBAL_ACTION_HOME))
                {
                    Log.e("accessibility", "Cannot invoke HOME button");
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(startMain);
                }

                // Applies the first step's orientation before the launcher appears.
                playerViewer.updateOrientation(tutorial.Tags.get(0).getOrientation());

                // Wait that app navigates to the launcher...
                try
                {
                    Thread.sleep(WAIT_PERIOD_AFTER_HOME_PRESS_MS);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                try{
                    // Keeps polling every 1500 ms until a launcher package is in front; a stop
                    // request ends the wait.
                    while (!StringUtils.isLauncherPackage(la.getCurrentPackage()) && !playerStopped){
                        Thread.sleep(WAIT_PERIOD_AFTER_HOME_PRESS_MS);
                    }
                } catch (InterruptedException e) {
                    ApLog.printStackTrace(e);
                }
            }

            PendingNode pendingNode;
            boolean appRan = false;
            // Multi-package plays start on the current screen; single-app plays launch their app
            // first and note that it was launched.
            if (isMultiPackage)
            {
                pendingNode = popPendingNode(tutorial);
            }
            else
            {
                Log.w("accessibility", "Starting directly from app: " + nonLauncherPackage.Name);
                la.runApp(nonLauncherPackage.Name, nonLauncherPackage.Activity);
                appRan = true;
                pendingNode = popPendingNode(tutorial);
            }

            // The no-match clock starts after setup, so the HOME wait does not count against the
            // first step.
            updateLastMatchingTime();

            try
            {
                while (!playerStopped)
                {
                    // While suspended no node is taken, so queued clicks wait until the play
                    // resumes.
                    if (isSuspended){
                        try{
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        updateLastMatchingTime();
                    } else {
                        // A queued click, already judged intended, completes the active tag here.
                        // A Back or Navigate up click completes it only if its recorded node is
                        // itself a Back control; otherwise manual input, scroll and optional tags
                        // are reset.
                        if (pendingNode.EventType == AccessibilityEvent.TYPE_VIEW_CLICKED && pendingNode.ActiveTag != null) {
                            BasicAccessibilityNodeInfo researchedNode = pendingNode.ActiveTag.getAccessibilityContext().getRootNode();

                            if (pendingNode.NodeInfo.getContentDescription().equalsIgnoreCase("Back") ||
                                    pendingNode.NodeInfo.getContentDescription().equalsIgnoreCase("Navigate up")) {
                                if(StringUtils.containsIgnoreCase(researchedNode.getContentDescription(), "Back", "Navigate up")){
                                    pendingNode.ActiveTag.setIsTagDone(true);
                                } else {
                                    markAllInputOrSwipeTagsAsNotDone(tutorial);
                                }
                            } else {
                                pendingNode.ActiveTag.setIsTagDone(true);
                            }

                        }
                        // Matching draws the hint for the first step it can show and returns the
                        // matches; the loop acts on the last one.
                        List<TagMatching> matchedTags = matchTagsOnCurrentScreen(pendingNode.NodeInfo, tutorial);
                        if (matchedTags.size() > 0) {
                            TagMatching lastTagMatching = matchedTags.get(matchedTags.size() - 1);
                            BasicAccessibilityNodeInfo nodeToHandle = lastTagMatching.NodeInfo;
                            // Check if button play state are based on the UI element state.
                            if (lastTagMatching.Tag == getLastTag(tutorial) || lastTagMatching.Tag.endsTutorial()){
                                // if button text is not a save or apply or clean or connect or Mobile hotspot etc..(Buttons which brings Yellow toast)
                                if(!(StringUtils.containsIgnoreCase(lastTagMatching.Tag.getText(), "Clean Now", "Connect", "Block", "Save", "Apply", "Mobile Hotspot"))){
                                    lastTagMatching.Tag.setIsDisable(context, !nodeToHandle.isEnabled());
                                }
                            }

                            // Called on every pass with a match, so lastMatchingTime stays fresh
                            // while a step is on screen.
                            updateCurrentMatchingTag(lastTagMatching.Tag);
                            // Speaks only when the node is visible; speak itself suppresses
                            // repeats of the same text.
                            if (nodeToHandle.isVisibleToUser(context)){
                                speak(lastTagMatching.Tag.getText());
                                updateLastMatchingTime();
                            }

                            // Off-screen guidance runs for polled snapshots, or for queued events
                            // when the first step is not a tap.
                            if (!pendingNode.FromAccessibilityEvent || tutorial.Tags.get(0).getExpectedUserAction() != Tag.ExpectedUserAction.CLICK) {

                                String resolvedNodePackage = nodeToHandle.getPackageName();
                                String guideNodePackage = lastTagMatching.Tag.getAccessibilityContext().getPackageName();
                                // Applies only when the node is off screen but in the expected
                                // package, or both packages are launchers.
                                if (!nodeToHandle.isVisibleToUser(context) && (resolvedNodePackage.equalsIgnoreCase(guideNodePackage) ||
                                        (StringUtils.isLauncherPackage(resolvedNodePackage) && StringUtils.isLauncherPackage(guideNodePackage)))) {

                                    Log.d("accessibility", "Node to focus: " + nodeToHandle);
                                    boolean isAutoSwipeAnimationShown = false;
                                    IToolbarConfig guideConfig = null;
                                    if (playerViewer != null){
                                        guideConfig = playerViewer.getGuideConfig();
                                    }
                                    // Automatic scrolling needs the config flag and API 23+, runs
                                    // once per tag, and is skipped while back navigation is armed,
                                    // during an endpoint wait, and for optional or Confirmation
                                    // steps.
                                    if(guideConfig != null && guideConfig.isAutoSwipeEnabled() &&  Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !autoSwipeHandledTagId.contains(lastTagMatching.Tag.getId()) && !isPrevTagNavigationDetected && tagToWait == null && !lastTagMatching.Tag.isOptional() &&
                                            !lastTagMatching.Tag.getType().equals("Confirmation")) {
                                        try {
                                            // The id is recorded before the action, so a failed or
                                            // throwing attempt is not repeated; exceptions are
                                            // dropped and the swipe hint is drawn instead.
                                            autoSwipeHandledTagId.add(lastTagMatching.Tag.getId());
                                            playerViewer.showLoadingStepDescription();
                                            isAutoSwipeAnimationShown = nodeToHandle.getInnerAccessibilityNodeInfo().performAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_ON_SCREEN.getId());
                                        } catch (Exception e) {
                                        }
                                    }
                                    // Without a successful auto scroll a swipe hint is drawn; for
                                    // automatic tags userFocusOnNode also scrolls toward the node.
                                    if(!isAutoSwipeAnimationShown) {
                                        String text = userFocusOnNode(nodeToHandle, lastTagMatching.Tag.getTagPlayMode() == Tag.TagPlayMode.AUTOMATIC);
                                        if (StringUtils.isValidString(text)) {
                                            // Only manual steps speak the hint and update
                                            // progress.
                                            if (lastTagMatching.Tag.getTagPlayMode() == Tag.TagPlayMode.MANUAL) {
                                                speak(text);
                                                updateProgress(lastTagMatching.Tag);
                                            }
                                        }
                                    }
                                }
                            }

                            // Automatic steps not yet done are performed; the clock is refreshed
                            // whether or not the action succeeded.
                            if (lastTagMatching.Tag.getTagPlayMode() == Tag.TagPlayMode.AUTOMATIC && !lastTagMatching.Tag.isTagDone()) {
                                if (performAutomaticTagPlay(lastTagMatching)) {
                                    lastTagMatching.Tag.setIsTagDone(true);
                                }
                                updateLastMatchingTime();
                            }

                            // Inactivity resets all progress and shows an interruption, except on
                            // optional and text-input steps.
                            if(currentMatchedTag != null && !currentMatchedTag.isOptional() && currentMatchedTag.getExpectedUserAction() != Tag.ExpectedUserAction.INPUT_TEXT && isUserInactive()){
                                    markAllTagsAsNotDone(tutorial);
                                    playerViewer.showInterruptionMessage(Constants.Interruption.USER_INACTIVE ,nonLauncherPackage);
                            }
                        } else {
                            // No match: the choice is between a wrong-step interruption, launching
                            // the app, or restarting on the home screen.
                            if (!isTutorialDone(tutorial)) {
                                String currentPackageName = pendingNode.NodeInfo.getOnlyPackageName();

                                // A wrong-step interruption needs a mandatory current tag, its
                                // timeout elapsed, and an earlier rejected click recorded for this
                                // same tag.
                                if(currentMatchedTag != null && !currentMatchedTag.isOptional() && isWrongStepSelectedTimeout(tutorial) && possibleWrongStepSelectedTagId == getTagIdAsInt(currentMatchedTag)){
                                    markAllTagsAsNotDone(tutorial);
                                    playerViewer.showInterruptionMessage(Constants.Interruption.WRONG_STEP_SELECTED, nonLauncherPackage);
                                } else if (matchingWaitTimeout(currentPackageName, tutorial)) {
                                    // Without a directly launchable app the play has no way
                                    // forward and ends as a failure.
                                    if (nonLauncherPackage == null) {
                                        Log.e("accessibility", "No path from the home screen");
                                        return false;
                                    }
                                    // When this resource gives the no-match prompt priority, the
                                    // app is not launched here.
                                    boolean isNoMatchingPromtHighProprity = context.getResources().getBoolean(R.bool.no_matching_prompt_is_high_priority);
                                    // This path launches the app at most once per play; a launch
                                    // failure ends the play.
                                    if (!appRan && !isNoMatchingPromtHighProprity) {
                                        if (!la.runApp(nonLauncherPackage.Name, nonLauncherPackage.Activity)) {
                                            Log.e("accessibility", "Error running the: " + nonLauncherPackage);
                                            return false;
                                        }
                                        appRan = true;
                                        updateLastMatchingTime();
                                    }
                                }
                                // After the launch, time spent on a launcher screen does not count
                                // toward the timeout.
                                if (appRan && StringUtils.isLauncherPackage(currentPackageName)) {
                                    updateLastMatchingTime();
                                }
                                // On the home screen after a Home, Back or Navigate up click the
                                // tutorial restarts from the first step, unless the current step
                                // itself mentions Home.
                                if (matchedTags.size() == 0 && AppUtils.isUserIsOnHomeScreen(context)) {
                                    if(!StringUtils.containsIgnoreCase(getActiveNodeText(), "Home")){
                                        if(StringUtils.containsIgnoreCase(lastClickedView, "Home", "Back", "Navigate up")){
                                            restartTutorial();
                                        }
                                    }
                                }
                            }
                        }

                        // Text-change events do not trigger a redraw.
                        if (pendingNode != null && pendingNode.EventType != AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED) {
                            playerViewer.redrawPresentation();
                        }

                        // The end check runs after every pass and may also change wait state (see
                        // isTutorialDone).
                        if (isTutorialDone(tutorial)) {
                            Log.d("accessibility", "Tutorial ended. Last tag done: " + getLastTag(tutorial).isTagDone());
                            return true;
                        }

                        // The processed node is released before the next one is taken;
                        // popPendingNode waits up to 500 ms for it.
                        if (pendingNode != null) {
                            pendingNode.dispose();
                        }
                        // now wait for a new event.
                        pendingNode = popPendingNode(tutorial);
                    }
                }

                // Reached only after playerStopped was set, so a stop reports false.
                return false;
            }
            catch (Exception e)
            {
                Log.e("accessibility", "Player.playTutorial Ex " + e.toString());
                e.printStackTrace();
                return false;
            }
            finally
            {
                // Per-play state is cleared on every exit, so leftover events and skipped branches
                // do not carry into the next play.
                if (pendingNode != null)
                {
                    pendingNode.dispose();
                }
                pendingNodes.clear();
                tagsOfSkippedBranch.clear();
                autoSwipeHandledTagId.clear();
                tagToWait = null;
            }
        }
        catch (Exception e)
        {
            Log.e("accessibility", "Player.playTutorial Exception " + e.toString());
            e.printStackTrace();
            return false;
        }
        finally
        {
            // Runs on every exit: the overlay is removed, the speaker released and this player
            // unregistered; the service is stopped only when the caller asked for it.
            if (playerViewer != null)
            {
                playerViewer.disable();
                playerViewer = null;
            }

            speaker.destroy();
            la.removeScreenLayoutChangedListener(this);
            if (stopScreenLayoutServiceAtTheEnd)
            {
                la.stopService();
            }

            Log.d("accessibility", "Play loop ended");
        }
    }

    /**
     * Rewrites the first step to fit the launcher. With no apps icon on screen, a tap step becomes
     * an upward swipe; with an icon on screen, an upward swipe becomes a tap on the icon. Steps
     * matching neither case are left as recorded.
     */
    private void transformFirstTag( Tutorial tutorial, PendingNode pendingNode){
        Tag firstTag = tutorial.Tags.get(0);
        List<String> appIconPossibleNames = AppUtils.getListOfPossibleNamesForAppsIcon();
        List<BasicAccessibilityNodeInfo> allAppNodes = pendingNode.NodeInfo.findNodesByText(appIconPossibleNames, true);

        if (allAppNodes.size() == 0) {
            if (firstTag.getExpectedUserAction() == Tag.ExpectedUserAction.CLICK) {

                // Ratios of recorded to current screen size map device coordinates into the
                // recorded space. Example: recorded height 1920 on a 1280 device gives 1.5, so a
                // root bottom of 1280 puts Y1 at 1920 - 200 = 1720 and a top of 0 puts Y2 at 300.
                double percentX = (double) firstTag.getAccessibilityContext().getScreenWidth() / DeviceInfo.getScreenWidth(context);
                double percentY = (double) firstTag.getAccessibilityContext().getScreenHeight() / DeviceInfo.getScreenHeight(context);
                BasicAccessibilityNodeInfo rootNode = new BasicAccessibilityNodeInfo(pendingNode.NodeInfo.getRoot(), false);

                firstTag.setText("Swipe up to go the <b>Apps</b>");
                firstTag.getAccessibilityContext().setRootNode(rootNode);
                firstTag.setExpectedUserAction(Tag.ExpectedUserAction.SWIPE);

                Pixco pixco = new Pixco();
                pixco.X1 = (int) (rootNode.getBounds().centerX() * percentX);
                pixco.Y1 = (int) (rootNode.getBounds().bottom * percentY) - 200;
                pixco.X2 = (int) (rootNode.getBounds().centerX() * percentX);
                pixco.Y2 = (int) (rootNode.getBounds().top * percentY) + 300;
                pixco.DrawingType = Pixco.GESTURE_DRAWING_TYPE;
                firstTag.setPixco(pixco);
            }
        }
        else
        {
            // Y1 greater than Y2 means the recorded swipe moves upward.
            if (firstTag.getExpectedUserAction() == Tag.ExpectedUserAction.SWIPE && firstTag.getPixco().Y1 > firstTag.getPixco().Y2) {
                BasicAccessibilityNodeInfo rootNode = new BasicAccessibilityNodeInfo(allAppNodes.get(0), false);
                firstTag.setText("Tap on <b>Apps</b>");
                firstTag.getAccessibilityContext().setRootNode(rootNode);
                firstTag.setExpectedUserAction(Tag.ExpectedUserAction.CLICK);

                Pixco pixco = new Pixco();
                // The tap rectangle is the icon node's current bounds, without scaling.
                pixco.X1 = rootNode.getBounds().left;
                pixco.Y1 = rootNode.getBounds().top;
                pixco.X2 = rootNode.getBounds().right;
                pixco.Y2 = rootNode.getBounds().bottom;
                pixco.DrawingType = Pixco.RECTANGLE_CLICK_DRAWING_TYPE;
                firstTag.setPixco(pixco);
            }
        }
    }

    /**
     * Injected touch is used only for launcher nodes on the manufacturer named in the check; every
     * other node gets ACTION_CLICK. The injected path falls back to ACTION_CLICK when injection
     * throws SecurityException, and clears the event queue afterward.
     */
    private void performClick(AccessibilityNodeInfo node) {
        boolean performClickUsingInjection = true;

        String launcherPackageName = DeviceInfo.getLauncherPackageName(context);
        if (!Build.MANUFACTURER.equalsIgnoreCase("samsung") || !node.getPackageName().toString().equalsIgnoreCase(DeviceInfo.getLauncherPackageName(context))) {
            performClickUsingInjection = false;
        }
        if (!performClickUsingInjection) {
            if (!node.performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
                Log.e("accessibility", "Click cannot performed using Accessibility");
            }
        }

        if (performClickUsingInjection) {
            try {
                // Waits 500 ms before injecting.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                ApLog.printStackTrace(e);
            }

            try {
                Rect itemClickedBounds = new Rect();
                node.getBoundsInScreen(itemClickedBounds);
                Instrumentation inst = new Instrumentation();
                long downTime = SystemClock.uptimeMillis();
                long eventTime = SystemClock.uptimeMillis();
                int action = MotionEvent.ACTION_DOWN;
                // Down and up are sent at the center of the node's screen bounds with the same
                // downTime, forming one tap.
                int x = itemClickedBounds.centerX();
                int y = itemClickedBounds.centerY();
                int metaState = 0;

                MotionEvent motionEvent = MotionEvent.obtain(
                        downTime,
                        eventTime,
                        action,
                        x,
                        y,
                        metaState);

                // sendPointerSync can throw SecurityException when the target window belongs to
                // another app; the catch below then uses ACTION_CLICK.
                inst.sendPointerSync(motionEvent);
                eventTime = SystemClock.uptimeMillis();
                action = MotionEvent.ACTION_UP;
                motionEvent = MotionEvent.obtain(
                        downTime,
                        eventTime,
                        action,
                        x,
                        y,
                        metaState);

                inst.sendPointerSync(motionEvent);
            } catch (SecurityException ex) {
                if (!node.performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
                    Log.e("accessibility", "Click cannot performed using Accessibility");
                }
            }

            try {
                Thread.sleep(500);
                // After a further 500 ms, queued events, including those the tap produced, are
                // dropped.
                pendingNodes.clear();
            } catch (InterruptedException e) {
                ApLog.printStackTrace(e);
            }
        }
    }

    /**
     * Performs an automatic step on the matched node and returns whether it counts as done. Most
     * branches redraw and pause 500 ms before acting so the hint is seen first. Tap-type steps
     * click a clickable node and return false when none is enabled; scroll steps always return
     * true.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private boolean performAutomaticTagPlay(final TagMatching lastTagMatching) {
        boolean tagDone = false;
        if (lastTagMatching.Tag.getExpectedUserAction() == Tag.ExpectedUserAction.CLICK || lastTagMatching.Tag.getExpectedUserAction() == Tag.ExpectedUserAction.SELECT_TAB_PAGE
                || lastTagMatching.Tag.getExpectedUserAction() == Tag.ExpectedUserAction.SWITCH_BUTTON_ON || lastTagMatching.Tag.getExpectedUserAction() == Tag.ExpectedUserAction.SWITCH_BUTTON_OFF) {

            // In a list, the row is found by the tag's automatic input value and its nearest
            // clickable ancestor is clicked.
            if(lastTagMatching.NodeInfo.isListView()){
                List<BasicAccessibilityNodeInfo> nodesWithText = lastTagMatching.NodeInfo.findNodesByText(lastTagMatching.Tag.getAutomaticInputValue(), true);
                if(nodesWithText.size() > 0){
                    BasicAccessibilityNodeInfo node = nodesWithText.get(0);
                    BasicAccessibilityNodeInfo clickableParent = node.findFirstParent(new Predicate<BasicAccessibilityNodeInfo>() {
                        @Override
                        public boolean apply(BasicAccessibilityNodeInfo node) {
                            return node.isClickable();
                        }
                    });
                    if (clickableParent != null && clickableParent.isEnabled()) {
                        redrawAndSleep();
                        performClick(clickableParent.getInnerAccessibilityNodeInfo());
                        lastTagMatching.Tag.setIsTagDone(true);
                        return true;
                    }
                }
            } else {
                redrawAndSleep();
                // Outside lists, the first clickable, enabled node under the match is clicked.
                BasicAccessibilityNodeInfo node = lastTagMatching.NodeInfo.findFirstChild(new Predicate<BasicAccessibilityNodeInfo>() {
                    @Override
                    public boolean apply(BasicAccessibilityNodeInfo node) {
                        return node.isClickable() && node.isEnabled();
                    }
                });
                if (node != null && node.isEnabled()) {
                    performClick(node.getInnerAccessibilityNodeInfo());
                    lastTagMatching.Tag.setIsTagDone(true);
                    return true;
                }
            }
        }
        else if (lastTagMatching.Tag.getExpectedUserAction() == Tag.ExpectedUserAction.CHECK_BUTTON_CHECKED || lastTagMatching.Tag.getExpectedUserAction() == Tag.ExpectedUserAction.CHECK_BUTTON_UNCHECKED)
        {
            redrawAndSleep();
            // The box is clicked once and the tag marked done, whatever its current state.
            performClick(lastTagMatching.NodeInfo.getInnerAccessibilityNodeInfo());
            lastTagMatching.Tag.setIsTagDone(true);
            tagDone = true;
        }
        else if (lastTagMatching.Tag.getExpectedUserAction() == Tag.ExpectedUserAction.INPUT_TEXT)
        {
            Log.d("accessibility", "Setting text value for tag: " + lastTagMatching.Tag);
            boolean enterAtTheEnd;

            Log.d("accessibility", "Setting text value: " + lastTagMatching.Tag.getAutomaticInputValue());

            // Text entry first focuses the field. If focus fails, ACTION_SET_TEXT is tried and
            // then injectKeys; if focus succeeds, injectKeys sets the text.
            boolean ok = lastTagMatching.NodeInfo.getInnerAccessibilityNodeInfo().performAction(AccessibilityNodeInfo.ACTION_FOCUS);
            if (!ok)
            {
                Log.e("accessibility", "ACTION_FOCUS not performed");
            }

            enterAtTheEnd = (lastTagMatching.Tag.getTagPlayMode() == Tag.TagPlayMode.AUTOMATIC && !lastTagMatching.NodeInfo.isMultilineInputField());
            if (!ok)
            {
                Bundle arguments = new Bundle();
                arguments.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, lastTagMatching.Tag.getAutomaticInputValue());
                ok = lastTagMatching.NodeInfo.getInnerAccessibilityNodeInfo().performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, arguments);
                if (!ok)
                {
                    Log.e("accessibility", "ACTION_SET_TEXT not performed");
                    injectKeys(lastTagMatching, enterAtTheEnd);
                }
            }
            else
            {
                injectKeys(lastTagMatching, enterAtTheEnd);
            }

            // The tag is marked done in every case, but the method returns true only in automatic
            // mode.
            lastTagMatching.Tag.setIsTagDone(true);
            redrawAndSleep();

            tagDone = (lastTagMatching.Tag.getTagPlayMode() == Tag.TagPlayMode.AUTOMATIC);
            return tagDone;
        }
        else if (lastTagMatching.Tag.getExpectedUserAction() == Tag.ExpectedUserAction.SCROLL_UP || lastTagMatching.Tag.getExpectedUserAction() == Tag.ExpectedUserAction.SCROLL_LEFT)
        {
            redrawAndSleep();
            // Scroll up and left map to backward, down and right to forward; the action's result
            // is not checked.
            lastTagMatching.NodeInfo.getInnerAccessibilityNodeInfo().performAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
            tagDone = true;
        }
        else if (lastTagMatching.Tag.getExpectedUserAction() == Tag.ExpectedUserAction.SCROLL_DOWN || lastTagMatching.Tag.getExpectedUserAction() == Tag.ExpectedUserAction.SCROLL_RIGHT)
        {
            redrawAndSleep();
            lastTagMatching.NodeInfo.getInnerAccessibilityNodeInfo().performAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
            tagDone = true;
        }
        else if (lastTagMatching.Tag.getExpectedUserAction() == Tag.ExpectedUserAction.SWIPE)
        {
            // Waits about one second in total, then swipes along the tag's recorded gesture
            // points; the swipe result decides whether the step is done.
            redrawAndSleep();
            try
            {
                Thread.sleep(500);
            }
            catch (InterruptedException e)
            {
                ApLog.printStackTrace(e);
            }

            tagDone = AccessibilityUtils.swipe(lastTagMatching.Tag.getPixco().X1, lastTagMatching.Tag.getPixco().Y1, lastTagMatching.Tag.getPixco().X2, lastTagMatching.Tag.getPixco().Y2);
        }
        return tagDone;
    }

    /**
     * Sets the field's text to the tag's automatic input value through ACTION_SET_TEXT on the
     * matched node; failures are only logged.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void injectKeys( TagMatching lastTagMatching, boolean enterAtTheEnd){
        boolean ok;
        String textToSend = lastTagMatching.Tag.getAutomaticInputValue();
        Bundle arguments = new Bundle();
        arguments.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, textToSend);
        ok = lastTagMatching.NodeInfo.getInnerAccessibilityNodeInfo().performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, arguments);
        if (!ok){
            Log.e("accessibility", "ACTION_SET_TEXT not performed");
        }
        arguments.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, textToSend);
        ok = lastTagMatching.NodeInfo.getInnerAccessibilityNodeInfo().performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, arguments);
        if (!ok)
        {
            Log.e("accessibility", "ACTION_SET_TEXT not performed");
        }
    }

    /**
     * Verifies the tutorial metadata
     *
     * @param tutorial   The tutorial
     * @param anyAutoSteps any automatic mode steps
     * @return true, if the tutorial can run
     */
    @Nullable
    private boolean verifyTutorialMeta(Tutorial tutorial, boolean anyAutoSteps)
    {
        // Compares the recorded make, model and OS version with the device in that order and logs
        // only the first difference as a warning; it returns true in every case. The OS check
        // passes when the recorded version string contains the device's release string.
        int length;
        StringBuilder sb = new StringBuilder();
        if (!Build.MANUFACTURER.equalsIgnoreCase(tutorial.Meta.Device.Make))
        {
            sb.append("Tutorial was build for: " + tutorial.Meta.Device.Make.toUpperCase() + "\n" + "Current device is: " + Build.MANUFACTURER.toUpperCase());
        }
        else if (!Build.MODEL.equalsIgnoreCase(tutorial.Meta.Device.Model))
        {
            sb.append("Tutorial was build for: " + tutorial.Meta.Device.Model.toUpperCase() + "\n" + "Current device is: " + Build.MODEL.toUpperCase());
        }
        else if (!tutorial.Meta.Device.OSVersion.contains(Build.VERSION.RELEASE))
            sb.append("Tutorial was build for: " + tutorial.Meta.Device.OSVersion.toUpperCase() + "\n" + "Current device has: " + "Android " + Build.VERSION.RELEASE.toUpperCase());

        length = sb.length();

        if (length > 0)
        {
            Log.w("accessibility", sb.toString());
        }

        return true;
    }

    /**
     * Verifies the related packages
     *
     * @param packageInfoTreeSet   The packages of this tutorial
     * @param anyAutoSteps any automatic mode steps
     * @return true, if the tutorial can run
     */
    @Nullable
    private boolean verifyInstalledPackages(final TreeSet<PackageInfo> packageInfoTreeSet, boolean anyAutoSteps)
    {
        // Launcher packages are skipped. A package whose installed version is empty is reported
        // missing; version differences are only logged, and only when no step is automatic. With
        // missing packages and no automatic steps the user is asked through a dialog on the main
        // thread while this thread blocks for the answer, so the method must not run on the main
        // thread; with automatic steps a toast is shown and false is returned.
        int length;
        boolean proceed;

        final StringBuilder sb = new StringBuilder();
        for (final PackageInfo pi : packageInfoTreeSet)
        {
            if (StringUtils.isLauncherPackage(pi.Name))
            {
                continue;
            }

            final String installedVersion = DeviceInfo.getVersionFromPackageName(context, pi.Name);
            if (installedVersion.isEmpty())
            {
                sb.append(pi.Name + " is not installed" + "\n");
            }

            if (!anyAutoSteps && !pi.Version.isEmpty() && pi.Version.compareToIgnoreCase(installedVersion) != 0)
            {
                final String appName = DeviceInfo.getAppNameFromPackageName(context, pi.Name);
                // The set's last entry gets no trailing newline.
                String item = appName + "\n expected version: " + pi.Version + "\n installed version: " + installedVersion + (packageInfoTreeSet.last() == pi ? "" : "\n");
                Log.w("accessibility", item);
            }
        }

        length = sb.length();

        proceed = true;
        if (length > 0)
        {
            proceed = false;
            if (!anyAutoSteps)
            {
                final AutoResetEvent promptDone = new AutoResetEvent("verifyInstalledPackages", false);
                // One-element array so the dialog listeners can write the answer back to this
                // thread.
                final boolean[] runTutorial = {false};

                Handler h = new Handler(Looper.getMainLooper());
                h.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        AlertDialog.Builder dlgAlertBuilder = new AlertDialog.Builder(context);
                        dlgAlertBuilder.setTitle("Tutorial");
                        sb.append("\n" + "Do you want to continue?");
                        dlgAlertBuilder.setMessage(sb.toString());
                        dlgAlertBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                runTutorial[0] = true;
                                promptDone.set();
                            }
                        });
                        dlgAlertBuilder.setNegativeButton("No", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                runTutorial[0] = false;
                                promptDone.set();
                            }
                        });
                        dlgAlertBuilder.setCancelable(false);
                        AlertDialog dlgAlert = dlgAlertBuilder.create();
                        dlgAlert.getWindow().setType(Constants.getDialogLayoutType());
                        dlgAlert.show();
                    }
                });

                try
                {
                    // Waits with no time limit; the dialog is not cancelable, so only Yes or No
                    // releases it.
                    promptDone.waitOne();
                    proceed = runTutorial[0];
                }
                catch (InterruptedException e)
                {
                    // An interrupt returns false, the value proceed holds at this point.
                    return proceed;
                }
            }
            else
            {
                Handler h = new Handler(Looper.getMainLooper());
                h.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(context, sb.toString(), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

        return proceed;
    }

    /**
     * Reads the last two tags (a one-step guide has no second-to-last). It also changes state as it checks:
     * it can arm isPrevTagNavigationDetected, set tagToWait, and switch the tutorial to end on
     * back navigation.
     */
    private boolean isTutorialDone(Tutorial tutorial) {

        Tag lastTag = tutorial.Tags.get(tutorial.Tags.size() - 1);
        Tag preLastTag = tutorial.Tags.size() > 1 ? tutorial.Tags.get(tutorial.Tags.size() - 2) : null;
        // A done last tag ends the tutorial at once.
        boolean lastTagWasDone = lastTag.isTagDone();

        if (lastTagWasDone) {
            return true;
        }
        else
        {
            Tag previousTag = getPreviousMatchedTag();
            Tag currentTag = getCurrentMatchedTag();
            // Ids are parsed from the tag id strings; 0 stands for no tag.
            int previousTagId = previousTag != null ? Integer.parseInt(previousTag.getId()) : 0, focustTagId = currentTag != null ? Integer.parseInt(currentTag.getId()) : 0;

            // A current step text containing this phrase switches this tutorial to end on back
            // navigation.
            if(currentTag != null && currentTag.getText().contains("Emergency Address")){
                tutorial.Meta.EndGuideOnPreviousTagNavigation = true;
            }
            // Back navigation rule, only for the listed titles or when the meta flag is set. It
            // applies when the previous tag was the last or second-to-last and the current id is
            // lower without a Home/Back click, or when the flag is armed and the same tag was
            // re-matched. The first hit arms the flag and returns false; the next ends the
            // tutorial. Example: previous id 9 of 9, current 7: 7 <= 8 arms, and the following
            // check ends it.
            if (previousTag != null && currentTag != null && ((previousTag == lastTag || previousTag == preLastTag) && focustTagId <= previousTagId - 1 && !StringUtils.containsIgnoreCase(lastClickedView, "Home", "Back", "Navigate up") || (isPrevTagNavigationDetected && previousTag == currentTag))
                    && (tutorial.Meta.Title.toLowerCase().equals("change display settings") || tutorial.Meta.Title.toLowerCase().equals("adjust screen lock time")
                        || tutorial.Meta.Title.toLowerCase().equals("configure mobile hotspot") || tutorial.Meta.Title.toLowerCase().contains("unlock screen orientation") || tutorial.Meta.Title.toLowerCase().contains("enable mobile hotspot z2")
                        || tutorial.Meta.Title.toLowerCase().contains("do not disturb") || tutorial.Meta.Title.toLowerCase().equals("screen orientation") || tutorial.Meta.EndGuideOnPreviousTagNavigation || tutorial.Meta.Title.toLowerCase().equals("change home buttons combination"))) {
                if (isPrevTagNavigationDetected) {
                    return true;
                } else {
                    isPrevTagNavigationDetected = true;
                    return false;
                }
            }
            else if (currentTag != null && currentTag == previousTag && currentTag.endsTutorial() && currentTag.isNextPressd() && currentTag.getExpectedUserAction() != Tag.ExpectedUserAction.INPUT_TEXT) {
                // The same endpoint was re-matched after Next was pressed on it; this ends the
                // tutorial unless it is a text-input step.
                return true;
            }
            else if (previousTag != null && currentTag != null && currentTag.getText().contains("Swipe") && previousTag.endsTutorial() && previousTag.isNextPressd() && previousTag.getExpectedUserAction() != Tag.ExpectedUserAction.INPUT_TEXT ) {
                // A "Swipe" hint text, set by swipe-to-find matching, after a tutorial-ending step
                // completed with Next also ends it.
                return true;
            }
            else if (currentTag != null && currentTag.isTagDone() && currentTag.endsBranch()) {
                // A done branch end, whether current or previous, ends the tutorial.
                return true;
            }
            else if (previousTag != null && previousTag.isTagDone() && previousTag.endsBranch()) {
                return true;
            }

            // The next step skips swipe and scroll steps; with no current tag it is the first
            // step.
            Tag nextTag = getNextTag(tutorial, currentTag);

            if (nextTag != null && currentTag != null && (nextTag.endsTutorial() || nextTag.endsBranch() || nextTag == lastTag) && currentTag.endsTutorial() && currentTag.isTagDone()) {
                // A done tutorial-ending step followed by another endpoint starts a wait for that
                // endpoint. The tutorial ends once the time since the last normal check exceeds
                // (timeoutSec / 10) * 2500 ms; a 30 s timeout gives 7500 ms.
                if (tagToWait != null && getMatchingWaitTimeout(lastEndTutorialCheckTime) > (tagToWait.getTimeoutSec() / 10) * WAIT_PERIOD_FOR_MULTIPLE_ENDPOINT_BRANCHING) {
                    return true;
                } else {
                    tagToWait = nextTag;
                    return false;
                }
            }
            else if(tagToWait != null && currentTag == previousTag && getTagIdAsInt(currentTag) < tagToWait.getIdAsInt()
                    && (currentTag.isTagDone() || (currentTag.getText().contains("Swipe") && currentTag.getText().contains("to find")))) {
                // While waiting, re-matching an earlier step that is done, or that shows a
                // swipe-to-find hint, ends the tutorial.
                return true;
            }
            else {

                // Any done branch end beyond the current step that is not in a skipped branch ends
                // it. Example: ends at 4 and 9, 9 done and not skipped, current 6: true.
                for( Tag endBranchTag : endBranchTags){
                    if(endBranchTag.isTagDone() && !tagsOfSkippedBranch.contains(endBranchTag.getIdAsInt())){
                        if ( endBranchTag.getIdAsInt() > focustTagId ) {
                            return true;
                        }
                    }
                }
                // A normal check disarms the back-navigation flag and stamps the time the endpoint
                // wait measures from.
                isPrevTagNavigationDetected = false;
                lastEndTutorialCheckTime = System.currentTimeMillis();

                return false;
            }
        }
    }

    /**
     * Draws a swipe hint toward an off-screen node and returns its text, or "" when none is drawn.
     * The node is off screen horizontally when its left or right edge is outside 0..width or it
     * has zero width; only otherwise is the vertical test made. With swipeNodeOnScreen the player
     * also scrolls: the nearest scrollable ancestor scrolls backward when the node center is at or
     * before 0 and forward otherwise, or a screen swipe from edge to middle is made without such
     * an ancestor.
     */
    private String userFocusOnNode( final BasicAccessibilityNodeInfo nodeToFocus, boolean swipeNodeOnScreen) {
        String text = "";
        Point p = ScreenSizeUtil.getDeviceScreenSize(context);
        int width = p.x;
        int height = p.y;
        boolean res = nodeToFocus.getBounds().left < 0 || nodeToFocus.getBounds().right < 0 || nodeToFocus.getBounds().left > width ||
                nodeToFocus.getBounds().right > width || nodeToFocus.getBounds().left == nodeToFocus.getBounds().right;
        if (res)
        {
            text = drawHorizontalSwipe(nodeToFocus);
            if(swipeNodeOnScreen){
                redrawAndSleep();
                BasicAccessibilityNodeInfo parent = nodeToFocus.findFirstParent(new Predicate<BasicAccessibilityNodeInfo>() {
                    @Override
                    public boolean apply(BasicAccessibilityNodeInfo node) {
                        return node.isScrollable();
                    }
                });
                if (parent != null){
                    if (nodeToFocus.getBounds().centerX() <= 0){
                        parent.getInnerAccessibilityNodeInfo().performAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
                    } else {
                        parent.getInnerAccessibilityNodeInfo().performAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
                    }
                } else {
                    if (nodeToFocus.getBounds().centerX() <= 0){
                        // Example: width 1080: a node with center at or left of 0 gets a swipe
                        // from x 0 to 540 at half height; otherwise the swipe runs from 1079 to
                        // 540.
                        AccessibilityUtils.swipe(0, height / 2, width / 2, height / 2);
                    } else {
                        AccessibilityUtils.swipe(width - 1, height / 2, width / 2, height / 2);
                    }
                }
            }
            Log.d("accessibility", "Player.userFocusOnNode horizontalSwipe = " + res);
        }
        else
        {
            res = nodeToFocus.getBounds().top < 0 || nodeToFocus.getBounds().bottom < 0 || nodeToFocus.getBounds().top > height ||
                    nodeToFocus.getBounds().bottom > height || nodeToFocus.getBounds().top == nodeToFocus.getBounds().bottom;
            if (res)
            {
                text = drawVerticalSwipe(nodeToFocus);
                if(swipeNodeOnScreen){
                    redrawAndSleep();
                    BasicAccessibilityNodeInfo parent = nodeToFocus.findFirstParent(new Predicate<BasicAccessibilityNodeInfo>() {
                        @Override
                        public boolean apply(BasicAccessibilityNodeInfo node) {
                            return node.isScrollable();
                        }
                    });
                    if (parent != null){
                        if (nodeToFocus.getBounds().centerY() <= 0){
                            parent.getInnerAccessibilityNodeInfo().performAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
                        } else {
                            parent.getInnerAccessibilityNodeInfo().performAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
                        }
                    } else {
                        if (nodeToFocus.getBounds().centerY() <= 0){
                            AccessibilityUtils.swipe(width / 2, 0, width / 2, height / 2);
                        } else {
                            AccessibilityUtils.swipe(width / 2, height, width / 2, height / 2);
                        }
                    }
                }
                Log.d("accessibility", "Player.userFocusOnNode verticalSwipe = " + res);
            } else {
                // Bounds inside the screen but the node still not visible: a swipe-up hint is
                // drawn over the scrollable ancestor, and nothing without one.
                BasicAccessibilityNodeInfo parentNode = nodeToFocus.findFirstParent(new Predicate<BasicAccessibilityNodeInfo>() {
                    @Override
                    public boolean apply(BasicAccessibilityNodeInfo node) {
                        return node.isScrollable();
                    }
                });
                if(parentNode != null){
                    text = SWIPE_UP_TEXT;
                    playerViewer.drawVerticalSwipe(parentNode.getBounds().centerX(), parentNode.getBounds().bottom, parentNode.getBounds().top, "", text, progress);
                    if (swipeNodeOnScreen) {
                        redrawAndSleep();
                        parentNode.getInnerAccessibilityNodeInfo().performAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
                    }
                }
                Log.d("accessibility", "Player.userFocusOnNode horizontalSwipe = " + res + ", verticalSwipe = " + res);
            }
        }

        return text;
    }

    /**
     * Redraws the overlay, then pauses 500 ms so the change is on screen before the next action;
     * an interrupt is logged and ignored.
     */
    private void redrawAndSleep(){
        playerViewer.redrawPresentation();
        try
        {
            Thread.sleep(500);
        }
        catch (InterruptedException e)
        {
            ApLog.printStackTrace(e);
        }
    }

    /**
     * Draws a vertical swipe hint over the node's nearest scrollable ancestor, or the whole screen
     * without one, and returns the hint text. A node inside the screen gets SWIPE DOWN when above
     * the container center, else SWIPE UP. Example: height 2000, container 200..1800 (center
     * 1000), node center 600: SWIPE DOWN drawn from 200 to 1800. A node outside the screen gets a
     * full-height swipe toward it.
     */
    private String drawVerticalSwipe(BasicAccessibilityNodeInfo nodeToFocus) {

        BasicAccessibilityNodeInfo parentNode = nodeToFocus.findFirstParent(new Predicate<BasicAccessibilityNodeInfo>() {
            @Override
            public boolean apply(BasicAccessibilityNodeInfo node) {
                return node.isScrollable();
            }
        });
        Point p = ScreenSizeUtil.getDeviceScreenSize(context);

        String text;
        int width = p.x;
        int height = p.y;
        int x = width / 2;
        int y = height / 2;
        int startSwipe = 0;
        int endSwipe = height;

        if (parentNode != null) {
            x = parentNode.getBounds().centerX();
            y = parentNode.getBounds().centerY();
            startSwipe = parentNode.getBounds().top;
            endSwipe = parentNode.getBounds().bottom;
        }

        if (nodeToFocus.getBounds().centerY() > 0 && nodeToFocus.getBounds().centerY() < height) {
            if (nodeToFocus.getBounds().centerY() < y) {
                text = SWIPE_DOWN_TEXT;
                playerViewer.drawVerticalSwipe(x, startSwipe, endSwipe, "", text, progress);
            } else {
                text = SWIPE_UP_TEXT;
                playerViewer.drawVerticalSwipe(x, endSwipe, startSwipe, "", text, progress);
            }
        } else {
            if (nodeToFocus.getBounds().centerY() <= 0) {
                text = SWIPE_DOWN_TEXT;
                playerViewer.drawVerticalSwipe(x, 0, height, "", text, progress);
            } else {
                text = SWIPE_UP_TEXT;
                playerViewer.drawVerticalSwipe(x, height, 0, "", text, progress);
            }
        }
        return text;
    }

    /**
     * Horizontal counterpart of drawVerticalSwipe; a node exactly at the container center counts
     * as left of it and gets SWIPE RIGHT.
     */
    private String drawHorizontalSwipe(BasicAccessibilityNodeInfo nodeToFocus){
        BasicAccessibilityNodeInfo parentNode = nodeToFocus.findFirstParent(new Predicate<BasicAccessibilityNodeInfo>() {
            @Override
            public boolean apply(BasicAccessibilityNodeInfo node) {
                return node.isScrollable();
            }
        });
        Point p = ScreenSizeUtil.getDeviceScreenSize(context);

        String text;
        int width = p.x;
        int height = p.y;
        int x = width / 2;
        int y = height / 2;
        int startSwipe = 0;
        int endSwipe = width;

        if(parentNode != null){
            x = parentNode.getBounds().centerX();
            y = parentNode.getBounds().centerY();
            startSwipe = parentNode.getBounds().left;
            endSwipe = parentNode.getBounds().right;
        }

        if (nodeToFocus.getBounds().centerX() > 0 && nodeToFocus.getBounds().centerX() < width) {
            if (nodeToFocus.getBounds().centerX() <= x) {
                text = SWIPE_RIGHT_TEXT;
                playerViewer.drawHorizontalSwipe(y, startSwipe, endSwipe, "", text, progress);
            } else {
                text = SWIPE_LEFT_TEXT;
                playerViewer.drawHorizontalSwipe(y, endSwipe, startSwipe, "", text, progress);
            }
        } else {
            if (nodeToFocus.getBounds().centerX() <= 0) {
                text = SWIPE_RIGHT_TEXT;
                playerViewer.drawHorizontalSwipe(y, 0, width, "", text, progress);
            } else {
                text = SWIPE_LEFT_TEXT;
                playerViewer.drawHorizontalSwipe(y, width, 0, "", text, progress);
            }

        }
        return text;
    }

    /**
     * Draws the hint over the given scrollable node's own bounds: backward from top to bottom,
     * forward from bottom to top, and a two-way indicator for both. Other direction values draw
     * nothing; the text is returned unchanged.
     */
    private String drawUnknownVerticalSwipeDirection(BasicAccessibilityNodeInfo nodeToFocus, String text, int direction) {

        int x = nodeToFocus.getBounds().centerX();
        int centerY = nodeToFocus.getBounds().centerY();
        int startSwipe = nodeToFocus.getBounds().top;
        int endSwipe = nodeToFocus.getBounds().bottom;

        if (direction == SWIPE_BACKWARD_DIRECTION) {
            playerViewer.drawVerticalSwipe(x, startSwipe, endSwipe, "", text, 0);

        } else if (direction == SWIPE_FORWARD_DIRECTION) {
            playerViewer.drawVerticalSwipe(x, endSwipe, startSwipe, "", text, 0);
        }
        else if(SWIPE_BOTH_DIRECTION == direction){
            playerViewer.drawUnknownDirectionVerticalSwipe(x, startSwipe, endSwipe, "", text, progress);
        }

        return text;
    }

    /**
     * Horizontal counterpart: backward draws left to right, forward right to left, and both draws
     * a two-way indicator.
     */
    private String drawUnknownHorizontalSwipeDirection( BasicAccessibilityNodeInfo nodeToFocus, String text, int direction){

        int x = nodeToFocus.getBounds().centerX();
        int y = nodeToFocus.getBounds().centerY();
        int startSwipe = nodeToFocus.getBounds().left;
        int endSwipe = nodeToFocus.getBounds().right;

        if (direction == SWIPE_BACKWARD_DIRECTION) {
            playerViewer.drawHorizontalSwipe(y, startSwipe, endSwipe, "", text, 0);

        } else if (direction == SWIPE_FORWARD_DIRECTION){
            playerViewer.drawHorizontalSwipe(y, endSwipe, startSwipe, "", text, 0);
        }
        else if(SWIPE_BOTH_DIRECTION == direction){
            playerViewer.drawUnknownDirectionHorizontalSwipe(x, startSwipe, endSwipe, "", text, progress);
        }
        return text;
    }

    /**
     * Writes under lockObject, the same lock the worker's cleanup uses to clear its own request.
     */
    private void setPendingRequest( PendingRequest request){
        synchronized (lockObject)
        {
            pendingRequest = request;
        }
    }

    /**
     * Reads under lockObject; onScreenLayoutChanged uses it to ignore events when no play is
     * posted.
     */
    public boolean hasPendingRequest()
    {
        synchronized (lockObject)
        {
            return pendingRequest != null;
        }
    }

    /**
     * Turns accessibility events into PendingNodes for the play loop while a request is pending.
     * Events from this app and the listed screen-reader packages are ignored, as are scroll and
     * focus events. Clicks are judged by isIntendedItemClicked and dropped when unintended;
     * accepted events are queued, replacing older ones unless a click is still waiting.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onScreenLayoutChanged(AccessibilityEvent event, String eventClass)
    {
        if (ScreenLayoutService.getInstance(context) != null)
        {
            if (!hasPendingRequest())
            {
                // no pending...
                Log.d("accessibility", "Has pending request");
            }
            else
            {
                if (event.getPackageName() != null && (event.getPackageName().toString().equalsIgnoreCase(context.getPackageName()) || event.getPackageName().toString().equalsIgnoreCase("com.google.android.marvin.talkback") || event.getPackageName().toString().equalsIgnoreCase("com.samsung.android.app.talkback") ))
                {
                    // ignore events from this app and from TalkBack
                    Log.w("accessibility", "Ignoring event. Package: " + event.getPackageName());
                    return;
                }
                else if( event.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED || event.getEventType() == AccessibilityEvent.TYPE_VIEW_FOCUSED){
                    return;
                }

                AccessibilityNodeInfo node = event.getSource();
                PendingNode pendingNode = new PendingNode();
                // Without a source node a click is still judged, for its side effects of
                // completing the step, recording the click and back handling, but nothing is
                // queued.
                if (node == null)
                {
                    if(event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                        pendingNode.EventType = event.getEventType();
                        pendingNode.ActiveTag = getCurrentMatchedTag();
                        isIntendedItemClicked(pendingNode, event);
                    }
                    Log.e("accessibility", "Cannot get the accessibility source node from event");
                }
                else
                {
                    pendingNode.EventType = event.getEventType();
                    // Wraps the node together with the service's current activity.
                    pendingNode.NodeInfo = new BasicAccessibilityNodeInfo(node, true, ScreenLayoutService.getInstance(context).getCurrentActivity());
                    pendingNode.ActiveTag = getCurrentMatchedTag();

                    // A "deleted from device" window in the package named in the condition
                    // finishes the tutorial. Current and previous tags are marked done when set.
                    if(event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && event.getClassName().equals("android.widget.FrameLayout") &&  AccessibilityUtils.getEventText(event).contains("deleted from device") && event.getPackageName().equals("com.google.android.apps.photos")){
                        if (getCurrentMatchedTag() != null) {
                            getCurrentMatchedTag().setIsTagDone(true);
                        }
                        if (getPreviousMatchedTag() != null) {
                            getPreviousMatchedTag().setIsTagDone(true);
                        }
                        // The loop's end check picks up this done last tag; the event itself is
                        // not queued.
                        Tag crtLastTag = pendingRequest.TutorialToPlay.Tags.get(pendingRequest.TutorialToPlay.Tags.size() - 1);
                        crtLastTag.setIsTagDone(true);
                        return;
                    }
                    else if(event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED || (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED && "android.webkit.WebView".equalsIgnoreCase(StringUtils.getNotNullString(event.getClassName())))) {
                        // Clicks on EditText fields clear lastClickedView and are not queued;
                        // other clicks are queued only when judged intended.
                        if(event.getClassName().equals("android.widget.EditText")) {
                            lastClickedView = "";
                            return;
                        } else if(!isIntendedItemClicked(pendingNode, event)) return;

                        // The click's description is preferred over its first text item.
                        if(event.getContentDescription() != null) {
                            pendingNode.EventTextList.add(event.getContentDescription().toString());
                        }
                        else if(event.getText() != null && event.getText().size() > 0) {
                                pendingNode.EventTextList.add(event.getText().get(0).toString());
                        }
                        for (String clickedText : pendingNode.EventTextList){
                            Log.d("accessibility", "Click Text (TYPE_VIEW_CLICKED): " + clickedText);
                        }
                    }
                    else if(event.getEventType() == AccessibilityEvent.TYPE_VIEW_FOCUSED) {
                        if(pendingNode.NodeInfo != null && pendingNode.NodeInfo.isClickable()){
                            if(pendingNode.NodeInfo.getContentDescription().length() > 0) {
                                pendingNode.EventTextList.add(pendingNode.NodeInfo.getContentDescription());
                            }
                            else if(pendingNode.NodeInfo.getText().length() > 0) {
                                pendingNode.EventTextList.add(pendingNode.NodeInfo.getText().toString());
                            }
                            for (String clickedText : pendingNode.EventTextList){
                                Log.d("accessibility", "Click Text (TYPE_VIEW_FOCUSED): " + clickedText);
                            }
                        }
                        else if(getCurrentMatchedTag() != null && !(getCurrentMatchedTag().getExpectedUserAction() == Tag.ExpectedUserAction.SWIPE || getCurrentMatchedTag().getExpectedUserAction() == Tag.ExpectedUserAction.SCROLL_UP ||
                                getCurrentMatchedTag().getExpectedUserAction() == Tag.ExpectedUserAction.SCROLL_DOWN
                                || getCurrentMatchedTag().getExpectedUserAction() == Tag.ExpectedUserAction.SCROLL_LEFT || getCurrentMatchedTag().getExpectedUserAction() == Tag.ExpectedUserAction.SCROLL_RIGHT)) {
                        }
                    } else if(event.getEventType() == AccessibilityEvent.TYPE_VIEW_LONG_CLICKED && getCurrentMatchedTag() != null && !getCurrentMatchedTag().isOptional()) {
                        // A long click on a mandatory current step completes it.
                        getCurrentMatchedTag().setIsTagDone(true);
                    }

                    // drop the queued events unless a click is pending
                    boolean hasClickEvent = false;
                    // Example: a queue holding two content changes is emptied before the new event
                    // is added, while a queue holding any click keeps all its entries.
                    for (PendingNode pp : pendingNodes)
                    {
                        if (pp.EventType == AccessibilityEvent.TYPE_VIEW_CLICKED || pp.EventType == AccessibilityEvent.TYPE_VIEW_FOCUSED || pp.EventType == AccessibilityEvent.TYPE_VIEW_LONG_CLICKED)
                        {
                            hasClickEvent = true;
                        }
                    }
                    if (!hasClickEvent)
                    {
                        pendingNodes.clear();
                    }
                    pendingNodes.add(pendingNode);
                }
            }
        }
    }

    /**
     * Any layout change counts as activity for the inactivity timeout.
     */
    @Override
    public void onAnyLayoutChangeEvent(AccessibilityEvent event) {
        lastActivityTime = System.currentTimeMillis();
    }

    /**
     * Decides whether a click hits the active step and, if so, marks it done. Clicks within 200 ms
     * of the last checked one and clicks with no active tag return false. Texts are compared by
     * cosine similarity, and the click is then accepted when it carries text, targets a mandatory
     * list, or its class matches the recorded node or its inner switch or check box, except for
     * Home, an unexpected Back, and optional steps that do not end a branch.
     */
    private boolean isIntendedItemClicked( PendingNode pendingNode, AccessibilityEvent event) {
        boolean sameTextOnClickedItem = false;

        if(pendingNode != null && pendingNode.ActiveTag != null) {

            if(System.currentTimeMillis() - mLastClickEventTime > 200){

                mLastClickEventTime = System.currentTimeMillis();
                BasicAccessibilityNodeInfo researchedNode = pendingNode.ActiveTag.getAccessibilityContext().getRootNode();
                String activeItemText = StringUtils.getNotNullString(researchedNode.getContentDescription());
                String clickedItemText = StringUtils.getNotNullString(event.getContentDescription());

                // When neither side has a description, the recorded node's string representation
                // is compared with the event text.
                if(activeItemText.equals("") && clickedItemText.equals("")){
                    activeItemText = StringUtils.getNotNullString(researchedNode.getStringRepresentation());
                    clickedItemText = StringUtils.getTextFromAccessibilityEvent(event);
                }
                // These cases blank the clicked text, so acceptance rests on the other conditions
                // below.
                if(clickedItemText.contains("photo taken on") || (researchedNode.isListView() && pendingNode.ActiveTag.isOptional() && !pendingNode.ActiveTag.endsTutorial())){
                    clickedItemText = "";
                }

                lastClickedView = clickedItemText;

                // A Back or Navigate up click on a step that is not itself a Back control undoes
                // progress through onBackPressed.
                if(StringUtils.containsIgnoreCase(lastClickedView, "back", "navigate up") && !StringUtils.containsIgnoreCase(activeItemText, "back", "navigate up")){
                    onBackPressed(pendingNode.ActiveTag.getParentTutorial());
                }
                boolean haveEqualBounds = true;
                if(event.getSource() != null) {
                    Rect clickEventNodeRect = new Rect();
                    event.getSource().getBoundsInScreen(clickEventNodeRect);
                    // The source's screen bounds must contain the queued node's bounds; with no
                    // source the check passes.
                    haveEqualBounds = clickEventNodeRect.contains(pendingNode.NodeInfo.getBounds());
                }

                double cosinSim = StringUtils.cosineSimilarity(activeItemText, clickedItemText);
                // Example: similarity 0.3 with containing bounds and uncommon texts records the
                // tag as a possible wrong step and goes on; the same with non-containing bounds
                // returns false.
                if (cosinSim <= 0.5 && !clickedItemText.equalsIgnoreCase("Back") && !clickedItemText.equalsIgnoreCase("Navigate up")) {
                    if(!haveEqualBounds || StringUtils.isMostCommonText(activeItemText) || StringUtils.isMostCommonText(clickedItemText)) {
                        possibleWrongStepSelectedTagId = getTagIdAsInt(pendingNode.ActiveTag);
                        return false;
                    }
                    if(cosinSim < 0.5){
                        possibleWrongStepSelectedTagId = getTagIdAsInt(pendingNode.ActiveTag);
                    }
                }

                String activeItemTextClassName = StringUtils.getNotNullString(researchedNode.getClassName());
                String clickedItemTextClassName = StringUtils.getNotNullString(event.getClassName());
                if(!clickedItemText.equals("")
                        || (researchedNode.isListView() && !pendingNode.ActiveTag.isOptional())
                        || activeItemTextClassName.equalsIgnoreCase(clickedItemTextClassName)
                        || (researchedNode.hasInnerSwitchButton() && researchedNode.getInnerSwitchButton().getClassName().equalsIgnoreCase(clickedItemTextClassName))
                        || (researchedNode.hasInnerCheckboxButton() && researchedNode.getInnerCheckboxButton().getClassName().equalsIgnoreCase(clickedItemTextClassName))) {
                    // A click whose text is exactly "home" is not accepted as the step's click.
                    if ("home".equalsIgnoreCase(clickedItemText)) {
                        sameTextOnClickedItem = false;
                    } else if (StringUtils.containsIgnoreCase(clickedItemText, "back", "navigate up") && !StringUtils.containsIgnoreCase(activeItemText,"back", "navigate up")){
                        sameTextOnClickedItem = false;
                    } else if (pendingNode.ActiveTag.isOptional() && !pendingNode.ActiveTag.endsBranch()) {
                        sameTextOnClickedItem = false;
                    } else {
                        // Accepted clicks show the loading state and mark the step done before the
                        // event is queued.
                        playerViewer.showLoadingStepDescription();
                        pendingNode.ActiveTag.setIsTagDone(true);
                        sameTextOnClickedItem = true;
                    }
                }
                else
                {
                    // No text and no class match: the click is recorded as a possible wrong step.
                    possibleWrongStepSelectedTagId = getTagIdAsInt(pendingNode.ActiveTag);
                    sameTextOnClickedItem = false;
                }
            }
        }

        return sameTextOnClickedItem;
    }

    /**
     * HOME presses alternate: a press while the flag is set only clears it, the next one restarts
     * the tutorial and sets it again. The player's own HOME at start is consumed this way.
     */
    @Override
    public void onHomeButtonPressed() {
        if (firstHomeToIgnore){
            firstHomeToIgnore = false;
        } else {
            if (isTalkBackEnabled()) {
            }
            restartTutorial();
            firstHomeToIgnore = true;
        }
    }

    /**
     * Acts only while a play runs and is not suspended. All tags are reset and the first becomes
     * current with no previous tag, so matching starts again from step one.
     */
    private void restartTutorial(){
        if (pendingNodes != null && !playerStopped && !isSuspended){
            Tag firstTag = pendingRequest.TutorialToPlay.Tags.get(0);
            markAllTagsAsNotDone(pendingRequest.TutorialToPlay);
            firstTag.setIsTagDone(false);
            updateCurrentMatchingTag(firstTag);
        }
    }

    /**
     * HOME long presses leave the play as it is.
     */
    @Override
    public void onHomeLongPressed(){
    }

    /**
     * Blocks the calling thread for up to 10 s while the worker stops.
     */
    @Override
    public void onStopPressed()
    {
        abortCurrentPlay();
    }

    /**
     * Marks the current step done and Next-pressed; the loop then re-records the same tag as
     * current and previous, which the end check reads.
     */
    @Override
    public void onNextPressed() {
        Tag currentMatchedTag = getCurrentMatchedTag();
        if(currentMatchedTag != null){
            getCurrentMatchedTag().setIsTagDone(true);
            getCurrentMatchedTag().setIsNextPressd(true);
        }
        lastActivityTime = System.currentTimeMillis();
    }

    /**
     * Stops the loop from processing nodes and drops the endpoint wait and the branch filter. The
     * exit message is spoken with audio on, or with a screen reader on the manufacturer named in
     * the check.
     */
    @Override
    public void onSuspendPresentation()
    {
        Log.d("accessibility", "Guide presentation suspended");
        isSuspended = true;
        if(tagToWait != null){
            tagToWait = null;
        }
        tagsOfSkippedBranch.clear();
        if(isAudioEnabled()){
            speak("Exiting Guide Mode");
        } else if (Utils.isTalkBackEnabled(context) && Build.MANUFACTURER.toLowerCase().contains("samsung")){
            speak("Exiting Guide Mode");
        }
    }

    /**
     * Clears the flag; the loop goes on with the next queued or polled screen.
     */
    @Override
    public void onResumePresentation()
    {
        Log.d("accessibility", "Guide presentation resumed");
        isSuspended = false;

        PlayResult result = new PlayResult();
        result.Posted = false;
        result.PostedError = "Tutorial Interrupted";
        result.Rating = getGuideRating();
    }

    /**
     * The play is stopped, waiting up to 10 s, before this app's activity is brought to the front.
     */
    @Override
    public void onExitToGuideApp()
    {
        abortCurrentPlay();
        GenieUtils.bringAppToFront(context, context.getPackageName(), context.getString(R.string.ScueActivity));
    }

    public boolean isSuspended() {
        return isSuspended;
    }

    /**
     * Returns the next queued event, waiting up to 500 ms. If none arrives, the root of the active
     * window is wrapped as a polled snapshot with EventType 0. With no service, no root or an
     * interrupt an empty PendingNode is returned, which matches no tag and lets the timeouts run.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Nullable
    private PendingNode popPendingNode(Tutorial tutorial){
        ScreenLayoutService accessibilityService = ScreenLayoutService.getInstance(context);
        PendingNode pendingNode;
        if (accessibilityService == null)
        {
            Log.e("accessibility", "Screen layout service not ready yet");
            pendingNode = new PendingNode();
        }
        else
        {
            try
            {
                pendingNode = pendingNodes.poll(500, TimeUnit.MILLISECONDS);
            }
            catch (InterruptedException e)
            {
                return new PendingNode();
            }

            if (pendingNode == null)
            {
                pendingNode = new PendingNode();
                pendingNode.FromAccessibilityEvent = false;
                pendingNode.EventType = 0;

                AccessibilityNodeInfo source = null;
                try
                {
                    source = accessibilityService.getRootInActiveWindow();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                if (source == null)
                {
                    Log.e("accessibility", "getRootInActiveWindow returns NULL");
                    pendingNode = new PendingNode();
                }
                else
                {
                    pendingNode.NodeInfo = new BasicAccessibilityNodeInfo(source, true, accessibilityService.getCurrentActivity());
                }
            }
            else
            {
                // Queued events come from onScreenLayoutChanged; the loop treats them differently
                // from snapshots when guiding toward off-screen nodes.
                pendingNode.FromAccessibilityEvent = true;
            }
        }

        return pendingNode;
    }

    /**
     * Finds the step's place within the run of tags between tutorial-ending tags. Example: ids 1
     * to 10 in order, id 4 ends the tutorial, step id 7: the start scan stops at index 3 and moves
     * to 4, the end scan runs to index 9, giving totalSteps 5 and currentStep 2.
     */
    private TutorialStepsInfo getTutorialStepsInfo(Tag crtTag){
        int currentTagId = getTagIdAsInt(crtTag) - 1;
        int totalTutorialsInBranch;
        int startStepId = currentTagId > 0 ? currentTagId - 1 : 0;
        while(startStepId > 0){
            if(crtTag.getParentTutorial().Tags.get(startStepId).endsTutorial()){
                startStepId++;
                break;
            }
            startStepId--;
        }
        int endStepId = currentTagId;
        while(endStepId < crtTag.getParentTutorial().Tags.size() - 1){
            if(crtTag.getParentTutorial().Tags.get(endStepId).endsTutorial()){
                break;
            }
            endStepId++;
        }
        TutorialStepsInfo tutorialStepsInfo = new TutorialStepsInfo();
        tutorialStepsInfo.totalSteps = endStepId - startStepId;
        tutorialStepsInfo.currentStep = currentTagId - startStepId;
        return tutorialStepsInfo;
    }

    /**
     * Returns an empty string for every tag, so step subtitles are blank.
     */
    private String getCurrentStepCountingText(Tag tagToDraw){
        String countingText = "";
        return countingText;
    }

    // 2 = Done button, 1 = Skip button, 0 = Next button
    private int getButtonTypeBasedOnTag(Tag crtTag){
        // A text-input step always gets Done; a tutorial-ending or last step gets Done only when
        // the meta flag asks for it; optional steps get Skip; all others Next.
        int buttonType;

        if(crtTag.getExpectedUserAction() == Tag.ExpectedUserAction.INPUT_TEXT || ( crtTag.getParentTutorial().Meta.ShowDoneButtonAtTheEnd && (crtTag.endsTutorial() || isLastTag(crtTag)) ) ){
            buttonType = 2;
        }
        else if(crtTag.isOptional()){
            buttonType = 1;
        } else {
            buttonType = 0;
        }

        return buttonType;
    }

    /**
     * Depth-first: tries ACTION_FOCUS on the node when focusable, then on its children, stopping
     * at the first success.
     */
    private boolean trySetFocus(BasicAccessibilityNodeInfo node)
    {
        boolean res = false;
        if (node.getInnerAccessibilityNodeInfo().isFocusable())
        {
            res = node.getInnerAccessibilityNodeInfo().performAction(AccessibilityNodeInfo.ACTION_FOCUS);
        }

        if (!res)
        {
            for (BasicAccessibilityNodeInfo node1 : node.getChildren())
            {
                res = trySetFocus(node1);
                if (res)
                {
                    break;
                }
            }
        }

        return res;
    }

    /**
     * On a list view, focus goes to its first child. An already focused node returns true at once;
     * otherwise ACTION_ACCESSIBILITY_FOCUS is tried and, if that fails, input focus is tried on
     * the children.
     */
    private boolean trySetAccessibilityFocus(BasicAccessibilityNodeInfo node){
        boolean res = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            if(node.isListView() && node.getChildren() != null && node.getChildren().size() > 0 && node.getChildren().get(0) != null){
                node = node.getChildren().get(0);
            }

            if (node.getInnerAccessibilityNodeInfo().isAccessibilityFocused())
            {
                Log.d("accessibility", "ACTION_ACCESSIBILITY_FOCUS ALREADY SET");
                return true;
            }
            res = node.getInnerAccessibilityNodeInfo().performAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS);
        }

        if (!res)
        {
            for (BasicAccessibilityNodeInfo node1 : node.getChildren())
            {
                res = trySetFocus(node1);
                if (res)
                {
                    break;
                }
            }
        }

        return res;
    }

    /**
     * Draws the tap hint for a step and sets up the toolbar: restores saved text, gives
     * accessibility focus under a screen reader, updates progress, picks the rectangle, and
     * enables or disables the Next, Skip or Done button.
     */
    private void drawTapGesture( Tag tagToDraw, BasicAccessibilityNodeInfo matchingNode){

        playerViewer.updateOverlayForKeyboard(tagToDraw, matchingNode);
        if (matchingNode != null)
        {
            // A step that is enabled and not text input gets back its saved text, clearing the
            // saved copy and its done flag.
            if (!tagToDraw.isDisable() && !tagToDraw.getPreviousText().equals("") && tagToDraw.getExpectedUserAction() != Tag.ExpectedUserAction.INPUT_TEXT)
            {
                tagToDraw.setText(tagToDraw.getPreviousText());
                tagToDraw.resetPreviousText();
                tagToDraw.setOnlyThisTagDone(false);
            }
            // Accessibility focus is set once per tag; the tag remembers success so later draws do
            // not move the reader's focus again.
            if (isTalkBackEnabled() && !tagToDraw.isTagDone() && !tagToDraw.hasAccessibilityFocusSet() && matchingNode.getInnerAccessibilityNodeInfo() != null)
            {
                boolean ok = true;
                if (trySetAccessibilityFocus(matchingNode))
                {
                    Log.d("accessibility", "ACTION_ACCESSIBILITY_FOCUS was set");
                }
                else
                {
                    Log.e("accessibility", "Cannot set ACTION_ACCESSIBILITY_FOCUS");
                    ok = false;
                }

                if (ok)
                {
                    tagToDraw.setHasAccessibilityFocusSet(true);
                }
            }

            String text = tagToDraw.getText();
            String subtitleText = getCurrentStepCountingText(tagToDraw);
            updateProgress(tagToDraw);

            int buttonType = getButtonTypeBasedOnTag(tagToDraw);

            // System overlay steps under switch access or a screen reader, or drawn as
            // click-and-hold, and Confirmation steps highlight the whole window root instead of
            // the node.
            if((tagToDraw.getType().equals("SysOverlay") && (Utils.isSwitchAccessOrTalkBackEnabled(context) || tagToDraw.getPixco().DrawingType == Pixco.RECTANGLE_CLICK_AND_HOLD_DRAWING_TYPE)) || tagToDraw.getType().equals("Confirmation") ){
                playerViewer.drawTapGesture(matchingNode.getRoot().getBounds(), subtitleText, text, progress, buttonType);
            }
            else {
                playerViewer.drawTapGesture(matchingNode.getBounds(), subtitleText, text, progress, buttonType);
            }

            if(buttonType == 2){
                boolean enableDoneBtn = true;
                // For input fields Done needs at least max(1, minTextLength) characters that
                // differ from the recorded text. Example: minimum 0 and recorded "Name": typing
                // "Al" enables it, while "Name" or an empty field keeps it off. Before API 24
                // password fields always enable it.
                if(matchingNode.isInputField()){
                    int expectedTxtLen = Math.max(1, tagToDraw.getMinTextLength());
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N && matchingNode.isPassword()){
                        enableDoneBtn = true;
                    } else {
                        if(matchingNode.getText().length() >= expectedTxtLen && !tagToDraw.getAccessibilityContext().getRootNode().getText().equalsIgnoreCase(matchingNode.getText())) {
                            enableDoneBtn = true;
                        } else {
                            enableDoneBtn = false;
                        }
                    }
                    // Mandatory steps get their prompt updated to match the Done button state.
                    if(!tagToDraw.isOptional()) {
                        updateVerbiageForDynamicNextBtn(tagToDraw, enableDoneBtn);
                    }
                }
                playerViewer.enableNextOrSkipButton(enableDoneBtn);
            } else if(buttonType != 0){
                playerViewer.enableNextOrSkipButton(true);
            } else {
                playerViewer.enableNextOrSkipButton(false);
            }

            playerViewer.updateOrientation(tagToDraw.getOrientation());
        }
    }

    /**
     * For text input with the button on and no saved text, appends ", then select Next" to the
     * prompt. When the button is off and a saved text exists, that text is restored and the saved
     * copy cleared.
     */
    private void updateVerbiageForDynamicNextBtn(Tag tagToDraw, boolean enableDoneBtn){
        if(tagToDraw.getExpectedUserAction() == Tag.ExpectedUserAction.INPUT_TEXT && enableDoneBtn && tagToDraw.getPreviousText().equals("")){
            tagToDraw.setText(tagToDraw.getText()+", then select Next");
        }
        else if(!enableDoneBtn && !tagToDraw.getPreviousText().equals("")){
            tagToDraw.setText(tagToDraw.getPreviousText());
            tagToDraw.resetPreviousText();
        }
    }

    /**
     * Progress display depends on the step's button type.
     */
    private void updateProgress( Tag matchingTag) {
        int buttonType = getButtonTypeBasedOnTag(matchingTag);
        playerViewer.updateProgress(matchingTag, buttonType);
    }

    /**
     * Selects and accessibility-focuses the node, using the parent row for switches and check
     * boxes. Each action runs only if its state is not already set, and the result needs both. A
     * missing parent or a device below API 16 counts as success; a missing inner node as failure.
     */
    private boolean setAccessibilityFocusOnNode(BasicAccessibilityNodeInfo matchingNode){
        boolean res = false;
        AccessibilityNodeInfo n = matchingNode.getInnerAccessibilityNodeInfo();
        if(n != null){
            if (matchingNode.isSwitchButton() || matchingNode.isCheckboxButton())
            {
                n = n.getParent();
            }
            if(n != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    res = (n.isSelected() || n.performAction(AccessibilityNodeInfo.ACTION_SELECT)) &&
                            (n.isAccessibilityFocused() || n.performAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS));
                }
                else
                {
                    res = true;
                }
            } else {
                res = true;
            }
        }

        return res;
    }

    /**
     * Scans tags against the given screen, draws the hint for the first step it can show and
     * returns the matches. The scan starts at the first not-done tag and wraps around: with six
     * tags and the first two done the order is 2, 3, 4, 5, 0, 1. A tag's package must equal the
     * screen's, both must be launchers, or a permission or security-warning package is involved.
     * If nothing matches, scrollable containers are searched for a step hidden in them.
     */
    private List<TagMatching> matchTagsOnCurrentScreen(BasicAccessibilityNodeInfo crtNode, Tutorial tutorial){
        BasicAccessibilityNodeInfo matchingNode;
        List<TagMatching> matchedTags = new ArrayList<TagMatching>();
        playerViewer.clearPresentation();

        // Counts the leading done tags, which is the index of the first not-done tag.
        int notDoneTagId = 0;
        int tagCount = tutorial.Tags.size();
        for (int ii = 0; ii < tagCount; ++ii)
        {
            Tag tag = tutorial.Tags.get(ii);
            if (tag.isTagDone())
            {
                ++notDoneTagId;
            }
            else
            {
                break;
            }
        }

        TagMatching lastTagMatching = null;
        for (int tagId = 0; tagId < tagCount; ++tagId)
        {
            int sequentialTagId = (tagId + notDoneTagId) % tagCount;
            Tag tag = tutorial.Tags.get(sequentialTagId);

            // Done automatic steps and steps of skipped branches are not matched.
            if ((tag.isTagDone() && tag.getTagPlayMode() == Tag.TagPlayMode.AUTOMATIC) || tagsOfSkippedBranch.contains(getTagIdAsInt(tag))) {
                continue;
            }

            String currentPackageName = crtNode.getPackageName();
            String guidePackageName = tag.getAccessibilityContext().getPackageName();
            boolean isPackageNameOk = currentPackageName.equalsIgnoreCase(guidePackageName);
            boolean isBothLauncherPackage = StringUtils.isLauncherPackage(currentPackageName) && StringUtils.isLauncherPackage(guidePackageName);
            if ((isPackageNameOk || isBothLauncherPackage
                    || guidePackageName.toLowerCase().contains("securitywarning") || guidePackageName.toLowerCase().contains("grantpermissionsactivity") || currentPackageName.toLowerCase().contains("grantpermissionsactivity")))
            {
                Rect p = tag.getScaledSelectionRectangle(context);
                BasicAccessibilityNodeInfo rootNode = tag.getAccessibilityContext().getRootNode();

                // Rectangle steps are found by node similarity for plain taps and Confirmation
                // steps, and by bounds overlap for click-and-hold.
                if (tag.getPixco().DrawingType == Pixco.RECTANGLE_CLICK_DRAWING_TYPE || tag.getPixco().DrawingType == Pixco.RECTANGLE_CLICK_AND_HOLD_DRAWING_TYPE)
                {
                    if(tag.getPixco().DrawingType == Pixco.RECTANGLE_CLICK_DRAWING_TYPE || tag.getType().equals("Confirmation")){
                        matchingNode = crtNode.findBestMatchingNode(rootNode);
                    } else {
                        matchingNode = crtNode.findBestNodeOverlapping(rootNode.getBounds());
                    }
                    if (matchingNode != null)
                    {
                        // check if ok
                        if (tag.getExpectedUserAction() == Tag.ExpectedUserAction.CLICK || tag.getType().equals("Confirmation"))
                        {
                            // Invisible matches are ignored on the manufacturer named in the check
                            // and for a recorded "Apps list" node.
                            if (Build.MANUFACTURER.equalsIgnoreCase("zte") && !matchingNode.isVisibleToUser(context)){
                            }
                            else if (!matchingNode.isVisibleToUser(context) && rootNode.getStringRepresentation().equals("Apps list")){
                            }
                            else
                            {
                                TagMatching matching = new TagMatching(tag, matchingNode);
                                // Enabled matches are always kept; a disabled one only when
                                // nothing was kept before it.
                                if(matchingNode.isEnabled()){
                                    matchedTags.add(matching);
                                    lastTagMatching = matching;
                                } else if (matchedTags.size() == 0){
                                    matchedTags.add(matching);
                                    lastTagMatching = matching;
                                }
                                // The scan stops at the first visible, enabled, not-done tap step
                                // and draws its hint.
                                if(matchingNode.isVisibleToUser(context) && matchingNode.isEnabled()) {
                                    if (!tag.isTagDone()) {
                                        int y = ScreenSizeUtil.getDeviceScreenSize(context).y;
                                        // A node whose bottom is within 180 px of the screen
                                        // bottom is asked to show itself on screen. Example:
                                        // screen height 2000 and bottom 1900 give -100 > -180.
                                        int nodeAtBottomOfScreen = matchingNode.getBounds().bottom - y;
                                        if (nodeAtBottomOfScreen > -180 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            try {
                                                matchingNode.getInnerAccessibilityNodeInfo().performAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_ON_SCREEN.getId());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        drawTapGesture(tag, matchingNode);
                                        return matchedTags;
                                    }
                                }
                                else if (StringUtils.isValidString(matchingNode.getText())) {
                                    Utils.closeKeyboard(this.context, System.currentTimeMillis());
                                }
                            }
                        }
                        else if (tag.getExpectedUserAction() == Tag.ExpectedUserAction.CLICK_AND_HOLD)
                        {
                            TagMatching matching = new TagMatching(tag, matchingNode);
                            // A new click-and-hold match replaces the list when its last entry is
                            // already done.
                            if (matchedTags.size() > 0 && matchedTags.get(matchedTags.size() - 1).Tag.isTagDone())
                            {
                                matchedTags.clear();
                            }

                            matchedTags.add(matching);
                            lastTagMatching = matching;
                        }
                        else if(tag.getExpectedUserAction() == Tag.ExpectedUserAction.CHECK_BUTTON_CHECKED || tag.getExpectedUserAction() == Tag.ExpectedUserAction.CHECK_BUTTON_UNCHECKED){
                            matchingNode = matchingNode.getInnerCheckboxButton();

                            if (matchingNode != null)
                            {
                                boolean userActionDone = false;
                                // The step is done when the box already shows the expected state;
                                // mandatory steps are then marked done and the scan goes on.
                                if ((matchingNode.isChecked() && tag.getExpectedUserAction() == Tag.ExpectedUserAction.CHECK_BUTTON_CHECKED) ||
                                        (!matchingNode.isChecked() && tag.getExpectedUserAction() == Tag.ExpectedUserAction.CHECK_BUTTON_UNCHECKED))
                                {
                                    userActionDone = true;
                                }

                                matchedTags.add(new TagMatching(tag, matchingNode));
                                if (!userActionDone)
                                {
                                    BasicAccessibilityNodeInfo node = matchingNode.getParent();
                                    drawTapGesture(tag, node);
                                    // Otherwise the hint is drawn on the box's parent and the step
                                    // is forced back to not done.
                                    tag.setIsTagDone(false);
                                    return matchedTags;
                                }
                                else
                                {
                                    if (!tag.isOptional())
                                    {
                                        tag.setIsTagDone(true);
                                    }
                                }
                            }
                        }
                        else if(tag.getExpectedUserAction() == Tag.ExpectedUserAction.INPUT_TEXT)
                        {
                            boolean userActionDone = tag.isTagDone();
                            // Automatic input counts as done when the field's text, or its
                            // description when the text is empty, equals the expected value
                            // ignoring case and whitespace: "My Net" and "mynet" are equal.
                            if (tag.getTagPlayMode() == Tag.TagPlayMode.AUTOMATIC && !userActionDone)
                            {
                                String nodeText, guideText;
                                if(!matchingNode.getText().isEmpty()){
                                    nodeText = matchingNode.getText();
                                } else {
                                    nodeText = matchingNode.getContentDescription();
                                }
                                nodeText = nodeText.replaceAll("\\s", "");
                                guideText = tag.getAutomaticInputValue().replaceAll("\\s", "");
                                if (nodeText.equalsIgnoreCase(guideText) || (tag.getAccessibilityContext().getRootNode().isPassword() && tag.isTagDone()))
                                {
                                    userActionDone = true;
                                }
                            }

                            // An unfinished input step stops the scan; the hint is drawn only when
                            // the field is visible.
                            if (!userActionDone)
                            {
                                matchedTags.add(new TagMatching(tag, matchingNode));
                                if(matchingNode.isVisibleToUser(context)){
                                    drawTapGesture(tag, matchingNode);
                                }
                                tag.setIsTagDone(false);
                                return matchedTags;
                            }
                        }
                        else if(tag.getExpectedUserAction() == Tag.ExpectedUserAction.SELECT_TAB_PAGE){
                            // Tab steps are done once the tab is selected; otherwise the tab is
                            // highlighted and the scan stops.
                            if(!matchingNode.isSelected())
                            {
                                matchedTags.add(new TagMatching(tag, matchingNode));
                                drawTapGesture(tag, matchingNode);
                                tag.setIsTagDone(false);
                                return matchedTags;
                            }
                            else
                            {
                                tag.setIsTagDone(true);
                            }
                        }
                    }
                }
                else if (tag.getPixco().DrawingType == Pixco.GESTURE_DRAWING_TYPE)
                {
                    // Switch steps are done when the tag is done or the switch already shows the
                    // wanted state.
                    if(tag.getExpectedUserAction() == Tag.ExpectedUserAction.SWITCH_BUTTON_ON || tag.getExpectedUserAction() == Tag.ExpectedUserAction.SWITCH_BUTTON_OFF)
                    {
                        matchingNode = crtNode.findBestMatchingNode(rootNode);

                        if (matchingNode != null)
                        {
                            matchingNode = matchingNode.getInnerSwitchButton();

                            if (matchingNode != null)
                            {
                                boolean userActionDone = false;
                                if (tag.isTagDone() || (matchingNode.isChecked() && tag.getExpectedUserAction() == Tag.ExpectedUserAction.SWITCH_BUTTON_ON)
                                        || (!matchingNode.isChecked() && tag.getExpectedUserAction() == Tag.ExpectedUserAction.SWITCH_BUTTON_OFF))
                                {
                                    userActionDone = true;
                                }

                                TagMatching matchingTag = new TagMatching(tag, matchingNode);
                                matchedTags.add(matchingTag);
                                lastTagMatching = matchingTag;

                                if (!userActionDone)
                                {
                                    // Under switch access or a screen reader, a switch that is not
                                    // clickable is highlighted through its parent.
                                    if(Utils.isSwitchAccessOrTalkBackEnabled(context) && !matchingNode.isClickable()){
                                        drawTapGesture(tag, matchingNode.getParent());
                                    } else {
                                        drawTapGesture(tag, matchingNode);
                                    }
                                    return matchedTags;
                                }
                                else
                                {
                                    if (!tag.isOptional())
                                    {
                                        tag.setIsTagDone(true);
                                    }
                                }
                            }
                        }
                    }
                    else if (tag.getExpectedUserAction() == Tag.ExpectedUserAction.SCROLL_UP || tag.getExpectedUserAction() == Tag.ExpectedUserAction.SCROLL_DOWN)
                    {
                        if (!tag.isTagDone()){
                            // Scroll steps match a container of nonzero size that passes
                            // getScrollCondition. A scroll step that is the last tag is never
                            // matched here, since the next-tag check below needs a following tag.
                            matchingNode = crtNode.findBestMatchingNode(rootNode, getScrollCondition(rootNode));
                            if (matchingNode != null && matchingNode.getBounds().width() > 0 && matchingNode.getBounds().height() > 0)
                            {
                                // rotate here
                                boolean rotate = playerViewer.updateOrientation(tag.getOrientation());
                                // When the orientation changes, nothing is drawn for this step
                                // this round.
                                if (!rotate)
                                {
                                    if (sequentialTagId + 1 < tutorial.Tags.size())
                                    {
                                        // If the next step's node is visible the scroll counts as
                                        // done; otherwise a hint is drawn. SCROLL_UP shows "Swipe
                                        // DOWN" drawn from top to bottom, SCROLL_DOWN the reverse.
                                        if (!isNextTagOnScreen(crtNode, tutorial, sequentialTagId))
                                        {
                                            String text = (tag.getExpectedUserAction() == Tag.ExpectedUserAction.SCROLL_UP ? SWIPE_DOWN_TEXT : SWIPE_UP_TEXT);
                                            updateProgress(tag);
                                            if (tag.getExpectedUserAction() == Tag.ExpectedUserAction.SCROLL_UP)
                                            {
                                                playerViewer.drawVerticalSwipe(matchingNode.getBounds().centerX(), matchingNode.getBounds().top, matchingNode.getBounds().bottom, getCurrentStepCountingText(tag), text, progress);
                                            }
                                            else
                                            {
                                                playerViewer.drawVerticalSwipe(matchingNode.getBounds().centerX(), matchingNode.getBounds().bottom, matchingNode.getBounds().top, getCurrentStepCountingText(tag), text, progress);
                                            }

                                            matchedTags.add(new TagMatching(tag, matchingNode));
                                            return matchedTags;
                                        }
                                        else{
                                            tag.setIsTagDone(true);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else if (tag.getExpectedUserAction() == Tag.ExpectedUserAction.SCROLL_LEFT || tag.getExpectedUserAction() == Tag.ExpectedUserAction.SCROLL_RIGHT)
                    {
                        if (!tag.isTagDone())
                        {
                            matchingNode = crtNode.findBestMatchingNode(rootNode, getScrollCondition(rootNode));
                            if (matchingNode != null)
                            {
                                playerViewer.updateOrientation(tag.getOrientation());
                                if (sequentialTagId + 1 < tutorial.Tags.size())
                                {
                                    if (!isNextTagOnScreen(crtNode, tutorial, sequentialTagId))
                                    {
                                        String text = "Swipe " + (tag.getExpectedUserAction() == Tag.ExpectedUserAction.SCROLL_LEFT ? "<b>LEFT</b>" : "<b>RIGHT</b>");
                                        if (tag.getExpectedUserAction() == Tag.ExpectedUserAction.SCROLL_LEFT)
                                        {
                                            // Horizontal hints stay 10 px inside the container's
                                            // edges.
                                            playerViewer.drawHorizontalSwipe(matchingNode.getBounds().centerY(), matchingNode.getBounds().right - 10, matchingNode.getBounds().left + 10, getCurrentStepCountingText(tag), text, progress);
                                        }
                                        else
                                        {
                                            playerViewer.drawHorizontalSwipe(matchingNode.getBounds().centerY(), matchingNode.getBounds().left + 10, matchingNode.getBounds().right - 10, getCurrentStepCountingText(tag), text, progress);
                                        }
                                        matchedTags.add(new TagMatching(tag, matchingNode));
                                        return matchedTags;
                                    }
                                    else{
                                        tag.setIsTagDone(true);
                                    }
                                }
                            }
                        }
                    }
                    else if(tag.getExpectedUserAction() == Tag.ExpectedUserAction.SWIPE){
                        if (!tag.isTagDone())
                        {
                            playerViewer.updateOrientation(tag.getOrientation());
                            if (sequentialTagId + 1 < tutorial.Tags.size()){
                                // A swipe step counts as done once the next step's node exists on
                                // the screen, visible or not; otherwise the recorded gesture is
                                // drawn and an empty node is returned as the match.
                                if(!isNextTagOnScreen(crtNode, tutorial, sequentialTagId, true)){
                                    playerViewer.drawSwipe(p, getCurrentStepCountingText(tag), tag.getText(), progress);
                                    updateProgress(tag);
                                    matchedTags.add(new TagMatching(tag, new BasicAccessibilityNodeInfo()));
                                    return matchedTags;
                                } else{
                                    tag.setIsTagDone(true);
                                }
                            }
                        }
                    }
                }
            }
        }

        // After the scan, an unfinished visible match is drawn. A finished one is redrawn only
        // when it is the current step with a "Swipe" text; otherwise the list is cleared, so a
        // screen showing only finished steps counts as no match.
        if(lastTagMatching != null && lastTagMatching.NodeInfo.isVisibleToUser(context) && !lastTagMatching.Tag.isTagDone()) {
            drawTapGesture(lastTagMatching.Tag, lastTagMatching.NodeInfo);
        } else if(lastTagMatching != null && lastTagMatching.NodeInfo.isVisibleToUser(context) && lastTagMatching.Tag.isTagDone()){
            if(this.currentMatchedTag != null && lastTagMatching.Tag.getIdAsInt() == this.currentMatchedTag.getIdAsInt() && (this.currentMatchedTag.getIdAsInt() == lastTagMatching.Tag.getIdAsInt()) &&
                    this.currentMatchedTag.getText().contains("Swipe")){
                drawTapGesture(lastTagMatching.Tag, lastTagMatching.NodeInfo);
            } else {
               matchedTags.clear();
            }
        }

        // The container search first skips done tags, then includes them.
        if (matchedTags.size() == 0)
        {
            List<BasicAccessibilityNodeInfo> scrollableNodes = crtNode.getRoot().findAllScrollableNodes();
            if(scrollableNodes.size() > 0){
                matchedTags = getTagMatchingsInSwipabeContainer(crtNode, tutorial, matchedTags, scrollableNodes, true);

                if (matchedTags == null || matchedTags.size() == 0)
                {
                    matchedTags = getTagMatchingsInSwipabeContainer(crtNode, tutorial, matchedTags, scrollableNodes, false);
                }
            }
        }

        return matchedTags;
    }



    /**
     * Looks for a tap step whose recorded node lies in a scrollable container now on screen: same
     * resource id and class, center on screen, and width and height fractions within 0.1 of the
     * recorded ones. Example: recorded width 540 of 1080 (0.5) and current 700 of 1440 (about
     * 0.486) differ by 0.014, which passes. Only the first step found is used.
     */
    @Nullable
    private List<TagMatching> getTagMatchingsInSwipabeContainer(BasicAccessibilityNodeInfo crtNode, Tutorial tutorial, List<TagMatching> matchedTags, List<BasicAccessibilityNodeInfo> scrollableNodes, boolean skipTagsWhichAreAlreadyDone){
        BasicAccessibilityNodeInfo matchingNode;
        for (Tag tag : tutorial.Tags)
        {
            // Only tap steps in the current package, outside skipped branches, are considered.
            if (tag.getAccessibilityContext().getPackageName().equalsIgnoreCase(crtNode.getPackageName()) && tag.getExpectedUserAction() == Tag.ExpectedUserAction.CLICK &&
                    !tagsOfSkippedBranch.contains(getTagIdAsInt(tag)))
            {
                BasicAccessibilityNodeInfo crtScrollMatchingNode[] = new BasicAccessibilityNodeInfo[1];
                BasicAccessibilityNodeInfo tagScrollMatchingNode = tag.getAccessibilityContext().getRootNode().findFirstParent(new Predicate<BasicAccessibilityNodeInfo>() {
                    @Override
                    public boolean apply(BasicAccessibilityNodeInfo node) {
                        boolean res = false;
                        for (BasicAccessibilityNodeInfo crtNode : scrollableNodes) {
                            if (crtNode.getResourceId().equalsIgnoreCase(node.getResourceId())) {
                                if (crtNode.getBounds().centerX() < 0 || crtNode.getBounds().centerX() > DeviceInfo.getScreenWidth(context) ||
                                        crtNode.getBounds().centerY() < 0 || crtNode.getBounds().centerY() > DeviceInfo.getScreenHeight(context)) {
                                } else if (crtNode.getClassName().equalsIgnoreCase(node.getClassName())) {
                                    double w1 = (double) node.getBounds().width() / (double) tag.getAccessibilityContext().getScreenWidth();
                                    double w2 = (double) crtNode.getBounds().width() / (double) DeviceInfo.getScreenWidth(context);
                                    if (Math.abs(w2 - w1) > 0.1) {
                                    } else {
                                        double h1 = (double) node.getBounds().height() / (double) tag.getAccessibilityContext().getScreenHeight();
                                        double h2 = (double) crtNode.getBounds().height() / (double) DeviceInfo.getScreenHeight(context);
                                        if (Math.abs(h2 - h1) > 0.1) {
                                        } else {
                                            crtScrollMatchingNode[0] = crtNode;
                                            res = true;
                                        }
                                    }
                                    // The first container with the same id and class ends the
                                    // search, whether or not its size matched.
                                    break;
                                }
                            }
                        }
                        return res;
                    }
                });


                // A step is passed to findSwipableTag only while the list is empty;
                // findSwipableTag adds nothing when no on-screen container matched.
                if (tagScrollMatchingNode != null || (scrollableNodes.size() > 0 && !tag.isTagDone()))
                {
                    if(skipTagsWhichAreAlreadyDone){
                        if (!tag.isTagDone() && (matchedTags == null || matchedTags.size() == 0)) {
                            matchedTags = findSwipableTag(tag, crtScrollMatchingNode, matchedTags, tagScrollMatchingNode);

                        }
                    } else if (matchedTags == null || matchedTags.size() == 0){
                            matchedTags = findSwipableTag(tag, crtScrollMatchingNode, matchedTags, tagScrollMatchingNode);
                    }
                }
            }
        }
        return matchedTags;
    }

    /**
     * Adds the match and draws a swipe-to-find hint over the on-screen container, rewriting the
     * tag text to "Swipe ... to find" plus a bold label taken from the recorded node's first
     * description or text. Directions come from the container's action list; below API 21 both are
     * assumed. A container shaped like the screen (both portrait or both landscape), or one
     * offering scroll up or down, gets a vertical hint; otherwise horizontal.
     */
    private List<TagMatching> findSwipableTag(Tag tag, BasicAccessibilityNodeInfo[] crtScrollMatchingNode, List<TagMatching> matchedTags, BasicAccessibilityNodeInfo tagScrollMatchingNode) {
        BasicAccessibilityNodeInfo firstChildWithTextNode = tag.getAccessibilityContext().getRootNode().getFirstNodeWithNonEmptyText();
        String drawText = "";

        if(firstChildWithTextNode != null){
            drawText = firstChildWithTextNode.getContentDescription();
            if(drawText.isEmpty()){
                drawText = firstChildWithTextNode.getText();
            }
        }

        boolean allowForwardScroll = true;
        boolean allowBackwardScroll = true;
        boolean allowUpScroll = false;
        boolean allowDownScroll = false;

        if (crtScrollMatchingNode != null && crtScrollMatchingNode[0] != null)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                allowForwardScroll = crtScrollMatchingNode[0].getInnerAccessibilityNodeInfo().getActionList().contains(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD);
                allowBackwardScroll = crtScrollMatchingNode[0].getInnerAccessibilityNodeInfo().getActionList().contains(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_BACKWARD);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                allowUpScroll = crtScrollMatchingNode[0].getInnerAccessibilityNodeInfo().getActionList().contains(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_UP);
                allowDownScroll = crtScrollMatchingNode[0].getInnerAccessibilityNodeInfo().getActionList().contains(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_DOWN);
            }

            matchedTags.add(new TagMatching(tag, tagScrollMatchingNode));
            // Example: on a 1080x2000 portrait screen a 1080x1500 container is vertical; if only
            // forward scroll is offered the hint reads "Swipe UP to find".
            if( (tagScrollMatchingNode.getBounds().width() < tagScrollMatchingNode.getBounds().height() && DeviceInfo.getScreenWidth(context) < DeviceInfo.getScreenHeight(context)) ||
                    (tagScrollMatchingNode.getBounds().width() > tagScrollMatchingNode.getBounds().height() && DeviceInfo.getScreenWidth(context) > DeviceInfo.getScreenHeight(context)) ){
                if (!allowUpScroll && !allowDownScroll)
                {
                    if (allowBackwardScroll && allowForwardScroll)
                    {
                        drawText = "Swipe UP/DOWN to find " + "<b>" + drawText + "</b>";
                        drawUnknownVerticalSwipeDirection(crtScrollMatchingNode[0], drawText, SWIPE_BOTH_DIRECTION);
                        // The rewritten text is what isTutorialDone and the loop later find
                        // through "Swipe" and "to find".
                        tag.setText(drawText);
                    } else if(allowBackwardScroll){
                        drawText = "Swipe DOWN to find " + "<b>" + drawText + "</b>";
                        drawUnknownVerticalSwipeDirection(crtScrollMatchingNode[0], drawText, 1);
                        tag.setText(drawText);
                    }
                    else if(allowForwardScroll){
                        drawText = "Swipe UP to find " + "<b>" + drawText + "</b>";
                        drawUnknownVerticalSwipeDirection(crtScrollMatchingNode[0], drawText, 0);
                        tag.setText(drawText);
                    }
                }
                else
                {
                    if(allowBackwardScroll && allowForwardScroll){
                        drawText = "Swipe UP/DOWN to find " + "<b>" + drawText + "</b>";
                        drawUnknownVerticalSwipeDirection(crtScrollMatchingNode[0], drawText, SWIPE_BOTH_DIRECTION);
                        tag.setText(drawText);
                    } else if (allowBackwardScroll)
                    {
                        drawText = "Swipe DOWN to find " + "<b>" + drawText + "</b>";
                        drawUnknownVerticalSwipeDirection(crtScrollMatchingNode[0], drawText, SWIPE_BACKWARD_DIRECTION);
                        tag.setText(drawText);
                    }
                    else if(allowForwardScroll)
                    {
                        drawText = "Swipe UP to find " + "<b>" + drawText + "</b>";
                        drawUnknownVerticalSwipeDirection(crtScrollMatchingNode[0], drawText, SWIPE_FORWARD_DIRECTION);
                        tag.setText(drawText);
                    }
                }
            }  else {
                if (!allowUpScroll && !allowDownScroll) {
                    if (allowBackwardScroll && allowForwardScroll) {
                        drawText = "Swipe LEFT/RIGHT to find " + "<b>" + drawText + "</b>";
                        drawUnknownHorizontalSwipeDirection(crtScrollMatchingNode[0], drawText, SWIPE_BOTH_DIRECTION);
                        tag.setText(drawText);
                    } else if (allowBackwardScroll) {
                        drawText = "Swipe RIGHT to find " + "<b>" + drawText + "</b>";
                        drawUnknownHorizontalSwipeDirection(crtScrollMatchingNode[0], drawText, 1);
                        tag.setText(drawText);
                    } else if (allowForwardScroll) {
                        drawText = "Swipe LEFT to find " + "<b>" + drawText + "</b>";
                        drawUnknownHorizontalSwipeDirection(crtScrollMatchingNode[0], drawText, 0);
                        tag.setText(drawText);
                    }
                } else {
                    if (allowBackwardScroll && allowForwardScroll) {
                        drawText = "Swipe UP/DOWN to find " + "<b>" + drawText + "</b>";
                        drawUnknownVerticalSwipeDirection(crtScrollMatchingNode[0], drawText, SWIPE_BOTH_DIRECTION);
                        tag.setText(drawText);
                    } else if (allowBackwardScroll) {
                        drawText = "Swipe DOWN to find " + "<b>" + drawText + "</b>";
                        drawUnknownVerticalSwipeDirection(crtScrollMatchingNode[0], drawText, SWIPE_BACKWARD_DIRECTION);
                        tag.setText(drawText);
                    } else if (allowForwardScroll) {
                        drawText = "Swipe UP to find " + "<b>" + drawText + "</b>";
                        drawUnknownVerticalSwipeDirection(crtScrollMatchingNode[0], drawText, SWIPE_FORWARD_DIRECTION);
                        tag.setText(drawText);
                    }
                }
            }
            Log.d("accessibility", "Draw unknown Swipe step - " + drawText);
        }
        return matchedTags;
    }

    /**
     * Resets manual tags that expect text input or a vertical scroll, or are optional; used when
     * Back is clicked on a step that is not itself a Back control.
     */
    private void markAllInputOrSwipeTagsAsNotDone(Tutorial tutorial){
        for (Tag tag : tutorial.Tags) {
            if ((tag.getExpectedUserAction() == Tag.ExpectedUserAction.INPUT_TEXT || tag.getExpectedUserAction() == Tag.ExpectedUserAction.SCROLL_UP
                    || tag.isOptional() || tag.getExpectedUserAction() == Tag.ExpectedUserAction.SCROLL_DOWN)
                    && tag.getTagPlayMode() != Tag.TagPlayMode.AUTOMATIC) {
                tag.setOnlyThisTagDone(false);
            }
        }
    }

    /**
     * Full reset: every tag undone and all matching and end-check state cleared, so the next pass
     * matches from step one.
     */
    private void markAllTagsAsNotDone(Tutorial tutorial){
        for (Tag tag : tutorial.Tags) {
            tag.setOnlyThisTagDone(false);
        }
        tagsOfSkippedBranch.clear();
        lastEndTutorialCheckTime = 0;
        tagToWait = null;
        isPrevTagNavigationDetected = false;
        previousMatchedTag = null;
        currentMatchedTag = null;
    }

    /**
     * Predicate for scroll steps: two list views match only if their non-empty texts share more
     * than MIN_LIST_OVERLAPPING_TEXTS items, so 4 shared gives true and 3 false; any other pair
     * passes.
     */
    private Predicate<BasicAccessibilityNodeInfo> getScrollCondition(final BasicAccessibilityNodeInfo subNode) {
        return new Predicate<BasicAccessibilityNodeInfo>()
        {
            @Override
            public boolean apply(BasicAccessibilityNodeInfo nodeInfo)
            {
                boolean res = true;

                if (nodeInfo.isListView() && subNode.isListView())
                {
                    List<BasicAccessibilityNodeInfo> nodesWithText = nodeInfo.getNodesWithNonEmptyText();
                    List<BasicAccessibilityNodeInfo> subWithText = subNode.getNodesWithNonEmptyText();

                    HashSet<String> hs = new HashSet<String>();
                    for (BasicAccessibilityNodeInfo node : nodesWithText)
                    {
                        hs.add(node.getText());
                    }

                    HashSet<String> hs1 = new HashSet<String>();
                    for (BasicAccessibilityNodeInfo node : subWithText)
                    {
                        hs1.add(node.getText());
                    }

                    hs1.retainAll(hs);
                    Log.d("accessibility", "Player.getScrollCondition = " + (hs1.size() > MIN_LIST_OVERLAPPING_TEXTS));
                    res = (hs1.size() > MIN_LIST_OVERLAPPING_TEXTS);
                }
                else
                {
                    Log.d("accessibility", "Player.getScrollCondition true");
                }
                return res;
            }
        };
    }

    /**
     * Finds the node for the next step that is not a swipe or scroll; null when the index is the
     * last tag.
     */
    private BasicAccessibilityNodeInfo getNextTagMatchingNode(BasicAccessibilityNodeInfo crtNode, Tutorial tutorial, int currentTagId)
    {
        BasicAccessibilityNodeInfo nextTagMatchingNode = null;
        if (currentTagId + 1 < tutorial.Tags.size())
        {
            Tag nextTag = getNextTag(tutorial, currentTagId);
            if(nextTag != null) {
                nextTagMatchingNode = crtNode.findBestMatchingNode(nextTag.getAccessibilityContext().getRootNode());
            }
        }
        return nextTagMatchingNode;
    }

    private boolean isNextTagOnScreen(BasicAccessibilityNodeInfo crtNode, Tutorial tutorial, int currentTagId)
    {
        return isNextTagOnScreen(crtNode, tutorial, currentTagId, false);
    }

    /**
     * With includeInvisible any match counts; otherwise only a visible one does.
     */
    private boolean isNextTagOnScreen(BasicAccessibilityNodeInfo crtNode, Tutorial tutorial, int currentTagId, boolean includeInvisible)
    {
        boolean res = false;
        BasicAccessibilityNodeInfo nextTagMatchingNode = getNextTagMatchingNode(crtNode, tutorial, currentTagId);
        if (nextTagMatchingNode != null)
        {
            boolean isVisible = nextTagMatchingNode.isVisibleToUser(context);
            if ((includeInvisible && !isVisible) || isVisible)
            {
                res = true;
            }
        }

        return res;
    }

    /**
     * Walks forward from the index past swipe and scroll steps. Example: indexes 3 and 4 scroll
     * and 5 taps: from 2 it returns tag 5. If the list ends on such steps the last one is
     * returned; from the last index, null.
     */
    @Nullable
    private Tag getNextTag( Tutorial tutorial, int tagId){
        Tag nextTag = null;

        while (tagId + 1 < tutorial.Tags.size())
        {
            nextTag = tutorial.Tags.get(tagId + 1);
            if (nextTag.getExpectedUserAction() == Tag.ExpectedUserAction.SWIPE || nextTag.getExpectedUserAction() == Tag.ExpectedUserAction.SCROLL_LEFT ||
                    nextTag.getExpectedUserAction() == Tag.ExpectedUserAction.SCROLL_RIGHT || nextTag.getExpectedUserAction() == Tag.ExpectedUserAction.SCROLL_UP || nextTag.getExpectedUserAction() == Tag.ExpectedUserAction.SCROLL_DOWN)
            {
                tagId++;
                continue;
            }
            break;
        }

        return nextTag;
    }

    /**
     * A null current tag means the first tag. The index is found by identity; a tag not in the
     * list gives the size as index and so null.
     */
    private Tag getNextTag(Tutorial tutorial, Tag crtTag){
        Tag nextTag = null;
        if (crtTag == null)
        {
            nextTag = tutorial.Tags.get(0);
        }
        else
        {
            int i;
            for (i = 0; i < tutorial.Tags.size(); i++)
            {
                if (crtTag == tutorial.Tags.get(i))
                {
                    break;
                }
            }


            nextTag = getNextTag(tutorial, i);
        }
        return nextTag;
    }

    /**
     * Swipes one page forward at a time until a screen shows the next step's first text or no
     * swipe is possible, refreshing both timers so no timeout fires while scrolling. Returns false
     * when the step has no text.
     */
    private boolean autoScrollForwardToTheNextTag(Tag nextTag){
        boolean res = false;
        final ScreenLayoutService accessibilityService = ScreenLayoutService.getInstance();
        if (accessibilityService == null)
        {

        }
        else
        {
            lastMatchingTime = System.currentTimeMillis();
            lastActivityTime = System.currentTimeMillis();
            boolean scrolled = accessibilityService.swipeOnePageForward();
            List<BasicAccessibilityNodeInfo> nodesWithText = nextTag.getAccessibilityContext().getRootNode().getNodesWithNonEmptyText();
            if (nodesWithText.size() > 0)
            {
                String text = nodesWithText.get(0).getText();
                while (scrolled)
                {
                    lastMatchingTime = System.currentTimeMillis();
                    lastActivityTime = System.currentTimeMillis();
                    PendingNode tmpPendingNode = popPendingNode( nextTag.getParentTutorial());
                    List<BasicAccessibilityNodeInfo> tmpNodesWithText = tmpPendingNode.NodeInfo.getNodesWithNonEmptyText();
                    res = false;
                    for (BasicAccessibilityNodeInfo node : tmpNodesWithText)
                    {
                        if (node.getText().equalsIgnoreCase(text))
                        {
                            res = true;
                            break;
                        }
                    }

                    if (tmpPendingNode != null){
                        tmpPendingNode.dispose();
                    }
                    if (res)
                    {
                        break;
                    }

                    scrolled = accessibilityService.swipeOnePageForward();
                }
            }
            lastMatchingTime = System.currentTimeMillis();
            lastActivityTime = System.currentTimeMillis();
        }

        return res;
    }

    /**
     * Backward counterpart of autoScrollForwardToTheNextTag; the timers are not refreshed here.
     */
    private boolean autoScrollBackwardToTheNextTag(Tag nextTag) {
        boolean res = false;
        final ScreenLayoutService accessibilityService = ScreenLayoutService.getInstance();
        if (accessibilityService == null)
        {

        }
        else
        {
            boolean scrolled = accessibilityService.swipeOnePageBackward();
            List<BasicAccessibilityNodeInfo> nodesWithText = nextTag.getAccessibilityContext().getRootNode().getNodesWithNonEmptyText();
            if (nodesWithText.size() > 0)
            {
                String text = nodesWithText.get(0).getText();
                while (scrolled)
                {
                    PendingNode tmpPendingNode = popPendingNode(nextTag.getParentTutorial());
                    List<BasicAccessibilityNodeInfo> tmpNodesWithText = tmpPendingNode.NodeInfo.getNodesWithNonEmptyText();
                    res = false;
                    for (BasicAccessibilityNodeInfo node : tmpNodesWithText)
                    {
                        if (node.getText().equalsIgnoreCase(text))
                        {
                            res = true;
                            break;
                        }
                    }

                    if (tmpPendingNode != null) {
                        tmpPendingNode.dispose();
                    }
                    if (res)
                    {
                        break;
                    }

                    scrolled = accessibilityService.swipeOnePageBackward();
                }
            }
        }

        return res;
    }

    /**
     * Current step's text, or "" when no step is current; the loop uses it to avoid restarting on
     * steps that mention Home.
     */
    public String getActiveNodeText(){
        Tag tag = getCurrentMatchedTag();
        if (tag == null)
        {
            return "";
        }
        return tag.getText();
    }

    /**
     * Returns 0 for null, the same value isTutorialDone uses for no tag.
     */
    private static int getTagIdAsInt(Tag tag)
    {
        return tag != null ? tag.getIdAsInt() : 0;
    }

    /**
     * Posted play: tutorial, callback and end-dialog choice; the worker's cleanup compares it by
     * identity.
     */
    private class PendingRequest
    {
        public Tutorial TutorialToPlay;
        public CallbackInterface CallbackInterface;
        public boolean showEndDialog;
    }

    /**
     * One screen state for the loop: an event with its source, or a polled snapshot with EventType
     * 0. NodeInfo starts as an empty node, so popped nodes never carry null.
     */
    private class PendingNode
    {
        public int EventType;
        public ArrayList<String> EventTextList = new ArrayList<String>();
        public BasicAccessibilityNodeInfo NodeInfo = new BasicAccessibilityNodeInfo();
        public boolean FromAccessibilityEvent = false;
        /**
         * Tag that was current when the event arrived; click handling marks it done.
         */
        public Tag ActiveTag;

        public PendingNode() {

        }

        // releases the wrapped node info
        public void dispose() {
            if (NodeInfo != null) {
                NodeInfo.dispose();
            }
        }
    }

    /**
     * A tag paired with the node it matched on the current screen.
     */
    private class TagMatching
    {
        public Tag Tag;
        public BasicAccessibilityNodeInfo NodeInfo;

        public TagMatching( Tag tag, BasicAccessibilityNodeInfo nodeInfo){
            this.Tag = tag;
            this.NodeInfo = nodeInfo;
        }
    }

    /**
     * Package a step runs in; the TreeSet in playTutorial dedupes by name, activity and version
     * together.
     */
    class PackageInfo implements Comparable<PackageInfo>
    {
        public String Name="";
        public String Version="";
        public String Activity="";
        public boolean isAutoLaunch;

        @Override
        public int compareTo(PackageInfo another)
        {
            // Name first, then activity, then version; equal only when all three match, so two
            // steps in one app with different activities are separate entries.
            int eq = Name.compareTo(another.Name.toString());
            if (eq == 0)
            {
                eq = Activity.compareTo(another.Activity.toString());
                eq = (eq != 0 ? eq : Version.compareTo(another.Version.toString()));
            }
            return eq;
        }
    }

    /**
     * Step position computed by getTutorialStepsInfo.
     */
    private class TutorialStepsInfo {
        public int totalSteps = 0;
        public int currentStep = 0;
    }
}
