/*
 * Checks the options editor after every edit and sets the fragment's save button to match: enabled
 * at full opacity while the whole text parses as options, disabled at half opacity when parsing
 * throws.
 */
package com.evvinex.caredroid.careapp.ui.modules.debug.options;

import android.text.Editable;

import com.evvinex.caredroid.careapp.model.Options;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.ui.utils.SimpleTextWatcher;

class DebugOptionsJsonFragmentJsonTextWatcher extends SimpleTextWatcher
{
    private DebugOptionsJsonFragment fragment;

    DebugOptionsJsonFragmentJsonTextWatcher(DebugOptionsJsonFragment debugOptionsJsonFragment)
    {
        this.fragment = debugOptionsJsonFragment;
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        try
        {
            // The parsed value is discarded; only whether parsing throws decides the button state.
            GsonFactory.getCacheFactory().fromJson(this.fragment.mOptionsJsonEdit.getText().toString(), Options.class);
            this.fragment.mSaveButton.setEnabled(true);
            this.fragment.mSaveButton.setAlpha(1.0F);
        }
        catch (Exception e)
        {
            this.fragment.mSaveButton.setEnabled(false);
            this.fragment.mSaveButton.setAlpha(0.5F);
        }
    }
}
