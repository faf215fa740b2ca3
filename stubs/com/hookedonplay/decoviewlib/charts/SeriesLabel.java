// Part of the working replacement for the DecoView chart library, which no registry serves: the
// text drawn beside a series.
package com.hookedonplay.decoviewlib.charts;

public class SeriesLabel {
    private final String text;

    private SeriesLabel(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public static class Builder {
        private final String text;

        public Builder(String text) {
            this.text = text;
        }

        public SeriesLabel build() {
            return new SeriesLabel(text);
        }
    }
}
