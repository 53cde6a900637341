/*
 * Records a tutorial by turning touches on a recording overlay into steps: the one shared Builder
 * gets touch, edit and stop events from BuilderViewer, sorts each finished touch into a click, a
 * swipe or a click-and-hold, finds the accessibility node under it, repeats that action on the
 * real app, and stores the step as a Tag in newTutorial. A step dialog pages through the steps,
 * edits or deletes them and sets where the next recorded step goes. Stopping opens a save dialog
 * that writes the tutorial as XML on a background task and reports to the caller's callback.
 * startNewTutorial or editTutorial must run first, because the event handlers read newTutorial,
 * screenLayoutService and the timing and insertion fields they set.
 */
package com.lannotia.tutorials.builder;

import android.accessibilityservice.AccessibilityService;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lannotia.core.accessibility.BasicAccessibilityNodeInfo;
import com.lannotia.core.accessibility.ScreenLayoutService;
import com.lannotia.core.accessibility.utils.DeviceInfo;
import com.lannotia.core.accessibility.utils.GenieUtils;
import com.lannotia.core.utils.GlobalStatics;
import com.lannotia.tutorials.CallbackInterface;
import com.lannotia.tutorials.Constants;
import com.lannotia.tutorials.R;
import com.lannotia.tutorials.toolbar.config.IToolbarConfig;
import com.lannotia.tutorials.toolbar.config.ToolbarConfig;
import com.lannotia.tutorials.utils.Utils;
import com.lannotia.tutorials.xml.model.AccessibilityHierarchy;
import com.lannotia.tutorials.xml.model.Device;
import com.lannotia.tutorials.xml.model.Pixco;
import com.lannotia.tutorials.xml.model.Tag;
import com.lannotia.tutorials.xml.model.Tutorial;
import com.lannotia.tutorials.xml.serialization.TutorialXmlExporter;
import com.android.internal.util.Predicate;

import java.io.File;

public class Builder implements BuilderViewerEventListener {

    /**
     * Hold threshold in milliseconds: a touch whose up event comes more than 2000 ms after its
     * down event becomes a click-and-hold step.
     */
    private static final long CLICK_AND_HOLD_TIME = 2000;
    /**
     * Created by the first getInstance call and then reused, so the Context passed to any later
     * call is ignored.
     */
    private static Builder ourInstance = null;
    private Context context;
    private BuilderViewer builderViewer;
    private BuilderToolbar toolbar;
    /**
     * The tutorial being recorded or edited. onStop, onEdit and saveDefaultTag read it without a
     * null check, so a start or edit call has to come first.
     */
    private Tutorial newTutorial = null;
    /**
     * Raw pixel distance the finger must exceed along its main axis before a touch counts as a
     * swipe rather than a click.
     */
    private int minSwipeDelta = 300;
    private IToolbarConfig guideConfig;
    private ScreenLayoutService screenLayoutService;
    /**
     * Raw screen coordinates from the last ACTION_DOWN. They are kept in fields so ACTION_UP can
     * build the drag and the selection rectangle from them.
     */
    private float downX;
    private float downY;
    private float upX;
    private float upY;
    /**
     * Bitmap given to the next step that is saved or edited. It is recycled and set to null
     * whenever a dialog closes, the last step is deleted or recording stops.
     */
    private Bitmap lastScreenShot;
    private CallbackInterface callbackInterface;
    /**
     * When true, onStop saves to getTutorialPath() instead of the per-id file from Constants.
     */
    private boolean localCreationMode = false;
    private String saveDirectoryPath = "";
    /**
     * Copied into Meta.Title by startNewTutorial, so setLocalCreationMode must run before it to
     * take effect.
     */
    private String tutorialTitle = "";
    /**
     * Time of the last saved step or the last resume. saveDefaultTag turns the time since then
     * into the new step's timeout.
     */
    private long lastTagSaveTime = 0;
    /**
     * Index of the step the next recorded tag is placed after. -1 means append.
     * updateEditDialogView sets it each time it shows a step that is not the last one.
     */
    private int tagInsertId = -1;

    private Builder(Context context) {
        this.context = context;
        // The viewer is built first because the toolbar is taken from it on the next line. This
        // object is its event listener.
        builderViewer = new BuilderViewer(context, this);
        toolbar = builderViewer.getToolbar();
        guideConfig = new ToolbarConfig(context);
    }

    /**
     * Lazy singleton: the first call creates the Builder with its context, and later calls return
     * that instance.
     */
    public static Builder getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new Builder(context);
        }

        return ourInstance;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public boolean startNewTutorial(String tutorialId, CallbackInterface callbackInterface) {
        boolean result = false;
        // Clears state from an earlier session so the first step gets no old screenshot and is
        // appended, not inserted.
        lastScreenShot = null;
        resetStepInsertionMode();
        this.callbackInterface = callbackInterface;
        // The global builder-mode flag is set before the service and permission checks, so it
        // stays true even when this method returns false.
        GlobalStatics.addBoolean("isBuilderMode", true);
        Log.d("accessibility", "New tutorial: " + tutorialId);

        screenLayoutService = ScreenLayoutService.getInstance(context);
        // Without the accessibility service, or with accessibility or overlay permission off, the
        // callback gets an Exception, no Tutorial is created and false is returned.
        if (screenLayoutService == null) {
            Log.e("accessibility", "ScreenLayoutService is not ready");
            this.callbackInterface.returnResult(new Exception("Permissions Disabled"));
        } else {
            if (Utils.isAccessibilityEnabled(context) && Utils.isOverlayEnabled(context)) {
                // Sends the device to the home screen so the recording starts there.
                screenLayoutService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_HOME);
                // The new Tutorial takes the caller's id, the title from setLocalCreationMode and
                // the device make, model and OS release from Build.
                newTutorial = new Tutorial();
                newTutorial.Meta.Id = tutorialId;
                newTutorial.Meta.Device = new Device();
                newTutorial.Meta.Device.Make = Build.MANUFACTURER;
                newTutorial.Meta.Device.Model = Build.MODEL;
                newTutorial.Meta.Device.OS = "Android";
                newTutorial.Meta.Title = tutorialTitle;
                newTutorial.Meta.Device.OSVersion = Build.VERSION.RELEASE;
                builderViewer.enable();
                toolbar.reset();
                // Starts the timer that saveDefaultTag uses for the first step's timeout.
                lastTagSaveTime = System.currentTimeMillis();
                result = true;
            } else {
                Log.e("accessibility", "Guide service is not ready");
                this.callbackInterface.returnResult(new Exception("Permissions Disabled"));
            }
        }

        return result;
    }

    /**
     * -1 puts saveDefaultTag back in append mode.
     */
    private void resetStepInsertionMode() {
        tagInsertId = -1;
    }

    public void setLocalCreationMode(boolean localCreationMode, String saveDirectoryPath, String tutorialTitle) {
        this.localCreationMode = localCreationMode;
        this.saveDirectoryPath = saveDirectoryPath;
        this.tutorialTitle = tutorialTitle;
    }

    /**
     * Reads the default display's rotation from WindowManager. createNewTag stores it with each
     * step's screen context.
     */
    public int getRotation() {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
    }

    /**
     * Builds a Tag from the resolved node: a Pixco rectangle or swipe line from the node's bounds,
     * a label from node text for clicks, and a snapshot of the screen context. The caller has
     * already reduced deltaX or deltaY to zero on the minor axis.
     */
    private Tag createNewTag(BasicAccessibilityNodeInfo rootNode, BasicAccessibilityNodeInfo node, boolean clickAndHold, float deltaX, float deltaY, final int drawingType) {
        // The step keeps the root node, package, rotation, screen size including navigation
        // buttons and the app's version, all taken when the step is recorded.
        AccessibilityHierarchy hierarchy = new AccessibilityHierarchy();
        hierarchy.setPackageName(rootNode.getPackageName());
        hierarchy.setRootNode(rootNode);
        hierarchy.setRotation(getRotation());
        hierarchy.setScreenWidth(DeviceInfo.getScreenWidth(context));
        hierarchy.setScreenHeight(DeviceInfo.getScreenHeightIncludingButtons(context));
        hierarchy.setPackageVersion(DeviceInfo.getVersionFromPackageName(context, rootNode.getOnlyPackageName()));

        Tag newTag = new Tag(newTutorial);
        // Ids are 1-based, so an appended step gets the current count plus one. An inserted step
        // gets the same value at first, and saveDefaultTag renumbers the whole list after the
        // insert.
        newTag.setId(newTutorial.Tags.size() + 1);
        newTag.setType("Default");
        newTag.setIsOptional(false);
        // Default of 6 seconds. saveDefaultTag replaces it with elapsed seconds plus 6.
        newTag.setTimeoutSec(6);
        newTag.setEncoding("None");
        newTag.setPixco(new Pixco());

        // A plain click stores the node's full bounds as the rectangle.
        if (!clickAndHold) {
            if (drawingType != Pixco.GESTURE_DRAWING_TYPE) {
                newTag.getPixco().X1 = node.getBounds().left;
                newTag.getPixco().Y1 = node.getBounds().top;
                newTag.getPixco().X2 = node.getBounds().right;
                newTag.getPixco().Y2 = node.getBounds().bottom;
            } else {
                // A vertical swipe becomes a line through the node's horizontal centre, 10 px
                // inside its top and bottom. With bounds top 100, bottom 900 and centre x 540, an
                // upward drag (deltaY < 0) gives (540,890) to (540,110).
                if (deltaY < 0) {
                    newTag.getPixco().X1 = node.getBounds().centerX();
                    newTag.getPixco().Y1 = node.getBounds().bottom - 10;
                    newTag.getPixco().X2 = node.getBounds().centerX();
                    newTag.getPixco().Y2 = node.getBounds().top + 10;
                } else if (deltaY > 0) {
                    newTag.getPixco().X1 = node.getBounds().centerX();
                    newTag.getPixco().Y1 = node.getBounds().top + 10;
                    newTag.getPixco().X2 = node.getBounds().centerX();
                    newTag.getPixco().Y2 = node.getBounds().bottom - 10;
                }

                // A horizontal swipe becomes a line through the vertical centre, 10 px inside the
                // sides. A leftward drag goes from right-10 to left+10. It is checked after the
                // vertical case, so it would win if both deltas were nonzero.
                if (deltaX < 0) {
                    newTag.getPixco().X1 = node.getBounds().right - 10;
                    newTag.getPixco().Y1 = node.getBounds().centerY();
                    newTag.getPixco().X2 = node.getBounds().left + 10;
                    newTag.getPixco().Y2 = node.getBounds().centerY();
                } else if (deltaX > 0) {
                    newTag.getPixco().X1 = node.getBounds().left + 10;
                    newTag.getPixco().Y1 = node.getBounds().centerY();
                    newTag.getPixco().X2 = node.getBounds().right - 10;
                    newTag.getPixco().Y2 = node.getBounds().centerY();
                }

                // If neither delta is set, the swipe falls back to the node's full bounds
                // rectangle.
                if (deltaX == 0 && deltaY == 0) {
                    newTag.getPixco().X1 = node.getBounds().left;
                    newTag.getPixco().Y1 = node.getBounds().top;
                    newTag.getPixco().X2 = node.getBounds().right;
                    newTag.getPixco().Y2 = node.getBounds().bottom;
                }
            }
        } else {
            // A click-and-hold always stores the full bounds, whether its type is hold or, for a
            // list view, click.
            newTag.getPixco().X1 = node.getBounds().left;
            newTag.getPixco().Y1 = node.getBounds().top;
            newTag.getPixco().X2 = node.getBounds().right;
            newTag.getPixco().Y2 = node.getBounds().bottom;
        }

        // Stores the type as resolved by onTouch, which may have turned a hold on a list view into
        // a click.
        newTag.getPixco().DrawingType = drawingType;

        String tagText = "";
        // Label text is found only for click steps: the node's own text, then its content
        // description, then the first descendant that findFirstChild returns with either one,
        // preferring that descendant's text.
        if (drawingType == Pixco.RECTANGLE_CLICK_DRAWING_TYPE) {
            if (!node.getText().isEmpty()) {
                tagText = node.getText();
            } else if (!node.getContentDescription().isEmpty()) {
                tagText = node.getContentDescription();
            } else {
                BasicAccessibilityNodeInfo basicNodeWithText = node.findFirstChild(new Predicate<BasicAccessibilityNodeInfo>() {
                    @Override
                    public boolean apply(BasicAccessibilityNodeInfo basicAccessibilityNodeInfo) {
                        return !basicAccessibilityNodeInfo.getText().isEmpty() || !basicAccessibilityNodeInfo.getContentDescription().isEmpty();
                    }
                });

                if (basicNodeWithText != null) {
                    if (basicNodeWithText.getText().isEmpty()) {
                        tagText = basicNodeWithText.getContentDescription();
                    } else {
                        tagText = basicNodeWithText.getText();
                    }
                }
            }
        }

        // The step text is HTML-like: clicks get "Select <b>label</b>" and swipes get "Swipe". A
        // hold on a non-list node uses the node's text and the Confirmation type. A hold that
        // resolved to a list view gets a generic list prompt.
        if (!clickAndHold) {
            if (newTag.getPixco().DrawingType == Pixco.RECTANGLE_CLICK_DRAWING_TYPE) {
                newTag.setText("Select <b>" + tagText + "</b>");
            } else {
                newTag.setText("Swipe");
            }
        } else {
            if (newTag.getPixco().DrawingType == Pixco.RECTANGLE_CLICK_AND_HOLD_DRAWING_TYPE) {
                newTag.setText(node != null ? node.getText() : "Select <b>  </b>");
                newTag.setType("Confirmation");
            } else {
                newTag.setText("Select <b>desired item from the list</b>");
            }
        }

        Log.d("accessibility", "Bounds: " + newTag.getPixco());
        // New steps always play manually. The edit dialog can switch them to automatic.
        newTag.setTagPlayMode(Tag.TagPlayMode.MANUAL);
        newTag.setAccessibilityContext(hierarchy);

        return newTag;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onTouch(MotionEvent event) {
        // Only ACTION_DOWN and ACTION_UP are handled. Down stores the start point, up does all the
        // work, and moves and other actions are ignored.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getRawX();
            downY = event.getRawY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            boolean clickAndHold = false;

            // The hold test uses the event times. For example, down at 1000 ms and up at 3500 ms
            // gives 2500 > 2000, so the touch is a click-and-hold.
            if ((event.getEventTime() - event.getDownTime()) > CLICK_AND_HOLD_TIME) {
                clickAndHold = true;
            }

            upX = event.getRawX();
            upY = event.getRawY();

            // Check if we should perform swipe
            float deltaX = upX - downX;
            float deltaY = upY - downY;
            // Drawing types: 1 = select box, 2 = swipe, 3 = click and hold
            int drawingType = Pixco.RECTANGLE_CLICK_DRAWING_TYPE;

            if (clickAndHold) {
                drawingType = Pixco.RECTANGLE_CLICK_AND_HOLD_DRAWING_TYPE;
            } else {
                // The larger axis decides: the other delta is set to zero, and the main one
                // becomes a swipe only past minSwipeDelta, or is set to zero too so the touch
                // stays a click. Drag (100,500)→(600,520): dx 500, dy 0, swipe. Drag
                // (100,500)→(300,520): both 0, click. Equal movement on both axes takes the
                // vertical branch.
                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    deltaY = 0;
                    if (Math.abs(deltaX) > minSwipeDelta) {
                        drawingType = Pixco.GESTURE_DRAWING_TYPE;
                    } else {
                        deltaX = 0;
                    }
                } else {
                    deltaX = 0;
                    if (Math.abs(deltaY) > minSwipeDelta) {
                        drawingType = Pixco.GESTURE_DRAWING_TYPE;
                    } else {
                        deltaY = 0;
                    }
                }
            }

            // Reads the active window's root from the accessibility service. With no root the
            // touch is dropped and recording resumes.
            AccessibilityNodeInfo rootNode = screenLayoutService.getRootInActiveWindow();
            if (rootNode != null) {
                final BasicAccessibilityNodeInfo rootBasicNode = new BasicAccessibilityNodeInfo(rootNode, true, screenLayoutService.getCurrentActivity());
                if (rootBasicNode != null) {
                    try {
                        BasicAccessibilityNodeInfo node;
                        final Rect selectionRect = new Rect();
                        final int finalDrawingType = drawingType;
                        // The selection rectangle runs from the down point to the up point. For a
                        // click it is almost a single point.
                        selectionRect.set((int) downX, (int) downY, (int) upX, (int) upY);
                        // For a hold, the search first looks for a list view or long-clickable
                        // node that contains the rectangle's centre. Failing that, it takes the
                        // best overlapping node, and the predicate accepts any node because the
                        // type is click-and-hold.
                        if (clickAndHold) {
                            node = rootBasicNode.findFirstChild(new Predicate<BasicAccessibilityNodeInfo>() {
                                @Override
                                public boolean apply(BasicAccessibilityNodeInfo basicAccessibilityNodeInfo) {
                                    if (basicAccessibilityNodeInfo.isListView() || basicAccessibilityNodeInfo.isLongClickable()) {
                                        return basicAccessibilityNodeInfo.getBounds().contains(selectionRect.centerX(), selectionRect.centerY());
                                    }

                                    return false;
                                }
                            });

                            if (node == null) {
                                node = rootBasicNode.findBestNodeOverlapping(selectionRect, new Predicate<BasicAccessibilityNodeInfo>() {
                                    @Override
                                    public boolean apply(BasicAccessibilityNodeInfo basicAccessibilityNodeInfo) {
                                        return finalDrawingType == Pixco.GESTURE_DRAWING_TYPE ||
                                                finalDrawingType == Pixco.RECTANGLE_CLICK_AND_HOLD_DRAWING_TYPE ||
                                                basicAccessibilityNodeInfo.isClickable() ||
                                                basicAccessibilityNodeInfo.isCheckable() ||
                                                basicAccessibilityNodeInfo.isValidSoftClickableNode(basicAccessibilityNodeInfo);
                                    }
                                });
                            }
                        } else {
                            // For click and swipe, a swipe accepts any overlapping node. A click
                            // needs a clickable, checkable or android.widget.Button node.
                            node = rootBasicNode.findBestNodeOverlapping(selectionRect, new Predicate<BasicAccessibilityNodeInfo>() {
                                @Override
                                public boolean apply(BasicAccessibilityNodeInfo basicAccessibilityNodeInfo) {
                                    return finalDrawingType == Pixco.GESTURE_DRAWING_TYPE ||
                                            basicAccessibilityNodeInfo.isClickable() ||
                                            basicAccessibilityNodeInfo.isCheckable() ||
                                            basicAccessibilityNodeInfo.getClassName().equalsIgnoreCase("android.widget.Button");
                                }
                            });
                        }

                        // Walks up the parents until a node qualifies. A hold stops at the first
                        // node, as a click if it is a list view and as a hold otherwise. A click
                        // stops at a clickable or checkable node, a Button or a soft-clickable
                        // node. A swipe stops at once. If getParent yields null, no step is
                        // recorded.
                        if (node != null) {
                            while (node != null) {
                                if (clickAndHold) {
                                    if (node.isListView()) {
                                        drawingType = Pixco.RECTANGLE_CLICK_DRAWING_TYPE;
                                    } else {
                                        drawingType = Pixco.RECTANGLE_CLICK_AND_HOLD_DRAWING_TYPE;
                                    }

                                    break;
                                } else if ((drawingType == Pixco.RECTANGLE_CLICK_DRAWING_TYPE &&
                                        (node.isClickable() || node.isCheckable())) ||
                                        node.getClassName().equalsIgnoreCase("android.widget.Button") ||
                                        node.isValidSoftClickableNode(node) ||
                                        drawingType == Pixco.GESTURE_DRAWING_TYPE) {
                                    break;
                                }

                                node = node.getParent();
                            }
                        }

                        if (node != null) {
                            // Recording is suspended before the action is replayed. It resumes
                            // through resumeRecording, directly or after the edit dialog closes.
                            builderViewer.suspendRecording();

                            if (drawingType == Pixco.RECTANGLE_CLICK_DRAWING_TYPE) {
                                // Perform click action on the node
                                AccessibilityNodeInfo nodeInfo = node.getInnerAccessibilityNodeInfo();
                                nodeInfo.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                            } else if (drawingType == Pixco.GESTURE_DRAWING_TYPE) {
                                // Perform Swipe action on the node
                                if (!(deltaX < 0 || deltaY < 0)) {
                                    // A drag right or down, with both deltas at least 0, scrolls
                                    // backward. A drag left or up scrolls forward. For example,
                                    // deltaY -400 makes the node scroll forward.
                                    node.getInnerAccessibilityNodeInfo().performAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
                                } else {
                                    node.getInnerAccessibilityNodeInfo().performAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
                                }
                            } else if (drawingType == Pixco.RECTANGLE_CLICK_AND_HOLD_DRAWING_TYPE) {
                                // Perform long click action on the node
                                node.getInnerAccessibilityNodeInfo().performAction(AccessibilityNodeInfo.ACTION_LONG_CLICK);
                            }

                            boolean actionPerformed = true;
                            if (!actionPerformed) {
                                Log.e("accessibility", "Could not perform action on: " + node);
                                resumeRecording();
                            } else {
                                // The tag uses the node found by the parent walk and the type it
                                // settled on, so a hold on a list is stored as a click.
                                Tag newTag = createNewTag(rootBasicNode, node, clickAndHold, deltaX, deltaY, drawingType);
                                saveDefaultTag(newTag);
                            }
                        } else {
                            resumeRecording();
                        }
                    } finally {
                        // Runs on every path after the root is wrapped, including when a node
                        // search throws.
                        rootBasicNode.dispose();
                    }
                } else {
                    resumeRecording();
                }
            } else {
                Log.e("accessibility", "Current accessibility root node is null");
                resumeRecording();
            }
        }
    }

    /**
     * Restarts the step timer along with recording, so time spent in dialogs does not count toward
     * the next step's timeout.
     */
    private void resumeRecording() {
        builderViewer.resumeRecording();
        lastTagSaveTime = System.currentTimeMillis();
    }

    @Override
    public void onStop() {
        // Stops the overlay and frees the pending screenshot before bringing the app's activity to
        // the front.
        builderViewer.disable();

        if (lastScreenShot != null) {
            lastScreenShot.recycle();
            lastScreenShot = null;
        }

        GenieUtils.bringAppToFront(context, context.getPackageName(), context.getString(R.string.ScueActivity));

        // With no steps nothing is saved and the callback gets null. Otherwise the save dialog
        // opens for the chosen target file.
        if (newTutorial.Tags.size() > 0) {
            if (!localCreationMode) {
                // Outside local mode, the new-tutorials folder is created with a single-level
                // mkdir if missing, and the file is named from the tutorial id by Constants.
                File cacheDir = new File(Constants.getNewTutorialsPath(context));
                if (!cacheDir.exists()) {
                    cacheDir.mkdir();
                }

                File saveTo = Constants.getNewTutorialFile(context, newTutorial.Meta.Id);
                saveTutorialDialog(newTutorial, saveTo, callbackInterface);
            } else {
                // In local mode the target is saveDirectoryPath/id.astor.
                saveTutorialDialog(newTutorial, new File(getTutorialPath()), callbackInterface);
            }
        } else {
            if (callbackInterface != null) {
                callbackInterface.returnResult(null);
            }
        }

        Log.d("accessibility", "New tutorial creation has been stopped");
    }

    private void saveDefaultTag(Tag newTag) {
        if (lastScreenShot != null) {
            newTag.setImage(lastScreenShot);
        }

        // Timeout is the whole seconds since the last save or resume, plus 6. For example, 14.7 s
        // elapsed gives 14 + 6 = 20 seconds. A negative value from a clock change is clamped to 0
        // first.
        int timeToSaveThisStep = (int) ((System.currentTimeMillis() - lastTagSaveTime) / 1000);
        newTag.setTagPlayMode(Tag.TagPlayMode.MANUAL);
        newTag.setAutomaticInputValue("");
        timeToSaveThisStep = timeToSaveThisStep < 0 ? 0 : timeToSaveThisStep;
        newTag.setTimeoutSec(timeToSaveThisStep + 6);
        newTag.setEndsTutorial(false);
        newTag.setEndsBranch(false);

        // In insert mode the tag goes right after the chosen step, ids are renumbered, insert mode
        // ends, and the edit dialog opens on the new step while recording stays suspended. In
        // append mode recording resumes at once.
        if (tagInsertId >= 0) {
            newTutorial.Tags.add(tagInsertId + 1, newTag);
            reArrangeTutorialIds();
            int newTagIndex = tagInsertId + 1;
            tagInsertId = -1;
            stepEditDialog(newTagIndex);
        } else {
            newTutorial.Tags.add(newTag);
            resumeRecording();
        }

        // The toolbar badge shows the step count after either kind of add.
        toolbar.updateBadgeCount(newTutorial.Tags.size());
        Log.d("accessibility", "New tag added: " + newTag);
    }

    @Override
    public void onEdit() {
        // Only opens when at least one step exists, and starts on the last step with recording
        // suspended.
        if (newTutorial.Tags.size() > 0) {
            builderViewer.suspendRecording();
            stepEditDialog(newTutorial.Tags.size() - 1);
        }
    }

    private void stepEditDialog(int tagIndex) {
        // The dialog cannot be cancelled and has no title, so it closes only through its Close,
        // Insert or Delete handlers. Its window type is set from Constants before it is shown.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        final View editDialogView = LayoutInflater.from(context).inflate(R.layout.step_edit_dialog, null);
        dialog.setCancelable(false);
        dialog.setContentView(editDialogView);

        updateEditDialogView(editDialogView, dialog, tagIndex);
        dialog.getWindow().setType(Constants.getDialogLayoutType());
        dialog.show();
    }

    /**
     * Fills one reused dialog view with step tagIndex and replaces every button listener so it
     * acts on that index. Paging calls this again with a new index instead of opening a new
     * dialog.
     */
    private void updateEditDialogView(final View editDialogView, final Dialog dialog, final int tagIndex) {
        Tag currentTag = newTutorial.Tags.get(tagIndex);
        View prev_step_btn = editDialogView.findViewById(R.id.previous_step);
        View next_step_btn = editDialogView.findViewById(R.id.next_step);

        // Arrow states depend on the step's 1-based id, which reArrangeTutorialIds keeps equal to
        // index + 1. Next is off on the last step and Previous on the first.
        if (currentTag.getIdAsInt() == newTutorial.Tags.size()) {
            next_step_btn.setEnabled(false);
        } else {
            next_step_btn.setEnabled(true);
        }

        if (currentTag.getIdAsInt() == 1) {
            prev_step_btn.setEnabled(false);
        } else {
            prev_step_btn.setEnabled(true);
        }

        // Previous and Next save the edits on the current step before showing its neighbour, so
        // paging never loses changes.
        prev_step_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tagIndex > 0) {
                    saveModifiedTag(tagIndex, editDialogView);
                    updateEditDialogView(editDialogView, dialog, tagIndex - 1);
                }
            }
        });

        next_step_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tagSize = newTutorial.Tags.size();
                saveModifiedTag(tagIndex, editDialogView);
                if (tagIndex < tagSize) {
                    updateEditDialogView(editDialogView, dialog, tagIndex + 1);
                }
            }
        });

        View close_edit = editDialogView.findViewById(R.id.close_edit);
        // Close frees the screenshot, saves the step and then either resumes recording or
        // re-enables the toolbar, depending on the toolbar's recording state.
        close_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lastScreenShot != null) {
                    lastScreenShot.recycle();
                    lastScreenShot = null;
                }

                saveModifiedTag(tagIndex, editDialogView);
                dialog.dismiss();

                if (toolbar.isRecording()) {
                    resumeRecording();
                } else {
                    toolbar.enable();
                }
            }
        });

        final TextView step_id = (TextView) dialog.findViewById(R.id.step_id);
        step_id.setText("Step " + currentTag.getIdAsInt() + " of " + newTutorial.Tags.size());

        final EditText stepEditText = (EditText) dialog.findViewById(R.id.tutorial_tag_description);
        stepEditText.setText(currentTag.getText());

        final CheckBox automatic = (CheckBox) dialog.findViewById(R.id.automatic);
        automatic.setChecked(currentTag.getTagPlayMode() == Tag.TagPlayMode.AUTOMATIC);
        // The fields saveModifiedTag reads back show this step's values.
        ((EditText) dialog.findViewById(R.id.automatic_text)).setText(currentTag.getAutomaticInputValue());
        ((EditText) dialog.findViewById(R.id.timeout)).setText(String.valueOf(currentTag.getTimeoutSec()));
        ((EditText) dialog.findViewById(R.id.minInputLength)).setText(String.valueOf(currentTag.getMinTextLength()));

        final CheckBox isOptional = (CheckBox) dialog.findViewById(R.id.optional);
        isOptional.setChecked(currentTag.isOptional());

        final CheckBox guideMayEnd = (CheckBox) dialog.findViewById(R.id.endsTutorial);
        guideMayEnd.setChecked(currentTag.endsTutorial());

        final CheckBox endsBranch = (CheckBox) dialog.findViewById(R.id.endsBranch);
        endsBranch.setChecked(currentTag.endsBranch());

        final Spinner tagTypeSpinner = (Spinner) dialog.findViewById(R.id.tag_type_spinner);
        // Only Default (position 0) and Confirmation (position 1) set the spinner. Any other type,
        // such as SysOverlay, leaves the spinner where it is.
        if (currentTag.getType().equals("Default")) {
            tagTypeSpinner.setSelection(0);
        } else if (currentTag.getType().equals("Confirmation")) {
            tagTypeSpinner.setSelection(1);
        }

        View deleteButton = dialog.findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete removes the step, renumbers, and shows the step before it, or index 0 if
                // the first was removed. For example, deleting index 0 of three steps shows the
                // new index 0 of two. If no steps remain, the dialog closes, the toolbar resets
                // and recording resumes.
                if (tagIndex >= 0 && tagIndex <= (newTutorial.Tags.size() - 1)) {
                    newTutorial.Tags.remove(tagIndex);
                    reArrangeTutorialIds();

                    int newTagIndex = tagIndex - 1;
                    if (newTagIndex < 0) {
                        newTagIndex = 0;
                    }

                    if (newTutorial.Tags.size() == 0) {
                        if (lastScreenShot != null) {
                            lastScreenShot.recycle();
                            lastScreenShot = null;
                        }
                        dialog.dismiss();
                        toolbar.reset();
                        resumeRecording();
                    } else {
                        toolbar.updateBadgeCount(newTutorial.Tags.size());
                        updateEditDialogView(editDialogView, dialog, newTagIndex);
                    }
                }
            }
        });

        // Saves the step and goes back to recording. Because of tagInsertId, the next recorded
        // step lands after this one, or at the end for the last step.
        final TextView insertButton = (TextView) dialog.findViewById(R.id.insert_button);
        insertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveModifiedTag(tagIndex, editDialogView);
                dialog.dismiss();
                resumeRecording();
            }
        });

        // Sets the insertion point each time a step is shown. Showing the last step means append
        // mode, and any earlier step sets tagInsertId to its index, which stays in place even when
        // the dialog is closed.
        if (tagIndex == newTutorial.Tags.size() - 1) {
            insertButton.setText("ADD STEP");
            resetStepInsertionMode();
        } else {
            insertButton.setText("INSERT STEP");
            tagInsertId = tagIndex;
        }
    }

    /**
     * Copies the dialog widgets back into step tagIndex. The pending screenshot goes to this step
     * and is then cleared so no other step gets it.
     */
    private void saveModifiedTag(int tagIndex, View editDialogView) {
        Tag currentTag = newTutorial.Tags.get(tagIndex);
        if (lastScreenShot != null) {
            currentTag.setImage(lastScreenShot);
        }

        lastScreenShot = null;

        final EditText stepEditText = (EditText) editDialogView.findViewById(R.id.tutorial_tag_description);
        final CheckBox automatic = (CheckBox) editDialogView.findViewById(R.id.automatic);
        final CheckBox isOptional = (CheckBox) editDialogView.findViewById(R.id.optional);
        final CheckBox guideMayEnd = (CheckBox) editDialogView.findViewById(R.id.endsTutorial);
        final CheckBox endsBranch = (CheckBox) editDialogView.findViewById(R.id.endsBranch);
        final Spinner tagTypeSpinner = (Spinner) editDialogView.findViewById(R.id.tag_type_spinner);

        currentTag.setText(stepEditText.getText().toString());
        // Writes the stored text back into the field, so the field shows whatever setText kept.
        stepEditText.setText(currentTag.getText());
        currentTag.setTagPlayMode(automatic.isChecked() ? Tag.TagPlayMode.AUTOMATIC : Tag.TagPlayMode.MANUAL);

        EditText automaticValue = (EditText) editDialogView.findViewById(R.id.automatic_text);
        // The automatic input value is kept only while Automatic is checked. Otherwise it is
        // stored as an empty string.
        currentTag.setAutomaticInputValue(automatic.isChecked() ? automaticValue.getText().toString() : "");

        EditText timeout = (EditText) editDialogView.findViewById(R.id.timeout);
        // An empty or non-numeric timeout or minimum length keeps the step's current value.
        try {
            currentTag.setTimeoutSec(Integer.parseInt(timeout.getText().toString()));
        } catch (NumberFormatException e) {
            Log.d("accessibility", "Invalid timeout, keeping: " + currentTag.getTimeoutSec());
        }

        EditText minInputLength = (EditText) editDialogView.findViewById(R.id.minInputLength);
        try {
            currentTag.setMinTextLength(Integer.parseInt(minInputLength.getText().toString()));
        } catch (NumberFormatException e) {
            Log.d("accessibility", "Invalid minimum length, keeping: " + currentTag.getMinTextLength());
        }

        currentTag.setIsOptional(isOptional.isChecked());
        currentTag.setEndsTutorial(guideMayEnd.isChecked());
        currentTag.setEndsBranch(endsBranch.isChecked());

        // Matches the spinner's label text: "System Overlay" becomes SysOverlay and "Fullscreen
        // Tag" becomes Confirmation. Any other label leaves the type as it was.
        if (tagTypeSpinner.getSelectedItem().toString().equalsIgnoreCase("System Overlay")) {
            currentTag.setType("SysOverlay");
        } else if (tagTypeSpinner.getSelectedItem().toString().equalsIgnoreCase("Fullscreen Tag")) {
            currentTag.setType("Confirmation");
        }

        newTutorial.Tags.set(tagIndex, currentTag);
    }

    /**
     * Gives ids 1..n in list order after an insert or delete. For example, adding at index 2 of
     * four steps makes the ids 1 to 5.
     */
    private void reArrangeTutorialIds() {
        if (newTutorial != null && newTutorial.Tags.size() > 0) {
            int tagId = 1;
            for (Tag t : newTutorial.Tags) {
                t.setId(tagId++);
            }
        }
    }

    /**
     * Shows a form for one new tag with the pending screenshot as a preview. Dismiss discards the
     * tag and resumes recording. Save fills the tag from the form and appends it with the id it
     * already had.
     */
    private void newTagDialog(final Tag newTag) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.build_tutorial_step_edit_dialog);

        final EditText stepEditText = (EditText) dialog.findViewById(R.id.tutorial_tag_description);
        stepEditText.setText(newTag.getText());

        final CheckBox automatic = (CheckBox) dialog.findViewById(R.id.automatic);
        automatic.setChecked(newTag.getTagPlayMode() == Tag.TagPlayMode.AUTOMATIC);

        final CheckBox isOptional = (CheckBox) dialog.findViewById(R.id.optional);
        isOptional.setChecked(newTag.isOptional());

        final CheckBox guideMayEnd = (CheckBox) dialog.findViewById(R.id.endsTutorial);
        guideMayEnd.setChecked(newTag.endsTutorial());

        final CheckBox endsBranch = (CheckBox) dialog.findViewById(R.id.endsBranch);
        endsBranch.setChecked(newTag.endsBranch());

        final Spinner tagTypeSpinner = (Spinner) dialog.findViewById(R.id.tag_type_spinner);
        if (newTag.getType().equals("Default")) {
            tagTypeSpinner.setSelection(0);
        } else if (newTag.getType().equals("Confirmation")) {
            tagTypeSpinner.setSelection(1);
        }

        ImageView tutorialTagPreviewImage = (ImageView) dialog.findViewById(R.id.tutorial_tag_preview_image);
        if (lastScreenShot != null) {
            tutorialTagPreviewImage.setImageBitmap(lastScreenShot);
        }

        Button dismissButton = (Button) dialog.findViewById(R.id.dismiss_button);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lastScreenShot != null) {
                    lastScreenShot.recycle();
                    lastScreenShot = null;
                }

                dialog.dismiss();
                resumeRecording();
            }
        });

        Button saveButton = (Button) dialog.findViewById(R.id.save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lastScreenShot != null) {
                    newTag.setImage(lastScreenShot);
                }

                lastScreenShot = null;
                newTag.setText(stepEditText.getText().toString());
                stepEditText.setText(newTag.getText());
                newTag.setTagPlayMode(automatic.isChecked() ? Tag.TagPlayMode.AUTOMATIC : Tag.TagPlayMode.MANUAL);

                EditText automaticValue = (EditText) dialog.findViewById(R.id.automatic_text);
                newTag.setAutomaticInputValue(automatic.isChecked() ? automaticValue.getText().toString() : "");

                EditText timeout = (EditText) dialog.findViewById(R.id.timeout);
                // The timeout and minimum length are read with Integer.parseInt directly.
                newTag.setTimeoutSec(Integer.parseInt(timeout.getText().toString()));

                EditText minInputLength = (EditText) dialog.findViewById(R.id.minInputLength);
                newTag.setMinTextLength(Integer.parseInt(minInputLength.getText().toString()));

                newTag.setIsOptional(isOptional.isChecked());
                newTag.setEndsTutorial(guideMayEnd.isChecked());
                newTag.setEndsBranch(endsBranch.isChecked());

                if (tagTypeSpinner.getSelectedItem().toString().equalsIgnoreCase("System Overlay")) {
                    newTag.setType("SysOverlay");
                } else if (tagTypeSpinner.getSelectedItem().toString().equalsIgnoreCase("Fullscreen Tag")) {
                    newTag.setType("Confirmation");
                }

                newTutorial.Tags.add(newTag);
                dialog.dismiss();

                resumeRecording();
            }
        });

        dialog.getWindow().setType(Constants.getDialogLayoutType());
        dialog.show();
    }

    /**
     * Lets the user set the title and end-of-tutorial flags before writing the file. Cancel only
     * reports null to the callback. Save updates Meta and writes in the background.
     */
    private void saveTutorialDialog(final Tutorial tutorial, final File saveTo, final CallbackInterface callbackInterface) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.build_tutorial_save_dialog);

        final EditText tutorialTitle = (EditText) dialog.findViewById(R.id.tutorialTitle);

        final CheckBox showDoneButtonCheckBox = (CheckBox) dialog.findViewById(R.id.showDoneButtonAtTheEnd);

        final CheckBox endsGuideOnPreviousScreenNavigation = (CheckBox) dialog.findViewById(R.id.endsGuideOnPreviousScreenNavigation);

        // The title field shows the title of the session's tutorial, which onStop passes in as the
        // same object.
        tutorialTitle.setText(newTutorial.Meta.Title);
        showDoneButtonCheckBox.setChecked(tutorial.Meta.ShowDoneButtonAtTheEnd);
        endsGuideOnPreviousScreenNavigation.setChecked(tutorial.Meta.EndGuideOnPreviousTagNavigation);

        Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callbackInterface != null) {
                    callbackInterface.returnResult(null);
                }
            }
        });

        Button saveButton = (Button) dialog.findViewById(R.id.save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tutorial.Meta.Title = tutorialTitle.getText().toString();
                tutorial.Meta.ShowDoneButtonAtTheEnd = showDoneButtonCheckBox.isChecked();
                tutorial.Meta.EndGuideOnPreviousTagNavigation = endsGuideOnPreviousScreenNavigation.isChecked();

                // Serialize the tutorial in the background
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        Exception exception = null;

                        try {
                            // Writes newTutorial as XML to saveTo, then recycles each step's
                            // bitmap. Any exception from the write or the cleanup is caught and
                            // passed to the callback in place of null.
                            TutorialXmlExporter.writeToFile(saveTo.getAbsolutePath(), newTutorial);
                            Log.d("accessibility", "New tutorial saved at: " + saveTo);
                            for (Tag tag : tutorial.Tags) {
                                if (tag.getImage() != null) {
                                    tag.getImage().recycle();
                                    tag.setImage(null);
                                }
                            }
                        } catch (Exception e) {
                            Log.d("accessibility", "Failed to save at: " + saveTo);
                            exception = e;
                        }

                        // doInBackground runs on an AsyncTask worker thread, so the callback is
                        // called from that thread and not the UI thread.
                        if (callbackInterface != null) {
                            callbackInterface.returnResult(exception);
                        }

                        return null;
                    }
                }.execute();

                // The dialog closes right after the task starts, without waiting for the write to
                // finish.
                dialog.dismiss();
            }
        });

        dialog.getWindow().setType(Constants.getDialogLayoutType());
        dialog.show();
    }

    /**
     * Loads an existing tutorial for editing and opens the step dialog on its first step. Unlike
     * startNewTutorial, a missing service or permission is only logged, and the callback is stored
     * only on success.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public boolean editTutorial(Tutorial tutorialToPlay, final CallbackInterface callbackInterface) {
        boolean result = false;

        screenLayoutService = ScreenLayoutService.getInstance(context);
        if (screenLayoutService == null) {
            Log.e("accessibility", "ScreenLayoutService is not ready");
        } else {
            if (Utils.isAccessibilityEnabled(context) && Utils.isOverlayEnabled(context)) {
                screenLayoutService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_HOME);
                this.callbackInterface = callbackInterface;
                GlobalStatics.addBoolean("isBuilderMode", true);

                // The tutorial is adjusted before it becomes the working copy that recording and
                // saving change.
                tutorialToPlay.adjustTutorialSteps();
                newTutorial = tutorialToPlay;
                lastTagSaveTime = System.currentTimeMillis();

                // Viewer, toolbar and dialog work is posted to the UI thread, so this method may
                // return true before the dialog appears.
                Utils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        builderViewer.enable();
                        toolbar.reset();
                        toolbar.updateBadgeCount(newTutorial.Tags.size());
                        builderViewer.suspendRecording();
                        stepEditDialog(0);
                    }
                });

                result = true;
            } else {
                Log.e("accessibility", "Guide service is not ready");
            }
        }

        return result;
    }

    /**
     * Joins saveDirectoryPath, the tutorial id and ".astor". For example, directory "out" and id
     * "abc" give "out/abc.astor" on a platform whose separator is "/".
     */
    public String getTutorialPath() {
        return saveDirectoryPath + File.separator + newTutorial.Meta.Id + ".astor";
    }
}
