// Part of the working replacement for the DecoView chart library, which no registry serves: the
// effects an event can play on a series.
package com.hookedonplay.decoviewlib.charts;

public class DecoDrawEffect {
    /**
     * EFFECT_SPIRAL_OUT reveals a series by sweeping it from nothing to its position while it turns.
     */
    public enum EffectType {EFFECT_SPIRAL_OUT}
}
