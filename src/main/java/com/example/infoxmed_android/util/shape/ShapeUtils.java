/*
 * Builds GradientDrawable rectangles with one radius for all corners, or with four separate radii,
 * and optionally a border stroke. Radii and stroke width are used as given, with no dp conversion.
 */
package com.example.infoxmed_android.util.shape;

import android.graphics.drawable.GradientDrawable;

/**
 * Rounded-rectangle backgrounds built in code. Sizes are in px.
 */
public class ShapeUtils {

    public static GradientDrawable createRoundRect(int radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }

    /**
     * Reuses the single-radius builder, then adds the border on top of it.
     */
    public static GradientDrawable createRoundRect(int radius, int fillColor, int strokeColor, int strokeWidth) {
        GradientDrawable drawable = createRoundRect(radius, fillColor);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    /**
     * Each corner with its own radius.
     */
    public static GradientDrawable createRoundRect(int topLeft, int topRight, int bottomRight, int bottomLeft,
                                                   int fillColor, int strokeColor, int strokeWidth) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // setCornerRadii takes four x/y pairs clockwise from the top-left, so each radius is
        // written twice. For example, (8, 8, 0, 0) rounds only the top corners.
        drawable.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight,
                bottomRight, bottomRight, bottomLeft, bottomLeft});
        drawable.setColor(fillColor);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }
}
