/*
 * Draws a filled circle inside a dashed square with two draggable corner handles and turns the
 * circle's on-screen size into pixels per inch. setUserDensity and setCoinDiameter both call
 * recomputeCircle, which sizes the circle from density times diameter and centres the handles in
 * the view. onTouchEvent routes touches to handlePointerDown, handlePointerMove and
 * handlePointerUp. These bind a pointer id to a handle, slide that handle along the square's
 * diagonal through projectPoint under margin and minimum-size checks, and release it.
 * getUserDensity reverses the sizing formula using the current handle spread.
 */
package com.valvono.rulerlib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.MotionEventCompat;

public class CalibrateCoinView extends View {
    /**
     * Sentinel id meaning a handle is not held; real pointer ids are never negative.
     */
    private int noPointer = -1;

    /**
     * These dp values become pixel sizes in init by multiplying with the display density, e.g.
     * density 2.0 gives 80, 200 and 40 px.
     */
    private float touchRadiusDp = 40f;
    private float touchRadius;
    private float minHandleDistanceDp = 100f;
    private float minHandleDistance;
    private float boundsMarginDp = 20f;
    private float boundsMargin;

    // Drawing-related configurations
    private int fillColor;
    private Paint circlePaint;
    private int strokeColor;
    private float strokeWidth;
    private Paint rectPaint;
    private Paint handlePaint;
    private float handleRadius;
    private float activeHandleRadius;
    private int handleColor;
    private int activeHandleColor;

    // Selection rectangle and its handles
    private RectF selectionRect;
    private PointF topLeftHandle;
    private PointF topLeftTouchOffset;
    private int topLeftPointerId;
    private PointF bottomRightHandle;
    private PointF bottomRightTouchOffset;
    private int bottomRightPointerId;

    // Pixels per inch as configured by user
    private float userDensity;
    /**
     * Millimetres, as the 25.4 divisor in recomputeCircle and getUserDensity implies; 0 until
     * setCoinDiameter is called.
     */
    private float coinDiameter;
    /**
     * Set by recomputeCircle; onMeasure bases the preferred size on it.
     */
    private float circleRadius;

    public CalibrateCoinView(Context context) {
        super(context);
        init(null, 0);
    }

    public CalibrateCoinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CalibrateCoinView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.CalibrateCoinView, defStyle, 0);

        // An absent attribute keeps the field's current value, which is 0 at this point.
        fillColor = a.getColor(R.styleable.CalibrateCoinView_fillColor,
                fillColor);
        strokeColor = a.getColor(
                R.styleable.CalibrateCoinView_strokeColor, strokeColor);
        strokeWidth = a.getFloat(
                R.styleable.CalibrateCoinView_strokeWidth, strokeWidth);
        handleRadius = a.getDimension(R.styleable.CalibrateCoinView_handleRadius, handleRadius);
        activeHandleRadius = a.getDimension(R.styleable.CalibrateCoinView_activeHandleRadius,
                activeHandleRadius);
        handleColor = a.getColor(R.styleable.CalibrateCoinView_handleColor, handleColor);
        activeHandleColor = a.getColor(R.styleable.CalibrateCoinView_coinActiveHandleColor,
                activeHandleColor);

        a.recycle();

        // The circle fill
        circlePaint = new Paint();
        circlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(fillColor);
        circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The rectangle lines
        rectPaint = new Paint();
        rectPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        rectPaint.setColor(strokeColor);
        rectPaint.setStrokeWidth(strokeWidth);
        rectPaint.setStyle(Paint.Style.STROKE);
        // Make the lines dashed.
        DashPathEffect dashEffect=new DashPathEffect(new float[]{10, 20}, 0);
        // The outline is drawn as 10 px dashes with 20 px gaps.
        rectPaint.setPathEffect(dashEffect);
        // The handles
        handlePaint = new Paint();
        // Only anti-aliasing is set here; onDraw sets the colour before each handle is drawn.
        handlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // Initialize the selection rectangle
        selectionRect = new RectF();
        topLeftHandle = new PointF();
        topLeftTouchOffset = new PointF();
        topLeftPointerId = noPointer;
        bottomRightHandle = new PointF();
        bottomRightTouchOffset = new PointF();
        bottomRightPointerId = noPointer;

        // Convert dp to px units
        touchRadius = touchRadiusDp * getContext().getResources().getDisplayMetrics().density;
        minHandleDistance = minHandleDistanceDp * getContext().getResources().getDisplayMetrics().density;
        boundsMargin = boundsMarginDp * getContext().getResources().getDisplayMetrics().density;
    }

    /**
     * Returns the orthogonal projection of p onto the line through axisOrig with direction axis,
     * with t0 = dot(axis, p - axisOrig) / |axis|^2; the two square-root divisions multiply to the
     * squared length. Example: axis (-1,-1), axisOrig (0,0) and p (3,1) give dot -4, squared
     * length 2, t0 -2 and the point (2,2). A zero-length axis makes t0 NaN.
     */
    public PointF projectPoint(PointF axis, PointF axisOrig, PointF p) {
        // We compute p = axisOrig + t0 * axis
        double t0 = ((axis.x * (p.x - axisOrig.x) + axis.y * (p.y - axisOrig.y)) /
                Math.sqrt(axis.x * axis.x + axis.y * axis.y)) /
                Math.sqrt(axis.x * axis.x + axis.y * axis.y);
        return new PointF((float) (axisOrig.x + t0 * axis.x), (float) (axisOrig.y + t0 * axis.y));
    }

    public void updateSelectionRect() {
        // Called after recomputeCircle and after each accepted handle move, so the dashed square
        // follows the handles.
        selectionRect.set(topLeftHandle.x, topLeftHandle.y, bottomRightHandle.x, bottomRightHandle.y);
    }

    public boolean handlePointerDown(MotionEvent ev) {
        int pointerId = ev.getPointerId(ev.getActionIndex());
        int index = ev.getActionIndex();
        PointF newTopOffset;
        PointF newRightOffset;
        // The offsets from each handle to the touch point are kept, so a drag moves the handle by
        // the finger's motion instead of snapping it under the finger.
        newTopOffset = new PointF(ev.getX(index) - topLeftHandle.x,
                ev.getY(index) - topLeftHandle.y);
        newRightOffset = new PointF(ev.getX(index) - bottomRightHandle.x,
                ev.getY(index) - bottomRightHandle.y);

        Log.d("CalibrateCoinView", "Registering pointer ID: " + pointerId);
        // The top-left handle is tried first, so it wins when both handles are free and within
        // touchRadius. A handle held by another pointer is skipped. Returning false on ACTION_DOWN
        // means the view gets no further events of that gesture.
        if (newTopOffset.length() < touchRadius && topLeftPointerId == noPointer) {
            // User has pressed on top-left handle!
            topLeftPointerId = pointerId;
            topLeftTouchOffset = newTopOffset;
        } else if (newRightOffset.length() < touchRadius && bottomRightPointerId == noPointer) {
            // User has pressed on bottom-right handle!
            bottomRightPointerId = pointerId;
            bottomRightTouchOffset = newRightOffset;
        } else {
            // Not near a free handle
            return false;
        }

        invalidate();
        return true;
    }

    /**
     * Pixel radius = pixels per inch × diameter in mm / 25.4 / 2; e.g. 320 ppi and a 25.4 mm coin
     * give 160 px. The handles are then placed symmetrically around the view centre.
     */
    public void recomputeCircle() {
        // Compute the appropriate radius in pixels:
        circleRadius = userDensity * coinDiameter / 25.4f * 0.5f;

        Log.d("CalibrateCoinView", "Computing circle radius: " + circleRadius);

        // Integer halves of the current size; before the first layout both sizes are 0, so the
        // circle is centred at the origin.
        float centerX = getWidth()/2;
        float centerY = getHeight()/2;
        topLeftHandle.set(centerX - circleRadius, centerY - circleRadius);
        bottomRightHandle.set(centerX + circleRadius, centerY + circleRadius);

        updateSelectionRect();
        invalidate();
    }

    public boolean handlePointerMove(MotionEvent ev) {
        int count = ev.getPointerCount();
        int pointerId;
        PointF newPoint;

        boolean foundPointer = false;
        // ACTION_MOVE carries every active pointer, so each one is checked against both handles.
        // The result is true when a held handle's pointer is present, even if the setter rejected
        // the move.
        for (int i=0; i<count; i++) {
            pointerId = ev.getPointerId(i);
            newPoint = new PointF(ev.getX(i), ev.getY(i));

            if (topLeftPointerId == pointerId) {
                setTopLeftHandlePosition(newPoint);
                invalidate();
                foundPointer = true;
            }
            if (bottomRightPointerId == pointerId) {
                setBottomRightHandlePosition(newPoint);
                invalidate();
                foundPointer = true;
            }
        }

        return foundPointer;
    }

    public boolean handlePointerUp(MotionEvent ev) {
        int pointerId = ev.getPointerId(ev.getActionIndex());
        boolean pointerUpFound = false;
        // A cancel ends the whole gesture, so it releases both handles.
        boolean cancel = MotionEventCompat.getActionMasked(ev) == MotionEvent.ACTION_CANCEL;

        // ACTION_UP, ACTION_POINTER_UP and ACTION_CANCEL all end here; the pointer at the action
        // index is the one being lifted.
        if (topLeftPointerId == pointerId || cancel) {
            topLeftPointerId = noPointer;
            invalidate();
            pointerUpFound = true;
        }
        if (bottomRightPointerId == pointerId || cancel) {
            bottomRightPointerId = noPointer;
            invalidate();
            pointerUpFound = true;
        }

        return pointerUpFound;
    }

    public float getUserDensity() {
        float displayedDiameterPixels = Math.abs(bottomRightHandle.x - topLeftHandle.x);
        // Inverse of recomputeCircle: handles 320 px apart with a 25.4 mm coin give 320 ppi. Only
        // the horizontal spread is used; it matches the vertical one, up to rounding, because
        // moves stay on the square's diagonal. With coinDiameter still 0 the result is infinity or
        // NaN.
        return (displayedDiameterPixels / coinDiameter) * 25.4f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle is derived from the handles on every frame: its centre is their midpoint and
        // its radius is half their horizontal spread.
        super.onDraw(canvas);

        // Light grey background
        canvas.drawARGB(255, 245, 245, 245);

        // Draw the circle
        canvas.drawCircle((bottomRightHandle.x + topLeftHandle.x) * 0.5f,
                (bottomRightHandle.y + topLeftHandle.y) * 0.5f,
                (bottomRightHandle.x - topLeftHandle.x) * 0.5f, circlePaint);
        // Draw the rectangle
        canvas.drawRect(selectionRect, rectPaint);
        // Draw the handles
        float currentRadius;
        // A held handle is drawn with the active colour and radius and a free one with the normal
        // values; the paint is shared, so its colour is set before each circle.
        if (topLeftPointerId == noPointer) {
            handlePaint.setColor(handleColor);
            currentRadius = handleRadius;
        } else {
            handlePaint.setColor(activeHandleColor);
            currentRadius = activeHandleRadius;
        }
        canvas.drawCircle(topLeftHandle.x, topLeftHandle.y, currentRadius, handlePaint);
        if (bottomRightPointerId == noPointer) {
            handlePaint.setColor(handleColor);
            currentRadius = handleRadius;
        } else {
            handlePaint.setColor(activeHandleColor);
            currentRadius = activeHandleRadius;
        }
        canvas.drawCircle(bottomRightHandle.x, bottomRightHandle.y, currentRadius, handlePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The preferred size is the circle's diameter, e.g. radius 160 gives 320; it is 0 while
        // density or diameter is still 0.
        final int minWidth = Math.round(2 * circleRadius);
        final int minHeight = Math.round(2 * circleRadius);

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int chosenWidth, chosenHeight;

        // EXACTLY takes the parent's size, AT_MOST caps the diameter at the limit (320 against 300
        // gives 300), and UNSPECIFIED uses the diameter.
        if (widthMode == MeasureSpec.EXACTLY) {
            chosenWidth = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            chosenWidth = Math.min(minWidth, widthSize);
        } else {
            chosenWidth = minWidth;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            chosenHeight = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            chosenHeight = Math.min(minHeight, heightSize);
        } else {
            chosenHeight = minHeight;
        }

        Log.d("CalibrateCoinView", "Setting width and height to: " + chosenWidth + " " + chosenHeight);
        setMeasuredDimension(chosenWidth, chosenHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Log.d("CalibrateCoinView", "Event!");
        // Masking strips the pointer index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
        // match their cases.
        final int action = MotionEventCompat.getActionMasked(ev);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                Log.d("CalibrateCoinView", "Something Down");
                return handlePointerDown(ev);
            }

            case MotionEvent.ACTION_MOVE: {
                Log.d("CalibrateCoinView", "Move");
                return handlePointerMove(ev);
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL: {
                Log.d("CalibrateCoinView", "Something up");
                return handlePointerUp(ev);
            }
        }

        // Other actions are not consumed.
        return false;
    }

    /**
     * The press offset is removed and the point is projected onto the diagonal through both
     * handles, which keeps the shape square. The move is dropped if it crosses the right or bottom
     * margin, or brings the handles closer than minHandleDistance on either axis.
     */
    public void setBottomRightHandlePosition(PointF newPoint) {
        PointF handleOffset = new PointF(newPoint.x - bottomRightTouchOffset.x,
                newPoint.y - bottomRightTouchOffset.y);
        PointF axis = new PointF(topLeftHandle.x - bottomRightHandle.x, topLeftHandle.y - bottomRightHandle.y);
        PointF handleOffsetProjected = projectPoint(axis, bottomRightHandle, handleOffset);

        // Don't select anything outside of drawable area
        if (handleOffsetProjected.x > getWidth()-boundsMargin
                || handleOffsetProjected.y > getHeight()-boundsMargin){
            return;
        }

        // Enforce a minimum distance between the two handles:
        if (Math.abs(handleOffsetProjected.x - topLeftHandle.x) < minHandleDistance ||
                Math.abs(handleOffsetProjected.y - topLeftHandle.y) < minHandleDistance) {
            // E.g. with minHandleDistance 200 px, the top-left handle at (100,100) and a projected
            // point at (250,250), the handles would be 150 px apart on each axis, so the handle
            // stays where it was.
            return ;
        }

        // Otherwise set the handle's new position
        bottomRightHandle = handleOffsetProjected;
        updateSelectionRect();
    }

    /**
     * Recomputing puts the handles back around the centre, so any size the user dragged to is
     * discarded.
     */
    public void setCoinDiameter(float diameter) {
        Log.d("CalibrateCoinView", "Setting coin diameter: " + Float.toString(diameter));
        coinDiameter = diameter;
        recomputeCircle();
    }

    /**
     * Mirror of setBottomRightHandlePosition: the projection is anchored at the top-left handle,
     * and the left and top margins are the bounds checked.
     */
    public void setTopLeftHandlePosition(PointF newPoint) {
        PointF handleOffset = new PointF(newPoint.x - topLeftTouchOffset.x,
                newPoint.y - topLeftTouchOffset.y);
        PointF axis = new PointF(topLeftHandle.x - bottomRightHandle.x, topLeftHandle.y - bottomRightHandle.y);
        PointF handleOffsetProjected = projectPoint(axis, topLeftHandle, handleOffset);

        // Don't select anything outside of drawable area
        if (handleOffsetProjected.x < boundsMargin
                || handleOffsetProjected.y < boundsMargin){
            return;
        }

        // Enforce a minimum distance between the two handles:
        if (Math.abs(handleOffsetProjected.x - bottomRightHandle.x) < minHandleDistance ||
                Math.abs(handleOffsetProjected.y - bottomRightHandle.y) < minHandleDistance) {
            return ;
        }

        // Otherwise set the handle's new position
        topLeftHandle = handleOffsetProjected;
        updateSelectionRect();
    }

    /**
     * Also resets the handles; while coinDiameter is still 0 the recomputed radius is 0.
     */
    public void setUserDensity(float density) {
        Log.d("CalibrateCoinView", "Setting user density: " + Float.toString(density));
        userDensity = density;
        recomputeCircle();
    }
}
