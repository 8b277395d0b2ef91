/*
 * Supplies the module configuration registered under the name "debug_ciuri", which reports no
 * analytics type because getAnalyticsType returns null.
 */
package com.evvinex.caredroid.careapp.ui.modules.debug.ciuri;

import android.content.Context;

import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig {

  public Config(Context context) {
    super(context);
  }

  @Override
  public String getName() {
    return "debug_ciuri";
  }

  @Override
  public String getAnalyticsType() {
    return null;
  }
}
