/*
 * Draws a full-screen dimmed overlay that highlights tutorial targets and gesture hints on top of
 * other UI. Callers queue shapes through the draw methods: a cut-out frame around a tapped
 * element, straight swipe arrows, curved arrows linking a tooltip to its element, and bitmaps.
 * Each shape is a DrawableObject kept in shapesToDraw, which is guarded by syncObj because callers
 * may add or clear shapes while onDraw walks the list. Queuing or clearing shapes does not
 * invalidate the view, so callers follow them with redraw() to make the change appear. The overlay
 * tint is set separately by the background methods, each of which posts an invalidate.
 */
package com.lannotia.tutorials.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lannotia.core.accessibility.utils.DeviceInfo;
import com.lannotia.core.utils.ScreenSizeUtil;
import com.lannotia.tutorials.R;
import com.lannotia.tutorials.utils.Utils;

import java.util.ArrayList;

public class GesturePresentationView extends View {

    int mode;
    WindowManager wm;
    Context context;
    Paint overlayBackground;

    /**
     * Corner radius in pixels, used for both the outline and the cut-out of targets that are not
     * drawn round.
     */
    int roundRectangleValue;
    public static int turn;
    /**
     * Paints are built once in the constructor and shared by every queued shape, so changing one
     * changes every shape that uses it.
     */
    Paint borderPaint;
    Paint innerPaint;
    Paint whitePaint;
    Paint targetPaint;
    Paint arrowHeadPaint;
    Paint arrowTailPaintDotted;
    Paint arrowTailPaintSolid;
    Paint blueCirclePaint;
    Paint arrowCircleBorderPaint;
    /**
     * Shapes in the order they were queued; onDraw paints them in that order, so later shapes
     * cover earlier ones. Every read and write happens inside a synchronized block on syncObj.
     */
    ArrayList<DrawableObject> shapesToDraw = new ArrayList<>();
    Object syncObj = new Object();
    /**
     * Stroke width shared by the arrow tail and head paints, taken from DeviceInfo.ptToPx(context,
     * 1).
     */
    int lineStroke;

    /**
     * Passed to mmToPx; half of the result is how far a tooltip arrow's control point sits beside
     * the midpoint.
     */
    private static int CURVE_DIST = 8 ; //mm

    public GesturePresentationView(Context context) {
        super(context);
        // A software layer gives the view its own bitmap, so the CLEAR transfer mode on innerPaint
        // erases this view's own tint and lets the UI underneath show through the cut-out;
        // setShadowLayer on the tail strokes also relies on software rendering on older Android
        // versions.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.context = context;
        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        setFocusable(true);

        overlayBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
        overlayBackground.setStyle(Paint.Style.FILL);
        // Gives the overlay its initial semi-transparent black tint before any shapes are queued.
        updateMode(this.mode);

        lineStroke = DeviceInfo.ptToPx (context, 1) ;

        roundRectangleValue = DeviceInfo.dpToPx (context, 20) ;

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(ContextCompat.getColor(context, R.color.guide_marker_color));
        borderPaint.setAlpha(153);  // 60%
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DeviceInfo.ptToPx (context, 4));

        innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerPaint.setStyle(Paint.Style.FILL);
        PorterDuffXfermode erasee = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        // Drawing with this paint clears pixels instead of painting them; RectangleObject uses it
        // to cut the target's shape out of the dim overlay.
        innerPaint.setXfermode(erasee);

        whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whitePaint.setColor(Color.WHITE);
        whitePaint.setStrokeWidth(DeviceInfo.ptToPx (context, 1));
        whitePaint.setStyle(Paint.Style.STROKE);

        targetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        targetPaint.setColor(ContextCompat.getColor(context, R.color.guide_marker_color));
        targetPaint.setStrokeWidth(DeviceInfo.ptToPx (context, 2));
        targetPaint.setStyle(Paint.Style.STROKE);

        arrowHeadPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arrowHeadPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        arrowHeadPaint.setStrokeWidth(lineStroke);
        arrowHeadPaint.setColor(Color.WHITE);

        arrowTailPaintDotted = new Paint(Paint.ANTI_ALIAS_FLAG);
        arrowTailPaintDotted.setStyle(Paint.Style.STROKE);
        arrowTailPaintDotted.setStrokeWidth(lineStroke);
        arrowTailPaintDotted.setColor(Color.WHITE);
        // Dashes of 10 px on and 10 px off; this paint also outlines targets when the
        // use_dotted_line_for_ui_target flag is set.
        arrowTailPaintDotted.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));

        arrowTailPaintDotted.setShadowLayer(DeviceInfo.ptToPx (context, 1), 0, 0, Color.DKGRAY);

        arrowTailPaintSolid = new Paint(Paint.ANTI_ALIAS_FLAG);
        arrowTailPaintSolid.setStyle(Paint.Style.STROKE);
        arrowTailPaintSolid.setStrokeWidth(lineStroke);
        arrowTailPaintSolid.setColor(Color.WHITE);
        arrowTailPaintSolid.setShadowLayer(DeviceInfo.ptToPx (context, 1), 0, 0, Color.DKGRAY);


        blueCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        blueCirclePaint.setColor(ContextCompat.getColor(context, R.color.guide_marker_color));
        blueCirclePaint.setStyle(Paint.Style.FILL);

        arrowCircleBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arrowCircleBorderPaint.setColor(ContextCompat.getColor(context, R.color.guide_marker_color));
        arrowCircleBorderPaint.setAlpha(153);  // 60%
        arrowCircleBorderPaint.setStyle(Paint.Style.STROKE);
        arrowCircleBorderPaint.setStrokeWidth(DeviceInfo.ptToPx (context, 2));
    }


    private void setFont(TextView textView) {
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Omnes_ATTW02.ttf");
        textView.setTypeface(tf);
    }


    /**
     * Sets the tint to black with the alpha from R.dimen.overlay_alpha, the same result as
     * setBackgroundSemiTransparent. The dimen is read as a float and truncated to an int, so it
     * must hold an alpha on the 0 to 255 scale: 153.0 gives about 60 percent black, and a value
     * outside that range is rejected by ColorUtils.setAlphaComponent.
     */
    public void updateMode( int mode) {
        TypedValue typedValue = new TypedValue();
        getResources().getValue(R.dimen.overlay_alpha, typedValue, true);
        overlayBackground.setColor(ColorUtils.setAlphaComponent(Color.BLACK, (int)typedValue.getFloat()));
        postInvalidate();
    }

    /**
     * With zero alpha the canvas fill in onDraw adds nothing, so only the queued shapes are
     * visible.
     */
    public void setBackgroundTransparent () {
        this.overlayBackground.setColor(ColorUtils.setAlphaComponent (Color.BLACK, 0));
        postInvalidate();
    }

    /**
     * Restores the tint that updateMode sets; the same alpha rule applies.
     */
    public void setBackgroundSemiTransparent () {
        TypedValue typedValue = new TypedValue();
        getResources().getValue(R.dimen.overlay_alpha, typedValue, true);
        overlayBackground.setColor(ColorUtils.setAlphaComponent(Color.BLACK, (int) typedValue.getFloat()));
        postInvalidate();
    }

    /**
     * Color 0 is transparent black, so the visible result equals setBackgroundTransparent.
     */
    public void restoreBackgroundPaint () {
        this.overlayBackground.setColor(0);
        postInvalidate();
    }


    /**
     * Fills the whole canvas with the tint first and then draws the shapes over it, so cut-outs
     * made with innerPaint punch through the tint. The lock is held for the full loop so a
     * concurrent add or clear cannot change the list size partway through.
     */
    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);

        c.drawPaint(overlayBackground);
        synchronized (syncObj) {
            for (int i = 0; i < shapesToDraw.size(); i++) {
                DrawableObject drawableObject = shapesToDraw.get(i);
                drawableObject.draw(c);
            }
        }
    }

    /**
     * Queues a framed cut-out around the element, inset by deflateRect. Nothing shows until the
     * view is invalidated, for example through redraw().
     */
    public void drawTapGesture(Rect targetUIRect) {
        //adjust rect to avoid getting values that are not inside the screen (gets 5 pixels shorter in each side)
        Rect deflatedRect = deflateRect(targetUIRect);

        DrawableObject tappedObject = new RectangleObject(deflatedRect);
        synchronized (syncObj) {
            shapesToDraw.add(tappedObject);
        }
    }

    /**
     * Moves each edge 5 px toward the center, keeping left and top at most the full screen size
     * and right and bottom at least 0. Example: Rect(0, 0, 1080, 200) becomes Rect(5, 5, 1075,
     * 195), so a target flush with the screen edges keeps its outline on screen.
     */
    private Rect deflateRect(Rect targetUIRect) {
        // if rect is outside screen's bounds, the drawing will not be visible
        Rect deflatedRect = new Rect(targetUIRect) ;
        deflatedRect.left = Math.min(DeviceInfo.getScreenWidthIncludingButtons(getContext()), targetUIRect.left + 5) ;
        deflatedRect.right = Math.max(0, targetUIRect.right - 5);
        deflatedRect.top = Math.min(DeviceInfo.getScreenHeightIncludingButtons(getContext()), targetUIRect.top + 5) ;
        deflatedRect.bottom = Math.max(0, targetUIRect.bottom - 5) ;



        return deflatedRect ;
    }


    /**
     * Queues one arrow from start to end; ArrowObject pulls both ends inward and puts its marker
     * circle at the start point.
     */
    public void drawSwipeGesture(int startX, int startY, int endX, int endY, String headerText, String tooltipText, float progress) {
        DrawableObject swipeArrowObject = new ArrowObject(startX, startY, endX, endY, headerText, tooltipText, progress, false);
        synchronized (syncObj) {
            shapesToDraw.add(swipeArrowObject);
        }
    }


    /**
     * Queues a curved arrow from the tooltip's top or bottom edge to the element, but only when
     * both rects are non-empty, do not overlap, and are far enough apart; otherwise nothing is
     * added.
     */
    public void drawTooltipArrow(Rect tooltip, Rect tapGesture) {
        ArrowObject swipeArrowObject = null;

        if (!tooltip.isEmpty() && !tapGesture.isEmpty() && !Rect.intersects(tapGesture, tooltip)) {
            /** check if the originating control (tapGesture) and the tooltip have relative proximity (e.g. 5mm) */
            // add a 5mm margin around the tooltip and the action item, and check if the two overlap.
            int fiveMmPixels = DeviceInfo.mmToPx(context, 5);

            // Each rect grows by mmToPx(context, 5) on every side; if the grown rects still
            // intersect, the originals are closer than twice that margin along both axes and no
            // arrow is made. Example with a 30 px margin: a tooltip bottom at 400 and an element
            // top at 450 leave a 50 px gap, under 60, so if they also line up horizontally no
            // arrow is drawn.
            Rect expandedToolTip = new Rect(
                    tooltip.left - fiveMmPixels,
                    tooltip.top - fiveMmPixels,
                    tooltip.right + fiveMmPixels,
                    tooltip.bottom + fiveMmPixels);

            Rect expandedActionItem = new Rect(
                    tapGesture.left - fiveMmPixels,
                    tapGesture.top - fiveMmPixels,
                    tapGesture.right + fiveMmPixels,
                    tapGesture.bottom + fiveMmPixels);

            // swipeArrowObject stays null unless this check passes, which skips the whole layout
            // block below.
            if(!Rect.intersects(expandedToolTip, expandedActionItem))
                swipeArrowObject = new ArrowObject();

        }

        if (swipeArrowObject != null) {

            int startX = tooltip.centerX();
            int startY;
            int endX;
            int endY;
            float controlPointX;
            float controlPointY;
            boolean orientationUp = false;
            // Screen y grows downward, so a larger centerY for the element means the tooltip sits
            // above it.
            if (tapGesture.centerY() > tooltip.centerY()) {
                orientationUp = true;
            }

            if (orientationUp) {
                //if tooltip is above action item, draw arrow from bottom of tooltip to top of action item
                startY = tooltip.bottom;
                // The end stops mmToPx(context, 2) short of the element's top; the branch further
                // down may take that gap back.
                endY = tapGesture.top - DeviceInfo.mmToPx (context, 2);
            } else {
                //if tooltip is below action item, draw arrow from top of tooltip to bottom of action item
                startY = tooltip.top;
                endY = tapGesture.bottom + DeviceInfo.mmToPx(context, 2);
            }

            // The end goes on whichever vertical side of the element is horizontally nearer the
            // tooltip's center, and the control point is pushed half of mmToPx(context,
            // CURVE_DIST) past the midpoint on that side so the curve bows outward. Example:
            // startX 300 and an element spanning 500 to 700 give endX 500; if mmToPx returns 48,
            // controlPointX is 400 minus 24, so 376. Both halves use integer division.
            if (Math.abs(startX - tapGesture.left) < Math.abs(startX - tapGesture.right)) {
                //if start arrow x value is closer to left of action item, then draw arrow curve to the left
                endX = tapGesture.left;
                controlPointX = (startX + endX) / 2 - DeviceInfo.mmToPx(context, CURVE_DIST) / 2;
            }
            else  {
                //if start arrow x value is closer to right of action item, then draw arrow curve to the right
                endX = tapGesture.right;
                controlPointX = (startX + endX) / 2 + DeviceInfo.mmToPx(context, CURVE_DIST) / 2;
            }

            /* if the start is off screen, the end is close to the right edge or the action item is wider than
            half the screen, point the arrow at the center of the action item instead of its side */
            if (startX < 0 || startX> DeviceInfo.getScreenWidth(context) ||
                    endX >= ScreenSizeUtil.getDeviceScreenSize(context).x - 32 ||
                    tapGesture.width() > (ScreenSizeUtil.getDeviceScreenSize(context).x >> 1) ) {
                // Taken when the tooltip center is off screen, the chosen side lies within 32 px
                // of the right edge of ScreenSizeUtil's screen width, or the element is wider than
                // half that width; the arrow then runs center to center and bows to the right.
                startX = tooltip.centerX();
                endX = tapGesture.centerX();
                controlPointX = (startX + endX) / 2 + DeviceInfo.mmToPx(context, CURVE_DIST) / 2;
            } else {
                // For side-aimed arrows the 2 mm offset set above is undone, so the end lands
                // level with the element's top or bottom edge; center-aimed arrows keep the gap.
                if (orientationUp) {
                    endY += DeviceInfo.mmToPx (context, 2) ;
                } else {
                    endY -= DeviceInfo.mmToPx (context, 2);
                }
            }


            // Integer average of startY and endY; the sideways bow comes only from controlPointX.
            controlPointY = (startY + endY) / 2; //middle point in arrow

            // Uses the no-argument ArrowObject and sets raw coordinates, so the inward padding
            // that the other constructor applies is not used here.
            swipeArrowObject.setPosition(startX, startY, controlPointX, controlPointY, endX, endY);

            // Tooltip arrows get no marker circle at their start.
            swipeArrowObject.setDrawCircleAtEnd(false);

            synchronized (syncObj) {
                shapesToDraw.add(swipeArrowObject);

            }
        }
    }

    /**
     * Queues a bitmap drawn with its top-left corner at (posX, posY).
     */
    public void drawSwipeImage(Bitmap bmp, float posX, float posY, int direction, String tooltipText, float progress) {
        DrawableObject swipeImageObject = new ImageObject(bmp, posX, posY, direction, tooltipText, progress);
        synchronized (syncObj) {
            shapesToDraw.add(swipeImageObject);
        }
    }

    /**
     * Same as drawSwipeGesture, but the arrow gets heads at both ends and its marker circle at the
     * midpoint.
     */
    public void drawUnknownDirectionSwipeGesture(int startX, int startY, int endX, int endY, String headerText, String tooltipText, float progress) {

        DrawableObject swipeArrowObject = new ArrowObject(startX, startY, endX, endY, headerText, tooltipText, progress, true);
        synchronized (syncObj) {
            shapesToDraw.add(swipeArrowObject);
        }
    }

    /**
     * Empties the list without invalidating; the old shapes stay on screen until the next draw,
     * for example after redraw().
     */
    public void clear() {
        synchronized (syncObj) {
            shapesToDraw.clear();
        }
    }

    /**
     * Contract for queued shapes: draw paints onto the overlay canvas inside onDraw's lock,
     * getBounds reports the area the shape covers, and hasCloseButton defaults to false.
     */
    abstract class DrawableObject {
        public abstract void draw(Canvas canvas);
        public abstract Rect getBounds();
        public boolean hasCloseButton () {
            return false ;
        }

    }

    /**
     * Highlights a tapped element with a stroked outline around it and a transparent cut-out
     * inside, shaped as a rounded rectangle or an oval.
     */
    class RectangleObject extends DrawableObject {
        Rect rect;
        RectF rectF;

        /**
         * rect keeps the rect that was passed in and drives the shape choice and bounds; rectF is
         * the float copy that is actually drawn.
         */
        public RectangleObject(Rect targetUIRect) {
            rect = targetUIRect;
            rectF = new RectF(targetUIRect);
            //if the width of the rect and stroke sum up to the full width of the screen then we need to remove the stroke
            //from the effective drawn area (it seems to go out of bounds)
            if (rectF.width() + borderPaint.getStrokeWidth() > DeviceInfo.getScreenWidth(context)) {
                rectF.left += borderPaint.getStrokeWidth() / 2;
                rectF.right -= borderPaint.getStrokeWidth() / 2;
            }
        }

        @Override
        public void draw(Canvas canvas) {
            Paint targetUiPaint = targetPaint ;
            // Resource flags are read on every draw, so the outline style follows the current
            // resources.
            boolean useDottedLine = context.getResources().getBoolean(R.bool.use_dotted_line_for_ui_target);
            if (useDottedLine) {
                targetUiPaint = arrowTailPaintDotted ;
            }

            // Both branches first stroke a shape grown by half the stroke width, which places the
            // stroke just outside rectF, then clear rectF itself so the element shows through the
            // overlay undimmed.
            if (shouldDrawAsCircle(context, rect)) {
                canvas.drawOval(new RectF(rectF.left - targetUiPaint.getStrokeWidth() / 2,
                                rectF.top - targetUiPaint.getStrokeWidth() / 2,
                                rectF.right + targetUiPaint.getStrokeWidth() / 2,
                                rectF.bottom + targetUiPaint.getStrokeWidth() / 2),
                        targetUiPaint);

                canvas.drawOval(rectF, innerPaint);
            }
            else {

                canvas.drawRoundRect(new RectF(rectF.left - targetUiPaint.getStrokeWidth() / 2,
                                rectF.top - targetUiPaint.getStrokeWidth() / 2,
                                rectF.right + targetUiPaint.getStrokeWidth() / 2,
                                rectF.bottom + targetUiPaint.getStrokeWidth() / 2),
                        roundRectangleValue,roundRectangleValue,
                        targetUiPaint);

                canvas.drawRoundRect(rectF, roundRectangleValue, roundRectangleValue, innerPaint);
            }
        }

        /**
         * Grows rect by 1.5 times the border stroke on each side, truncated to whole pixels; with
         * an 8 px stroke each edge moves out by 12 px.
         */
        @Override
        public Rect getBounds() {
            float padding = 1.5f;

            return new Rect(rect.left - (int) (borderPaint.getStrokeWidth() * padding),
                    rect.top - (int) (borderPaint.getStrokeWidth() * padding),
                    rect.right + (int) (borderPaint.getStrokeWidth() * padding),
                    rect.bottom + (int) (borderPaint.getStrokeWidth() * padding));

        }
    }

    /**
     * Draws an arrow tail, a triangular head and, optionally, a marker circle. Coordinates come
     * either from the padding constructor for swipes or from setPosition for tooltip arrows.
     */
    class ArrowObject extends DrawableObject {
        int x1, y1, x2, y2;
        private boolean directionUnknown;

        /**
         * A value of -1 means no control point, so the tail is a straight line; setPosition fills
         * both with a quadratic control point.
         */
        float inflexionX = -1;
        float inflexionY = -1;
        boolean drawCircleAtEnd = true;
        private static final int ARROW_PADDING = 9;

        public ArrowObject() {
            super();
        }

        /**
         * Stores the ends after pulling each inward along x and y by the padding, so the arrow
         * sits inside the swipe path.
         */
        public ArrowObject(int startX, int startY, int endX, int endY, String headerText, String tooltipText, float progress, boolean directionUnknown) {
            super();
            this.directionUnknown = directionUnknown;
            setXValuesInBoundaries(startX, endX);
            setYValuesInBoundaries(startY, endY);
        }

        public void setDrawCircleAtEnd(boolean drawCircleAtEnd) {
            //to be used in case of drawing arrow from tooltip
            this.drawCircleAtEnd = drawCircleAtEnd;
        }

        public void setPosition(int startX, int startY, float controlPointX, float controlPointY, int endX, int endY) {
            //to be used in case of drawing arrow from tooltip
            x1 = startX;
            y1 = startY;
            x2 = endX;
            y2 = endY;
            inflexionX = controlPointX;
            inflexionY = controlPointY;

        }


        /**
         * Each end moves mmToPx(context, ARROW_PADDING) toward the other, clamped to the screen
         * width and 0; equal x values are kept as they are. Example with 54 px padding: start 100
         * and end 900 give x1 154 and x2 846, and start 900 and end 100 give x1 846 and x2 154.
         */
        private void setXValuesInBoundaries(int startX, int endX) {
            // Pull both ends of the swipe arrow inward by ARROW_PADDING mm, capped by the screen dimension
            // and not going below 0
            if (startX == endX) {
                x1 = startX;
                x2 = endX;
            } else if (startX < endX) {
                x1 = Math.min(DeviceInfo.getScreenWidth(context), startX + DeviceInfo.mmToPx (context, ARROW_PADDING)) ;
                x2 = Math.max(0, endX - DeviceInfo.mmToPx (context, ARROW_PADDING));
            } else {
                x2 = Math.min(DeviceInfo.getScreenWidth(context), endX + DeviceInfo.mmToPx (context, ARROW_PADDING)) ;
                x1 = Math.max(0, startX - DeviceInfo.mmToPx (context, ARROW_PADDING));
            }

        }

        /**
         * Same inward pull as setXValuesInBoundaries, applied to y and clamped to the screen
         * height.
         */
        private void setYValuesInBoundaries(int startY, int endY) {
            if (startY == endY) {
                y1 = startY;
                y2 = endY;
            } else if (startY < endY) {
                y1 = Math.min(DeviceInfo.getScreenHeight(context), startY + DeviceInfo.mmToPx (context, ARROW_PADDING)) ;
                y2 = Math.max(0, endY - DeviceInfo.mmToPx (context, ARROW_PADDING));
            } else {
                y2 = Math.min(DeviceInfo.getScreenHeight(context), endY + DeviceInfo.mmToPx (context, ARROW_PADDING)) ;
                y1 = Math.max(0, startY - DeviceInfo.mmToPx (context, ARROW_PADDING));
            }
        }


        @Override
        public void draw(Canvas canvas) {
            // A zero-length arrow draws nothing; for a straight arrow it would also make
            // arrowHypotenuse zero in drawArrow.
            if (x1 == x2 && y1 == y2) return;
            if (!directionUnknown) {
                drawArrow(canvas, x1, y1, x2, y2);
                drawTailCircle(canvas, x1, y1);
            } else {
                // if the direction of the swipe is unknown then we draw two arrows pointing to opposite directions
                // and put a circle on top
                drawArrow(canvas, x1, y1, x2, y2);
                drawArrow(canvas, x2, y2, x1, y1);
                // Integer midpoint of the two ends, where the single marker circle sits between
                // the two heads.
                int centerX = Math.min(x1, x2) + Math.abs(x2 - x1) / 2;
                int centerY = Math.min(y1, y2) + Math.abs(y2 - y1) / 2;
                drawTailCircle(canvas, centerX, centerY);
            }
        }

        /**
         * The parameters shadow the fields, so the circle goes wherever the caller says; it is
         * drawn only when drawCircleAtEnd is true.
         */
        private void drawTailCircle(Canvas canvas, int x1, int y1) {
            if (drawCircleAtEnd) {
                //draw the border ring, then the filled marker circle
                canvas.drawCircle(x1, y1, DeviceInfo.mmToPx(context, 2) + DeviceInfo.ptToPx(context, 1), arrowCircleBorderPaint);
                // The white stroke is centered on the same radius as the blue fill drawn next, so
                // the fill covers its inner half and leaves a thin white rim inside the outer
                // ring.
                canvas.drawCircle(x1, y1, DeviceInfo.mmToPx(context, 2), whitePaint);
                canvas.drawCircle(x1, y1, DeviceInfo.mmToPx(context, 2), blueCirclePaint);

            }
        }

        /**
         * Strokes the tail from (x1, y1) to (x2, y2), curved through the control point when one is
         * set, then fills a triangular head just past (x2, y2). The head is aimed along the line
         * from the control point to the end, which matches the curve's final direction; a
         * coordinate counts as set here only when it is positive.
         */
        private void drawArrow(Canvas canvas, int x1, int y1, int x2, int y2) {
            // the arrow head is aimed from the curve's control point when there is one
            int startX;
            if (inflexionX > 0) {
                startX = (int) inflexionX;
            } else {
                startX = x1;
            }
            int startY;
            if (inflexionY > 0) {
                startY = (int) inflexionY;
            } else {
                startY = y1;
            }
            double arrowHypotenuse = Math.sqrt(
                    (startX - x2) * (startX - x2) +
                            (startY - y2) * (startY - y2)
            );
            // we will set the size of the arrow ~1mm
            double arrowFactor = DeviceInfo.mmToPx (context, 1) ;
            // point slightly beyond the endpoint along the arrow's direction, used as the tip of the arrow
            int outboundPointX = (int) (x2 + (double) (x2 - startX) / arrowHypotenuse * arrowFactor);
            // The tip lies arrowFactor pixels past (x2, y2), along the direction from (startX,
            // startY) to the end.
            int outboundPointY = (int) (y2 + (double) (y2 - startY) / arrowHypotenuse * arrowFactor);

            //arrow's orientation vector
            float dx = outboundPointX - startX;
            float dy = outboundPointY - startY;

            double alen = Math.sqrt(dx * dx + dy * dy);
            // t scales the direction vector so that t times alen equals 0.8 times arrowFactor.
            float t = (float) (1.0 / (alen / (0.8 * arrowFactor)));

            // Points of the back of the tips of the arrow, and the tip itself
            float tipArrowX1 = startX + (1 - t) * dx + t * dy;
            // The two back corners sit 0.8 times arrowFactor behind the tip and the same distance
            // to either side of the line, giving a right-angled head. Example: with arrowFactor 6
            // they are 4.8 px back and 4.8 px out, so the head's base lies 1.2 px past (x2, y2),
            // before int rounding.
            float tipArrowY1 = startY + (1 - t) * dy - t * dx;
            float tipArrowX2 = outboundPointX;
            float tipArrowY2 = outboundPointY;
            float tipArrowX3 = startX + (1 - t) * dx - t * dy;
            float tipArrowY3 = startY + (1 - t) * dy + t * dx;

            Path p = new Path();
            p.moveTo(x1, y1);
            // Curving needs both control coordinates to be non-negative, while the head aim above
            // treats only positive values as set.
            if (inflexionX >= 0 && inflexionY >= 0) {
                p.quadTo(inflexionX, inflexionY, x2, y2);
            } else {
                p.lineTo(x2, y2);
            }
            canvas.drawPath(p, arrowTailPaintSolid);

            Path wall = new Path();

            wall.setFillType(Path.FillType.EVEN_ODD);
            wall.moveTo(tipArrowX1, tipArrowY1);
            wall.lineTo(tipArrowX2, tipArrowY2);
            wall.lineTo(tipArrowX3, tipArrowY3);
            wall.lineTo(tipArrowX1 , tipArrowY1 );
            wall.lineTo(tipArrowX1 , tipArrowY1 );
            wall.close();
            // arrowHeadPaint both fills and strokes the triangle, so its edges grow outward by
            // half of lineStroke.
            canvas.drawPath(wall, arrowHeadPaint);
        }

        @Override
        public Rect getBounds() {
            return new Rect(x1, y1, x2, y2);
        }
    }



    /**
     * Draws bmp at (xPos, yPos) with whitePaint, whose full alpha leaves the bitmap's own pixels
     * unchanged. The position-stepping switch in draw runs only when isSwipeAnimationEnabled
     * returns true.
     */
    class ImageObject extends DrawableObject
    {
        private static final int ARROW_PADDING = 9;
        private float xPos = 0, yPos = 0;
        private Bitmap bmp = null;
        private int direction;

        public ImageObject() {
            super();
        }

        public ImageObject(Bitmap imageBitmap, float x, float y, int direction, String tooltipText, float progress) {
            super();
            bmp = imageBitmap;
            xPos = x;
            yPos = y;
            this.direction = direction;
        }

        @Override
        public void draw(Canvas canvas)
        {
            if (isSwipeAnimationEnabled())
            {
                //animate the position along the swipe direction
                switch (direction)
                {
                    case Gravity.TOP:
                        if (turn == 1)
                        {
                            yPos += bmp.getHeight() >> 1;
                        }
                        else if (turn == 2)
                        {
                            yPos += bmp.getHeight() >> 2;
                        }
                        turn = ++turn % 3;

                        break;
                    case Gravity.RIGHT:
                        if (turn == 1)
                        {
                            xPos += bmp.getWidth() >> 2;
                        }
                        else if (turn == 2)
                        {
                            xPos += bmp.getWidth() >> 1;
                        }
                        turn = ++turn % 3;

                        break;
                    case Gravity.BOTTOM:
                        if (turn == 1)
                        {
                            yPos -= bmp.getHeight() >> 1;
                        }
                        else if (turn == 2)
                        {
                            yPos -= bmp.getHeight() >> 2;
                        }
                        turn = ++turn % 3;

                        break;
                    case Gravity.LEFT:
                        if (turn == 1)
                        {
                            xPos -= bmp.getWidth() >> 2;
                        }
                        else if (turn == 2)
                        {
                            xPos -= bmp.getWidth() >> 1;
                        }
                        turn = ++turn % 3;

                        break;
                }

            }
            canvas.drawBitmap(bmp, xPos, yPos, whitePaint);
        }

        private boolean isSwipeAnimationEnabled() {
            return false;
        }

        /**
         * The bitmap's size placed at the current position, truncated to ints; bmp must be
         * non-null here.
         */
        @Override
        public Rect getBounds()
        {
            Rect bounds = new Rect();
            bounds.left = (int) xPos ;
            bounds.right = (int) (xPos + bmp.getWidth());
            bounds.top = (int) yPos;
            bounds.bottom = (int) (yPos + bmp.getHeight());
            return bounds ;
        }
    }
    /**
     * A target is drawn round only when the resource flag is on, neither side is twice the other
     * or more, and each side is under half the screen's size in that direction. A difference below
     * both sides is the same as the longer side being under twice the shorter: 100 by 60 gives 40
     * and qualifies, while 100 by 40 gives 60 and does not. An empty rect fails the ratio test.
     */
    public boolean shouldDrawAsCircle(Context context, Rect targetRect) {
        boolean res = false ;
        // draw the target UI element as a circle (when applicable)
        boolean enabled = context.getResources().getBoolean(R.bool.use_round_shape_for_ui_target);
        if (enabled) {
            float rectRatioValue = Math.abs(targetRect.width() - targetRect.height()) ;

            boolean rectRatioConstraint = rectRatioValue < targetRect.width()
                    && rectRatioValue < targetRect.height() ;
            boolean sizeConstraint = targetRect.width() < DeviceInfo.getScreenWidth(context) / 2 && targetRect.height() < DeviceInfo.getScreenHeight(context) / 2 ;

            res = rectRatioConstraint && sizeConstraint ;
        }
        return res ;
    }

    /**
     * Schedules postInvalidate through Utils.runOnUiThread; this is what makes shapes queued or
     * cleared by the other methods appear.
     */
    public void redraw() {
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                postInvalidate();
            }
        });

    }

}
