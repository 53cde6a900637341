/*
 * Drives a two-state overlay toolbar, a ViewFlipper switched between collapsed and expanded
 * children by touch, or by click listeners while switch access or TalkBack is on. The next button
 * lives in a separate AttNextBtnToolbar, so enable, disable, listener, region and next-button
 * calls are passed both to it and to the base class. updateProgress is the per-step entry point:
 * it refreshes the accessibility wiring, then, for a new tag or changed description, expands,
 * hands off to ToolbarViewHandler or collapses. init must run first, since every other method uses
 * the views it looks up.
 */
package com.lannotia.tutorials.player;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lannotia.tutorials.CallbackInterface;
import com.lannotia.tutorials.R;
import com.lannotia.tutorials.toolbar.IToolbarViewFlipper;
import com.lannotia.tutorials.toolbar.ToolbarViewHandler;
import com.lannotia.tutorials.utils.Utils;
import com.lannotia.tutorials.xml.model.Tag;

public class AttPlayerToolbar extends BasePlayerToolbar implements IToolbarViewFlipper{

    /*
     * View flipper and views used to swap between collapsed and expanded views.
     */
    private AttNextBtnToolbar nextBtnToolbar;
    /**
     * Child 0 is the collapsed layout and child 1 the expanded one; every index check in this
     * class relies on that order.
     */
    private ViewFlipper viewFlipper;
    private View mCollapseBtn;
    private View mExpandBtn;
    private View stopButton;
    private TextView tagDescriptionTextView;
    /**
     * tagId and tagText hold the tag id and description text seen by the last updateProgress call
     * that acted, so later calls for the same step do nothing.
     */
    private String tagId = "";
    private String tagText = "";
    /**
     * Last seen switch access/TalkBack state, which applySwitchAccessConstraints compares against
     * so views are rewired only when the setting changes; starting false means nothing is touched
     * at init while both are off.
     */
    private boolean isSwitchAcccessEnabled = false;

    /*
     * (non-Javadoc)
     * Public constructor for this class. This will pass the parameters to the base class to uniquely define the toolbar appearance.
     * @see com.lannotia.tutorials.player.BasePlayerToolbar#BasePlayerToolbar(android.content.Context, int)
     */
    public AttPlayerToolbar(Context context) {
        super(context, R.layout.att_play_tutorial_toolbar);
    }

    public AttPlayerToolbar(Context context, PlayerToolbarEventListener toolbarEventListener) {
        super(context, R.layout.att_play_tutorial_toolbar, toolbarEventListener);
    }

    /**
     * The next button sits in its own overlay toolbar, so it must be enabled and disabled together
     * with this one.
     */
    @Override
    public void enable() {
        super.enable();
        nextBtnToolbar.enable();
    }

    @Override
    public void disable() {
        super.disable();
        nextBtnToolbar.disable();
    }

    /*
     * (non-Javadoc)
     * Setup the view flipper here as well as the onClick for the view flipper buttons.
     */
    @Override
    protected void init() {
        // Order matters: nextBtnToolbar must exist before anything calls getNextButtonView(),
        // which delegates to it, and stopButton must be found before applySwitchAccessConstraints;
        // super.init() comes last because it wires stop/next touch callbacks through those getters
        // and creates toolbarConfig.
        nextBtnToolbar = new AttNextBtnToolbar(getContext());
        initViewFlipper();
        stopButton = getToolbarView().findViewById(R.id.stop);
        tagDescriptionTextView = (TextView) getToolbarView().findViewById(R.id.tag_description);
        Utils.setFont(getContext(), tagDescriptionTextView);
        // call at init also
        applySwitchAccessConstraints();
        super.init();
    }

    public BasePlayerToolbar getNextButtonToolbar() {
        return nextBtnToolbar;
    }

    @Override
    public void setToolbarEventListener(PlayerToolbarEventListener toolbarEventListener) {
        // nextBtnToolbar is built in init without a listener; this override is the path that hands
        // it one, which its own base touch callback on the next button reads.
        super.setToolbarEventListener(toolbarEventListener);
        nextBtnToolbar.setToolbarEventListener(toolbarEventListener);
    }

    
    /**
     * Setup the view flipper that toggles between the expaned and collapsed view.
     */
    private void initViewFlipper() {
        viewFlipper = (ViewFlipper) getToolbarView().findViewById(R.id.viewFlipper);

        // Null animations make the switch between children immediate.
        viewFlipper.setInAnimation(null);
        viewFlipper.setOutAnimation(null);

        // Start expanded when the config asks for the first step to be expanded
        if (toolbarConfig != null && toolbarConfig.isFirstStepExpanded() && (viewFlipper.getDisplayedChild() != 1)) {
            // toolbarConfig is assigned only by the base init, which runs after initViewFlipper,
            // so the null guard above keeps this check from dereferencing null.
            viewFlipper.setDisplayedChild(1);
        }
        mExpandBtn = getToolbarView().findViewById(R.id.expand_view);
        // Each touch callback posts to the UI thread and calls notifyUserAction before changing
        // the displayed child.
        setOnTouchCallback(mExpandBtn, new CallbackInterface() {

            @Override
            public void returnResult(Object o) {

                Utils.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ToolbarViewHandler.getInstance().notifyUserAction();
                        expandToolbar();
                    }

                });
            }
        });

        mCollapseBtn = getToolbarView().findViewById(R.id.collapse_view);
        setOnTouchCallback(mCollapseBtn, new CallbackInterface() {

            @Override
            public void returnResult(Object o) {
                Utils.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ToolbarViewHandler.getInstance().notifyUserAction();
                        collapseToolbar();
                    }

                });
            }
        });
    }

    /**
     * Collapse the toolbar
     */
    private void collapseToolbar() {
        // The index check avoids re-setting the child when it is already collapsed; unlike
        // collapseToolbarWithoutAnimation, this path does not schedule updateNonOverlappingRegion.
        if (viewFlipper.getDisplayedChild() != 0) {
            viewFlipper.setDisplayedChild(0);
        }
    }

    @Override
    public void collapseToolbarWithoutAnimation() {
        if (viewFlipper.getDisplayedChild() != 0) {
            viewFlipper.setDisplayedChild(0);
            // updateNonOverlappingRegion runs 300 ms later, and only when the child actually
            // changed.
            Utils.runOnUiThreadWithDelay(new Runnable() {

                @Override
                public void run() {
                    updateNonOverlappingRegion();
                }
            }, 300);
        }

    }

    /**
     * Expand the toolbar
     */
    @Override
    public void expandToolbar() {
        if (viewFlipper.getDisplayedChild() != 1) {
            viewFlipper.setDisplayedChild(1);
            // After 300 ms the description is shown again; lastStepDescription is cleared first
            // because showStepDescription skips text equal to it, so the same text is rewritten
            // into the expanded view.
            Utils.runOnUiThreadWithDelay(new Runnable() {

                @Override
                public void run() {
                    String text = lastStepDescription;
                    lastStepDescription = "";
                    showStepDescription(text);
                    updateNonOverlappingRegion();
                }
            }, 300);
        }
    }
    
    @Override
    public boolean setNonOverlappingRegion(Rect rect) {
        // Passed on so both overlay toolbars get the same region; the return value comes from this
        // toolbar only.
        nextBtnToolbar.setNonOverlappingRegion(rect);
        return super.setNonOverlappingRegion(rect);
    }
    
    @Override
    public boolean enableNextOrSkipButton(boolean enable) {
        // The base call on this toolbar also targets nextBtnToolbar's view, since
        // getNextButtonView delegates; the result reflects only this toolbar's enabled state and
        // is false when it is disabled.
        nextBtnToolbar.enableNextOrSkipButton(enable);
        return super.enableNextOrSkipButton(enable);
    }
    
    @Override
    public void updateProgress(final Tag tag, int buttonType){
        // The accessibility state is checked again on every progress update, so a change made
        // during playback is picked up here.
        applySwitchAccessConstraints();
        // Acts only when keepLastStateAsIs is false and either the tag id or the shown description
        // differs from the recorded one; for example, a second call for the same tag with
        // unchanged text does nothing and leaves the current expand/collapse state alone.
        if(!toolbarConfig.keepLastStateAsIs() && (!tagId.equals(tag.getId()) || !tagText.equals(tagDescriptionTextView.getText().toString()))){
            tagId = tag.getId();
            tagText = tagDescriptionTextView.getText().toString(); 
            //expand if sysoverlay in switch access mode
            Utils.runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    // Branch order: a SysOverlay tag under switch access or TalkBack expands;
                    // otherwise, if autoExpandEnabled is true, ToolbarViewHandler decides;
                    // otherwise the toolbar collapses.
                    if(tag.getType().equals("SysOverlay") && Utils.isSwitchAccessOrTalkBackEnabled(getContext())){
                        ToolbarViewHandler.getInstance().notifyUserAction();
                        expandToolbar();
                    }else if(toolbarConfig.autoExpandEnabled()){
                        ToolbarViewHandler.getInstance().updateProgress(AttPlayerToolbar.this, toolbarConfig, tag);
                   }else{
                        collapseToolbarWithoutAnimation();
                    }
                }
            });
        }
    }
    
    private void applySwitchAccessConstraints(){
        // Does nothing unless the setting differs from the cached value, so listeners are not
        // attached again on every update.
        if(isSwitchAcccessEnabled != Utils.isSwitchAccessOrTalkBackEnabled(getContext())){
            isSwitchAcccessEnabled = Utils.isSwitchAccessOrTalkBackEnabled(getContext());
            if(isSwitchAcccessEnabled){
                //enable views
                enableSwitchAccessViews();
            }else{
                //disable views
                disableSwitchAccessViews();
            }
        }
    }
    
    private void enableSwitchAccessViews(){
        // Adds click listeners to the expand and collapse image views, the stop button and the
        // next button, each posting its action to the UI thread, so these controls also respond to
        // clicks rather than only to touch callbacks.
        View expandImgView = getToolbarView().findViewById(R.id.expand_img_view);
        expandImgView.setClickable(true);
        expandImgView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Utils.runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        ToolbarViewHandler.getInstance().notifyUserAction();
                        expandToolbar();
                    }
                    
                });
            }
        });
        View collapseImgView = getToolbarView().findViewById(R.id.collapse_img_view);
        collapseImgView.setClickable(true);
        collapseImgView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Utils.runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        ToolbarViewHandler.getInstance().notifyUserAction();
                        collapseToolbar();
                    }
                    
                });
            }
        });
        stopButton.setClickable(true);
        stopButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Utils.runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        toolbarEventListener.onStopPressed();
                    }
                });
            }
        });
        getNextButtonView().setClickable(true);
        getNextButtonView().setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Utils.runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        toolbarEventListener.onNextPressed();
                    }
                });
            }
        });
    }
    private void disableSwitchAccessViews(){
        // Only turns clickability off; the listeners stay attached, and a later
        // enableSwitchAccessViews replaces them.
        View expandImgView = getToolbarView().findViewById(R.id.expand_img_view);
        expandImgView.setClickable(false);
        View collapseImgView = getToolbarView().findViewById(R.id.collapse_img_view);
        collapseImgView.setClickable(false);
        stopButton.setClickable(false);
        getNextButtonView().setClickable(false);
    }

    @Override
    public View getStopButtonView() {
        return stopButton;
    }

    @Override
    public View getNextButtonView() {
        // The next button belongs to nextBtnToolbar, not to this layout.
        return nextBtnToolbar.getNextButtonView();
    }

    @Override
    public TextView getStepDescriptionTextView() {
        return tagDescriptionTextView;
    }
    
    @Override
    public TOOL_BOX_ALIGNMENT getToolBoxAlignment() {
        return TOOL_BOX_ALIGNMENT.RIGHT_TOP;
    }

    @Override
    public boolean isExpanded() {
        // The null check lets this be called before init has looked up the flipper; child 1 means
        // expanded.
        return viewFlipper != null && viewFlipper.getDisplayedChild() == 1;
    }

}
