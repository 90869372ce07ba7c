package com.google.android.material.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.ah;

import com.google.android.material.a_2;

/** Layout that draws a foreground drawable on top of its children. */
public class c extends ah {
    // Foreground drawable
    private Drawable c_4;

    // Area available to the foreground and the bounds computed from its gravity
    private final Rect d_4 = new Rect();
    private final Rect e_3 = new Rect();

    // Foreground gravity
    private int f_3 = Gravity.FILL;
    // Whether the foreground also covers the padding area
    protected boolean a_5 = true;

    // Whether the foreground bounds have to be recomputed
    boolean b = false;

    public c(Context context) {
        this(context, null);
    }

    public c(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public c(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray ta = e.a(context, attrs,
                a_2.i.ForegroundLinearLayout, defStyle, 0);

        // Keeps FILL when the attribute is absent.
        f_3 = ta.getInt(a_2.i.ForegroundLinearLayout_android_foregroundGravity, f_3);

        final Drawable d = ta.getDrawable(a_2.i.ForegroundLinearLayout_android_foreground);
        if (d != null) {
            setForeground(d);
        }

        a_5 = ta.getBoolean(a_2.i.ForegroundLinearLayout_foregroundInsidePadding, true);

        ta.recycle();
    }

    /**
     * Describes how the foreground is positioned.
     *
     * @return foreground gravity.
     */
    @Override
    public int getForegroundGravity() {
        return f_3;
    }

    /**
     * Lookup the drawable that is used as the foreground.
     */
    @Override
    public Drawable getForeground() {
        return c_4;
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        // Skips any state-transition animation so the foreground matches the view state at once.
        if (c_4 != null) c_4.jumpToCurrentState();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (c_4 != null && c_4.isStateful()) {
            c_4.setState(getDrawableState());
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepting the foreground here lets its invalidations and scheduled animation frames
        // reach this view.
        return super.verifyDrawable(who) || (who == c_4);
    }

    @TargetApi(21)
    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);

        if (c_4 != null) {
            c_4.setHotspot(x, y);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        final Drawable foreground = this.c_4;
        if (foreground != null) {
            // Bounds are recomputed only when a size or layout change has set the flag. Otherwise
            // the cached bounds from the last pass are reused on every draw.
            if (b) {
                b = false;
                final Rect selfBounds = this.d_4;
                final Rect overlayBounds = this.e_3;

                final int w = getRight() - getLeft();
                final int h = getBottom() - getTop();

                // When true, the foreground spans the whole view including padding. Otherwise it
                // is inset by the padding on each side.
                if (a_5) {
                    selfBounds.set(0, 0, w, h);
                } else {
                    selfBounds.set(getPaddingLeft(), getPaddingTop(),
                            w - getPaddingRight(), h - getPaddingBottom());
                }

                // Places a drawable of intrinsic size inside selfBounds. FILL takes all of
                // selfBounds; e.g. a 100x50 view with a 20x20 drawable and CENTER gets
                // (40,15,60,35).
                Gravity.apply(f_3, foreground.getIntrinsicWidth(),
                        foreground.getIntrinsicHeight(), selfBounds, overlayBounds);
                foreground.setBounds(overlayBounds);
            }

            foreground.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size makes the cached foreground bounds stale.
        b = true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // OR keeps a pending recompute from onSizeChanged when this layout pass reports no change.
        b |= changed;
    }

    /**
     * Supply a Drawable that is to be rendered on top of all of the child
     * views in this layout.
     *
     * @param drawable The Drawable to be drawn on top of the children.
     */
    @Override
    public void setForeground(Drawable drawable) {
        // The old drawable is detached and unscheduled so it stops invalidating this view once
        // replaced.
        if (c_4 != drawable) {
            if (c_4 != null) {
                c_4.setCallback(null);
                unscheduleDrawable(c_4);
            }

            c_4 = drawable;

            if (drawable != null) {
                // A view flagged willNotDraw skips draw(), so the foreground would never appear
                // without this.
                setWillNotDraw(false);
                drawable.setCallback(this);
                if (drawable.isStateful()) {
                    drawable.setState(getDrawableState());
                }
                if (f_3 == Gravity.FILL) {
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
        if (this.f_3 != gravity) {
            // Missing horizontal or vertical parts default to start and top, so the stored gravity
            // always has both axes set.
            if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.START;
            }

            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.TOP;
            }

            this.f_3 = gravity;

            if (this.f_3 == Gravity.FILL && c_4 != null) {
                Rect padding = new Rect();
                c_4.getPadding(padding);
            }

            requestLayout();
        }
    }
}
