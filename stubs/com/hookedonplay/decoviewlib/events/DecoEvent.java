// Part of the working replacement for the DecoView chart library, which no registry serves: one
// timed change of a series, either a move to a value or an effect.
package com.hookedonplay.decoviewlib.events;

import com.hookedonplay.decoviewlib.charts.DecoDrawEffect;

public class DecoEvent {
    public interface ExecuteEventListener {
        void onEventStart(DecoEvent event);

        void onEventEnd(DecoEvent event);
    }

    private final float endPosition;
    private final DecoDrawEffect.EffectType effectType;
    private final int index;
    private final long duration;
    private final long delay;
    private final int effectRotations;
    private final ExecuteEventListener listener;

    private DecoEvent(Builder builder) {
        endPosition = builder.endPosition;
        effectType = builder.effectType;
        index = builder.index;
        duration = builder.duration;
        delay = builder.delay;
        effectRotations = builder.effectRotations;
        listener = builder.listener;
    }

    public float getEndPosition() {
        return endPosition;
    }

    /**
     * Null for an event that moves its series to getEndPosition().
     */
    public DecoDrawEffect.EffectType getEffectType() {
        return effectType;
    }

    public int getIndex() {
        return index;
    }

    public long getDuration() {
        return duration;
    }

    public long getDelay() {
        return delay;
    }

    public int getEffectRotations() {
        return effectRotations;
    }

    public ExecuteEventListener getListener() {
        return listener;
    }

    public static class Builder {
        private float endPosition;
        private DecoDrawEffect.EffectType effectType;
        private int index;
        private long duration = 1000;
        private long delay;
        private int effectRotations = 1;
        private ExecuteEventListener listener;

        public Builder(float endPosition) {
            this.endPosition = endPosition;
        }

        public Builder(DecoDrawEffect.EffectType effectType) {
            this.effectType = effectType;
        }

        public Builder setIndex(int index) {
            this.index = index;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setDelay(long delay) {
            this.delay = delay;
            return this;
        }

        public Builder setEffectRotations(int effectRotations) {
            this.effectRotations = effectRotations;
            return this;
        }

        public Builder setListener(ExecuteEventListener listener) {
            this.listener = listener;
            return this;
        }

        public DecoEvent build() {
            return new DecoEvent(this);
        }
    }
}
