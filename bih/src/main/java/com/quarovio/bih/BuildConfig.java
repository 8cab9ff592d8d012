package com.quarovio.bih;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
