package com.lannotia.tutorials.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotia.tutorials.CallbackInterface;
import com.lannotia.tutorials.R;
import com.lannotia.tutorials.utils.Utils;

/**
 * All views are looked up before super.init(), because the base init attaches callbacks to the
 * stop and next views.
 */
public class DefaultPlayerToolbar extends BasePlayerToolbar {
    private TextView nextOrSkipButton;
    private ImageView stopButton;
    private ImageView toggleAudioButton;
    private TextView tagDescriptionTextView;

    /**
     * Public constructor which will pass the parameters to BasePlayerToolbar to setup the view. The PlayerToolbarEventListener is the
     * implementation of all the method to handle the events when the button on the toolbar are pressed.
     * 
     * @param eventListener
     *            implementation of all the method to handle the events when the button on the toolbar are pressed
     **/
    public DefaultPlayerToolbar(Context context, PlayerToolbarEventListener eventListener) {
        super(context, R.layout.play_tutorial_toolbar, eventListener);
    }

    /**
     * Public constructor which will pass the parameters to the base class to uniquely define the toolbar appearance.
     * 
     * @param context
     */
    public DefaultPlayerToolbar(Context context) {
        super(context, R.layout.play_tutorial_toolbar);
    }

    /**
     * Initialize the toolbar views by looking up the reference each time. These view variables correspond to the
     * play_tutorial_toolbar layout.
     */
    @Override
    protected void init() {
        toggleAudioButton = (ImageView) getToolbarView().findViewById(R.id.audio_on);
        stopButton = (ImageView) getToolbarView().findViewById(R.id.stop);
        tagDescriptionTextView = (TextView) getToolbarView().findViewById(R.id.tag_description);

        Utils.setFont(getContext(), tagDescriptionTextView);

        nextOrSkipButton = (TextView) getToolbarView().findViewById(R.id.next_button);
        // Hidden until enableNextOrSkipButton(true) is called.
        nextOrSkipButton.setVisibility(View.GONE);

        // There is only one view that has the Click behavior specific to this toolbar which is to allow the user to change the audio
        // setting for playback.
        // The onClick is implemented here with a onTouch for the rest of the controls (see super).
        restoreAudioToggleFromPreferences();
        // Each toggle reads the stored value rather than a field, so the preference is the only
        // source of the audio state.
        setOnTouchCallback(toggleAudioButton, new CallbackInterface() {
            @Override
            public void returnResult(Object o) {
                toggleAudio();
            }
        });
        // Add handling for the other views.
        super.init();
    }

    @Override
    public View getStopButtonView() {
        return stopButton;
    }

    @Override
    public View getNextButtonView() {
        return nextOrSkipButton;
    }

    @Override
    public TextView getStepDescriptionTextView() {
        return tagDescriptionTextView;
    }

    /*
     * (non-Javadoc) turn on or off the audio setting then commit to application preferences.
     * @param setAudioOn
     */
    private void setAudioOnOff(boolean setAudioOn) {
        SharedPreferences preference = getContext().getSharedPreferences("GenieSettings", Context.MODE_PRIVATE);
        // commit() writes synchronously before the icon update is posted to the UI thread. The
        // restore path also writes the value back.
        preference.edit().putBoolean("AudioOn", setAudioOn).commit();
        final boolean finalSetAudioOn = setAudioOn;
        Utils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (finalSetAudioOn) {
                    toggleAudioButton.setImageResource(android.R.drawable.ic_lock_silent_mode_off);
                } else {
                    toggleAudioButton.setImageResource(android.R.drawable.ic_lock_silent_mode);
                }
            }
        });

    }

    /*
     * (non-Javadoc) get the current state of the audio setting from preferences and set the reverse state.
     */
    private void toggleAudio() {
        SharedPreferences preference = getContext().getSharedPreferences("GenieSettings", Context.MODE_PRIVATE);
        // Defaults to true, so with nothing stored, audio counts as on and the first toggle turns
        // it off.
        boolean currentSetting = preference.getBoolean("AudioOn", true);
        setAudioOnOff(!currentSetting);
    }

    /*
     * (non-Javadoc) get the current state of the audio setting from preferences and set the UI based on the current state.
     */
    private void restoreAudioToggleFromPreferences() {
        SharedPreferences preference = getContext().getSharedPreferences("GenieSettings", Context.MODE_PRIVATE);
        boolean currentSetting = preference.getBoolean("AudioOn", true);
        // Rewrites the current value, storing true on first run, and sets the matching icon.
        setAudioOnOff(currentSetting);
    }

    @Override
    public TOOL_BOX_ALIGNMENT getToolBoxAlignment() {
        return TOOL_BOX_ALIGNMENT.DEFAULT;
    }

}
