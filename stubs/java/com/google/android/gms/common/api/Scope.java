package com.google.android.gms.common.api;

/** Stand-in for Google Play services' Scope: a named access scope (all are granted here). */
public class Scope {
    public Scope(String uri) {}
}
