package com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.device;

import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.SimpleDeviceProfile;

/**
 * Device profile for the Motorola RAZR i
 */
public class MotorolaRazrI extends SimpleDeviceProfile {

  /**
   * Returns the inverse of the flag, so a caller passing true is told that zoom does not work on
   * this device.
   */
  @Override
  public boolean doesZoomActuallyWork(boolean isBroken) {
    // zoom is reported as working only when the flag is not set
    return !isBroken;
  }
}
