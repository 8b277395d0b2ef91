/*
 * Registers the uploads module with the module framework by giving its fixed name, analytics
 * label, model class, content type, menu title and icon. bindUris maps the list URI and the item
 * URI to resolvers, and each resolver is handed this config.
 */
package com.evvinex.caredroid.careapp.ui.modules.uploads;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig {

    public static final String CIURI_UPLOADS = "uploads";

    public Config(Context context) {
        super(context);
        // Set after the base constructor has run; 10 is this module's position value.
        mPosition = 10;
    }

    @Override
    public String getAnalyticsType() {
        return "Upload";
    }

    @Override
    public String getName() {
        return "files";
    }

    @Override
    public Class getModelClass() {
        return Upload.class;
    }

    @Override
    public int getContentType() {
        // The same value 6 is the single content type that UploadDeleteAction passes to
        // UiUtils.sync.
        return 6;
    }

    @Override
    public boolean showsInMainMenu() {
        return true;
    }

    @Override
    public String getTitle() {
        return mContext.getString(R.string.module_title_uploads);
    }

    @Override
    public Drawable getIcon() {
        return mResources.getDrawable(R.drawable.ic_menu_photosfiles);
    }

    @Override
    public void bindUris(ModuleCiuriMatcher ciuriMatcher) {
        // Each URI pattern comes from its resolver's own constant, and both resolvers get the
        // context and this config.
        ciuriMatcher.addURI(UploadsResolver.UPLOADS_URI, new UploadsResolver(mContext, this));
        ciuriMatcher.addURI(UploadsItemResolver.UPLOADS_ITEM_URI, new UploadsItemResolver(mContext, this));
    }
}
