/*
 * Paints one drawable over the children of a LinearLayoutCompat after the normal drawing pass. The
 * drawable comes from the styled attributes or from setForeground. onSizeChanged and onLayout only
 * raise foregroundBoundsChanged; the next draw then recomputes overlayBounds from the view size,
 * the optional padding and foregroundGravity, and paints the drawable. State, hotspot and jump
 * calls that reach the view are passed on to the drawable, so stateful foregrounds follow presses
 * and focus.
 */
package com.google.android.material.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.R;

/** Layout that draws a foreground drawable on top of its children. */
public class ForegroundLinearLayout extends LinearLayoutCompat {
    // Foreground drawable
    private Drawable foreground;

    // Area available to the foreground and the bounds computed from its gravity
    private final Rect selfBounds = new Rect();
    private final Rect overlayBounds = new Rect();

    // Foreground gravity
    private int foregroundGravity = Gravity.FILL;
    // Whether the foreground also covers the padding area
    protected boolean foregroundInsidePadding = true;

    // Whether the foreground bounds have to be recomputed
    boolean foregroundBoundsChanged = false;

    public ForegroundLinearLayout(Context context) {
        this(context, null);
    }

    public ForegroundLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForegroundLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray ta = ThemeEnforcement.obtainStyledAttributes(context, attrs,
                R.styleable.ForegroundLinearLayout, defStyle, 0);

        foregroundGravity = ta.getInt(R.styleable.ForegroundLinearLayout_android_foregroundGravity, foregroundGravity);

        final Drawable d = ta.getDrawable(R.styleable.ForegroundLinearLayout_android_foreground);
        if (d != null) {
            setForeground(d);
        }

        // This is read after setForeground, which is harmless because the flag is only consulted
        // when draw recomputes the bounds.
        foregroundInsidePadding = ta.getBoolean(R.styleable.ForegroundLinearLayout_foregroundInsidePadding, true);

        ta.recycle();
    }

    /**
     * Describes how the foreground is positioned.
     *
     * @return foreground gravity.
     */
    @Override
    public int getForegroundGravity() {
        return foregroundGravity;
    }

    /**
     * Lookup the drawable that is used as the foreground.
     */
    @Override
    public Drawable getForeground() {
        return foreground;
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        // Makes the foreground snap to its current state without animating, like the view's own
        // drawables.
        if (foreground != null) foreground.jumpToCurrentState();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Only stateful drawables are updated; the view's current state set is copied so the
        // foreground's look tracks presses and focus.
        if (foreground != null && foreground.isStateful()) {
            foreground.setState(getDrawableState());
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Claiming the foreground lets invalidations and scheduled animation frames that it
        // requests through its callback, set to this view in setForeground, be accepted.
        return super.verifyDrawable(who) || (who == foreground);
    }

    /**
     * setHotspot exists from API 21, which matches the annotation; passing the touch point lets a
     * ripple foreground start under the finger.
     */
    @TargetApi(21)
    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);

        if (foreground != null) {
            foreground.setHotspot(x, y);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Background and children are drawn first, so the foreground lands on top.
        super.draw(canvas);

        if (foreground != null) {
            // Bounds are recomputed lazily here rather than in the size and layout callbacks;
            // clearing the flag first lets later frames reuse overlayBounds.
            if (foregroundBoundsChanged) {
                foregroundBoundsChanged = false;

                final int w = getRight() - getLeft();
                final int h = getBottom() - getTop();

                // When true the container is the whole view; otherwise the padding is removed,
                // e.g. a 200x100 view with 10 px on every side gives (10,10,190,90).
                if (foregroundInsidePadding) {
                    selfBounds.set(0, 0, w, h);
                } else {
                    selfBounds.set(getPaddingLeft(), getPaddingTop(),
                            w - getPaddingRight(), h - getPaddingBottom());
                }

                // With FILL the result equals selfBounds whatever the intrinsic size; other
                // gravities place a rectangle of the intrinsic width and height inside it.
                Gravity.apply(foregroundGravity, foreground.getIntrinsicWidth(),
                        foreground.getIntrinsicHeight(), selfBounds, overlayBounds);
                foreground.setBounds(overlayBounds);
            }

            foreground.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        foregroundBoundsChanged = true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // OR keeps a pending true from onSizeChanged when this layout pass reports no change.
        foregroundBoundsChanged |= changed;
    }

    /**
     * Supply a Drawable that is to be rendered on top of all of the child
     * views in this layout.
     *
     * @param drawable The Drawable to be drawn on top of the children.
     */
    @Override
    public void setForeground(Drawable drawable) {
        if (foreground != drawable) {
            if (foreground != null) {
                // The old drawable is detached and its scheduled callbacks are removed, so it can
                // no longer invalidate or animate this view.
                foreground.setCallback(null);
                unscheduleDrawable(foreground);
            }

            foreground = drawable;

            if (drawable != null) {
                // A layout that skips drawing would never call draw, so willNotDraw is cleared
                // while a foreground exists and set again when it is removed.
                setWillNotDraw(false);
                drawable.setCallback(this);
                if (drawable.isStateful()) {
                    // Syncs a new stateful drawable with the current state right away instead of
                    // waiting for the next state change.
                    drawable.setState(getDrawableState());
                }
                if (foregroundGravity == Gravity.FILL) {
                    Rect padding = new Rect();
                    drawable.getPadding(padding);
                }
            } else {
                setWillNotDraw(true);
            }
            requestLayout();
            invalidate();
        }
    }

    /**
     * Describes how the foreground is positioned. Defaults to FILL.
     *
     * @param gravity See {@link Gravity}
     */
    @Override
    public void setForegroundGravity(int gravity) {
        if (this.foregroundGravity != gravity) {
            // Missing horizontal or vertical parts are filled with START and TOP, e.g.
            // CENTER_VERTICAL alone becomes CENTER_VERTICAL|START; FILL already has both parts and
            // is kept as is.
            if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.START;
            }

            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.TOP;
            }

            this.foregroundGravity = gravity;

            if (this.foregroundGravity == Gravity.FILL && foreground != null) {
                Rect padding = new Rect();
                foreground.getPadding(padding);
            }

            requestLayout();
        }
    }
}
