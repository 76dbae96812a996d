/*
 * Pulses a Glow on a label: each animation frame moves the level by speed toward 1 or 0 and
 * reverses at either end. The level starts at 1 and falling, so with speed 0.05 it reaches about 0
 * after 20 frames, then rises again.
 */
package net.sydenia.ui;

import javafx.animation.AnimationTimer;
import javafx.scene.control.Labeled;
import javafx.scene.effect.Glow;

public class GlowPulse extends AnimationTimer {

    private Labeled label;
    private Glow glow;
    private double speed;
    private boolean rising;

    public GlowPulse(Labeled label, double speed) {
        this.label = label;
        this.speed = speed;
        this.glow  = new Glow();
        this.glow.setLevel(1);
        this.label.setEffect(glow);
    }

    @Override public void handle(long now) {
        applyPulse();
    }

    private void applyPulse() {
        double level = glow.getLevel();

        if (rising) {
            level = level + speed;
            if (level > 1.0) {
                level = 1;
                rising = false;
            }
        } else {
            level = level - speed;
            // Clamping keeps the level within 0 to 1 when speed does not divide 1 exactly.
            if (level < 0) {
                level = 0.0;
                rising = true;
            }
        }
        glow.setLevel(level);
    }
}
