package com.google.android.gms.common.api;

/** Stand-in for Google Play services' OptionalPendingResult: the result is known at once. */
public class OptionalPendingResult<R> {
    private final R result;

    public OptionalPendingResult(R result) { this.result = result; }

    public boolean isDone() { return true; }

    public R get() { return result; }

    public void setResultCallback(ResultCallback<? super R> callback) { callback.onResult(result); }
}
