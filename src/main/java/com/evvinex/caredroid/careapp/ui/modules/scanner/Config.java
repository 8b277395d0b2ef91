/*
 * Registers the scanner module by name with its own local settings and a null analytics type;
 * every other module property is left to ModuleConfig.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner;

import android.content.Context;

import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings;

public class Config extends ModuleConfig {

  private final ScannerLocalSettings mSettings;

  public Config(final Context context) {
    super(context);
    // The settings object is built once, keyed by the same "scanner" name that getName returns.
    mSettings = new ScannerLocalSettings(context, "scanner");
  }

  @Override
  public String getName() {
    return "scanner";
  }

  @Override
  public String getAnalyticsType() {
    return null;
  }

  @Override
  public ModuleLocalSettings getModuleSettings() {
    return mSettings;
  }
}
