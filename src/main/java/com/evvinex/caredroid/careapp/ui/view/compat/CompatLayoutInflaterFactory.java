/*
 * Lets a LayoutInflater build some views itself: a support Toolbar tag becomes a PatchedToolbar,
 * and a fragment tag goes to the supplied Factory2.
 */
package com.evvinex.caredroid.careapp.ui.view.compat;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.LayoutInflaterFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

/**
 * LayoutInflaterFactory for SupportLibrary components
 */
public class CompatLayoutInflaterFactory implements LayoutInflaterFactory {

    private final LayoutInflater.Factory2 mFragmentInflater;

    public CompatLayoutInflaterFactory(@NonNull LayoutInflater.Factory2 fragmentInflater) {
        mFragmentInflater = fragmentInflater;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        View child = null;
        switch (name) {
            case "android.support.v7.widget.Toolbar":
                child = new PatchedToolbar(context, attrs);
                break;

            case "fragment":
                child = mFragmentInflater.onCreateView(parent, name, context, attrs);
                break;
        }

        // Any other tag yields null, which tells the inflater to create the view the normal way.
        return child;
    }

}
