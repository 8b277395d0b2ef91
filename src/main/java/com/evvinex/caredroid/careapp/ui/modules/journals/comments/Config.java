/*
 * Configures the journal comments module. It gives the analytics type and the module name, binds
 * the module to the Comment model, and takes its title and icon from the journal resources.
 */
package com.evvinex.caredroid.careapp.ui.modules.journals.comments;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Comment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig {

    public Config(Context context) {
        super(context);
    }

    @Override
    public String getAnalyticsType() {
        return "Comment";
    }

    @Override
    public String getName() {
        return "comments";
    }

    @Override
    public Class getModelClass() {
        return Comment.class;
    }

    @Override
    public String getTitle() {
        // Comments reuse the journal module's title string rather than having a title of their
        // own.
        return mContext.getString(R.string.module_title_journal);
    }

    @Override
    public Drawable getIcon() {
        return mResources.getDrawable(R.drawable.ic_menu_journal);
    }

    @Override
    public int getPosition() {
        // The sort position is a constant 1, and no field can change it.
        return 1;
    }


}
