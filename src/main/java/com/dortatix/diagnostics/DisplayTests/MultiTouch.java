/*
 * Runs an Android multi-touch check: each finger on screen draws a coloured ring onto an offscreen
 * full-screen bitmap, which is then set as the layout's background. onCreate finds the views,
 * reads the screen size and reports ready; if the device lacks a touchscreen it finishes as
 * CANCELED. internalOnTestStart must come after onCreate, because it uses those views and that
 * size; it loads the JSON params, resets the counters and starts the timeout and the on-screen
 * countdown. onTouchEvent gives each pointer id a colour and calls drawCircle, which passes the
 * test once enough pointers have been down together. If the timeout fires first, the test fails.
 */
package com.dortatix.diagnostics.DisplayTests;

import logging.LogFormatter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortatix.diagnostics.MCERunnable;
import com.dortatix.diagnostics.R;
import com.dortatix.diagnostics.TestLibraryActivity;
import com.dortatix.diagnostics.libraries.Screen;
import com.dortatix.mceiotraceagent.diagnostics.DiagnosticsInterface;
import com.dortatix.mceiotraceagent.diagnostics.DiagnosticsResultBuilder;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class MultiTouch extends TestLibraryActivity implements DiagnosticsInterface
{
    private RelativeLayout Relative_layout;
    private TextView test_countdown_Timer;
    private TextView fingers_num;
    private Canvas canvas;
    private Paint paint;
    private Bitmap bg;
    private PointF touchPoint;
    /**
     * Holds the last drawn point under each pointer id (or 0 for the first finger); several keys
     * may hold the same PointF object. A new map is made at each test start.
     */
    private SparseArray<PointF> mActivePointers;
    /**
     * Parsed from the colon-separated testParam02; colorsMap values are indexes into this array.
     */
    private int[] colors;
    private int width;
    private int height;
    /**
     * Next colour slot to hand out; it wraps to 0 at colors.length.
     */
    private int index;
    /**
     * Highest pointer count seen in the current gesture; ACTION_UP and ACTION_CANCEL reset it to
     * 0, and drawCircle passes the test once it reaches max_amount_of_fingers.
     */
    private int pointer;
    /**
     * Read from testParam01, falling back to 2 when that key can't be read.
     */
    private int max_amount_of_fingers;
    /**
     * Counts the times the pointer count comes back to the high mark after a pointer lifts;
     * drawCircle stops drawing once it exceeds max_amount_of_fingers.
     */
    private int amount_of_fingers;
    private int count_timer;
    /**
     * Hex colour string used to clear the canvas; onTouchEvent parses it again on every event.
     */
    private String BackgroundColor;
    private String[] string_colors;
    /**
     * Set on the first full lift and only cleared by internalOnTestStart, so it blocks
     * amount_of_fingers from counting after that.
     */
    private boolean ACTION_UP;
    private boolean ACTION_POINTER_UP;
    /**
     * Per instance, so neither field outlives its activity. onCreate and
     * internalOnTestStart overwrite them each time they run.
     */
    private Context ctx;
    private ScheduledExecutorService timer;
    private CountDownTimer mCountdown;

    /**
     * Point of a lone first finger, kept so it is redrawn under key 0 when a second finger lands.
     */
    private PointF oneTouchPoint = null;
    private Object m_testParam3;
    private Object m_testParam4;
    private Object m_testParam5;

    /**
     * Maps a pointer id to its colour slot; entries are never removed, so a reused id keeps its
     * colour.
     */
    private final HashMap<Integer, Integer> colorsMap = new HashMap<Integer, Integer>();

    /**
     * Default params:
     */
    @Override
    public void InitTestDefaultParams()
    {
        // Defaults below: timeout in seconds, testParam01 for the finger target, testParam02 for
        // the ring palette, testParam04 for the background and testParam05 to show the finger
        // count.
        super.InitTestDefaultParams();

        // Just override the defaults here
        // "testTitle"
        m_testTitleStr = getString(R.string.multi_touch_header);
        // "testInstructions"
        m_testInsturcionsStr = getString(R.string.multi_touch_instructions);
        // "timeout"
        m_testTimeout = 10;
        // "testParam01"
        m_testParam1 = 2;
        // "testParam02"
        m_testParam2 = "#FF0000:#FF00FF:#9900FF:#0000FF:#00F0FF:#33CCCC:#00FF00:#FF9000:#FFFF00:#FFFFFF";
        // "testParam03"
        m_testParam3 = 10;
        // "testParam04"
        m_testParam4 = "#000000";
        // "testParam05"
        m_testParam5 = "true";
    }

    @Override
    public void OverrideTestDefaultParams(JSONObject jObj)
    {
        super.OverrideTestDefaultParams(jObj);

        // Copies this test's extra keys, testParam03 to 05, from jObj by name, on top of what the
        // base override sets.
        initTestKey("testParam03", jObj);
        initTestKey("testParam04", jObj);
        initTestKey("testParam05", jObj);
    }

    public void OverrideTexts()
    {
        // If either key can't be read, the error is logged and the layout keeps its built-in text.
        try
        {
            ((TextView) findViewById(R.id.multi_touch_header)).setText(m_jsonTestParams.getString("testTitle"));
            ((TextView) findViewById(R.id.multi_touch_instructions)).setText(m_jsonTestParams.getString("testInstructions"));
        }
        catch (Exception e)
        {
            Log.e("mce", LogFormatter.format("[MultiTouch] (OverrideTexts) failed to get param from Json Exception: "+e));
        }
    }

    @Override
    public void onBackPressed()
    {
        // This message becomes the reason in internalOnTestCancel's ABORTED result.
        m_cancelMsg = "Back key pressed";
        onTestCancel();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returns true without adding items, so the menu has nothing in it.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return true;
    }


    /**
     * Runs on the timer executor after "timeout" seconds and reports a failure flagged as a
     * timeout.
     */
    private final Runnable timeout = new MCERunnable(mThrowableHandler) {
        @Override
        public void mce_run() {
            TestDone(false, true);
        }
    };

    private void cleanup() {
        // Null checks are needed because this can run before any test start, for example from
        // finishHardwareIsntAvailable during onCreate. shutdownNow drops the pending timeout.
        if(null != timer)
        timer.shutdownNow();
        if (null != mCountdown)
            mCountdown.cancel();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The action index only points at the changing pointer for DOWN, POINTER_DOWN and
        // POINTER_UP; MOVE reads every index itself.
        int pointerIndex = event.getActionIndex();
        int pointerId = event.getPointerId(pointerIndex);
        int maskedAction = event.getActionMasked();
        // Clears the bitmap on every event, so only the rings drawn during this event stay in it.
        canvas.drawColor(Color.parseColor(BackgroundColor));

        switch (maskedAction)
        {
            case MotionEvent.ACTION_DOWN:
            {
                // Colour slots wrap at the palette length, so colorsMap values always index into
                // colors.
                if (!colorsMap.containsKey(pointerId))
                {
                    // Example with the ten-colour default: the eleventh new pointer id gets slot 0
                    // again.
                    if (index >= colors.length)
                    {
                        index = 0;
                    }
                    colorsMap.put(pointerId, index);
                    index++;
                }
                // Remember the single touch so it is redrawn when the next finger comes down
                touchPoint = new PointF();
                touchPoint.x = event.getX(pointerIndex);
                touchPoint.y = event.getY(pointerIndex);
                oneTouchPoint = touchPoint;
                drawCircle(0, oneTouchPoint);
                break;
            }
            // Falls through into the POINTER_DOWN handling, so the lifting pointer is drawn once
            // more. getPointerCount still includes that pointer during this event.
            case MotionEvent.ACTION_POINTER_UP:
            {
                ACTION_POINTER_UP = true;
                canvas.drawColor(Color.parseColor(BackgroundColor));
                fingers_num.setText("0");
            } // FALLTHRU
            case MotionEvent.ACTION_POINTER_DOWN:
            {
                fingers_num.setText(String.valueOf(event.getPointerCount()));
                if (!colorsMap.containsKey(pointerId))
                {
                    if (index >= colors.length)
                    {
                        index = 0;
                    }
                    colorsMap.put(pointerId, index);
                    index++;
                }
                // Redraws the first finger under key 0 once, then forgets it.
                if (null != oneTouchPoint)
                {
                    drawCircle(0, oneTouchPoint);
                    oneTouchPoint = null;
                }
                touchPoint = new PointF();
                touchPoint.x = event.getX(pointerIndex);
                touchPoint.y = event.getY(pointerIndex);
                drawCircle(pointerId, touchPoint);

                // Track the highest number of pointers seen at once
                if(event.getPointerCount() > pointer)
                {
                    pointer = event.getPointerCount();
                }
                else if(event.getPointerCount() == pointer && ACTION_POINTER_UP && !ACTION_UP)
                {
                    amount_of_fingers = amount_of_fingers + 1;
                    ACTION_POINTER_UP = false;
                }

                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                // One MOVE event carries the positions of all pointers that are down.
                int pointerCount = event.getPointerCount();
                fingers_num.setText(String.valueOf(event.getPointerCount()));
                // i is the pointer index; its pointer id picks the colour and the
                // mActivePointers key. Every entry shares the one touchPoint object, which
                // ACTION_DOWN created.
                for (int i = 0; i < pointerCount; i++)
                {
                    touchPoint.x = event.getX(i);
                    touchPoint.y = event.getY(i);
                    drawCircle(event.getPointerId(i), touchPoint);
                }
                break;
            }
            // Falls through, so a cancel is handled like a full lift.
            case MotionEvent.ACTION_CANCEL:
            {
                fingers_num.setText("0");
            } // FALLTHRU
            case MotionEvent.ACTION_UP:
            {
                fingers_num.setText("0");
                ACTION_UP = true;
                canvas.drawColor(Color.parseColor(BackgroundColor));
                // Zeroing the high mark means the finger target must be reached within one
                // continuous gesture.
                pointer = 0;
                break;
            }
        }

        return true;
    }

    private void finishHardwareIsntAvailable()
    {
        // Stops any timers first, then reports CANCELED only if a proxy exists.
        cleanup();
        if (null != mDiagnosticsProxy)
            mDiagnosticsProxy.done(new DiagnosticsResultBuilder()
                    .result(DiagnosticsResultBuilder.Results.CANCELED)
                    .reason ("Hardware isn't available"));
        finish();
    }

    @Override
    public void internalOnTestStart(JSONObject jObj)
    {
        // Defaults first, then the JSON overrides; everything below is read back from
        // m_jsonTestParams.
        InitTestDefaultParams();
        OverrideTestDefaultParams(jObj);

        // Overrides the current headers with whatever comes in the Json test params
        OverrideTexts();

        m_cancelMsg = "";

        mActivePointers = new SparseArray<PointF>();
        // Stops any earlier timeout before a new executor is made, so a previous run's runnable
        // can't end this one.
        cleanup();
        timer = Executors.newSingleThreadScheduledExecutor();
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        index = 0;
        pointer = 0;
        amount_of_fingers = 0;
        fingers_num.setText(String.valueOf("0"));
        ACTION_POINTER_UP = false;
        ACTION_UP = false;

        try
        {
            // If "timeout" can't be read, nothing is scheduled and no timeout ends the test.
            timer.schedule(timeout, m_jsonTestParams.getInt("timeout"), TimeUnit.SECONDS);
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[MultiTouch] (internalOnTestStart) failed to schedule timet Exception: "+e));
        }
        try
        {
            max_amount_of_fingers = m_jsonTestParams.getInt("testParam01");
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[MultiTouch] (internalOnTestStart) failed to set max_amount_of_fingers Exception: "+e));
            max_amount_of_fingers = 2;
        }
        try
        {
            // Reuses the same "timeout" seconds for the countdown shown on screen.
            count_timer = m_jsonTestParams.getInt("timeout");
        }
        catch (Exception e)
        {
            Log.e("mce", LogFormatter.format("[MultiTouch] (internalOnTestStart) failed to set count_timer Exception: "+e));
            count_timer = 10;
        }
        try
        {
            BackgroundColor = m_jsonTestParams.getString("testParam04");
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[MultiTouch] (internalOnTestStart) failed to change color Exception: "+e));
            BackgroundColor = "#000000";
        }

        // Needs BackgroundColor, set just above, and width and height from onCreate.
        newCanvas();

        try
        {
            if (Relative_layout == null) {
                Relative_layout = (RelativeLayout) findViewById(R.id.circleViewID);
            }
            // An unparseable colour throws here; the error is logged and both backgrounds stay as
            // they were.
            int parsed_color = Color.parseColor(BackgroundColor);
            Relative_layout.setBackgroundColor(parsed_color);
            getWindow().getDecorView().setBackgroundColor(parsed_color);
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[MultiTouch] (internalOnTestStart) failed to change background color "+e));
        }
        boolean display_fingers_num = true;
        try
        {
            display_fingers_num = m_jsonTestParams.getBoolean("testParam05");
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[MultiTouch] (internalOnTestStart) failed to get display_fingers_num from Json Exception: "+e));
            display_fingers_num = true;
        }
        // This only ever makes the count visible; when the value is false, the view keeps its
        // layout visibility.
        if (display_fingers_num) {
            fingers_num.setVisibility(View.VISIBLE);
        }
        try
        {
            // Example: "#FF0000:#00FF00" splits into two palette entries.
            string_colors = m_jsonTestParams.getString("testParam02").split(":");
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[MultiTouch] (internalOnTestStart) failed to change background color "+e));
        }
        colors = new int[string_colors.length];
        for (int i = 0; i < string_colors.length; i++)
        {
            colors[i] = Color.parseColor(string_colors[i]);
        }

        // For display only: each tick shows the whole seconds left, rounded down. The pass or fail
        // result comes from the timeout runnable and drawCircle.
        mCountdown = new CountDownTimer(count_timer * 1000, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                test_countdown_Timer.setText(String.valueOf(millisUntilFinished / 1000));

            }

            @Override
            public void onFinish()
            {
                test_countdown_Timer.setText("0");
            }
        }.start();
    }

    @Override
    public void internalTestDone(boolean res, boolean timeoutOccured)
    {
        m_bIsOnPauseCalledAfterTestDone = true;
        // The same shutdown is repeated inside cleanup, which also cancels the countdown.
        timer.shutdownNow();
        cleanup();

        // A pass reports PASS; otherwise FAIL, with the timeout reason when timeoutOccured is set.
        if (res)
        {
            mDiagnosticsProxy.done(new DiagnosticsResultBuilder()
                    .result(DiagnosticsResultBuilder.Results.PASS)
                    .reason(DiagnosticsResultBuilder.TEST_PASSED_REASON));
        } else
        {
            mDiagnosticsProxy.done(new DiagnosticsResultBuilder()
                    .result(DiagnosticsResultBuilder.Results.FAIL)
                    .reason(timeoutOccured ? DiagnosticsResultBuilder.TEST_TIMEOUT_REASON : DiagnosticsResultBuilder.TEST_FAILED_REASON));
        }

        ((MultiTouch) ctx).finish();
    }

    @Override
    public void internalOnTestCancel()
    {
        m_bIsOnPauseCalledAfterTestDone = true;
        cleanup();
        // Reports ABORTED with m_cancelMsg, for example "Back key pressed".
        mDiagnosticsProxy.done(new DiagnosticsResultBuilder()
                .result(DiagnosticsResultBuilder.Results.ABORTED)
                .reason(m_cancelMsg));
        finish();
    }

    @Override
    public void internalOnTestSkip()
    {
        cleanup();
        // Stops the timers before reporting SKIPPED and closing.
        mDiagnosticsProxy.done(new DiagnosticsResultBuilder()
                .result(DiagnosticsResultBuilder.Results.SKIPPED)
                .reason(DiagnosticsResultBuilder.TEST_SKIPPED_REASON));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_touch);
        Relative_layout = (RelativeLayout) findViewById(R.id.circleViewID);

        // The screen size fixes the bitmap dimensions that newCanvas uses later.
        Point size = Screen.getScreenSize(this);

        height = size.y;
        width = size.x;
        Relative_layout.setMinimumWidth(width);
        Relative_layout.setMinimumHeight(height);
        test_countdown_Timer = (TextView) findViewById(R.id.test_countdown_Timer);
        fingers_num = (TextView) findViewById(R.id.fingers_num);
        fingers_num.setTextColor(Color.WHITE);
        test_countdown_Timer.setTextColor(Color.WHITE);

        ctx = this;
        // Ready is reported before the touchscreen check, so a device without one still signals
        // ready and then finishes as CANCELED.
        mDiagnosticsProxy.ready();

        TextView test_header = (TextView) findViewById(R.id.multi_touch_header);
        // Checks only the basic touchscreen feature, not a multi-touch feature.
        boolean hasMulitTouch = getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
        if (!hasMulitTouch)
        {
            finishHardwareIsntAvailable();
        }
    }

    public void newCanvas()
    {
        // Each call replaces the bitmap and canvas, so rings drawn earlier are dropped.
        bg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bg);
        canvas.drawColor(Color.parseColor(BackgroundColor));
    }

    /**
     * index is a pointer id, or 0 for the first finger. The same value keys mActivePointers
     * and colorsMap.
     */
    private void drawCircle(int index, PointF point)
    {
        // White is used for any key without a colour slot, or when the colour lookup throws.
        int color = Color.WHITE;
        mActivePointers.put(index, point);
        try
        {
            if (colorsMap.containsKey(index))
            {

                color = colors[(colorsMap.get(index))];

            }
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[MultiTouch] (drawCircle) failed to change color "+e));
        }
        // Drawing stops once amount_of_fingers passes the target, but the pass check below still
        // runs.
        if (amount_of_fingers <= max_amount_of_fingers)
        {
            if (point != null)
            {
                float Xpixel = point.x;
                float Ypixel = point.y;
                paint.setColor(color);
                // Draws an unfilled ring of radius 100 pixels, stroked 6 pixels wide by the paint
                // from internalOnTestStart.
                canvas.drawCircle(Xpixel, Ypixel, 100, paint);
                // Wraps the updated bitmap in a new drawable so the layout shows the latest rings.
                Relative_layout.setBackground(new BitmapDrawable(ctx.getResources(), bg));

            }
        }
        // Uses the high mark from earlier events, so the pass fires on the first draw after the
        // mark reaches the target.
        if(pointer >= max_amount_of_fingers)
        {
            TestDone(true, false);
        }
    }
}
