package com.cydemex.flashlockscreen.theme.xhr;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public final static boolean DEBUG = false;
}
