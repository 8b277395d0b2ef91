package com.evvinex.caredroid.careapp;

public final class BuildConfig {
    public static final String[] baseUrls = new String[] {
        "https://service.example"
    };
}
