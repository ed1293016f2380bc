package com.google.android.gms.common;

/** Stand-in for Google Play services' Scopes: the scope names used. */
public final class Scopes {
    public static final String PROFILE = "profile";
}
