package com.evvinex.carevision;

public final class BuildConfig {
}
