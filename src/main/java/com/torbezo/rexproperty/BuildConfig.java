package com.torbezo.rexproperty;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
