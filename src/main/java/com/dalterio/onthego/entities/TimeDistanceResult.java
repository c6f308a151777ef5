package com.dalterio.onthego.entities;

/**
 * Travel time and distance between two points, each as a display text and a value (meters,
 * seconds).
 */
public class TimeDistanceResult {

    public static class TextValue {
        String text;
        long value;

        public TextValue(String text, long value) {
            this.text = text;
            this.value = value;
        }

        public String getText() {
            return text;
        }

        public long getValue() {
            return value;
        }
    }

    private TextValue distance;
    private TextValue duration;

    public TimeDistanceResult(TextValue distance, TextValue duration) {
        this.distance = distance;
        this.duration = duration;
    }

    public TextValue getDistance() {
        return distance;
    }

    public TextValue getDuration() {
        return duration;
    }
}
