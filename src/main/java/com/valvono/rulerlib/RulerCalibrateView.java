package com.valvono.rulerlib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.MotionEventCompat;

import static java.lang.Math.abs;

/**
 * View used for ruler calibration, with visual feedback for size and density.
 *
 */
public class RulerCalibrateView extends View {

    /**
     * Variables used for user interaction
     */
    private float touchSlop;
    private int leftPointerId;
    private int rightPointerId;
    /**
     * Marks a guide with no finger attached. MotionEvent pointer ids are never negative.
     */
    private int invalidPointerId = -1;
    /**
     * Grab offsets keep a dragged guide at the same distance from the finger.
     */
    private float leftTouchOffset;
    private float rightTouchOffset;
    private float minGuideGap;

    /**
     * View screen characteristics
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Values used to draw the view's main elements
     */
    private TextPaint textPaint;
    private TextPaint labelPaint;
    private Paint tickPaint;
    private float leftGuideX;
    private float rightGuideX;
    private float guideY;
    private float handleRadius;
    private int textColor = Color.BLUE;
    private float textSize;
    private int lineColor = Color.GRAY;
    private int activeHandleColor;
    private int inactiveHandleColor;
    private int handleStrokeColor;
    private float idleLineWidth;
    private float activeLineWidth;
    private Paint linePaint;
    private Paint handlePaint;
    private String unit;
    private int numTicksInches;
    private int numTicksCentimeters;
    /**
     * The number of labelled units between the guides. It is set only by setUnits and stays 0
     * until a known unit is given.
     */
    private int tickCount;
    private float shortTickLength;
    private float mediumTickLength;
    private float longTickLength;

    public RulerCalibrateView(Context context) {
        super(context);
        init(null, 0);
    }

    public RulerCalibrateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }


    public RulerCalibrateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Initialize relevant variables based on user input (if present)
     *
     * @param attrs any used xml attributes
     * @param defStyle standard attribute package
     */
    private void init(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RulerCalibrateView, defStyle, 0);

        // Clamping uses the full display width, not the measured view width.
        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;

        textColor = a.getColor(R.styleable.RulerCalibrateView_textColor, textColor);
        textSize = a.getDimension(R.styleable.RulerCalibrateView_textSize, textSize);

        lineColor = a.getColor(R.styleable.RulerCalibrateView_lineColor, lineColor);
        guideY = a.getDimension(R.styleable.RulerCalibrateView_guideY, guideY);
        // handleRadius must be read before labelPaint is set up, because it becomes the label text
        // size.
        handleRadius = a.getDimension(R.styleable.RulerCalibrateView_handleRadius, handleRadius);
        activeHandleColor = a.getColor(R.styleable.RulerCalibrateView_activeHandleColor, activeHandleColor);
        inactiveHandleColor = a.getColor(R.styleable.RulerCalibrateView_inactiveHandleColor, inactiveHandleColor);
        handleStrokeColor = a.getColor(R.styleable.RulerCalibrateView_handleStrokeColor, handleStrokeColor);
        idleLineWidth = a.getDimension(R.styleable.RulerCalibrateView_idleLineWidth, idleLineWidth);
        activeLineWidth = a.getDimension(R.styleable.RulerCalibrateView_activeLineWidth, activeLineWidth);

        shortTickLength = a.getDimension(R.styleable.RulerCalibrateView_shortTickLength, shortTickLength);
        mediumTickLength = a.getDimension(R.styleable.RulerCalibrateView_mediumTickLength, mediumTickLength);
        longTickLength = a.getDimension(R.styleable.RulerCalibrateView_longTickLength, longTickLength);

        numTicksCentimeters = a.getInteger(R.styleable.RulerCalibrateView_numTicksCentimeters, numTicksCentimeters);
        numTicksInches = a.getInteger(R.styleable.RulerCalibrateView_numTicksInches, numTicksInches);

        // setup the painting parameters
        textPaint = new TextPaint();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);

        leftPointerId = invalidPointerId;
        rightPointerId = invalidPointerId;
        leftGuideX = 0;
        rightGuideX = screenWidth;
        // The 40 dp tolerance and 200 dp minimum gap are converted to pixels. At a density factor
        // of 2.0 they become 80 px and 400 px.
        touchSlop = 40 * getContext().getResources().getDisplayMetrics().density;
        minGuideGap = 200 * getContext().getResources().getDisplayMetrics().density;

        linePaint = new Paint();
        linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(lineColor);

        handlePaint = new Paint();
        handlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        labelPaint = new TextPaint();
        labelPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(textColor);
        // Text size equals the handle radius, so a label digit fits inside its handle.
        labelPaint.setTextSize(handleRadius);
        labelPaint.setTextAlign(Paint.Align.CENTER);

        tickPaint = new Paint();
        // Only the stroke width is set, so ticks use the paint's default color.
        tickPaint.setStrokeWidth(1.0f);

        a.recycle();
    }

    /**
     * Called on the screen being touched by one or more fingers
     *
     * @param event the event contaning touch information
     * @return true if the touch event interacts with the slides
     */
    public boolean handleDown(MotionEvent event) {
        // The action index selects the finger that changed. Its id stays stable over later events;
        // its index does not.
        int pointerId = event.getPointerId(event.getActionIndex());
        int pointerPosition = event.getActionIndex();

        // compute the distances from the current touch points to the sliders
        float distToLeft = event.getX(pointerPosition) - leftGuideX;
        float distToRight = event.getX(pointerPosition) - rightGuideX;
        float distToTop = event.getY(pointerPosition);
        boolean accepted = false;

        // Only touches above the lower edge of the handles can grab a guide.
        if(distToTop < guideY+handleRadius) {
            // check if the touch point is near the left or right slider
            if (abs(distToLeft) < touchSlop && abs(distToRight) < touchSlop) {
                // finger is near both, give priority to closest
                if (abs(distToLeft) < abs(distToRight) && leftPointerId == invalidPointerId) {
                    leftPointerId = pointerId;
                    leftTouchOffset = distToLeft;
                } else if (rightPointerId == invalidPointerId) {
                    rightPointerId = pointerId;
                    rightTouchOffset = distToRight;
                }
                accepted = true;
            } else if (abs(distToLeft) < touchSlop && leftPointerId == invalidPointerId) {
                // finger is near the left handle, on the ruler line
                leftPointerId = pointerId;
                leftTouchOffset = distToLeft;
                accepted = true;
            } else if (abs(distToRight) < touchSlop && rightPointerId == invalidPointerId) {
                // finger is near the right handle, on the ruler line
                rightPointerId = pointerId;
                rightTouchOffset = distToRight;
                accepted = true;
            }

            // if a new pointer was recorder, update the frames
            if(accepted) {
                invalidate();
                return true;
            }
        }

        return false;
    }

    /**
     * Called on finger(s) movement, to update the sliders and redraw
     *
     * @param event the move event
     * @return true if something was moved
     */
    public boolean handleMove(MotionEvent event) {
        boolean drawn = false;
        // A move event carries every active pointer, so each pointer is matched to a guide by id,
        // not by index.
        int pointerCount = event.getPointerCount();

        // check if any of the currently logged pointers has moved
        for (int i = 0; i < pointerCount; i++) {
            // Some pointer has moved, search it by pointer id
            int pointerId = event.getPointerId(i);

            // check if it is one of the slider's pointer (take into account the initial offset)
            if (leftPointerId == pointerId) {
                setLeftGuideX(event.getX(i) - leftTouchOffset);
                invalidate();
                drawn = true;
            }
            if (rightPointerId == pointerId) {
                setRightGuideX(event.getX(i) - rightTouchOffset);
                invalidate();
                drawn = true;
            }
        }

        return drawn;
    }

    /**
     * Called on a finger leaving the touch screen
     *
     * @param event the up or cancel event
     * @return true if a slider was released
     */
    public boolean handleUp(MotionEvent event) {
        int pointerId = event.getPointerId(event.getActionIndex());
        boolean removed = false;
        // A cancel ends the whole gesture, so it releases both sliders.
        boolean cancel = MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_CANCEL;

        // remove it from the sliders if present
        if (leftPointerId == pointerId || cancel) {
            leftPointerId = invalidPointerId;
            invalidate();
            removed = true;
        }
        if (rightPointerId == pointerId || cancel) {
            rightPointerId = invalidPointerId;
            invalidate();
            removed = true;
        }

        return removed;
    }

    /**
     * Returns the number of centimeters shown with a full ruler
     */
    public int getNumTicksCentimeters() {
        return numTicksCentimeters;
    }

    /**
     * Returns the number of inches shown with a full ruler
     */
    public int getNumTicksInches() {
        return numTicksInches;
    }

    /**
     * Returns the user set density computed from the widths of the sliders and the ruler measuremet units,
     * or 320 for unknown units
     */
    public float getUserSetDensity() {
        // unit must already be set by setUnits, or the equals call throws NullPointerException.
        // "cm" must match exactly, while any unit containing "in" counts as inches.
        float distance = rightGuideX - leftGuideX;
        float computedDensity = 320f;
        if(unit.equals("cm")) {
            // Converts pixels per centimeter to pixels per inch. Example: 10 cm over 1260 px gives
            // 126 × 2.54, about 320 px per inch.
            computedDensity = distance / numTicksCentimeters * 2.54f;
        } else if(unit.contains("in")) {
            computedDensity = distance / numTicksInches;
        }
        return computedDensity;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d("RulerCalibrateView", leftGuideX + " " + rightGuideX);

        Rect textBounds = new Rect();
        // Ten ticks per unit. Float division means a tickCount of 0 gives a non-finite step rather
        // than an exception.
        float tickStep = (rightGuideX-leftGuideX) / (tickCount * 10);

        for(int i=0; i <= tickCount * 10; i++) {
            float tickSize = shortTickLength;
            // Every fifth tick (a half unit) is medium and every tenth (a whole unit) is long. The
            // long check comes second so it overrides.
            if(i%5 == 0) {
                tickSize = mediumTickLength;
            }
            if(i%10 == 0) {
                tickSize = longTickLength;
            }

            canvas.drawLine(leftGuideX+i*tickStep, 0, leftGuideX + i * tickStep, tickSize, tickPaint);

            // draw the number of this tick if needed (only in the presence of the long ticks, and not on the ends of the ruler)
            if(i%10 == 0 && i != 0 && i != tickCount * 10) {
                // ascent is negative, so the baseline sits one ascent below the tick end and the
                // digit's top touches the long tick.
                canvas.drawText(String.valueOf(i/10), leftGuideX+i*tickStep, tickSize-textPaint.getFontMetrics().ascent, textPaint);
            }
        }

        // draw the left slider line, with an appropriate width
        if (leftPointerId == invalidPointerId) {
            linePaint.setStrokeWidth(idleLineWidth);
            handlePaint.setStrokeWidth(idleLineWidth + 1);
            handlePaint.setColor(inactiveHandleColor);
        } else {
            linePaint.setStrokeWidth(activeLineWidth);
            handlePaint.setStrokeWidth(activeLineWidth + 1);
            handlePaint.setColor(activeHandleColor);
        }

        // Stroke width and handle color reflect whether a finger holds this guide.
        canvas.drawLine(leftGuideX, 0, leftGuideX, guideY, linePaint);
        handlePaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(leftGuideX, guideY, handleRadius, handlePaint);

        // draw a stroke around the handle with an appropriate color
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setColor(handleStrokeColor);
        canvas.drawCircle(leftGuideX, guideY, handleRadius, handlePaint);

        // draw the label for the left slide
        labelPaint.getTextBounds("0", 0, 1, textBounds);
        // Half the glyph height below guideY puts the digit vertically centered on the handle.
        canvas.drawText("0", leftGuideX, guideY + textBounds.height()/2, labelPaint);

        // draw the right slider line, with an appropriate width
        if (rightPointerId == invalidPointerId) {
            linePaint.setStrokeWidth(idleLineWidth);
            handlePaint.setStrokeWidth(idleLineWidth + 1);
            handlePaint.setColor(inactiveHandleColor);
        } else {
            linePaint.setStrokeWidth(activeLineWidth);
            handlePaint.setStrokeWidth(activeLineWidth + 2);
            handlePaint.setColor(activeHandleColor);
        }
        canvas.drawLine(rightGuideX, 0, rightGuideX, guideY, linePaint);
        handlePaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(rightGuideX, guideY, handleRadius, handlePaint);
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setColor(handleStrokeColor);
        canvas.drawCircle(rightGuideX, guideY, handleRadius, handlePaint);

        // draw the label for the right slider
        labelPaint.getTextBounds(String.valueOf(tickCount), 0, String.valueOf(tickCount).length(), textBounds);
        // The right handle shows the full ruler length in units.
        canvas.drawText(String.valueOf(tickCount), rightGuideX, guideY+textBounds.height()/2, labelPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (MotionEventCompat.getActionMasked(event)) {
            // detectar pointers
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                return handleDown(event);
            case MotionEvent.ACTION_MOVE:
                return handleMove(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                return handleUp(event);
        }
        return false;
    }

    /**
     * Sets the left slider position, bounding it to the screen limits and not letting the sliders connect
     *
     * @param x the left slider desired position
     */
    public void setLeftGuideX(float x) {
        Log.d("RulerCalibrateView", "Setting left guide X at " + x);

        if (x < 1.1*handleRadius) {
            x = 1.1f * handleRadius;
            Log.d("RulerCalibrateView", "Setting left guide X at 1 " + x);
        }
        if (x > screenWidth - 1.1f*handleRadius) {
            x = screenWidth - 1.1f*handleRadius;
            Log.d("RulerCalibrateView", "Setting left guide X at 2 " + x);
        }
        if (x > rightGuideX - minGuideGap) {
            x = rightGuideX - minGuideGap;
            Log.d("RulerCalibrateView", "Setting left guide X at 3 " + x);
        }
        leftGuideX = x;
    }

    /**
     * Sets the right slider position, bounding it to the screen limits and not letting the sliders connect
     *
     * @param x the right slider desired position
     */
    public void setRightGuideX(float x) {
        if (x < 1.1*handleRadius) {
            x = 1.1f * handleRadius;
        }
        if (x > screenWidth - 1.1f*handleRadius) {
            x = screenWidth - 1.1f*handleRadius;
        }
        if (x < leftGuideX + minGuideGap) {
            x = leftGuideX + minGuideGap;
        }
        rightGuideX = x;
    }

    /**
     * Sets the measurements unit used by the ruler (cm, in)
     * @param units the units desired to be displayed
     */
    public void setUnits(String units) {
        // unit must not be null. For an unknown unit, tickCount keeps its previous value.
        unit = units;
        if(unit.equals("cm")) {
            tickCount = numTicksCentimeters;
        } else if(unit.contains("in")) {
            tickCount = numTicksInches;
        }
        invalidate();
    }

    /**
     * Sets the density used by the view, based on target units (pixels > cm/inches)
     * @param density the density in pixels per inch
     */
    public void setUserDensity(float density) {
        // compute the desired distance between left and right slider based on the density
        float distance = 0;
        // unit must already be set, or this throws NullPointerException. An unknown unit leaves
        // distance at 0, and the guides end up exactly minGuideGap apart.
        if(unit.equals("cm")) {
            // Example: 320 px per inch over 10 cm gives 320 × 10 / 2.54, about 1260 px.
            distance = density * numTicksCentimeters / 2.54f;
        } else if(unit.contains("in")) {
            distance = density * numTicksInches;
        }

        setLeftGuideX(screenWidth/2 - distance/2);
        // Right is placed from the clamped left, so a clamped left shifts the ruler instead of
        // shrinking it until the right margin is reached.
        setRightGuideX(leftGuideX + distance);
        // draw the insets with given measurements
        invalidate();
    }

}
