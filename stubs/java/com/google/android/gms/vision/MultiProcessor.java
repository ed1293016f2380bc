package com.google.android.gms.vision;

/** Stand-in for Google Play services' MultiProcessor: would make a Tracker per detected item; the detectors here detect none. */
public class MultiProcessor<T> {
    public interface Factory<T> {
        Tracker<T> create(T item);
    }

    public static class Builder<T> {
        public Builder(Factory<T> factory) {}
        public MultiProcessor<T> build() { return new MultiProcessor<>(); }
    }
}
