/*
 * Describes the journal module to the module framework. The constructor fixes the menu position
 * and creates one JournalLocalSettings keyed on the "journal" segment. The getters return
 * constants or resources: name, analytics label, model class, content type, main-menu visibility,
 * title and icon. bindUris registers three resolvers on the caller's matcher, which lets URIs for
 * the journal list, the journal viewer and comments reach this module.
 */
package com.evvinex.caredroid.careapp.ui.modules.journals;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Journal;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings;

/**
 * Configuration class of the module journal.
 */
public class Config extends ModuleConfig {

    /* Intention URI segments */
    protected static final String CIURI_JOURNALS = "journal";
    protected static final String CIURI_COMMENTS = "comments";

    /**
     * Created once in the constructor, so getModuleSettings returns the same settings object for
     * as long as this config lives.
     */
    private JournalLocalSettings mSettings = null;

    /**
     * Default constructor
     *
     * @param iContext Used to access resources.
     */
    public Config(Context iContext) {
        super(iContext);
        // Set after super(iContext), so this value replaces whatever the superclass constructor
        // assigned to mPosition.
        mPosition = 1;
        mSettings = new JournalLocalSettings(iContext, CIURI_JOURNALS);
    }

    @Override
    public String getAnalyticsType() {
        return "Journal entry";
    }

    @Override
    public String getName() {
        // The same "journal" segment is used by JournalEditFragment's @ModuleFragment name and by
        // its picker request, so these values must stay equal.
        return CIURI_JOURNALS;
    }

    @Override
    public Class<?> getModelClass() {
        return Journal.class;
    }

    @Override
    public int getContentType() {
        return 1;
    }

    @Override
    public boolean showsInMainMenu() {
        return true;
    }

    @Override
    public String getTitle() {
        return mContext.getString(R.string.module_title_journal);
    }

    @Override
    public Drawable getIcon() {
        return mResources.getDrawable(R.drawable.ic_menu_journal);
    }

    @Override
    public ModuleLocalSettings getModuleSettings() {
        return mSettings;
    }

    @Override
    public void bindUris(ModuleCiuriMatcher iCiuriMatcher) {
        // Each registration gets its own resolver instance. The viewer and comments URIs are both
        // served by JournalViewerResolver, through two separate instances.
        iCiuriMatcher.addURI(JournalResolver.JOURNAL_URI, new JournalResolver(mContext, this));
        iCiuriMatcher.addURI(JournalViewerResolver.JOURNAL_URI, new JournalViewerResolver(mContext, this));
        iCiuriMatcher.addURI(JournalViewerResolver.COMMENTS_URI, new JournalViewerResolver(mContext, this));
    }
}
