package com.valrorix;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
