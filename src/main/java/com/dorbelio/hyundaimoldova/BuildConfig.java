package com.dorbelio.hyundaimoldova;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
