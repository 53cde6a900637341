package compat;

import android.app.ActionBar;

/** Layout of a custom view in the action bar (SupportActionBar.setCustomView). */
public class ActionBarLayoutParams extends ActionBar.LayoutParams {
    public ActionBarLayoutParams(int width, int height) {
        super(width, height);
    }
}
