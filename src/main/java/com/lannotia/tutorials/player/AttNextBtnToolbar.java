/*
 * Builds a separate overlay toolbar that holds only the bold next button, which starts hidden
 * until enableNextOrSkipButton shows it. It has no stop button or description view, so those
 * getters return null, and it aligns to the right center.
 */
package com.lannotia.tutorials.player;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.lannotia.tutorials.R;
import com.lannotia.tutorials.utils.Utils;

public class AttNextBtnToolbar extends BasePlayerToolbar {

    private TextView nextBtnView;

    public AttNextBtnToolbar(Context context) {
        super(context, R.layout.att_next_btn_layout);
    }

    @Override
    protected void init() {
        // The next view must be assigned before super.init(), because the base init wires the
        // next-button touch callback through getNextButtonView().
        nextBtnView = (TextView) getToolbarView().findViewById(R.id.next_btn);
        nextBtnView.setVisibility(View.GONE);
        Utils.setFontWithStyle(getContext(), nextBtnView, Typeface.BOLD);
        super.init();
    }

    @Override
    public View getStopButtonView() {
        return null;
    }

    @Override
    public View getNextButtonView() {
        return nextBtnView;
    }

    @Override
    public TextView getStepDescriptionTextView() {
        return null;
    }

    @Override
    public TOOL_BOX_ALIGNMENT getToolBoxAlignment() {
        return TOOL_BOX_ALIGNMENT.RIGHT_CENTER;
    }
}
