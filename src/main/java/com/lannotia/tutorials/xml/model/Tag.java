/*
 * Models one entry of a Tutorial's Tags list: its id, text, expected user action, recorded
 * accessibility snapshot, selection rectangle (Pixco), image, timeout, play mode and several
 * flags. setAccessibilityContext derives orientation from the recorded screen size.
 * getScaledSelectionRectangle combines that recorded size with the current device's dimensions to
 * map the stored rectangle onto this screen. setText keeps the first replaced value in
 * previousText, which is how setIsDisable swaps in a disabled message and later restores the old
 * text. setIsTagDone writes the done flag through the parent's list up to this tag, while
 * setOnlyThisTagDone changes only this one.
 */
package com.lannotia.tutorials.xml.model;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.lannotia.core.accessibility.utils.DeviceInfo;
import com.lannotia.tutorials.R;

import java.util.Map;
import java.util.TreeMap;

public class Tag implements Cloneable{

    /**
     * Groups every one of the 14 ExpectedUserAction constants into levels 1 to 4: switch, checkbox
     * and text input are 1, clicks and tab selection are 2, swipes and scrolls are 3, and NOTHING
     * is 4. Because it is a TreeMap keyed by an enum, iteration follows declaration order, not
     * level. The map is public and can be modified.
     */
    public static final Map<ExpectedUserAction, Integer> ACTION_PRIORITY_MAP = new TreeMap<>();
    static {
        ACTION_PRIORITY_MAP.put(ExpectedUserAction.SWITCH_BUTTON_ON, 1);
        ACTION_PRIORITY_MAP.put(ExpectedUserAction.SWITCH_BUTTON_OFF, 1);
        ACTION_PRIORITY_MAP.put(ExpectedUserAction.CHECK_BUTTON_CHECKED, 1);
        ACTION_PRIORITY_MAP.put(ExpectedUserAction.CHECK_BUTTON_UNCHECKED, 1);
        ACTION_PRIORITY_MAP.put(ExpectedUserAction.INPUT_TEXT, 1);

        ACTION_PRIORITY_MAP.put(ExpectedUserAction.CLICK, 2);
        ACTION_PRIORITY_MAP.put(ExpectedUserAction.CLICK_AND_HOLD, 2);
        ACTION_PRIORITY_MAP.put(ExpectedUserAction.SELECT_TAB_PAGE, 2);

        ACTION_PRIORITY_MAP.put(ExpectedUserAction.SWIPE, 3);
        ACTION_PRIORITY_MAP.put(ExpectedUserAction.SCROLL_UP, 3);
        ACTION_PRIORITY_MAP.put(ExpectedUserAction.SCROLL_DOWN, 3);
        ACTION_PRIORITY_MAP.put(ExpectedUserAction.SCROLL_LEFT, 3);
        ACTION_PRIORITY_MAP.put(ExpectedUserAction.SCROLL_RIGHT, 3);

        ACTION_PRIORITY_MAP.put(ExpectedUserAction.NOTHING, 4);
    }

    public enum ExpectedUserAction {
		NOTHING,
		CLICK,
		CLICK_AND_HOLD,
		SWIPE,
		SWITCH_BUTTON_ON,
		SWITCH_BUTTON_OFF,
		CHECK_BUTTON_CHECKED,
		CHECK_BUTTON_UNCHECKED,
		INPUT_TEXT,
		SCROLL_UP,
		SCROLL_DOWN,
		SCROLL_LEFT,
		SCROLL_RIGHT,
		SELECT_TAB_PAGE
	}
	
	public enum TagPlayMode {
		MANUAL,
		AUTOMATIC
	}
	
	//Fields
	private String id;
	private int timeoutSec;
	private String type;
	private String encoding;
	private String text;
	/**
	 * Package-private; setIsTagDone walks this tutorial's Tags list, so it must be non-null before
	 * that call.
	 */
	Tutorial parentTutorial;
	private AccessibilityHierarchy accessibilityContext;
	private boolean isNextPressed;
	private Bitmap image;
	private Pixco pixco;
	private ExpectedUserAction expectedUserAction;
	private boolean isTagDone;
    /**
     * This flag and the counter below are package-private and are changed together by
     * setHasAccessibilityFocusSet.
     */
    boolean hasAccessibilityFocusSet = false;
    int accessibilityFocusSetTry = 0;
	private int imageWidth;
	private int imageHeight;
	private boolean isOptional;

	private TagPlayMode tagPlayMode;
	private String automaticInputValue;
	
	private boolean endsTutorial;
	private boolean endsBranch;
	private int minTextLength;
	/**
	 * Starts as portrait and is recomputed only when a non-null accessibility context is set.
	 */
	private int orientation;
	private boolean isDisable;
	/**
	 * The empty string here means no earlier text has been recorded yet; setText fills it and
	 * resetPreviousText clears it.
	 */
	private String previousText;
	
	/**
	 * Defaults: a two-second timeout, empty strings, a new Pixco, NOTHING as the action, manual
	 * play and portrait orientation. Image and accessibility context stay null, so the image size
	 * is 0x0 and getScaledSelectionRectangle cannot run until a context is set.
	 */
	public Tag(Tutorial parentTutorial)
	{
		id = "";
		type = "";
		timeoutSec = 2;
		encoding = "";
		text = "";
        previousText = "";
		pixco = new Pixco();
		expectedUserAction = ExpectedUserAction.NOTHING;
		tagPlayMode = TagPlayMode.MANUAL;
		automaticInputValue = "";
		minTextLength = 0;
		orientation = Configuration.ORIENTATION_PORTRAIT;
		this.parentTutorial = parentTutorial;
	}
	
	public Tutorial getParentTutorial(){
		return this.parentTutorial;
	}
	
	public String getId() {
		return id;
	}

    /**
     * Throws NumberFormatException for a non-numeric id, including the default empty id.
     */
    public int getIdAsInt(){
        return Integer.parseInt(id);
    }
	
	public void setId(String id)
	{
		this.id = id;
	}

    public void setId(int id) {
        this.id = Integer.toString(id);
    }

	public String getType() {
		return type;
	}
	
	public void setType(String type)
	{
		this.type = type;
	}
	
	
	public int getTimeoutSec() {
		return timeoutSec;
	}
	
	public void setTimeoutSec(int timeoutSec)
	{
		this.timeoutSec = timeoutSec;
	}
	
	public String getEncoding() {
		return encoding;
	}
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }
	
	public void setIsNextPressd(boolean isPressed)
	{
        isNextPressed = isPressed;
	}
	
	public boolean isNextPressd()
	{
		return isNextPressed;
	}
	public Bitmap getImage() {
		return image;
	}
    /**
     * Keeps the stored width and height in step with the Bitmap; clearing the image resets both to
     * 0.
     */
    public void setImage(Bitmap image) {
        this.image = image;
        if (this.image != null) {
            this.setImageWidth(this.image.getWidth());
            this.setImageHeight(this.image.getHeight());
        } else {
            this.setImageWidth(0);
            this.setImageHeight(0);
        }
    }

	public String getText() {
		return text;
	}
    public void setText(String text) {
        // Captures only the first real change: with text "A", setText("B") stores "A", and a later
        // setText("C") keeps "A". The comparison ignores case, so going from "A" to "a" records
        // nothing.
        if(!this.text.equalsIgnoreCase(text) && previousText.equals("")) {
            previousText = this.text;
        }
        this.text = text;
    }

    public String getPreviousText(){
        return previousText;
    }

    public void resetPreviousText(){
        previousText = "";
    }
	
	public AccessibilityHierarchy getAccessibilityContext() {
		return accessibilityContext;
	}
    /**
     * A width equal to the height counts as portrait; a wider screen stores 0. A null context
     * leaves the previous orientation unchanged.
     */
    public void setAccessibilityContext(
                    AccessibilityHierarchy accessibilityContext) {
        this.accessibilityContext = accessibilityContext;
        if (this.accessibilityContext != null) {
            if (this.accessibilityContext.getScreenWidth() <= this.accessibilityContext
                    .getScreenHeight()) {
                this.orientation = Configuration.ORIENTATION_PORTRAIT;
            } else {
                this.orientation = 0;
            }
        }
	}
	
	
	public Pixco getPixco() {
		return pixco;
	}
	
	public void setPixco(Pixco pixco)
	{
		this.pixco = pixco;
	}
	
	public Rect getOriginalSelectionRectangle(){
		return new Rect(pixco.X1, pixco.Y1, pixco.X2, pixco.Y2);
	}
	
	/**
	 * Needs a non-null accessibility context. Scales each axis by the current screen dimension
	 * that matches the recorded orientation, then truncates to int.
	 */
	public Rect getScaledSelectionRectangle(Context context){
		// Using max and min makes the device size independent of the current rotation; screenWidth
		// is always the long side.
		int screenWidth = Math.max(DeviceInfo.getScreenWidthIncludingButtons(context), DeviceInfo.getScreenHeightIncludingButtons(context));
		int screenHeight = Math.min(DeviceInfo.getScreenWidthIncludingButtons(context), DeviceInfo.getScreenHeightIncludingButtons(context));
		double widthScale = 1;
		// A non-positive recorded dimension keeps that axis's scale at 1 and avoids dividing by
		// zero.
		if(this.getAccessibilityContext().getScreenWidth() > 0){
			if(this.getAccessibilityContext().getScreenWidth() <= this.getAccessibilityContext().getScreenHeight()){
				widthScale = (double)screenHeight / (double)this.getAccessibilityContext().getScreenWidth();
			}
			else{
				widthScale = (double)screenWidth / (double)this.getAccessibilityContext().getScreenWidth();
			}
		}
		double heightScale = 1;
		if(this.getAccessibilityContext().getScreenHeight() > 0){
			if(this.getAccessibilityContext().getScreenWidth() <= this.getAccessibilityContext().getScreenHeight()){
				heightScale = (double)screenWidth / (double)this.getAccessibilityContext().getScreenHeight();
			}
			else{
				heightScale = (double)screenHeight / (double)this.getAccessibilityContext().getScreenHeight();
			}
		}
		// Example: device 1080x1920 gives long side 1920 and short side 1080. A recorded size of
		// 540x960 (portrait) gives widthScale 1080/540=2 and heightScale 1920/960=2, so the
		// corners (10,20,110,220) become (20,40,220,440).
		return new Rect((int)(pixco.X1 * widthScale), 
						(int)(pixco.Y1 * heightScale),
						(int)(pixco.X2 * widthScale),
						(int)(pixco.Y2*heightScale));
	}
	
	public ExpectedUserAction getExpectedUserAction() {
		return expectedUserAction;
	}
	
	public void setExpectedUserAction(ExpectedUserAction expectedUserAction)
	{
		this.expectedUserAction = expectedUserAction;
	}
    public boolean isTagDone() {
        return isTagDone;
    }
	
	public boolean hasAccessibilityFocusSet()
	{
		return hasAccessibilityFocusSet;
	}
	
	public void setHasAccessibilityFocusSet(boolean hasAccessibilityFocusSet)
	{
        // A true value takes effect only on the third consecutive true call: the counter goes 0 to
        // 1, then 1 to 2, and the third call sets the flag and resets the counter to 0. A false
        // value clears the flag at once but does not reset the counter.
        if (hasAccessibilityFocusSet) {
            if (accessibilityFocusSetTry < 2) {
                accessibilityFocusSetTry++;
            } else {
                this.hasAccessibilityFocusSet = hasAccessibilityFocusSet;
                accessibilityFocusSetTry = 0;
            }
        }
        else
        {
            this.hasAccessibilityFocusSet = hasAccessibilityFocusSet;
        }
	}
	
	/**
	 * Acts only when the value changes, and logs the tag first. It assigns the flag to every tag
	 * from index 0 through this one, matched by identity. If this tag is not in the list, every
	 * listed tag is changed and this one is not.
	 */
	public void setIsTagDone( boolean isTagDone ) {
		if(this.isTagDone != isTagDone)	{
			Log.d("accessibility", "Tag DONE: " + this);
            for (int i = 0; i < parentTutorial.Tags.size(); i++)
            {
                parentTutorial.Tags.get(i).isTagDone = isTagDone;
                if (this == parentTutorial.Tags.get(i))
                    break;
            }
		}
	}

    /** Marks only this particular Tag as done */
    public void setOnlyThisTagDone( boolean isTagDone ) {
        this.isTagDone = isTagDone;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public boolean isOptional() {
        return isOptional;
    }

    public void setIsOptional(boolean isOptional) {
        this.isOptional = isOptional;
    }
	
	public Tag.TagPlayMode getTagPlayMode() {
		return tagPlayMode;
	}
	
	public void setTagPlayMode(Tag.TagPlayMode tagPlayMode) {
		this.tagPlayMode = tagPlayMode;
	}
	
	public String getAutomaticInputValue() {
		return automaticInputValue;
	}
	
	public void setAutomaticInputValue(String automaticInputValue) {
		this.automaticInputValue = automaticInputValue;
	}

    public void setEndsTutorial(boolean endTutorial)
    {
        this.endsTutorial = endTutorial;
    }

    public void setEndsBranch(boolean endBranch)
    {
        this.endsBranch = endBranch;
    }

    public boolean endsTutorial()
    {
            return endsTutorial;
    }

    public boolean endsBranch()
    {
            return endsBranch;
    }
	
	public int getMinTextLength() {
		return minTextLength;
	}
	
	public void setMinTextLength(int minTextLength) {
		this.minTextLength = minTextLength;
	}
	
	/**
	 * Builds a one-line debug summary. Root-node class and input flags appear only when a context
	 * and its root exist; checkbox and switch report FALSE when the root is missing.
	 */
	@Override
    public String toString(){
        StringBuilder builder = new StringBuilder();
        builder.append("[Tag Id]: "+id);
        builder.append(" [Text]: "+text);
        builder.append(" [isTagDone]: "+ isTagDone());
        builder.append(" [endsTutorial]: "+endsTutorial());
        builder.append(" [endsBranch]: "+endsBranch());
        // Any action without its own branch here, including NOTHING and null, prints as NOTHING.
        String TagStr = "NOTHING";
        if(expectedUserAction == ExpectedUserAction.CLICK)
        	TagStr = "CLICK";
        else if(expectedUserAction == ExpectedUserAction.SWIPE)
        	TagStr = "SWIPE";
        else if(expectedUserAction == ExpectedUserAction.CHECK_BUTTON_UNCHECKED)
        	TagStr = "CHECK_BUTTON_UNCHECKED";
        else if(expectedUserAction == ExpectedUserAction.CHECK_BUTTON_CHECKED)
        	TagStr = "CHECK_BUTTON_CHECKED";
        else if(expectedUserAction == ExpectedUserAction.SWITCH_BUTTON_OFF)
        	TagStr = "SWITCH_BUTTON_OFF";
        else if(expectedUserAction == ExpectedUserAction.SWITCH_BUTTON_ON)
        	TagStr = "SWITCH_BUTTON_ON";
        else if(expectedUserAction == ExpectedUserAction.INPUT_TEXT)
        	TagStr = "INPUT_TEXT";
        else if(expectedUserAction == ExpectedUserAction.SCROLL_UP)
            TagStr = "SCROLL_UP";
        else if(expectedUserAction == ExpectedUserAction.SCROLL_DOWN)
            TagStr = "SCROLL_DOWN";
        else if(expectedUserAction == ExpectedUserAction.SCROLL_LEFT)
            TagStr = "SCROLL_LEFT";
        else if(expectedUserAction == ExpectedUserAction.SCROLL_RIGHT)
            TagStr = "SCROLL_RIGHT";
        else if(expectedUserAction == ExpectedUserAction.SELECT_TAB_PAGE)
            TagStr = "SELECT_TAB_PAGE";
        else if(expectedUserAction == ExpectedUserAction.CLICK_AND_HOLD)
            TagStr = "CLICK_AND_HOLD";
		
		builder.append(" [Action]: "+TagStr);
        if (accessibilityContext != null && accessibilityContext.getRootNode() != null) {
            builder.append(" [Class]: " + accessibilityContext.getRootNode().getClassName());
            builder.append(" [InputTypeFlags]: " + accessibilityContext.getRootNode().getInputTypeFlags());
        }
		builder.append(" "+pixco);
        if(accessibilityContext != null) {
            builder.append(" [Res]: " + accessibilityContext.getScreenWidth() + "x" + accessibilityContext.getScreenHeight());
            
            if(accessibilityContext.getRootNode() != null && accessibilityContext.getRootNode().hasInnerCheckboxButton()){
            	builder.append(" [checkbox]: TRUE Bounds: "+accessibilityContext.getRootNode().getInnerCheckboxButton().getBounds());
            }
            else{
            	builder.append(" [checkbox]: FALSE");
            }
            if(accessibilityContext.getRootNode() != null && accessibilityContext.getRootNode().hasInnerSwitchButton()){
            	builder.append(" [switch]: TRUE Bounds: "+accessibilityContext.getRootNode().getInnerSwitchButton().getBounds());
            }
            else{
            	builder.append(" [switch]: FALSE");
            }
        }
        builder.append(" [isOptional]: "+isOptional());
        builder.append(" [tagPlayMode]: "+(getTagPlayMode() == Tag.TagPlayMode.MANUAL ? "Manual" : "Automatic"));
        builder.append(" [automaticInputValue]: "+getAutomaticInputValue());
        builder.append(" [timeOut(s)]: "+getTimeoutSec());
        return builder.toString();
    }

    public int getOrientation(){
        return orientation;
    }

    /**
     * Acts only on a change of state. Disabling replaces the text with the disable message and
     * makes the tag optional; setText has already saved the old text in previousText.
     */
    public void setIsDisable(Context context, boolean isDisable){
        if(this.isDisable != isDisable) {
            this.isDisable = isDisable;
            if (this.isDisable){
                setText(context.getString(R.string.TUTORIAL_BUTTON_DISABLE_MESSAGE));
                this.setIsOptional(true);
            }
            else {
                // The restore must come before the reset: resetting first would restore an empty
                // string. If previousText was already set before disabling, that older text is
                // what comes back.
                setText(getPreviousText());
                resetPreviousText();
                this.setIsOptional(false);
            }
        }
    }

    public boolean isDisable(){
        return isDisable;
    }

    /**
     * Object.clone gives a shallow copy, so the Pixco, Bitmap, accessibility context and parent
     * tutorial are shared with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException{
        return super.clone();
    }
}
