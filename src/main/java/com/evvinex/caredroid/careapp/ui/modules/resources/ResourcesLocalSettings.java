/*
 * Local settings for the resources module that mark a feature introduced at version code 26000.
 * The marker is checked once against the installed version at construction, and again for each
 * upgrade between two version codes.
 */
package com.evvinex.caredroid.careapp.ui.modules.resources;

import android.content.Context;

import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;

class ResourcesLocalSettings extends ModuleLocalSettings {

  @SuppressWarnings("unused")
  private static final String TAG = ResourcesLocalSettings.class.getSimpleName();

  public ResourcesLocalSettings(final Context context, final String moduleName) {
    super(context, moduleName);

    introducesFeature(PlatformUtils.getVersionCodeSilently(context), 26000);

  }

  @Override
  public void update(final int versionCodePrevious, final int versionCodeNew) {
    super.update(versionCodePrevious, versionCodeNew);

    // This uses the same 26000 threshold as the constructor, so the two values must stay equal.
    isUpdatingToIncludeNewFeature(versionCodePrevious, versionCodeNew, 26000);
  }
}
