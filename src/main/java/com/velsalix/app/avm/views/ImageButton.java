/*
 * Draws an image button whose foreground drawable and background are tinted for the pressed and
 * selected states and turned grey when disabled. Each effect is switched on by its own flag, taken
 * from XML attributes or from the public setters. Touch events pass through an inner listener that
 * records the pressed state and then hands the event to whatever listener the caller set. Every
 * change of state or flag ends in imposeFilters, which clears both drawables and reapplies only
 * the filters that match now. The three flags survive recreation in a Bundle that wraps the
 * superclass state.
 */
package com.velsalix.app.avm.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velsalix.R;

public class ImageButton extends AppCompatImageButton {

    private static final String TAG = TextView.class.getName();

    private static final String KEY_INSTANCE_STATE = TAG
            + ".key_instance_state";

    private static final String KEY_IS_ENABLE_COLOR_FILTER_PRESSED = TAG
            + ".key_is_enable_color_filter_pressed";
    private static final String KEY_IS_ENABLE_COLOR_FILTER_SELECTED = TAG
            + ".key_is_enable_color_filter_selected";
    private static final String KEY_IS_ENABLE_COLOR_FILTER_ENABLED = TAG
            + ".key_is_enable_color_filter_enabled";

    /**
     * Listener supplied by the caller, called by the wrapper installed in setOnTouchListener after
     * it updates the pressed state; null means there is no caller listener.
     */
    private OnTouchListener onTouchListener;

    /**
     * Used to save the individual state of the button
     */
    private boolean isPressed = false;

    /**
     * XML attributes for enabling the desire filters on the button
     */
    private boolean isEnableColorFilterPressed;
    private boolean isEnableColorFilterSelected;
    private boolean isEnableColorFilterEnabled;

    public ImageButton(Context context) {
        super(context);
        init(context, null, null);
    }

    public ImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, null);
    }

    /**
     * Each constructor calls init after super, so the flags are read from attrs before the touch
     * wrapper is installed.
     */
    public ImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Wraps the superclass state under KEY_INSTANCE_STATE together with the three flags. The
     * pressed state is not saved, so a restored button starts unpressed.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_INSTANCE_STATE, super.onSaveInstanceState());
        bundle.putBoolean(KEY_IS_ENABLE_COLOR_FILTER_PRESSED,
                this.isEnableColorFilterPressed);
        bundle.putBoolean(KEY_IS_ENABLE_COLOR_FILTER_SELECTED,
                this.isEnableColorFilterSelected);
        bundle.putBoolean(KEY_IS_ENABLE_COLOR_FILTER_ENABLED,
                this.isEnableColorFilterEnabled);
        return bundle;
    }

    /**
     * Unwraps the Bundle built by onSaveInstanceState; any other Parcelable goes to the superclass
     * unchanged. imposeFilters runs afterwards so the drawables match the restored flags.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle
                    .getParcelable(KEY_INSTANCE_STATE));
            this.isEnableColorFilterPressed = bundle
                    .getBoolean(KEY_IS_ENABLE_COLOR_FILTER_PRESSED);
            this.isEnableColorFilterSelected = bundle
                    .getBoolean(KEY_IS_ENABLE_COLOR_FILTER_SELECTED);
            this.isEnableColorFilterEnabled = bundle
                    .getBoolean(KEY_IS_ENABLE_COLOR_FILTER_ENABLED);
            imposeFilters();
            return;
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * The defStyle argument is not read. Attributes are parsed only when attrs is present, so a
     * button built in code starts with all three flags false.
     */
    private void init(Context context, AttributeSet attrs, Integer defStyle) {
        if (attrs != null) {
            setAttributes(context, attrs);
        }
        // Installing the wrapper with no caller listener makes pressed-state tracking work even if
        // nobody ever calls setOnTouchListener.
        setOnTouchListener(null);
    }

    /**
     * Reads the three flags from the attribute set and the theme, with no default style; a missing
     * attribute gives false. The TypedArray must be recycled once the reads are done.
     */
    private void setAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ImageButton,
                0,
                0);
        isEnableColorFilterPressed = ta.getBoolean(
                R.styleable.ImageButton_IsEnableColorFilterPressed, false);
        isEnableColorFilterSelected = ta.getBoolean(
                R.styleable.ImageButton_IsEnableColorFilterSelected, false);
        isEnableColorFilterEnabled = ta.getBoolean(
                R.styleable.ImageButton_IsEnableColorFilterEnabled, false);
        ta.recycle();
    }

    /**
     * Wraps any caller listener in a listener that keeps isPressed in step with the gesture and
     * then delegates. Passing null keeps the wrapper and only drops the delegate.
     */
    @Override
    public void setOnTouchListener(final OnTouchListener l) {
        ImageButton.this.onTouchListener = l;
        super.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getActionMasked strips the pointer index, so only the first finger's down and
                // the final up or cancel change the state. ACTION_MOVE leaves the tint on even
                // when the finger slides off the button.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        isPressed = true;
                        imposeFilters();
                        break;
                    case MotionEvent.ACTION_UP:
                        isPressed = false;
                        imposeFilters();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        isPressed = false;
                        imposeFilters();
                        break;
                }
                // With no caller listener this returns false, so the view's own onTouchEvent still
                // handles the event and clicks work. A caller listener that returns true consumes
                // the event instead.
                return ImageButton.this.onTouchListener != null && ImageButton.this.onTouchListener.onTouch(v, event);
            }
        });
    }

    /**
     * Both overrides let the framework store the new state first, so imposeFilters reads the
     * updated isSelected or isEnabled value.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        imposeFilters();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        imposeFilters();
    }

    /**
     * XML Customizable Properties
     */
    public boolean isEnableColorFilterPressed() {
        return isEnableColorFilterPressed;
    }

    /**
     * Each flag setter reapplies the filters at once, so turning a flag off also removes a tint
     * that is already showing.
     */
    public void setEnableColorFilterPressed(
            boolean isEnableColorFilterPressed) {
        this.isEnableColorFilterPressed = isEnableColorFilterPressed;
        imposeFilters();
    }

    public boolean isEnableColorFilterSelected() {
        return isEnableColorFilterSelected;
    }

    public void setEnableColorFilterSelected(
            boolean isEnableColorFilterSelected) {
        this.isEnableColorFilterSelected = isEnableColorFilterSelected;
        imposeFilters();
    }

    public boolean isEnableColorFilterEnabled() {
        return isEnableColorFilterEnabled;
    }

    public void setEnableColorFilterEnabled(
            boolean isEnableColorFilterEnabled) {
        this.isEnableColorFilterEnabled = isEnableColorFilterEnabled;
        imposeFilters();
    }

    /**
     * Filters
     */
    private static final int COLOR_PRESSED = 0x50000000;
    /**
     * Both tints are applied with SRC_ATOP, which paints the colour only over pixels the drawable
     * already has, so its shape is kept.
     */
    private static final int COLOR_SELECTED = 0x38FFFFFF;

    /**
     * Filters are applied in the order selected, disabled, pressed, and each setColorFilter
     * replaces the one before it, so the last match wins. Example: a selected, disabled button
     * with both flags on shows only the grey filter. Pressed never combines with disabled because
     * it also requires isEnabled.
     */
    private void imposeFilters() {
        clearFilters();
        if (isSelected() && isEnableColorFilterSelected) {
            imposeSelectedFilter();
        }
        if (!isEnabled() && isEnableColorFilterEnabled) {
            imposeEnabledFilter();
        }
        if (isPressed && isEnableColorFilterPressed && this.isEnabled()) {
            imposePressedFilter();
        }
        invalidate();
    }

    /**
     * mutate gives each drawable its own state, so clearing or setting a filter here does not
     * affect other views that share the same drawable resource.
     */
    private void clearFilters() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            drawable.mutate().clearColorFilter();
        }
        drawable = getBackground();
        if (drawable != null) {
            drawable.mutate().clearColorFilter();
        }
        invalidate();
    }

    protected void imposePressedFilter() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            drawable.mutate().setColorFilter(COLOR_PRESSED, PorterDuff.Mode.SRC_ATOP);
        }
        drawable = getBackground();
        if (drawable != null) {
            drawable.mutate().setColorFilter(COLOR_PRESSED, PorterDuff.Mode.SRC_ATOP);
        }
    }

    protected void imposeSelectedFilter() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            drawable.mutate().setColorFilter(COLOR_SELECTED, PorterDuff.Mode.SRC_ATOP);
        }
        drawable = getBackground();
        if (drawable != null) {
            drawable.mutate().setColorFilter(COLOR_SELECTED, PorterDuff.Mode.SRC_ATOP);
        }
    }

    protected void imposeEnabledFilter() {
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 removes all colour, leaving the drawable and background in shades of grey.
        matrix.setSaturation(0);
        Drawable drawable = getDrawable();
        if (drawable != null) {
            drawable.mutate().setColorFilter(new ColorMatrixColorFilter(matrix));
        }
        drawable = getBackground();
        if (drawable != null) {
            drawable.mutate().setColorFilter(new ColorMatrixColorFilter(matrix));
        }
    }
}
