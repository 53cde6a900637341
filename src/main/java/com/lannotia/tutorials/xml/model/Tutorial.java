/*
 * Holds a parsed tutorial (version, device metadata and an ordered list of step tags) and prepares
 * it for playback on the running device. validateTutorialAndUpdateTags is the entry point: it
 * first checks the device against the metadata, then checks each step, then resolves each step's
 * expected user action against the step's captured accessibility tree. Resolving a step narrows
 * the tag's stored root node to the node the user must act on, and can rewrite the step's drawing
 * type. Errors are appended to a caller-supplied StringBuilder, and the first failure stops
 * validation.
 */
package com.lannotia.tutorials.xml.model;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;

import com.lannotia.core.accessibility.BasicAccessibilityNodeInfo;
import com.lannotia.core.accessibility.utils.DeviceInfo;
import com.lannotia.core.utils.Utils;
import com.android.internal.util.Predicate;

import java.util.ArrayList;
import java.util.List;

/**
 * Steps run in list order, so the position of a tag in Tags is its position in the tutorial.
 */
public class Tutorial
{
    public String Version = "";
    /**
     * Empty applicability strings mean no restriction; validateApplicability only compares
     * non-empty values against the device.
     */
    public Meta Meta = new Meta();
    public List<Tag> Tags = new ArrayList<>();

    /**
     * Returns the tag after currentTag, or null when currentTag is null, not in the list or last.
     * indexOf uses equals and finds the first match, so with duplicate tags the step after the
     * first copy is returned.
     */
    public Tag getNextTag(Tag currentTag)
    {
        Tag nextTag = null;
        if (currentTag != null)
        {
            int currentTagIndex = Tags.indexOf(currentTag);
            if ((currentTagIndex >= 0) && (currentTagIndex < Tags.size() - 1))
                nextTag = Tags.get(currentTagIndex + 1);
        }
        return nextTag;
    }

    /**
     * Returns true only when the device matches, at least one step exists, every step passes its
     * checks and every action is resolved. Steps that fail stop the method at once, so error holds
     * only the first problem after any earlier text.
     */
    public boolean validateTutorialAndUpdateTags(Context context, StringBuilder error)
    {
        boolean tutorialValid = false;
        if(validateApplicability(context,error))
        {
            // The empty check must run before Tags.get(0) below, which would otherwise throw.
            if(Tags.size() < 1)
            {
                error.append("No step in the tutorial");
                return tutorialValid;
            }
            for (Tag tag:Tags)
            {
                if(tag.getAccessibilityContext() == null)
                {
                    error.append("Accessibility Context information missing from step id "+ tag.getId());
                    return tutorialValid;
                }
                if(tag.getAccessibilityContext().getRootNode() == null)
                {
                    error.append("Root node missing from Accessibility Context for step id "+ tag.getId());
                    return tutorialValid;
                }
                // UNKNOWN is the only drawing type rejected here; other types not handled by
                // computeExpectedActionsForEachTags pass through with no expected action set.
                if(tag.getPixco().DrawingType == Pixco.UNKNOWN_DRAWING_TYPE)
                {
                    error.append("Unaccepted shape type for step id: "+ tag.getId());
                    return tutorialValid;
                }
            }
            // Runs after the per-step checks so the resolver can dereference each tag's context
            // and root node.
            tutorialValid = computeExpectedActionsForEachTags(context,error);
            if(tutorialValid)
            {
                // By now the stored root node may be a selected inner node, so the bounds come
                // from its getRoot(); the first step's screen size is the fallback for every step.
                BasicAccessibilityNodeInfo firstStepRootNode = Tags.get(0).getAccessibilityContext().getRootNode().getRoot();
                Rect firstStepBounds = firstStepRootNode.getBounds();
                for (Tag tag : Tags)
                {
                    // Zero or negative dimensions count as missing and are replaced; for example a
                    // step with width 0 takes the first step's root width.
                    if (tag.getAccessibilityContext().getScreenWidth() <= 0)
                    {
                        tag.getAccessibilityContext().setScreenWidth(firstStepBounds.width());
                    }
                    if (tag.getAccessibilityContext().getScreenHeight() <= 0)
                    {
                        tag.getAccessibilityContext().setScreenHeight(firstStepBounds.height());
                    }
                }
            }

        }
        return tutorialValid;
    }

    /**
     * Compares the metadata with Build values and the form factor, appending a message with a
     * leading space on the first mismatch. OS, make and model form an else-if chain, so at most
     * one of them is reported and the version and form-factor checks run only when all three pass.
     */
    private boolean validateApplicability(Context context, StringBuilder errorMsg)
    {
        boolean applicable = false;
        String runningDeviceMake = Build.MANUFACTURER.toUpperCase();
        String runningDeviceModel = Build.MODEL.toUpperCase();
        String runningDeviceVersion = Build.VERSION.RELEASE.toUpperCase();
        // An empty Os, or any casing of "Android", passes.
        if(!(Meta.Device.Applicability.Os.isEmpty()) && !(Meta.Device.Applicability.Os.equalsIgnoreCase("Android")))
        {
            errorMsg.append(" Designed for OS: "+ Meta.Device.Applicability.Os);
        }
        else if(!(Meta.Device.Applicability.Make.isEmpty()) && !(Meta.Device.Applicability.Make.equalsIgnoreCase(runningDeviceMake)))
        {
            errorMsg.append(" Designed for make: "+ Meta.Device.Applicability.Make.toUpperCase()+
                    ". Current make: "+ runningDeviceMake.toUpperCase());
        }
        else if(!(Meta.Device.Applicability.Model.isEmpty()) && !(Meta.Device.Applicability.Model.equalsIgnoreCase(runningDeviceModel)))
        {
            errorMsg.append(" Designed for model: "+ Meta.Device.Applicability.Model.toUpperCase()+
                    ". Current model: "+ runningDeviceModel.toUpperCase());
        }
        else
        {
            if((!(Meta.Device.Applicability.MinOsVersion.isEmpty())))
            {
                // A positive result here rejects the device, for example a minimum above the
                // running release.
                int compare = Utils.compareVersions(Meta.Device.Applicability.MinOsVersion, runningDeviceVersion);
                if(compare>0)
                {
                    errorMsg.append(" Minimum OS version supported: "+ Meta.Device.Applicability.MinOsVersion.toUpperCase()
                            + ". Current version: "+runningDeviceVersion.toUpperCase());
                    return applicable;
                }
            }
            if((!(Meta.Device.Applicability.MaxOsVersion.isEmpty())))
            {
                // For the maximum the sign is reversed: a negative result rejects the device.
                int compare = Utils.compareVersions(Meta.Device.Applicability.MaxOsVersion, runningDeviceVersion);
                if(compare<0)
                {
                    errorMsg.append(" Maximum OS version supported: "+ Meta.Device.Applicability.MaxOsVersion.toUpperCase()
                            + ". Current version: "+runningDeviceVersion.toUpperCase());
                    return applicable;
                }
            }
            // All and None both skip the check; any other setting must equal the device's form
            // factor.
            if (Meta.Device.Applicability.FormFactory != Applicability.FormFactorySettings.All &&
                    Meta.Device.Applicability.FormFactory != Applicability.FormFactorySettings.None)
            {
                // A device that isTablet does not report is classed as a phone.
                Applicability.FormFactorySettings currentFormFactory = DeviceInfo.isTablet(context)
                        ? Applicability.FormFactorySettings.Tablet : Applicability.FormFactorySettings.Phone;
                if(Meta.Device.Applicability.FormFactory != currentFormFactory)
                {
                    errorMsg.append(" Designed for  "+ String.valueOf(Meta.Device.Applicability.FormFactory).toUpperCase());
                    return applicable;
                }
            }
            applicable = true;
        }
        return applicable;
    }
    private static int SWIPE_GESTURE_TOLERANCE = 250;

    /**
     * Sets each tag's expected action from its drawing type and, where a target node is found,
     * narrows the tag's root node to it. Returns false only for a missing context or an unresolved
     * rectangle click; other misses leave the tag as it is and continue.
     */
    private boolean computeExpectedActionsForEachTags(Context context, StringBuilder error)
    {
        for (Tag tag : Tags)
        {
            if (tag.getAccessibilityContext() == null)
            {
                error.append("Missing accessibility context info for step: "+ tag.getId());
                Log.e("accessibility","Missing accessibility context info for step: "+ tag.getId());
                return false;
            }

            BasicAccessibilityNodeInfo root = tag.getAccessibilityContext().getRootNode();

            // 1 = rectangle (click), 2 = gesture (scroll/swipe), 3 = click and hold
            if (tag.getPixco().DrawingType == Pixco.RECTANGLE_CLICK_DRAWING_TYPE)
            {
                //determine the Expected action based on the original design time intent
                boolean isSwitchButton = checkForSwitchButtonAndUpdate(context, root, tag);
                if(!isSwitchButton)
                {
                    Rect originalSelectionRect = tag.getOriginalSelectionRectangle();

                    BasicAccessibilityNodeInfo result = root.findBestNodeOverlapping(originalSelectionRect);

                    if(result == null)
                    {
                        // retry with the selection stretched to the right edge of the screen
                        Rect edittedSelectionRect = new Rect(tag.getPixco().X1, tag.getPixco().Y1,DeviceInfo.getScreenWidth(context), tag.getPixco().Y2);
                        result = root.findBestNodeOverlapping(edittedSelectionRect);
                        if(result == null)
                        {
                            error.append("Couldn't find any best overlapping node for tag "+tag.getId());
                            Log.e("accessibility","Couldn't find any best overlapping node for tag: "+ tag);
                            return false;
                        }
                    }
                    // Prefers an input field inside the matched node so that text entry is
                    // detected below.
                    BasicAccessibilityNodeInfo deepInnerNode = result.findFirstChild(new Predicate<BasicAccessibilityNodeInfo>()
                    {
                        @Override
                        public boolean apply(BasicAccessibilityNodeInfo clickableNode)
                        {
                            return clickableNode.isInputField();
                        }
                    });

                    if (deepInnerNode != null)
                        result = deepInnerNode;


                    // A non-clickable node whose parent is a list view is kept as is; otherwise
                    // the search climbs to the nearest clickable ancestor that is neither a
                    // checkbox nor a switch.
                    if (!result.isClickable() && !(result.getParent() != null && result.getParent().isListView()))
                        result = result.findParent(new Predicate<BasicAccessibilityNodeInfo>()
                        {
                            @Override
                            public boolean apply(BasicAccessibilityNodeInfo clickableNode)
                            {
                                return !(clickableNode.isCheckboxButton() || clickableNode.isSwitchButton()) && clickableNode.isClickable();
                            }
                        });


                    // findParent can yield null, in which case this step keeps its previous action
                    // and root node and the loop goes on.
                    if (result != null)
                    {
                        updateAccessibilityContext(tag, result);
                        if (result.isListView())
                        {
                            tag.setExpectedUserAction(Tag.ExpectedUserAction.CLICK);
                        }
                        else if (result.hasInnerCheckboxButton())
                        {
                            // The expected action is the opposite of the current state: a checked
                            // box expects unchecking and an unchecked box expects checking.
                            if (result.getInnerCheckboxButton().isChecked())
                                tag.setExpectedUserAction(Tag.ExpectedUserAction.CHECK_BUTTON_UNCHECKED);
                            else
                                tag.setExpectedUserAction(Tag.ExpectedUserAction.CHECK_BUTTON_CHECKED);
                        }
                         else if (result.isInputField())
                            tag.setExpectedUserAction(Tag.ExpectedUserAction.INPUT_TEXT);
                        else if(result.isTabPageHeader())
                            tag.setExpectedUserAction(Tag.ExpectedUserAction.SELECT_TAB_PAGE);
                        else
                            tag.setExpectedUserAction(Tag.ExpectedUserAction.CLICK);
                    }
                }
            }
            else if (tag.getPixco().DrawingType == Pixco.GESTURE_DRAWING_TYPE)
            {
                boolean isSwitchButton = checkForSwitchButtonAndUpdate(context, root, tag);
                if(!isSwitchButton)
                {
                    //it could be either a scroll, or a swipe
                    //logic is 1. Find the scrollable node that contains this gesture
                    final Rect testForScrollableRect = tag.getOriginalSelectionRectangle();
                    BasicAccessibilityNodeInfo scrollableNode =  root.findBestNodeOverlapping(testForScrollableRect, new Predicate<BasicAccessibilityNodeInfo>()
                    {
                        @Override
                        public boolean apply(BasicAccessibilityNodeInfo node)
                        {
                            return node.isScrollable();
                        }
                    });

                    // A scrollable node in the launcher package is treated as a swipe, not a
                    // scroll.
                    String launcherPkg = DeviceInfo.getLauncherPackageName(context);
                    //2. If one is returned and it is not the launcher, it is a scroll
                    if (scrollableNode != null && !launcherPkg.equalsIgnoreCase(scrollableNode.getOnlyPackageName()))
                    {
                        Tag.ExpectedUserAction expectedUserAction;
                        int deltaX = Math.abs(tag.getPixco().X1 - tag.getPixco().X2);
                        int deltaY = Math.abs(tag.getPixco().Y1 - tag.getPixco().Y2);
                        // Vertical when the gesture moved more along Y than X; for example X1=100,
                        // X2=120, Y1=800, Y2=200 gives deltaX 20 and deltaY 600, so vertical.
                        // Equal deltas fall to the horizontal branch.
                        if (deltaX < deltaY)
                        {
                            // The direction is read from the sign of the selection rectangle's
                            // height or width; a negative height gives SCROLL_DOWN, and zero or
                            // positive gives SCROLL_UP.
                            if (testForScrollableRect.height() < 0)
                                expectedUserAction = Tag.ExpectedUserAction.SCROLL_DOWN;
                            else
                                expectedUserAction = Tag.ExpectedUserAction.SCROLL_UP;

                        }
                        else
                        {
                            if (testForScrollableRect.width() < 0)
                                expectedUserAction = Tag.ExpectedUserAction.SCROLL_LEFT;
                            else
                                expectedUserAction = Tag.ExpectedUserAction.SCROLL_RIGHT;
                        }

                        tag.setExpectedUserAction(expectedUserAction);
                        updateAccessibilityContext(tag, scrollableNode);
                    }
                    else
                    {
                        //3. Otherwise it is a swipe
                        tag.setExpectedUserAction(Tag.ExpectedUserAction.SWIPE);
                    }
                }
            } else if (tag.getPixco().DrawingType == Pixco.RECTANGLE_CLICK_AND_HOLD_DRAWING_TYPE) {

                Rect originalSelectionRect = tag.getOriginalSelectionRectangle();

                // Prefers a long-clickable node under the selection and falls back to any
                // overlapping node; the action is CLICK_AND_HOLD even if neither is found.
                BasicAccessibilityNodeInfo result = root.findBestNodeOverlapping(originalSelectionRect, new Predicate<BasicAccessibilityNodeInfo>()
                {
                    @Override
                    public boolean apply(BasicAccessibilityNodeInfo clickableNode)
                    {
                        return clickableNode.isLongClickable();
                    }
                });
                if (result == null)
                {
                    result = root.findBestNodeOverlapping(originalSelectionRect, new Predicate<BasicAccessibilityNodeInfo>()
                    {
                        @Override
                        public boolean apply(BasicAccessibilityNodeInfo clickableNode) {
                            return true;
                        }
                    });
                }
                if (result != null)
                    updateAccessibilityContext(tag, result);
                tag.setExpectedUserAction(Tag.ExpectedUserAction.CLICK_AND_HOLD);

            }
            // Each processed tag is logged, whatever its drawing type.
            Log.d("accessibility",tag.toString());
        }
        return true;
    }

    /**
     * Looks for a switch whose centre lies within 30 pixels of the selection's centre on both
     * axes. For a selection centred at (500,300), a switch centred at (520,325) matches (offsets
     * 20 and 25), while one at (540,300) does not (offset 40). A match sets the on or off action,
     * narrows the root to the switch's parent and changes the drawing type to gesture, so later
     * reads of this tag see a gesture.
     */
    private boolean checkForSwitchButtonAndUpdate(Context context, BasicAccessibilityNodeInfo root, Tag tag) {

        //Check if there is a switch button in the immediate vicinity
        final Rect gestureRectangle = tag.getOriginalSelectionRectangle();
        final int TOLERANCE = 30;
        BasicAccessibilityNodeInfo node =  root.findBestNodeOverlapping(gestureRectangle, new Predicate<BasicAccessibilityNodeInfo>()
        {
            @Override
            public boolean apply(BasicAccessibilityNodeInfo node)
            {
                return node.isSwitchButton() &&
                        Math.abs( node.getBounds().centerX() - gestureRectangle.centerX() ) <= TOLERANCE &&
                        Math.abs( node.getBounds().centerY() - gestureRectangle.centerY()) <= TOLERANCE;

            }
        });
        if (node != null)
        {
            BasicAccessibilityNodeInfo parent = node.getParent();
            if(parent != null)
                updateAccessibilityContext(tag, parent);

            // A checked switch is expected to be turned off, an unchecked one on.
            if (node.isChecked())
            {
                tag.setExpectedUserAction(Tag.ExpectedUserAction.SWITCH_BUTTON_OFF);
            }
            else
            {
                tag.setExpectedUserAction(Tag.ExpectedUserAction.SWITCH_BUTTON_ON);
            }
            tag.getPixco().DrawingType = Pixco.GESTURE_DRAWING_TYPE;
            return true;
        }
        return false;
    }



    /**
     * Replaces the step's stored root node, so later getRootNode calls on this tag return the
     * selected node, not the screen root.
     */
    private void updateAccessibilityContext(Tag tag, BasicAccessibilityNodeInfo selectedNode)
    {
        tag.getAccessibilityContext().setRootNode(selectedNode);
    }

    /**
     * Renumbers the steps 1, 2, 3… in list order, overwriting any ids read from the tutorial.
     */
    public void adjustTutorialSteps()
    {
        List<Tag> convertedList = new ArrayList<>();
        int count = 1;
        for(Tag tag : Tags)
        {
            tag.setId(count++);
        }
    }
}
