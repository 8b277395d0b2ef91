/*
 * Shows one text field bound to a wizard page's single value: when the view is created it looks
 * the page up by the key in its arguments through the PageFragmentCallback host, fills the field
 * from the page's data, and writes each edit back and notifies the page. Subclasses may change the
 * field's kind of text through setInputType.
 */
package com.evvinex.caredroid.pods.wizardpager.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evvinex.caredroid.pods.wizardpager.model.Page;

/**
 * Page fragment holding one text field, whose text is the page's value
 * ({@link Page#SIMPLE_DATA_KEY}). The page key comes in the arguments under "key".
 */
public class TextFragment extends Fragment {

    protected static final String ARG_KEY = "key";

    protected EditText mEditTextInput;
    /**
     * Starts at, and returns to, FALLBACK, so the view code always has a callback to ask, attached
     * or not.
     */
    private PageFragmentCallback mCallback = PageFragmentCallback.FALLBACK;
    private Page mPage;

    public static TextFragment create(final String key) {
        final Bundle args = new Bundle();
        args.putString(ARG_KEY, key);
        final TextFragment f = new TextFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // A parent fragment that implements the callback is preferred over the activity.
        if (getParentFragment() instanceof PageFragmentCallback) {
            mCallback = (PageFragmentCallback) getParentFragment();
        } else if (context instanceof PageFragmentCallback) {
            mCallback = (PageFragmentCallback) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = PageFragmentCallback.FALLBACK;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The page is looked up each time the view is created; an unknown key leaves the field
        // with no hint, no text and no writing back.
        mPage = mCallback.onGetPage(getArguments().getString(ARG_KEY));
        mEditTextInput = new EditText(getActivity());
        if (mPage != null) {
            mEditTextInput.setHint(mPage.getTitle());
            // The text is set before the watcher is added, so filling the field does not write
            // back to the page.
            mEditTextInput.setText(mPage.getData().getString(Page.SIMPLE_DATA_KEY));
        }
        setInputType();
        mEditTextInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                if (mPage != null) {
                    // The whole text replaces the value under SIMPLE_DATA_KEY, and the notice then
                    // reaches the wizard's callbacks through the page.
                    mPage.getData().putString(Page.SIMPLE_DATA_KEY, editable != null ? editable.toString() : null);
                    mPage.notifyDataChanged();
                }
            }
        });
        return mEditTextInput;
    }

    /**
     * Sets the kind of text of the field; plain text here.
     */
    protected void setInputType() {
    }
}
