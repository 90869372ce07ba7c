/*
 * Draws a two-axis on-screen ruler. Ticks and whole-unit numbers run along the top and left edges.
 * A vertical and a horizontal guide line each end in a half-circle handle at the bottom or right
 * edge, and the handle shows the measured length. Guide positions are kept in pixels and converted
 * to cm, mm or inches through currentDensity and densityY, which the conversions treat as pixels
 * per inch. Guides move by value (setLeftGuide, setMeasuredLengthX and their Y twins) or by touch:
 * onPointerDown grabs a guide, onPointerMove drags it and onPointerUp releases it, and each path
 * clamps to the view and calls invalidate. onDraw rebuilds everything each frame from the units,
 * the fraction flags and the guide state, and it stores the handle radii that getXHandleRect and
 * getYHandleRect read.
 */
package com.valvono.rulerlib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.MotionEventCompat;

import java.text.DecimalFormat;

public class RulerView extends View {

    // width: ruler display view width
    private int viewWidth;
    // height: ruler display view height
    private int viewHeight;

    /**
     * All three fraction kinds start enabled; setFractionOptions replaces these strings.
     */
    private String showHalves = "true";
    private String showQuarters = "true";
    private String showEighths = "true";

    // Scale division count for the current unit
    private int scaleDivisions;

    // Paints for the zero box, indicator labels, handles, guide lines and ticks
    private Paint zeroBoxPaint, zeroTextPaint, labelPaint, handlePaint, guidePaint, tickPaint;
    /**
     * fractionPaint is resized every frame by fitTextSize for the in-frac handle labels;
     * unitsPaint draws the unit symbol beside or below the values.
     */
    private TextPaint fractionPaint, unitsPaint;
    private TextPaint textPaint; // Paint instance used by ruler display and units labels
    private float textSize; // text size used by ruler display and units labels

    // For display ruler
    private int textColor = Color.BLUE; // Ruler display text color
    private int labelColor = Color.BLACK;
    private int fractionColor = Color.RED;
    private int symbolColor = Color.BLACK;
    private int tickColor = Color.BLACK;
    private int handleStrokeColor = Color.BLUE;
    private int handleFillColor = Color.WHITE;
    /**
     * Fill used for a handle while its guide is being dragged, in place of handleFillColor.
     */
    private int activeHandleFillColor = Color.WHITE;
    private int backgroundColor;
    private int guideLineColor = Color.GRAY;
    /**
     * Set by onDraw to 1.3 times the width of a sample value string and read by getXHandleRect and
     * getYHandleRect, so before the first draw those rectangles have no width or height.
     */
    private float xHandleRadius;
    private float yHandleRadius;
    /**
     * Unit key read by every conversion and by onDraw: "cm" and "mm" must match exactly, any
     * string containing "in" means inches, and only "in-frac" splits the handle labels into a
     * whole number and a fraction.
     */
    private String units = "in-frac";

    /**
     * Euclid's algorithm by recursion: gcd(32, 12) calls gcd(12, 8), gcd(8, 4), gcd(4, 0) and
     * returns 4. When b is 0 the result is a, so gcd(32, 0) is 32.
     */
    public static int gcd(int a, int b) {
        return b == 0 ? a : gcd(b, a%b);
    }

    // Ruler tick dimensions
    private float smallTickLength;
    /**
     * For cm and mm, onDraw uses largeTickLength for every millimetre, mediumTickLength every 5 mm
     * and smallTickLength every 10 mm.
     */
    private float mediumTickLength;
    private float largeTickLength;
    /**
     * onDraw assigns the inch lengths by divisibility of a sixteenth counter. inchTickLength goes
     * on every sixteenth, inchHalfTickLength every second one, inchQuarterTickLength every fourth
     * and inchEighthTickLength every eighth. inchSixteenthTickLength goes on every sixteenth
     * counter, that is each whole inch.
     */
    private float inchHalfTickLength;
    private float inchQuarterTickLength;
    private float inchEighthTickLength;
    private float inchSixteenthTickLength;
    private float inchTickLength;

    /**
     * Changes the given paint's text size one unit at a time until the width of toFraction(value)
     * is within 2 pixels of idealWidth, stopping after 50 steps, and returns that size. It changes
     * the paint itself and starts from the paint's current size, so a call each frame that begins
     * from the last fitted size usually needs only a few steps. The text measured is always the
     * fraction string, even when the caller later draws ".00" instead.
     */
    float fitTextSize(float value, float idealWidth, TextPaint textPaint) {
        Rect bounds = new Rect();
        String text = toFraction(value);

        // Calculated difference between ideal and test width
        Log.d("RulerView", "Finding optimal size, target = " + idealWidth);
        textPaint.getTextBounds(text, 0, text.length(), bounds);

        // Positive when the text is too wide, negative when it is too narrow.
        float difference = bounds.width() - idealWidth;
        int tries = 0;
        // The step cap ends the loop when one size step changes the width by more than the
        // tolerance, so the size would otherwise swing back and forth around the target.
        while (Math.abs(difference) >= 2 && tries < 50) {
            if (difference > 0) {
                textPaint.setTextSize(textPaint.getTextSize() - 1);
            } else {
                textPaint.setTextSize(textPaint.getTextSize() + 1);
            }
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            difference = bounds.width() - idealWidth;
            tries++;
            Log.d("RulerView", "New diff = " + difference);
        }
        // return the fitted text size
        return textPaint.getTextSize();
    }

    /**
     * Rounds the fractional part of alpha to the nearest 32nd and reduces it: 1.25 gives 8/32, gcd
     * 8, "1/4"; 2.40 gives round(12.8) = 13, "13/32". A whole number gives 0/32, which gcd 32
     * reduces to "0/1". A part of at least 31.5/32 rounds up to "1/1", and onDraw shows both cases
     * as ".00". The whole-number part is not in the result.
     */
    public String toFraction(float alpha) {
        int numerator, denominator;

        // Calculate fractional portions
        numerator = Math.round((alpha % 1) * 32);
        denominator = 32;

        // Reduce the fraction
        int gcd = gcd(denominator, numerator);
        numerator /= gcd;
        denominator /= gcd;

        return Integer.toString(numerator) + "/" + Integer.toString(denominator);
    }

    /**
     * All three constructors forward to init with whatever attributes and style they receive; this
     * code-only one passes null attributes, so every value comes from defaults rather than a
     * layout.
     */
    public RulerView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RulerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Only the exact text "true" turns a fraction kind on in onDraw, so "TRUE" or "yes" hides it.
     * Quarters cover both ¼ and ¾, and eighths cover ⅛, ⅜, ⅝ and ⅞.
     */
    public void setFractionOptions(String showHalves, String showQuarters, String showEighths) {

        this.showHalves = showHalves;
        this.showQuarters = showQuarters;
        this.showEighths = showEighths;

        invalidate(); // Runs onDraw again
    }

    /**
     * Attributes are read first because the paints below are built from them. Sizes missing from
     * the layout stay 0. A ColorDrawable background gives the zero box its colour; without one the
     * box stays transparent.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.RulerView, defStyle, 0);

        // Each read passes the current field value as its default, so an attribute missing from
        // the layout keeps the initializer above, such as Color.BLUE for the text.
        textColor = a.getColor( R.styleable.RulerView_textColor, textColor );
        textSize = a.getDimension( R.styleable.RulerView_textSize, textSize );

        tickColor = a.getColor( R.styleable.RulerView_tickColor, tickColor );
        largeTickLength = a.getDimension( R.styleable.RulerView_largeTickLength, largeTickLength );
        mediumTickLength = a.getDimension( R.styleable.RulerView_mediumTickLength, mediumTickLength );
        smallTickLength = a.getDimension( R.styleable.RulerView_smallTickLength, smallTickLength );

        inchTickLength = a.getDimension( R.styleable.RulerView_inchTickLength, inchTickLength );
        inchHalfTickLength = a.getDimension( R.styleable.RulerView_inchHalfTickLength, inchHalfTickLength );
        inchQuarterTickLength = a.getDimension( R.styleable.RulerView_inchQuarterTickLength, inchQuarterTickLength );
        inchEighthTickLength = a.getDimension( R.styleable.RulerView_inchEighthTickLength, inchEighthTickLength );
        inchSixteenthTickLength = a.getDimension( R.styleable.RulerView_inchSixteenthTickLength, inchSixteenthTickLength );

        labelColor = a.getColor( R.styleable.RulerView_labelColor, labelColor );
        fractionColor = a.getColor( R.styleable.RulerView_fractionColor, fractionColor );
        symbolColor = a.getColor( R.styleable.RulerView_symbolColor, symbolColor );
        guideLineColor = a.getColor( R.styleable.RulerView_guideLineColor, guideLineColor );

        handleStrokeColor = a.getColor( R.styleable.RulerView_handleStrokeColor, handleStrokeColor );
        activeHandleFillColor = a.getColor( R.styleable.RulerView_activeHandleFillColor, activeHandleFillColor );
        handleFillColor = a.getColor( R.styleable.RulerView_handleFillColor, handleFillColor );

        // guideStrokeWidth is used for idle guide lines, and activeStrokeWidth for dragged ones
        // and the corner marks; when either is missing it stays 0, which Android draws as a
        // one-pixel hairline.
        guideStrokeWidth = a.getDimension( R.styleable.RulerView_guideStrokeWidth, guideStrokeWidth );
        activeStrokeWidth = a.getDimension( R.styleable.RulerView_activeStrokeWidth, activeStrokeWidth );

        // Release attributes
        a.recycle();

        // Get background color
        if (getBackground() instanceof ColorDrawable) {
            backgroundColor = ((ColorDrawable) getBackground()).getColor();
        }

        // No guide line is being dragged
        leftPointerId = noPointer;
        // Field initializers run before the constructor body, so noPointer already holds -1 here.
        topPointerId = noPointer;
        // Get screen width and height in pixel units
        if (Build.VERSION.SDK_INT >= 19) {
            // getRealSize overwrites this starting point; the display size only serves until
            // onMeasure replaces it with the size the layout gives.
            Point size = new Point(500, 500);
            DisplayManager dm = (DisplayManager) getContext().getSystemService(Context.DISPLAY_SERVICE);
            Display defaultDisplay = dm.getDisplay(Display.DEFAULT_DISPLAY);
            // Obtain real screen size
            defaultDisplay.getRealSize(size);
            viewWidth = size.x;
            viewHeight = size.y;
        } else {
            viewWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            viewHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        }

        // 40 density-independent pixels expressed in pixels: at density 2.0, a touch within 80 px
        // of a guide line grabs it.
        touchSlop = 40.0f * getContext().getResources().getDisplayMetrics().density;

        // Set text paint attributes
        textPaint = new TextPaint();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // onDraw switches this alignment between CENTER and LEFT during each frame.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);

        // Load guide paint attributes
        guidePaint =  new Paint();
        guidePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        guidePaint.setColor(guideLineColor);

        // Load tickpaint attributes
        tickPaint = new Paint();
        tickPaint.setColor(tickColor);
        tickPaint.setStrokeWidth(1.0f);

        // Paints for scale indicator at 0,0 on screen
        zeroBoxPaint = new Paint();
        zeroBoxPaint.setColor(backgroundColor);

        zeroTextPaint = new Paint();
        zeroTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        zeroTextPaint.setColor(textColor);
        // Sizes derive from textSize. The zero digit is 110 percent of it and the handle labels 90
        // percent. Fraction text starts at half and unit symbols at three quarters of the label
        // size. With no textSize attribute, all of them are 0.
        zeroTextPaint.setTextSize(textSize * 1.1f);

        labelPaint = new Paint();
        labelPaint.setTextSize(textSize * 0.9f);
        labelPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(labelColor);

        fractionPaint = new TextPaint();
        fractionPaint.setTextSize(labelPaint.getTextSize() * 0.5f);
        fractionPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        fractionPaint.setColor(fractionColor);

        unitsPaint = new TextPaint();
        unitsPaint.setTextSize(labelPaint.getTextSize() * 0.75f);
        unitsPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        unitsPaint.setColor(symbolColor);

        handlePaint = new Paint();
        // Only an initial width; onDraw resets handlePaint's colour, width and style for each
        // handle.
        handlePaint.setStrokeWidth(guideStrokeWidth);
        handlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Sets pixels per inch for both axes: at 160, one inch is 160 pixels. Guide positions stay in
     * pixels, so the lines stay where they are and only the measured values shown on them change.
     */
    public void setDensityPreference(float newDensity)
    {
        Log.d("RulerView", "Setting new density " + newDensity + " DPI");
        currentDensity = newDensity;
        densityY = newDensity;
        invalidate();
    }

    public float getCurrentDensity() {
        return currentDensity;
    }

    // Set guide line x position
    public void setLeftGuideX(float x) {

        // Clamps to 0..viewWidth: with viewWidth 1080, -5 becomes 0 and 2000 becomes 1080.
        // viewWidth is the display width until onMeasure runs.
        if (x < 0) {
            x = 0;
        }

        if (x > viewWidth) {
            x = viewWidth;
        }

        leftGuideX = x;
        // Set the member variable defining the guide line x position
        // Make sure the guide line does not scroll out of screen
        invalidate();
    }

    // Set guide line y position
    public void setTopGuideY(float y) {
        // Same clamping as setLeftGuideX, against viewHeight.
        if (y < 0) {
            y = 0;
        }

        if (y > viewHeight) {
            y = viewHeight;
        }

        topGuideY = y;
        // Set the member variable defining the guide line y position
        // Make sure the guide line does not scroll out of screen

        invalidate();
    }

    /**
     * Stores the unit key and sets scaleDivisions: 5 for cm or mm, 2 for any key containing "in",
     * and unchanged otherwise. Guides stay in pixels, so switching units keeps the lines in place
     * and only re-expresses their values.
     */
    public void setUnits(String units) {

        this.units = units;

        if (this.units.equals("cm") || this.units.equals("mm")) {
            scaleDivisions = 5; // different scale division for cm and mm
        }

        if(this.units.contains("in")) {
            scaleDivisions = 2;
        }

        invalidate();
    }

    /**
     * Parses a typed value, accepting a comma as the decimal point, and moves the vertical guide
     * to it in the given scale. Text that does not parse becomes 0, which moves the guide to the
     * left edge. An unknown scale returns without moving it. Example at density 160: "2,54" in cm
     * gives 2.54 × 160 / 25.4 × 10 = 160 px, and "25.4" in mm also gives 160 px.
     */
    public void setLeftGuide(String xValue, String scale) {

        float xPixels;
        float number;

        //Try parsing the string into a float
        try {
            number = Float.parseFloat(xValue.replace(',', '.'));
        }
        catch (NumberFormatException e)
        {
            //Error: The string contains something else than numbers
            // Or the string can not be parsed properly as a float number
            Log.d("RulerView", "Parse error in ruler view set guide, ignore");
            number = 0;
        }

        if (scale.contains("in")) {
            xPixels = number * currentDensity;  // inch
        } else if (scale.equals("cm")) {
            xPixels = (number * currentDensity / 25.4f) * 10.0f;  // cm
        } else if (scale.equals("mm")) {
            xPixels = number * currentDensity / 25.4f;  // mm
        } else {
            return;
        }

        setLeftGuideX(xPixels);
    }

    /**
     * Mirror of setLeftGuide for the horizontal guide; it converts with currentDensity, which
     * setDensityPreference keeps equal to densityY.
     */
    public void setTopGuide(String yValue, String scale) {

        float yPixels;
        float number;

        //Try parsing the string into a float
        try {
            number = Float.parseFloat(yValue.replace(',', '.'));
        }
        catch (NumberFormatException e)
        {
            //Error: The string contains something else than numbers
            // Or the string can not be parsed properly as a float number
            Log.d("RulerView", "Parse error in ruler view set guide, ignore");
            number = 0;
        }

        if (scale.contains("in")) {
            yPixels = number * currentDensity;  // inch
        } else if (scale.equals("cm")) {
            yPixels = (number * currentDensity / 25.4f) * 10.0f;  // cm
        } else if (scale.equals("mm")) {
            yPixels = number * currentDensity / 25.4f;  // mm
        } else {
            return;
        }

        setTopGuideY(yPixels);
    }

    // Set guide line x position in current unit
    public void setMeasuredLengthX(float newValue) {

        // Converts a value in the current units to pixels: at density 160, 5 cm is 5 × 160 × 10 /
        // 25.4 ≈ 315 px. For a unit key that matches no branch, lineXPosition stays 0 and the
        // guide moves to the left edge.
        float lineXPosition = 0.0f;

        if (units.equals("cm")) {
            newValue *= currentDensity;
            lineXPosition = newValue * 10.0f / 25.4f;  // cm
        } else if (units.equals("mm")) {
            newValue *= currentDensity;
            lineXPosition = newValue / 25.4f;  // mm
        } else if (units.contains("in")) {
            lineXPosition = newValue * currentDensity;  // inch
        }

        setLeftGuideX(lineXPosition); // Set the member variable, make sure the guide line does not jump outside of screen
    }

    // Set guide line y position in current unit
    public void setMeasuredLengthY(float newValue) {

        // Same conversion as setMeasuredLengthX, through densityY.
        float lineYPosition = 0.0f;

        if (units.equals("cm")) {
            newValue *= densityY;
            lineYPosition = newValue * 10.0f / 25.4f;  // cm
        } else if (units.equals("mm")) {
            newValue *= densityY;
            lineYPosition = newValue / 25.4f;  // mm
        } else if (units.contains("in")) {
            lineYPosition = newValue * densityY;  // inch
        }

        setTopGuideY(lineYPosition); // Set the member variable, make sure the guide line does not jump outside of screen
    }

    // In pixels, note no offset with scrolling
    public float getLeftGuideX() {
        // Pixels from the view's left edge, kept within 0..viewWidth by setLeftGuideX.
        return leftGuideX;
    }
    public float getTopGuideY() {
        return topGuideY;
    }

    public String getUnits() {
        return units;
    }

    // Get guide line measured value in current unit
    public float getMeasuredLengthX() {
        // Inverse of setMeasuredLengthX: 315 px at density 160 is 315 / 160 × 25.4 / 10 ≈ 5.0 cm,
        // or 50.0 mm, or 1.97 in. An unmatched unit key yields 0.
        float measuredL = 0.0f;

        if (units.equals("cm")) {
            measuredL = ((leftGuideX / currentDensity) * 25.4f) / 10.0f;  // cm
        } else if (units.equals("mm")) {
            measuredL = (leftGuideX / currentDensity) * 25.4f;  // mm
        } else if (units.contains("in")) {
            measuredL = leftGuideX / currentDensity;  // inch
        }

        return measuredL;
    }

    /**
     * Same as getMeasuredLengthX for the horizontal guide, through densityY.
     */
    public float getMeasuredLengthY() {
        float measuredL = 0.0f;

        if (units.equals("cm")) {
            measuredL = ((topGuideY / densityY) * 25.4f) / 10.0f;  // cm
        } else if (units.equals("mm")) {
            measuredL = (topGuideY / densityY) * 25.4f;  // mm
        } else if (units.contains("in")) {
            measuredL = topGuideY / densityY;  // inch
        }

        return measuredL;
    }

    // Area of the handle circle at the bottom end of the vertical guide line
    public Rect getXHandleRect() {
        // Covers the visible upper half of the handle circle, which is centred on the bottom edge.
        // With leftGuideX 300 and radius 60, the rectangle spans 240..360 across and
        // viewHeight-60..viewHeight down. It is centred on the guide itself rather than on the
        // edge-clamped circle centre used by onDraw, and it uses the radius from the last draw.
        Log.d("RulerView", "Finding X handle rect...");
        Rect handleRect = new Rect();
        handleRect.set((int) (leftGuideX - xHandleRadius), (int) (viewHeight - xHandleRadius),
                (int) (leftGuideX + xHandleRadius), viewHeight);
        Log.d("RulerView", handleRect.toString());
        return handleRect;
    }

    // Area of the handle circle at the right end of the horizontal guide line
    public Rect getYHandleRect() {
        // Left half of the right-edge handle around topGuideY, built the same way from
        // yHandleRadius.
        Log.d("RulerView", "Finding Y handle rect...");
        Rect handleRect = new Rect();
        handleRect.set((int) (viewWidth - yHandleRadius), (int) (topGuideY - yHandleRadius),
                viewWidth, (int) (topGuideY + yHandleRadius));
        Log.d("RulerView", handleRect.toString());
        return handleRect;
    }

    /**
     * Dispatches by masked action, so added fingers (POINTER_DOWN and POINTER_UP) are handled like
     * the first. When an initial ACTION_DOWN misses both guides, the method returns false, Android
     * sends no further events of that gesture to this view, and the parent handles them.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Consider the given event as handled if the guide line x position was changed
        // otherwise return false so the parent of this view gets the event
        boolean handled = false;
        switch (MotionEventCompat.getActionMasked(motionEvent)) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                handled = onPointerDown(motionEvent);
                break;

            case MotionEvent.ACTION_MOVE:
                handled = onPointerMove(motionEvent);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                handled = onPointerUp(motionEvent);
                break;
        }

        return handled;
    }

    /**
     * A move event carries every finger still down, so each index is checked against both stored
     * ids. The saved grab offset is subtracted so the line keeps its distance to the finger
     * instead of jumping under it. One finger that grabbed both guides near their crossing moves
     * both.
     */
    public boolean onPointerMove(MotionEvent motionEvent) {
        boolean handled = false;
        int pointerCount = motionEvent.getPointerCount();

        for (int i =0; i<pointerCount; i++) {
            int pointerId = motionEvent.getPointerId(i);

            if (leftPointerId == pointerId) {
                setLeftGuideX(motionEvent.getX(i) - leftTouchOffsetX);
                invalidate();
                handled = true;
            }

            if (topPointerId == pointerId) {
                setTopGuideY(motionEvent.getY(i) - topTouchOffsetY);
                invalidate();
                handled = true;
            }
        }

        return handled;

    }

    /**
     * Returns true only when a guide was released; lifting a finger that holds no guide is left
     * unhandled.
     */
    public boolean onPointerUp(MotionEvent motionEvent) {
        boolean handled = false;
        // Only the pointer that went up releases its guide; the other guide may still be held by
        // another finger. A cancel ends the whole gesture and releases both.
        int pointerIndex = motionEvent.getActionIndex();
        int pointerId = motionEvent.getPointerId(pointerIndex);
        boolean cancel = MotionEventCompat.getActionMasked(motionEvent) == MotionEvent.ACTION_CANCEL;

        if (leftPointerId == pointerId || cancel) {
            leftPointerId = noPointer;
            invalidate();
            handled = true;
        }

        if (topPointerId == pointerId || cancel) {
            topPointerId = noPointer;
            invalidate();
            handled = true;
        }

        return handled;
    }

    /**
     * Grabs each free guide line that lies within touchSlop of the new finger, measured along x
     * for the vertical guide and along y for the horizontal one, anywhere on the line. A guide
     * already held by another finger is not taken over. Example: guide at x 300, finger at 330,
     * slop 80 px; the offset 30 is stored, and the guide then follows 30 px left of the finger.
     */
    public boolean onPointerDown(MotionEvent motionEvent) {
        boolean handled = false;
        int pointerId = motionEvent.getPointerId(motionEvent.getActionIndex());
        int pointerIndex = motionEvent.getActionIndex();
        float deltaX = motionEvent.getX(pointerIndex) - leftGuideX;
        float deltaY = motionEvent.getY(pointerIndex) - topGuideY;

        if (Math.abs(deltaX) < touchSlop && leftPointerId == noPointer) {
            leftPointerId = pointerId;
            leftTouchOffsetX = deltaX;
            Log.d("RulerView", "Left pointer ID: " + leftPointerId);
            invalidate();
            handled = true;
        }

        if (Math.abs(deltaY) < touchSlop && topPointerId == noPointer) {
            topPointerId = pointerId;
            topTouchOffsetY = deltaY;
            invalidate();
            handled = true;
        }

        return handled;
    }

    /**
     * Redraws the whole ruler in layers each frame: top ticks and numbers, then left ones, then
     * the zero box, both guide lines, and last each handle with its fill, label and outline. The
     * method leaves textPaint left-aligned, so the top-ruler section sets CENTER again at the
     * start of the next frame.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        // Loop variables
        int counter;
        float textX;

        // Length of current scale division
        float scaleWidth = 0.0f;
        // Spacing of scale divisions on the horizontal ruler
        double scale_thickness;
        // Spacing of scale divisions on the vertical ruler
        double indicator_scale_thickness;

        // Indicator label drawing
        String indicatorLabel;
        Rect textBounds_x = new Rect();
        Rect textBounds_y = new Rect();
        DecimalFormat formatStyle;

        int ScaleDeltaX;
        int ScaleDeltaY;
        // Calculate ScaleDelta and ScaleSpacing based on chosen unit
        if (units.equals("cm") || units.equals("mm")) {
            // Counts millimetres across the view, from the width in inches times 25.4. With
            // viewWidth 1080 and density 160 that is floor(171.45) = 171, so counters run 0 to
            // 171, spaced density / 25.4 ≈ 6.3 px apart.
            ScaleDeltaX = (int)Math.floor((viewWidth / currentDensity * 25.4f));
            scale_thickness = currentDensity / 25.4f;
            ScaleDeltaY = (int)Math.floor((viewHeight / densityY * 25.4f));
            indicator_scale_thickness = densityY / 25.4f;
        } else {
            // Keys matching neither branch get zero spacing and only counter 0; the inch branch
            // below replaces these values for any key containing "in".
            ScaleDeltaX = 0;
            scale_thickness = 0;
            ScaleDeltaY = 0;
            indicator_scale_thickness = 0;
        }

        if (units.contains("in")) {
            // Inches are counted in sixteenths: 6.75 in across gives floor(108) = 108, spaced
            // density / 16 = 10 px apart at density 160.
            ScaleDeltaX = (int)Math.floor((viewWidth / currentDensity) * 16);
            scale_thickness = currentDensity / 16.0;
            ScaleDeltaY = (int)Math.floor((viewHeight / densityY) * 16);
            indicator_scale_thickness = densityY / 16.0;
        }

        // Set up rectangle to be used for font measurements
        Rect bounds = new Rect();
        // Guide values in the current units; they drive the enlarged number and the handle labels
        // below.
        float guideLineXPosition = getMeasuredLengthX();
        float guideLineYPosition = getMeasuredLengthY();

        // Divisions of one unit (ticks every step, intermediate ticks, labelled ticks)
        int smallStep = 0;
        int mediumStep = 0;
        int singleStep = 0;
        int endStep = 0;
        int quarterStep = 0;

        float largeTickLen = 0;

        float singleTickLen = 0;
        float endTickLen = 0;
        float quarterTickLen = 0;
        float eighthTickLen = 0;

        // For cm and mm, one counter step is a millimetre and a number is drawn every 10 steps.
        // smallStep and quarterStep are so large that only counter 0 divides by them, so no
        // visible tick takes those lengths.
        if (units.equals("cm") || units.equals("mm")) {
            singleStep = 1;
            endStep = 10;
            smallStep = 1000000;
            quarterStep = 1000000;
            mediumStep = 5;

            singleTickLen = smallTickLength;
            endTickLen = mediumTickLength;
            largeTickLen = largeTickLength;
        }

        // For inches, one step is a sixteenth and a number is drawn every 16 steps; steps of 2, 4
        // and 8 mark eighths, quarters and halves.
        if(units.contains("in")) {
            singleStep = 1;
            endStep = 16;
            smallStep = 2;
            mediumStep = 8;
            quarterStep = 4;

            singleTickLen = inchSixteenthTickLength;
            endTickLen = inchEighthTickLength;
            largeTickLen = inchTickLength;
            eighthTickLen = inchHalfTickLength;
            quarterTickLen = inchQuarterTickLength;
        }

        // SET UP TICKS LONG AND SHORT DIVISIONS FIRST FOR BOTTOM HORIZONTAL LINE
        // Set text paint to use center align
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The label nearest to the guide line grows as the guide line gets closer to it
        int scaleFactorTester = Math.round(guideLineXPosition);
        double n;
        float m;
        float finalScaleFactor;
        // Sets the size of the number nearest the guide. n is the distance to the nearest whole
        // unit divided by 0.5, so it lies in 0..1, and m = 1 + 0.65 × (1 − n). At exactly 3.00 the
        // "3" is drawn 1.65 times larger, at 2.25 the "2" is 1.325 times larger, and at 2.50 the
        // number is normal size.
        m = 0.65f;
        n = guideLineXPosition - scaleFactorTester;
        n /= 0.5;
        n = Math.abs(n);
        m *= 1.0f - (float) n;
        m += 1f;

        finalScaleFactor = m;

        // In mm the ruler numbers count centimetres (counter / 10), so the guide value is divided
        // by 10 before the same calculation: 42 mm enlarges "4" by 1 + 0.65 × (1 − 0.4) = 1.39.
        if(units.equals("mm")) {
            scaleFactorTester = Math.round(guideLineXPosition/10.0f);
            m = 0.65f;
            n = (guideLineXPosition/10.0f) - scaleFactorTester;
            n /= 0.5;
            n = Math.abs(n);
            m *= 1.0f - (float) n;
            m += 1f;

            finalScaleFactor = m;
        }
        Log.d("RulerView", "Scale factor X = " + finalScaleFactor);

        // Each later check overrides the earlier one, so a tick gets the length of the coarsest
        // division its counter falls on. Example in inches: counter 12 is divisible by 1, 2 and 4
        // but not 8 or 16, so it gets inchQuarterTickLength.
        for (counter = 0; counter <= ScaleDeltaX; counter++) {

            if ((counter % singleStep) == 0) {
                scaleWidth = largeTickLen;
            }
            if ((counter % smallStep) == 0) {
                scaleWidth = eighthTickLen;
            }
            if ((counter % quarterStep) == 0) {
                scaleWidth = quarterTickLen;
            }
            if ((counter % mediumStep) == 0) {
                scaleWidth = endTickLen;
            }
            int fraction = counter % endStep;
            if (fraction == 0) {
                scaleWidth = singleTickLen;
            }
            // Counter 0 sits under the zero box and gets no tick.
            if (counter == 0)
                scaleWidth = 0.0f; // don't draw line at start of scale

            // Draw a scale line
            canvas.drawLine((float) scale_thickness * counter, 0.0f,
                    (float) scale_thickness * counter,
                    scaleWidth,
                    tickPaint);

            // Draw the number on every whole unit
            if (fraction == 0 && counter > 0)
            {
                // Only the number at the guide's rounded position uses the enlarged size; in mm
                // that is the rounded centimetre.
                if (scaleFactorTester*endStep == counter) {
                    textPaint.setTextSize(textSize * finalScaleFactor);
                } else {
                    textPaint.setTextSize(textSize);
                }
                // Integer division gives the unit count: counter 32 in inches prints "2", and
                // counter 40 in cm or mm prints "4".
                String xText = String.valueOf(counter / endStep);
                // ascent is negative, so subtracting it puts the baseline one ascent below the
                // tick end, and the digits hang just under the tick.
                canvas.drawText(xText, (float) scale_thickness * counter,
                        scaleWidth - textPaint.getFontMetrics().ascent, textPaint);
            }

            // Fraction symbols for inches come from an exclusive chain keyed on counter % 16: 8 is
            // a half, 4 and 12 are quarters, and 2, 6, 10 and 14 are eighths. The ¼ is skipped
            // only at counter 4, the first quarter inch. A position with no match, or whose flag
            // is off, draws an empty string at size 0.
            if (this.units.contains("in")) {
                String fractionText = "";
                float symbolScale = 0.0f;

                if(showHalves.equals("true") && fraction == endStep / 2) {
                    fractionText = "½";
                    // Changing scaleWidth here only moves the symbol; the tick line was already
                    // drawn with the earlier length.
                    scaleWidth = endTickLen;
                    symbolScale = 0.75f;
                }

                else if(showQuarters.equals("true") && fraction == endStep / 4 && counter != endStep / 4) {
                    fractionText = "¼";
                    scaleWidth = quarterTickLen;
                    symbolScale = 0.6f;
                }

                else if(showQuarters.equals("true") && fraction == endStep * 3 / 4) {
                    fractionText = "¾";
                    scaleWidth = quarterTickLen;
                    symbolScale = 0.6f;
                }

                else if(showEighths.equals("true") && fraction == endStep / 8) {
                    fractionText = "⅛";
                    scaleWidth = eighthTickLen;
                    symbolScale = 0.5f;
                }

                else if(showEighths.equals("true") && fraction == endStep * 3 / 8) {
                    fractionText = "⅜";
                    scaleWidth = eighthTickLen;
                    symbolScale = 0.5f;
                }

                else if(showEighths.equals("true") && fraction == endStep * 5 / 8) {
                    fractionText = "⅝";
                    scaleWidth = eighthTickLen;
                    symbolScale = 0.5f;
                }

                else if(showEighths.equals("true") && fraction == endStep * 7 / 8) {
                    fractionText = "⅞";
                    scaleWidth = eighthTickLen;
                    symbolScale = 0.5f;
                }

                // textPaint is shared with the numbers, so its colour switches to symbolColor for
                // the symbol and back to textColor right after.
                textPaint.setColor(symbolColor);
                textPaint.setTextSize(textSize*symbolScale);
                canvas.drawText(fractionText, (float) scale_thickness * counter,
                        scaleWidth - textPaint.getFontMetrics().ascent, textPaint);
                textPaint.setColor(textColor);
            }
        }

        // Set text paint to use left align
        textPaint.setTextAlign(Paint.Align.LEFT);

        // Same enlargement factor for the left ruler, computed from the horizontal guide's value.
        scaleFactorTester = Math.round(guideLineYPosition);
        n = guideLineYPosition - scaleFactorTester;
        n /= 0.5;
        n = Math.abs(n);
        m = 0.65f;
        m *= 1.0f - (float) n;
        m += 1f;
        finalScaleFactor = m;

        if(units.equals("mm")) {
            scaleFactorTester = Math.round(guideLineYPosition/10.0f);
            n = (guideLineYPosition/10.0f) - scaleFactorTester;
            n /= 0.5;
            n = Math.abs(n);
            m = 0.65f;
            m *= 1.0f - (float) n;
            m += 1f;

            finalScaleFactor = m;
        }
        Log.d("RulerView", "Scale factor Y = " + finalScaleFactor);

        // Mirrors the top loop, with ticks drawn as horizontal lines from the left edge at counter
        // × spacing down the view.
        for (counter = 0; counter <= ScaleDeltaY; counter++) {

            if ((counter % singleStep) == 0) {
                scaleWidth = largeTickLen;
            }
            if ((counter % smallStep) == 0) {
                scaleWidth = eighthTickLen;
            }
            if ((counter % quarterStep) == 0) {
                scaleWidth = quarterTickLen;
            }
            if ((counter % mediumStep) == 0) {
                scaleWidth = endTickLen;
            }
            int fraction = counter % endStep;
            if (fraction == 0) {
                scaleWidth = singleTickLen;
            }
            if (counter == 0)
                scaleWidth = 0.0f; // don't draw line at start of scale

            // Draw a scale line
            canvas.drawLine(0.0f, (float) counter * (float) indicator_scale_thickness, scaleWidth,
                    (float) counter * (float) indicator_scale_thickness,
                    tickPaint);


            // Draw the number on every whole unit
            if (fraction == 0 && counter > 0) {
                if (scaleFactorTester*endStep == counter) {
                    textPaint.setTextSize(textSize * finalScaleFactor);
                } else {
                    textPaint.setTextSize(textSize);
                }
                String yText = String.valueOf(counter / endStep);
                textPaint.getTextBounds(yText, 0, yText.length(), bounds);
                // The number is left-aligned a third of the tick length past the tick end. Adding
                // half the text height to the tick's y centres the digits on it, with that half
                // truncated to whole pixels.
                canvas.drawText(yText, scaleWidth+scaleWidth/3.0f, (float) counter * (float) indicator_scale_thickness+bounds.height()/2, textPaint);
            }

            if (this.units.contains("in")) {
                float symbolScale = 0.0f;
                String fractionText = "";

                if (showHalves.equals("true") && fraction == endStep / 2) {
                    fractionText = "½";
                    scaleWidth = endTickLen;
                    symbolScale = 0.75f;
                }

                else if(showQuarters.equals("true") && fraction == endStep / 4 && counter != endStep / 4) {
                    fractionText = "¼";
                    scaleWidth = quarterTickLen;
                    symbolScale = 0.6f;
                }

                else if(showQuarters.equals("true") && fraction == endStep * 3 / 4) {
                    fractionText = "¾";
                    scaleWidth = quarterTickLen;
                    symbolScale = 0.6f;
                }

                else if(showEighths.equals("true") && fraction == endStep / 8) {
                    fractionText = "⅛";
                    scaleWidth = eighthTickLen;
                    symbolScale = 0.5f;
                }

                else if(showEighths.equals("true") && fraction == endStep * 3 / 8) {
                    fractionText = "⅜";
                    scaleWidth = eighthTickLen;
                    symbolScale = 0.5f;
                }

                else if(showEighths.equals("true") && fraction == endStep * 5 / 8) {
                    fractionText = "⅝";
                    scaleWidth = eighthTickLen;
                    symbolScale = 0.5f;
                }

                else if(showEighths.equals("true") && fraction == endStep * 7 / 8) {
                    fractionText = "⅞";
                    scaleWidth = eighthTickLen;
                    symbolScale = 0.5f;
                }


                textPaint.setColor(symbolColor);
                textPaint.setTextSize(textSize*symbolScale);
                textPaint.getTextBounds(fractionText, 0, fractionText.length(), bounds);

                // The symbol starts half an ascent right of the tick (a positive amount, since
                // ascent is negative) and is centred vertically on the tick like the numbers.
                canvas.drawText(fractionText, scaleWidth-textPaint.getFontMetrics().ascent/2.0f, (float) counter * (float) indicator_scale_thickness+bounds.height()/2, textPaint);
                textPaint.setColor(textColor);
            }
        }

        // The zero box's side is 1.5 times the height of the digit 0 in zeroTextPaint; it is drawn
        // after the ticks, so it covers those under the corner.
        zeroTextPaint.getTextBounds("0", 0, 1, bounds);

        float guideBoxWidth = bounds.height() * 1.5f;
        float guideBoxHeight = bounds.height() * 1.5f;

        canvas.drawRect(0.0f, 0.0f, guideBoxWidth - 1.0f, guideBoxHeight - 1.0f, zeroBoxPaint);
        // Centres the 0: its left edge sits at half the box minus half the digit width, and its
        // baseline at half the box plus half the digit height.
        canvas.drawText("0", (guideBoxWidth / 2.0f) - bounds.width() / 2, (guideBoxHeight / 2.0f) + bounds.height() / 2, zeroTextPaint);

        // Two lines along the top and left edges, each largeTickLength long, mark the origin in
        // the active stroke width.
        guidePaint.setStrokeWidth(activeStrokeWidth);
        canvas.drawLine(0.0f, 0.0f, largeTickLength, 0.0f, guidePaint);
        canvas.drawLine(0.0f, 0.0f, 0.0f, largeTickLength, guidePaint);

        // Draw ruler length indicator
        Rect textBounds = new Rect();
        // DecimalFormat uses the device locale's decimal separator. cm and inches show two
        // decimals, so 3.5 becomes "3.50". mm shows one decimal with at least two integer digits,
        // so 7.3 becomes "07.3".
        formatStyle = new DecimalFormat("###0.00"); // 0.00
        if (units.equals("mm")) {
            formatStyle = new DecimalFormat("##00.0");
        }

        indicatorLabel = formatStyle.format(guideLineXPosition);
        String indicatorLabel_y = formatStyle.format(guideLineYPosition);

        String unitsSymbol = "";
        if (units.equals("cm")) {
            unitsSymbol = "cm";
        }

        if (units.equals("mm")) {
            unitsSymbol = "mm";
        }

        if(units.contains("in")) {
            unitsSymbol = "in";
        }

        // Handle sizes follow the width of the widest label for the current value range
        if (units.equals("cm") || units.contains("in")) {
            // Handle size follows a sample string sized to the digits the value needs, so the
            // radius changes only as the value crosses 10 and 100: at 12.5 cm the sample is
            // "00,00".
            if (guideLineXPosition < 10) { //1.00
                labelPaint.getTextBounds("0,00", 0, 4, textBounds_x);
            } else if (guideLineXPosition >= 10 && guideLineXPosition < 100) { //10.00 to 99.99
                labelPaint.getTextBounds("00,00", 0, 5, textBounds_x);
            } else { //100.00 to 999.99
                labelPaint.getTextBounds("000,00", 0, 6, textBounds_x);
            }
            if (guideLineYPosition < 10) { //1.00
                labelPaint.getTextBounds("0,00", 0, 4, textBounds_y);
            } else if (guideLineYPosition >= 10 && guideLineYPosition < 100) { //10.00 to 99.99
                labelPaint.getTextBounds("00,00", 0, 5, textBounds_y);
            } else { //100.00 to 999.99
                labelPaint.getTextBounds("000,00", 0, 6, textBounds_y);
            }
        } else if (units.equals("mm")) {
            // For mm, the X side measures two integer digits below 100 and three from 100 up; the
            // Y side uses "0,00" below 10.
            if (guideLineXPosition < 10) {
                labelPaint.getTextBounds("00,0", 0, 4, textBounds_x);
            } else if (guideLineXPosition >= 10 && guideLineXPosition < 100) { //10.0 to 99.9
                labelPaint.getTextBounds("00,0", 0, 4, textBounds_x);
            } else { //100
                labelPaint.getTextBounds("000,0", 0, 5, textBounds_x);
            }
            if (guideLineYPosition < 10) {
                labelPaint.getTextBounds("0,00", 0, 4, textBounds_y);
            } else if (guideLineYPosition >= 10 && guideLineYPosition < 100) { //10.0 to 99.9
                labelPaint.getTextBounds("00,0", 0, 4, textBounds_y);
            } else { //100
                labelPaint.getTextBounds("000,0", 0, 5, textBounds_y);
            }
        }
        labelPaint.getTextBounds(unitsSymbol, 0, unitsSymbol.length(), bounds);

        // The radius is 1.3 times the sample width, so the circle is wider than the label; these
        // fields are what getXHandleRect and getYHandleRect read.
        xHandleRadius = textBounds_x.width()*1.3f;
        yHandleRadius = textBounds_y.width()*1.3f;

        // Measures the value and unit together so the label can be centred on the handle.
        labelPaint.getTextBounds(indicatorLabel + " " + unitsSymbol, 0, indicatorLabel.length() + 1 + unitsSymbol.length(), textBounds);

        float textX_x;
        float circleX;
        float circleY;

        // Keeps the circle centre at least one radius from each side edge and keeps the label
        // centred on it, while the guide line itself may sit closer to the edge. Example: with
        // radius 60 and the guide at 20, the circle centre is placed at 60.
        if(leftGuideX < xHandleRadius) { //off screen left
            textX_x = xHandleRadius - textBounds.width()/2;
            circleX = xHandleRadius;
        } else if(leftGuideX > viewWidth - xHandleRadius) { //off screen right
            textX_x = viewWidth - xHandleRadius - textBounds.width()/2;
            circleX = viewWidth - xHandleRadius;
        } else { //right at guideline
            textX_x = leftGuideX - textBounds.width()/2;
            circleX = leftGuideX;
        }

        // Same clamping for the right-edge handle, against the top and bottom of the view.
        if(topGuideY < yHandleRadius) { // off screen top
            circleY = yHandleRadius;
        } else if(topGuideY > viewHeight - yHandleRadius) { //off screen bottom
            circleY = viewHeight - yHandleRadius;
        } else { //right at guideline
            circleY = topGuideY;
        }

        // Vertical guide line, down from 0,0

        // Check if guide line is to be highlighted (while user is dragging it)
        if (leftPointerId == noPointer) {
            guidePaint.setStrokeWidth(guideStrokeWidth);
        } else {
            guidePaint.setStrokeWidth(activeStrokeWidth);
        }

        // DRAW VERTICAL GUIDE LINE TO SCREEN
        canvas.drawLine(leftGuideX, 0.0f, leftGuideX, viewHeight, guidePaint);

        // Draw horizontal guide line to screen
        // Check if guide line is to be highlighted (while user is dragging it)
        if (topPointerId == noPointer) {
            guidePaint.setStrokeWidth(guideStrokeWidth);
        } else {
            guidePaint.setStrokeWidth(activeStrokeWidth);
        }
        canvas.drawLine(0.0f, topGuideY, viewWidth, topGuideY, guidePaint);

        // BOTTOM HORIZONTAL CIRCLE LINE
        Rect indicatorBounds = new Rect();
        float fractionTextSize;
        // Subtracted from the width left for the fraction text in the bottom handle.
        int decimalWasted = 10;
        // If draw handle
        if (leftPointerId != noPointer) {
            // A dragged guide's handle gets the active fill and a stroke 2 pixels wider than the
            // active line; an idle one gets the normal fill and a stroke 1 pixel wider than its
            // line. The width matters only for the outline drawn later.
            handlePaint.setColor(activeHandleFillColor);
            handlePaint.setStrokeWidth(activeStrokeWidth+2);
        } else {
            handlePaint.setColor(handleFillColor);
            handlePaint.setStrokeWidth(guideStrokeWidth+1);
        }

        // FILL
        handlePaint.setStyle(Paint.Style.FILL);
        // Centred on the bottom edge, so only the upper half of the circle is visible.
        canvas.drawCircle(circleX, viewHeight, xHandleRadius, handlePaint);

        // Only in-frac splits the value into a whole number and a reduced 32nds fraction, so 1.40
        // shows as "1" with "13/32"; other units draw the formatted decimal.
        if(this.units.equals("in-frac")) {
            String unitsFractionText;
            String unitsWholeText;

            unitsFractionText = toFraction(guideLineXPosition);
            unitsWholeText = Integer.toString((int) Math.floor(guideLineXPosition));

            // A value within half a 32nd of a whole number shows ".00". For 2.99 the fraction
            // rounds to "1/1", so the whole part is rounded up to "3" instead of floor's "2". For
            // 3.00 the fraction is "0/1" and the whole part stays "3".
            if( unitsFractionText.equals("0/1") ) {
                unitsFractionText = ".00";
            } else if( unitsFractionText.equals("1/1") ) {
                unitsFractionText = ".00";
                unitsWholeText = Integer.toString((int) Math.ceil(guideLineXPosition));
            }
            // Find bounds of the whole number portion
            labelPaint.getTextBounds(unitsWholeText, 0, unitsWholeText.length(), bounds);

            // Draw whole number portion
            canvas.drawText(unitsWholeText, textX_x, viewHeight-labelPaint.descent()*1.5f, labelPaint);

            // Draw decimal portion
            textX = textX_x + bounds.width() + 15.0f; // where to draw the decimal

            // The fraction is fitted to the sample label width minus the whole part's width and
            // decimalWasted, then capped at 80 percent of the label size. Example: a 120 px sample
            // with a 30 px whole part gives an 80 px target.
            fractionTextSize = fitTextSize(guideLineXPosition, textBounds_x.width() - bounds.width() - decimalWasted, fractionPaint);
            if (fractionTextSize >= labelPaint.getTextSize()*0.80f) {
                fractionTextSize = 0.80f * labelPaint.getTextSize();
            }
            fractionPaint.setTextSize(fractionTextSize);
            fractionPaint.getTextBounds(unitsFractionText, 0, unitsFractionText.length(), indicatorBounds);
            // Raising the baseline by the height difference between the whole part and the
            // fraction roughly aligns the fraction's top with the top of the whole number.
            canvas.drawText(unitsFractionText, textX, viewHeight-labelPaint.descent()*1.5f-(bounds.height()-indicatorBounds.height()), fractionPaint);

            // Draw 2 spaces and the unit
            canvas.drawText("  "+unitsSymbol, textX_x + textBounds_x.width(), viewHeight-labelPaint.descent()*1.5f, unitsPaint);
        } else {
            // only label, do not split
            canvas.drawText(indicatorLabel, textX_x, viewHeight-labelPaint.descent()*1.5f, labelPaint);
            // Draw 2 spaces and the unit
            canvas.drawText("  "+unitsSymbol, textX_x + textBounds_x.width(), viewHeight-labelPaint.descent()*1.5f, unitsPaint);
        }


        // Handle outline
        handlePaint.setColor(handleStrokeColor);
        // The outline is drawn after the label, over it, with the stroke width chosen above.
        handlePaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(circleX, viewHeight, xHandleRadius, handlePaint);

        // If draw handle
        if (topPointerId != noPointer) {
            handlePaint.setColor(activeHandleFillColor);
            handlePaint.setStrokeWidth(activeStrokeWidth+2);
        } else {
            handlePaint.setColor(handleFillColor);
            handlePaint.setStrokeWidth(guideStrokeWidth+1);
        }

        // FILL
        handlePaint.setStyle(Paint.Style.FILL);
        // Centred on the right edge, so only the left half of the circle shows.
        canvas.drawCircle(viewWidth, circleY, yHandleRadius, handlePaint);

        if(this.units.equals("in-frac")) {
            String unitsFractionText;
            String unitsWholeText;

            unitsFractionText = toFraction(guideLineYPosition);
            unitsWholeText = Integer.toString((int) Math.floor(guideLineYPosition));
            if( unitsFractionText.equals("0/1") ) {
                unitsFractionText = ".00";
            } else if( unitsFractionText.equals("1/1") ) {
                unitsFractionText = ".00";
                unitsWholeText = Integer.toString((int) Math.ceil(guideLineYPosition));
            }
            // Find bounds of the whole number portion
            labelPaint.getTextBounds(unitsWholeText, 0, unitsWholeText.length(), bounds);

            // Draw whole number portion
            canvas.drawText(unitsWholeText, viewWidth-yHandleRadius+labelPaint.descent()*1.1f, circleY, labelPaint);

            // Draw decimal portion
            textX = viewWidth-yHandleRadius+labelPaint.descent()*1.1f + bounds.width() + 10.0f; // where to draw the decimal

            // Here the fraction is fitted to the space from its start to 10 pixels before the
            // right edge, with the same 80 percent cap.
            fractionTextSize = fitTextSize(guideLineYPosition, viewWidth-textX-10.0f, fractionPaint);
            if( fractionTextSize >= labelPaint.getTextSize()*0.80f ) {
                fractionTextSize = 0.80f * labelPaint.getTextSize();
            }
            fractionPaint.setTextSize(fractionTextSize);
            fractionPaint.getTextBounds(unitsFractionText, 0, unitsFractionText.length(), indicatorBounds);
            // Placed like the bottom handle's fraction, lifted a further 2 pixels.
            canvas.drawText(unitsFractionText, textX, circleY-(bounds.height()-indicatorBounds.height()) - 2.0f, fractionPaint);
        } else {
            // only label, do not split
            canvas.drawText(indicatorLabel_y, viewWidth-yHandleRadius+labelPaint.descent()*1.1f, circleY, labelPaint);
        }

        // Draw the unit below the value
        unitsPaint.getTextBounds(unitsSymbol, 0, unitsSymbol.length(), bounds);
        // Unit symbol right-aligned to the edge, inset by 1.1 descents, one sample-label height
        // below the value's baseline.
        canvas.drawText(unitsSymbol, viewWidth - (labelPaint.descent()*1.1f) - bounds.width(), textBounds_y.height() + circleY, unitsPaint);

        // Handle outline
        handlePaint.setColor(handleStrokeColor);
        handlePaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(viewWidth, circleY, yHandleRadius, handlePaint);

        // Call superclass, drawing our custom objects last so they are on top of standard graphics
        super.onDraw(canvas);
    }


    // Store the size given by the layout as the ruler width and height
    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        // Call superclass
        super.onMeasure( widthMeasureSpec, heightMeasureSpec );

        // The spec sizes replace the display size read in init, and from then on they bound guide
        // clamping, tick counts and handle positions. Guides already placed are not re-clamped
        // when the view shrinks.
        int width = MeasureSpec.getSize( widthMeasureSpec );
        int height = MeasureSpec.getSize( heightMeasureSpec );

        viewWidth = width;
        viewHeight = height;

        // Redraw the canvas
        invalidate();
    }

    /**
     * Guide positions in pixels from the left and top edges; every setter and drag stores its
     * result here, and every unit value is derived from these.
     */
    private float leftGuideX;
    private float topGuideY;

    // Ids of the pointers dragging the guide lines, noPointer if none
    private int leftPointerId;
    private int topPointerId;
    /**
     * Marks a guide with no finger on it; MotionEvent pointer ids are non-negative, so -1 never
     * matches a real finger.
     */
    private int noPointer = -1;
    /**
     * Finger position minus guide position at grab time, subtracted on each move.
     */
    private float leftTouchOffsetX;
    private float topTouchOffsetY;
    /**
     * Pixel distance within which a touch grabs a guide, set from the screen density in init.
     */
    private float touchSlop;
    private float activeStrokeWidth;
    private float guideStrokeWidth;
    /**
     * Pixels per inch for X and Y; only setDensityPreference sets them, and both are 0 before it
     * is called.
     */
    private float currentDensity;
    private float densityY;
}
