package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

/**
 * Stand-in for MPAndroidChart (not served by any registry): a part of a chart that can be switched
 * off and has a text colour and size. Only what the app calls.
 */
public abstract class ComponentBase {

    private boolean enabled = true;
    private int textColor = Color.BLACK;
    private float textSize = 10f;
    private Typeface typeface;
    private float yOffset = 5f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Stands for setEnabled(boolean), as the app calls it. */
    public void g(boolean enabled) {
        setEnabled(enabled);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextSize(float size) {
        this.textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    /** Stands for setYOffset(float): the space, in dp, between the component and what it borders. */
    public void k(float offset) {
        this.yOffset = offset;
    }

    public float getYOffset() {
        return yOffset;
    }
}
