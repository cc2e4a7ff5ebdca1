package com.quavitec.util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Backgrounds and text colours built in code: rounded shapes and state lists. Sizes are raw
 * pixels.
 */
public final class ViewUtil {

    private ViewUtil() { }

    /**
     * A rounded rectangle filled with fillColor (0 is transparent).
     */
    public static Drawable createShape(int fillColor, float radius) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(fillColor);
        shape.setCornerRadius(radius);
        return shape;
    }

    /**
     * A rounded rectangle filled with fillColor and outlined strokeWidth pixels wide.
     */
    public static Drawable createShape(int fillColor, float radius, int strokeColor, int strokeWidth) {
        GradientDrawable shape = (GradientDrawable) createShape(fillColor, radius);
        shape.setStroke(strokeWidth, strokeColor);
        return shape;
    }

    /** Same as {@link #createShape(int, float)}. */
    public static Drawable createRoundDrawable(int fillColor, float radius) { return createShape(fillColor, radius); }

    /** Same as {@link #createShape(int, float, int, int)}. */
    public static Drawable createRoundDrawable(int fillColor, float radius, int strokeColor, int strokeWidth) { return createShape(fillColor, radius, strokeColor, strokeWidth); }

    /** Same as {@link #createShape(int, float)}. */
    public static Drawable createDrawable(int fillColor, float radius) { return createShape(fillColor, radius); }

    /** Same as {@link #createShape(int, float, int, int)}. */
    public static Drawable createDrawable(int fillColor, float radius, int strokeColor, int strokeWidth) { return createShape(fillColor, radius, strokeColor, strokeWidth); }

    /**
     * Sets a state list background: pressed and selected first, then enabled, then normal for
     * every other state (a disabled view, for one). Null drawables are left out.
     */
    public static void setStateDrawables(View view, Drawable enabled, Drawable pressed, Drawable selected, Drawable normal) {
        StateListDrawable states = new StateListDrawable();
        if (pressed != null)
            states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        if (selected != null)
            states.addState(new int[]{android.R.attr.state_selected}, selected);
        if (enabled != null)
            states.addState(new int[]{android.R.attr.state_enabled}, enabled);
        if (normal != null)
            states.addState(new int[0], normal);
        view.setBackground(states);
    }

    /** Same as {@link #setStateDrawables(View, Drawable, Drawable, Drawable, Drawable)}. */
    public static void setBackground(View view, Drawable enabled, Drawable pressed, Drawable selected, Drawable normal) { setStateDrawables(view, enabled, pressed, selected, normal); }

    /** Same as {@link #setStateDrawables(View, Drawable, Drawable, Drawable, Drawable)}. */
    public static void setBackgroundDrawables(View view, Drawable enabled, Drawable pressed, Drawable selected, Drawable normal) { setStateDrawables(view, enabled, pressed, selected, normal); }

    /** Same as {@link #setStateDrawables(View, Drawable, Drawable, Drawable, Drawable)}. */
    public static void setViewDrawableBackground(View view, Drawable enabled, Drawable pressed, Drawable selected, Drawable normal) { setStateDrawables(view, enabled, pressed, selected, normal); }

    /**
     * Sets a rounded background filled with color.
     */
    public static void setCornerBackground(View view, int color, float radius) {
        view.setBackground(createShape(color, radius));
    }

    /** Same as {@link #setCornerBackground(View, int, float)}. */
    public static void setRoundBackground(View view, int color, float radius) { setCornerBackground(view, color, radius); }

    /**
     * Sets a rounded, outlined background.
     */
    public static void styleButton(View view, int fillColor, float radius, int strokeColor, int strokeWidth) {
        view.setBackground(createShape(fillColor, radius, strokeColor, strokeWidth));
    }

    public static void setTextColor(TextView view, int color) {
        view.setTextColor(color);
    }

    /**
     * Sets text colours by state in the order of
     * {@link #setStateDrawables(View, Drawable, Drawable, Drawable, Drawable)}. A fully
     * transparent colour (such as 0 or 1) leaves its state out.
     */
    public static void setTextStyle(TextView view, int enabled, int pressed, int selected, int normal) {
        int[][] stateSets = {{android.R.attr.state_pressed}, {android.R.attr.state_selected}, {android.R.attr.state_enabled}, {}};
        int[] colors = {pressed, selected, enabled, normal};
        List<int[]> states = new ArrayList<>();
        List<Integer> given = new ArrayList<>();
        for (int i = 0; i < colors.length; i++) {
            if ((colors[i] >>> 24) != 0) {
                states.add(stateSets[i]);
                given.add(colors[i]);
            }
        }
        int[] values = new int[given.size()];
        for (int i = 0; i < values.length; i++)
            values[i] = given.get(i);
        view.setTextColor(new ColorStateList(states.toArray(new int[0][]), values));
    }

    /**
     * Sets the layout size: width in pixels or a LayoutParams constant such as -1, height in
     * pixels.
     */
    public static void setSize(View view, int width, float height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null)
            params = new ViewGroup.LayoutParams(width, (int) height);
        params.width = width;
        params.height = (int) height;
        view.setLayoutParams(params);
    }
}
