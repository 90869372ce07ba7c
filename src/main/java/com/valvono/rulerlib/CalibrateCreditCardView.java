package com.valvono.rulerlib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.MotionEventCompat;

import static java.lang.Math.abs;

/**
 * View used for density calibration, with visual feedback for size based on user input and density.
 */
public class CalibrateCreditCardView extends View {

    /**
     * Variables used for user interaction
     */
    private float touchSlop;
    private float minGuideGap;
    private int leftPointerId;
    private int rightPointerId;
    /**
     * Marks a guide with no finger attached. MotionEvent pointer ids are never negative.
     */
    private int invalidPointerId = -1;
    /**
     * Distance between where the finger landed and the guide. It is kept so the guide does not
     * jump under the finger when a drag starts.
     */
    private float leftTouchOffset;
    private float rightTouchOffset;

    /**
     * View screen characteristics
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Values used to draw the view's main elements
     */
    private float leftGuideX;
    private float rightGuideX;
    private float guideY;
    private float cornerRadius;
    private float handleRadius;
    private float activeHandleRadius;
    private int accentColor = Color.BLUE;
    private int handleColor = Color.GRAY;
    private int activeColor = Color.DKGRAY;
    private Paint framePaint;
    private Paint handlePaint;
    private float savedDensity;
    /**
     * Length in inches of the card side being matched. Density is the guide gap divided by this
     * value.
     */
    private float cardSideSize = 3.37f;

    public CalibrateCreditCardView(Context context) {
        super(context);
        init(null, 0);
    }

    public CalibrateCreditCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CalibrateCreditCardView(Context context, AttributeSet attrs, int defStyle) {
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
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CalibrateCreditCardView, defStyle, 0);

        // Clamping uses the full display width, not the measured view width.
        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;

        // Each read falls back to the field's current value, which is 0 for the dimensions.
        guideY = a.getDimension(R.styleable.CalibrateCreditCardView_guideY, guideY);
        cornerRadius = a.getDimension(R.styleable.CalibrateCreditCardView_cornerRadius, cornerRadius);
        handleRadius = a.getDimension(R.styleable.CalibrateCreditCardView_handleRadius, handleRadius);
        activeHandleRadius = a.getDimension(R.styleable.CalibrateCreditCardView_activeHandleRadius, activeHandleRadius);
        accentColor = a.getColor(R.styleable.CalibrateCreditCardView_accentColor, accentColor);
        handleColor = a.getColor(R.styleable.CalibrateCreditCardView_handleColor, handleColor);
        activeColor = a.getColor(R.styleable.CalibrateCreditCardView_activeColor, activeColor);

        leftPointerId = invalidPointerId;
        rightPointerId = invalidPointerId;
        // These are only starting positions; the setters clamp them the first time a density is
        // applied.
        leftGuideX = 0;
        rightGuideX = screenWidth;
        // The 40 dp tolerance and 200 dp minimum gap are converted to pixels. At a density factor
        // of 2.0 they become 80 px and 400 px.
        touchSlop = 40 * getContext().getResources().getDisplayMetrics().density;
        minGuideGap = 200 * getContext().getResources().getDisplayMetrics().density;

        // setup the painting parameters
        framePaint = new Paint();
        framePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        framePaint.setColor(accentColor);
        framePaint.setStyle(Paint.Style.FILL);

        handlePaint = new Paint();
        handlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setColor(handleColor);
        handlePaint.setStyle(Paint.Style.FILL);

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
        // A move event carries every active pointer, so each pointer is matched to a guide by id,
        // not by index.
        int pointerCount = event.getPointerCount();
        boolean drawn = false;

        // check if any of the currently logged pointers has moved
        for (int i = 0; i < pointerCount; i++) {
            // Some pointer has moved, search it by pointer id
            int pointerId = event.getPointerId(i);

            // check if it is one of the slider's pointer (take into account the initial offset)
            if (leftPointerId == pointerId) {
                // Subtracting the grab offset keeps the guide at the same distance from the
                // finger.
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
        // A dragged gap sets the density that a change of card side keeps.
        if (drawn) {
            savedDensity = getUserSetDensity();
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
     * Returns the user set density computed from the widths of the slides and the card side size
     */
    public float getUserSetDensity() {
        // Example: a 1078 px gap on the 3.37 in side gives about 320 px per inch.
        return (rightGuideX - leftGuideX) / cardSideSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float radius = handleRadius;

        // draw the left handle 'circle', with an appropriate size and color
        if (leftPointerId != invalidPointerId) {
            handlePaint.setColor(activeColor);
            radius = activeHandleRadius;
        } else {
            handlePaint.setColor(handleColor);
        }
        canvas.drawCircle(leftGuideX, guideY, radius, handlePaint);

        // draw the right handle 'circle', with an appropriate size and color
        radius = handleRadius;
        if (rightPointerId != invalidPointerId) {
            handlePaint.setColor(activeColor);
            radius = activeHandleRadius;
        } else {
            handlePaint.setColor(handleColor);
        }
        canvas.drawCircle(rightGuideX, guideY, radius, handlePaint);

        // draw the left frame side
        Rect rect = new Rect((int)leftGuideX,0,(int)(leftGuideX + cornerRadius),(int)(guideY-cornerRadius));
        canvas.drawRect(rect, framePaint);

        // draw the right frame side
        rect = new Rect((int)(rightGuideX - cornerRadius),0,(int)rightGuideX,(int)(guideY-cornerRadius));
        canvas.drawRect(rect, framePaint);

        // draw the top frame side
        rect = new Rect((int)(leftGuideX + cornerRadius),0,(int)(rightGuideX - cornerRadius),(int)guideY);
        canvas.drawRect(rect, framePaint);

        canvas.drawCircle(leftGuideX + cornerRadius, guideY-cornerRadius, cornerRadius, framePaint);
        canvas.drawCircle(rightGuideX - cornerRadius, guideY-cornerRadius, cornerRadius, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking strips the pointer index bits, so extra fingers arrive as POINTER_DOWN or
        // POINTER_UP.
        switch (MotionEventCompat.getActionMasked(event)) {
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
     * Keeps the current density, the one given or dragged and not one read back from a gap that
     * the margins clamped, and changes only the gap. At 320 px per inch the long side spans 1078
     * px and the short side 680 px.
     */
    public void setCardSideSize(float cardSide) {
        cardSideSize = cardSide;
        setUserDensity(savedDensity);
        invalidate();
    }

    /**
     * Sets the left slider position, bounding it to the screen limits and not letting the sliders connect
     *
     * @param x the left slider desired position
     */
    public void setLeftGuideX(float x) {
        Log.d("RulerCalibrateView", "Setting left guide X at " + x);

        // The screen margins are applied first and the minimum gap last, so the gap rule wins over
        // the margins. A margin of 1.1 handle radii keeps the handle circle on screen.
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
     * Sets the density used by the view, based on card side width (pixels > density)
     * @param density the density in pixels per inch
     */
    public void setUserDensity(float density) {
        // The gap is truncated to int and halved with integer division. Example: 320 × 3.37 gives
        // 1078, so the guides request 1 and 1079 on a 1080 px screen, and the margins then pull
        // them inward.
        savedDensity = density;
        // compute the desired distance between left and right slider based on the density
        int distance = (int) (savedDensity * cardSideSize);
        int centerPos = screenWidth / 2;

        // Left is clamped against the previous right position, and right against the new left, so
        // the call order affects the result.
        setLeftGuideX(centerPos-distance/2);
        setRightGuideX(centerPos+distance/2);
        // draw the insets with given measurements
        invalidate();
    }

}
