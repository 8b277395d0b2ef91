/*
 * Registers the notes module: the name "notes", the model class Note, a main menu entry with a
 * title and an icon, and URI routing. bindUris maps the notes list URI and the note viewer URI to
 * their resolvers, and each resolver is given this config.
 */
package com.evvinex.caredroid.careapp.ui.modules.notes;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig {
    /**
     * Returned by getName; NoteEditFragment's ModuleFragment annotation uses the same value.
     */
    public static final String CIURI_NOTES = "notes";

    public Config(Context context) {
        super(context);
        mPosition = 9;
    }

    @Override
    public String getAnalyticsType() {
        return "Note";
    }

    @Override
    public String getName() {
        return CIURI_NOTES;
    }

    @Override
    public Class getModelClass() {
        return Note.class;
    }

    @Override
    public int getContentType() {
        // NoteDeleteAction passes this same content type value to UiUtils.sync after a note is
        // deleted.
        return 4;
    }

    @Override
    public boolean showsInMainMenu() {
        return true;
    }

    @Override
    public String getTitle() {
        return mContext.getString(R.string.module_title_notes);
    }

    @Override
    public Drawable getIcon() {
        return mResources.getDrawable(R.drawable.ic_menu_notes);
    }

    @Override
    public void bindUris(final ModuleCiuriMatcher matcher) {
        // Each resolver gets this config, so routing for both URIs can read the module's settings.
        matcher.addURI(NotesResolver.NOTES_URI, new NotesResolver(mContext, this));
        matcher.addURI(NotesViewerResolver.NOTES_URI, new NotesViewerResolver(mContext, this));
    }
}
