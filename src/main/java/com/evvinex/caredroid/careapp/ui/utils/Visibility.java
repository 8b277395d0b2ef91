/*
 * An empty marker annotation; with no @Retention, it keeps default class retention.
 */
package com.evvinex.caredroid.careapp.ui.utils;

public @interface Visibility {
}
