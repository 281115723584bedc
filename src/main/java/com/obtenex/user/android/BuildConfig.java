package com.obtenex.user.android;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
