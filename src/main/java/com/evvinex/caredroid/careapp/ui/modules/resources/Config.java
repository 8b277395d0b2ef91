/*
 * Describes the resources module to the module framework: its name, analytics label, menu title,
 * heart icon, main-menu position and the local settings object. The settings object is created
 * once in the constructor and handed out on every request.
 */
package com.evvinex.caredroid.careapp.ui.modules.resources;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings;

public class Config extends ModuleConfig {

  private ResourcesLocalSettings mSettings;

  public Config(final Context context) {
    super(context);
    mPosition = 2;

    // The settings are keyed by "resources", the same string getName returns.
    mSettings = new ResourcesLocalSettings(context, "resources");
  }

  @Override
  public String getName() {
    return "resources";
  }

  @Override
  public String getAnalyticsType() {
    return "Caring resources";
  }

  @Override
  public boolean showsInMainMenu() {
    return true;
  }

  @Override
  public String getTitle() {
    return mContext.getString(R.string.module_title_resources);
  }

  @Override
  public Drawable getIcon() {
    return mResources.getDrawable(R.drawable.heart);
  }

  @Override
  public int getPosition() {
    // This returns the literal 2 rather than reading mPosition, so the value set in the
    // constructor and the value reported here must be changed together.
    return 2;
  }

  @Override
  public ModuleLocalSettings getModuleSettings() {
    return mSettings;
  }
}
