package com.evvinex.caredroid.careapp.ui.modules.todos;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Todo;
import com.evvinex.caredroid.careapp.ui.analytics.AnalyticsConstants;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

/**
 * Module config for the to-dos ("to-dos", the name TodosFragment and its uris use), shown in the
 * main menu.
 */
public class Config extends ModuleConfig {

    public Config(Context context) {
        super(context);
        // Set after super(context), so this value replaces whatever the base constructor left.
        mPosition = 8;
    }

    @Override
    public String getName() {
        return TODOS;
    }

    @Override
    public String getAnalyticsType() {
        return AnalyticsConstants.TYPE_TODO;
    }

    @Override
    public Class getModelClass() {
        return Todo.class;
    }

    @Override
    public int getContentType() {
        // The value TodoDeleteAction syncs the to-dos with.
        return 5;
    }

    @Override
    public boolean showsInMainMenu() {
        return true;
    }

    @Override
    public String getTitle() {
        return mContext.getString(R.string.module_title_todos);
    }

    @Override
    public Drawable getIcon() {
        return mResources.getDrawable(R.drawable.ic_notification_todo);
    }

    @Override
    public void bindUris(ModuleCiuriMatcher matcher) {
        // Two patterns are bound, one for the list and one for a single item; each resolver gets
        // this config.
        matcher.addURI(TodosResolver.TODOS_URI, new TodosResolver(mContext, this));
        matcher.addURI(TodosItemResolver.TODO_ITEM_URI, new TodosItemResolver(mContext, this));
    }
}
