/*
 * Each nextRgb call returns the color for the current hue and then advances the hue by the fixed
 * step.
 */
package net.sydenia.util;

import java.awt.Color;

/**
 * Produces a cycle of colors based on an HSL-hue rotation.
 */
public class HueColorCycle {
    private float hue = 0f;
    private float hueStep, saturation, luminance;

    public HueColorCycle() {
        this(47f, 75f, 40f);
    }

    public HueColorCycle(float hueStep, float saturation, float luminance) {
        this.hueStep = hueStep;
        this.saturation = saturation;
        this.luminance = luminance;
    }

    public long nextRgb() {
        Color color = new HslColor(hue, saturation, luminance).toRgb();
        hue += hueStep;
        // Red goes in the low byte, green in bits 8-15 and blue in bits 16-23, and bit 24 is set.
        // Example: red 255, green 0, blue 0 gives 0x10000FF.
        return (long) color.getRed() | ((long) color.getGreen() << 8) | ((long) color.getBlue() << 16) | (1L << 24);
    }
}
