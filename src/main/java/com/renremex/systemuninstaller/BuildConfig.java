package com.renremex.systemuninstaller;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
