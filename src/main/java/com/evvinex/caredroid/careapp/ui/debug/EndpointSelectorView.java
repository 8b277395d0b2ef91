/*
 * Text field with a dropdown for choosing the server domain held by SettingsController. Each
 * constructor fills the dropdown with the build's base URLs, adds the current domain when it is
 * not already listed, and shows the current domain. Pressing Done only clears focus. Any loss of
 * focus, from Done or from elsewhere, writes the trimmed text as the new domain when it is
 * non-empty and differs from the current one.
 */
package com.evvinex.caredroid.careapp.ui.debug;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.BuildConfig;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BoldArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EndpointSelectorView extends AutoCompleteTextView implements TextView.OnEditorActionListener {

    public EndpointSelectorView(Context context) {
        super(context);
        init();
    }

    public EndpointSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EndpointSelectorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setup();
    }

    private void setup() {
        final String[] base = BuildConfig.baseUrls;
        // Copied into an ArrayList because the list from Arrays.asList is fixed-size and add would
        // throw UnsupportedOperationException.
        final List<String> entries = new ArrayList<>(Arrays.asList(base));

        // Setup the "Current" entry with the current domain
        String currentEndpoint = null;
        // In the layout editor SettingsController is never touched, so currentEndpoint stays null
        // and setText(null) leaves the field empty.
        if (!isInEditMode()) {
            currentEndpoint = SettingsController.getInstance().getDomain();
            // Prevents a duplicate entry; a domain that equals one of the base URLs leaves the
            // list at its original size.
            if (!entries.contains(currentEndpoint)) {
                entries.add(currentEndpoint);
            }
        }

        final BoldArrayAdapter valuesAdapter = new BoldArrayAdapter(getContext(),
                android.R.layout.simple_dropdown_item_1line,
                entries);

        // Setup the view to accept a new endpoint when the action button is hit
        setSingleLine();
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        setOnEditorActionListener(this);

        // Setup the view to display an autocomplete list with the available values
        setAdapter(valuesAdapter);

        setText(currentEndpoint);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true marks Done as handled; any other action returns false, so default editor
        // handling applies.
        boolean action = false;

        // Commit the change and clear focus
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            action = true;
            clearFocus();
        }
        return action;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // The superclass runs first so the view's focus state is updated before the domain is
        // committed.
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        if (!gainFocus) {
            changeDebugEndpoint();
        }
    }

    private void changeDebugEndpoint() {
        // An empty field or the domain already in use changes nothing.
        final String endpoint = getText().toString().trim();
        if (!TextUtils.isEmpty(endpoint) && !endpoint.equals(SettingsController.getInstance().getDomain())) {
            SettingsController.getInstance().setDomain(endpoint);
        }
    }
}
