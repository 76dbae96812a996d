/*
 * Converts an HSL color into a java.awt.Color. The constructor normalises the three inputs, and
 * toRgb derives the red, green and blue channels from them.
 */
package net.sydenia.util;

import java.awt.Color;

/**
 * A color given as hue (degrees), saturation and luminance (percent).
 */
public class HslColor {
	private final float hue, saturation, luminance;

	public HslColor(float hue, float saturation, float luminance) {
		// Wraps any hue into the range 0 up to 360, so -30 becomes 330.
		this.hue = ((hue % 360f) + 360f) % 360f;
		this.saturation = saturation / 100f;
		this.luminance = luminance / 100f;
	}

	public Color toRgb() {
		// For hue 0, saturation 100 and luminance 50: q = 0.5 * 2 = 1, p = 0, so red, green and
		// blue come out as 1, 0 and 0.
		float q = luminance < 0.5f ? luminance * (1 + saturation) : luminance + saturation - luminance * saturation;
		float p = 2 * luminance - q;
		float h = hue / 360f;
		// Saturation or luminance outside 0 to 100 percent can give channels outside 0..1, and
		// java.awt.Color rejects those.
		return new Color(hueToRgb(p, q, h + 1f / 3), hueToRgb(p, q, h), hueToRgb(p, q, h - 1f / 3));
	}

	/**
	 * t is first wrapped into 0..1; for example, blue at hue 0 gives -1/3 + 1 = 2/3, which falls
	 * through to p.
	 */
	private static float hueToRgb(float p, float q, float t) {
		if (t < 0)
			t += 1;
		if (t > 1)
			t -= 1;
		if (t < 1f / 6)
			return p + (q - p) * 6 * t;
		if (t < 1f / 2)
			return q;
		if (t < 2f / 3)
			return p + (q - p) * (2f / 3 - t) * 6;
		return p;
	}
}
