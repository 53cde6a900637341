package com.lannotia.tutorials.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.lannotia.tutorials.CallbackInterface;
import com.lannotia.tutorials.toolbar.config.IToolbarConfig;
import com.lannotia.tutorials.toolbar.config.ToolbarConfig;
import com.lannotia.tutorials.utils.DraggableOverlayToolbar;
import com.lannotia.tutorials.utils.Utils;
import com.lannotia.tutorials.xml.model.Tag;

/**
 * Subclasses must assign their stop, next and description views before calling super.init(). init
 * attaches touch callbacks to getStopButtonView() and getNextButtonView().
 */
public abstract class BasePlayerToolbar extends DraggableOverlayToolbar {
    private static final String NO_MATCH_FOUND_TEXT = "No match found ...";
    protected PlayerToolbarEventListener toolbarEventListener = null;
    /**
     * This holds the text last requested for display, so identical requests are skipped.
     * Subclasses clear it to force a redraw.
     */
    protected String lastStepDescription = "";
    protected IToolbarConfig toolbarConfig;

    /**
     * Public constructors which will pass the parameters to init to setup the view. The layout can be customized depending on which audience
     * is using the
     * "Genie" functionality.
     * 
     * @param context
     * @param layoutId
     *            - The XML file that represents the customized view
     */
    public BasePlayerToolbar(Context context, int layoutId) {
        super(context, layoutId);
    }

    public BasePlayerToolbar(Context context, int layoutId, PlayerToolbarEventListener toolbarEventListener) {
        super(context, layoutId);
        this.toolbarEventListener = toolbarEventListener;
    }

    public void setToolbarEventListener(PlayerToolbarEventListener toolbarEventListener) {
        this.toolbarEventListener = toolbarEventListener;
    }

    private void initToolbarConfig(Context context){
        toolbarConfig = new ToolbarConfig(context);
    }
    /*
     * (non-Javadoc) In this method we will add listeners for the stop and next buttons and
     * initialize the toolbar config.
     */
    @Override
    protected void init() {
        super.init();
        // toolbarConfig is null until this line, including during a subclass init that runs before
        // super.init().
        initToolbarConfig(getContext());
        // Add event handling for the stop button which will be the same regardless of the layout.
        setOnTouchCallback(getStopButtonView(), new CallbackInterface() {

            @Override
            public void returnResult(Object o) {
                // The listener is null when the one-argument constructor is used and no setter has
                // been called.
                if (toolbarEventListener != null) {
                    toolbarEventListener.onStopPressed();
                }
            }
        });
        /*
         * Add event handling for next tag/step button.
         */
        setOnTouchCallback(getNextButtonView(), new CallbackInterface() {

            @Override
            public void returnResult(Object o) {
                if (toolbarEventListener != null) {
                    toolbarEventListener.onNextPressed();
                }
            }
        });

    }

    /**
     * Abstract methods that must be implemented by the extending classes.
     */
    public abstract View getStopButtonView();

    public abstract View getNextButtonView();

    public abstract TextView getStepDescriptionTextView();

    /**
     * Shows the step description, with the part between &lt;b&gt; and &lt;/b&gt; in bold.
     */
    public boolean showStepDescription(final String stepDescription) {
        // Returns false only when disabled. Text equal to the last request returns true without
        // redrawing.
        boolean ret = true;
        if (!isEnabled()) {
            ret = false;
        } else if (!lastStepDescription.equals(stepDescription)) {
            lastStepDescription = stepDescription;
            Utils.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // turn the selected string in bold
                    String text = stepDescription;
                    int startPos = text.indexOf("<b>");
                    // The -3 offsets the removed "<b>". For example, in "Tap <b>Next</b> now",
                    // "<b>" is at 4 and "</b>" at 11, giving endPos 8. The stripped text "Tap Next
                    // now" is bolded over [4,8), which is "Next".
                    int endPos = text.indexOf("</b>") - 3;
                    text = text.replace("<b>", "").replace("</b>", "");
                    SpannableString spanString = new SpannableString(text);
                    // With no tags, both indexOf calls return -1, so endPos - startPos is -3 and
                    // the whole text gets normal style. Only the first tag pair is bolded, but
                    // every tag is removed.
                    if (endPos - startPos > 0) {
                        spanString.setSpan(new StyleSpan(Typeface.BOLD), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        spanString.setSpan(new StyleSpan(Typeface.NORMAL), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // getLayout() is null until the TextView is laid out; the text is then
                    // always written. Unchanged text is not set again.
                    Layout tmpview = getStepDescriptionTextView().getLayout();
                    if (tmpview == null || !tmpview.getText().toString().equals(spanString.toString())) {
                        getStepDescriptionTextView().setText(spanString);
                        getStepDescriptionTextView().setTextColor(Color.parseColor("#191919"));
                    }
                }
            });
        }
        return ret;
    }

    public boolean showNoStepMatching() {
        boolean ret = true;
        if (!isEnabled()) {
            ret = false;
        } else {
            // A later real description will differ from this text and therefore redraw. A repeated
            // call with this same text through showStepDescription would be skipped.
            lastStepDescription = NO_MATCH_FOUND_TEXT;
            Utils.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    getStepDescriptionTextView().setText(NO_MATCH_FOUND_TEXT);
                    getStepDescriptionTextView().setTextColor(Color.RED);
                }
            });
        }
        return ret;
    }

    public boolean enableNextOrSkipButton(final boolean enable) {
        boolean ret = true;
        if (!isEnabled()) {
            ret = false;
        } else {
            Utils.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (enable) {
                        getNextButtonView().setVisibility(View.VISIBLE);
                    } else {
                        // GONE also removes the button's space from the layout.
                        getNextButtonView().setVisibility(View.GONE);
                    }
                }
            });
        }
        return ret;
    }
    
    /**
     * No-op by default; AttPlayerToolbar overrides it to expand or collapse per tag.
     */
    public void updateProgress(Tag tag, int buttontype){
        
    }

    public IToolbarConfig getGuideConfig() {
        return toolbarConfig;
    }

    @Override
    public boolean isExpanded() {
        return false;
    }
}
