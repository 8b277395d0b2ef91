/*
 * Empty class with only a package-private constructor and no state.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

class BaseHeaderTabsAdapterClosure {
  BaseHeaderTabsAdapterClosure() {
    
  }
}
