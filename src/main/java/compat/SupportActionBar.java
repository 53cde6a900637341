package compat;

import android.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

/**
 * A screen's action bar (AppLifecycleTracker.getSupportActionBar): the window's ActionBar, whose
 * custom view is held in a Toolbar that fills the bar.
 */
public class SupportActionBar {
    private final ActionBar actionBar;

    SupportActionBar(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void hideTitle() {
        actionBar.setDisplayShowTitleEnabled(false);
    }

    public void hideHome() {
        actionBar.setDisplayShowHomeEnabled(false);
    }

    /** Shows the view in the bar, laid out with the given params inside the bar's Toolbar. */
    public void setCustomView(View view, ActionBarLayoutParams layoutParams) {
        Toolbar toolbar = new Toolbar(actionBar.getThemedContext());
        toolbar.addView(view, layoutParams);
        actionBar.setCustomView(toolbar, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        actionBar.setDisplayShowCustomEnabled(true);
    }

    public void show() {
        actionBar.show();
    }

    public void setElevation(float elevation) {
        actionBar.setElevation(elevation);
    }
}
