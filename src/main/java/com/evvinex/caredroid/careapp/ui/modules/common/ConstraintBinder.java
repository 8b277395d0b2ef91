/*
 * Holds a list of view constraints that callers fill through the returned list and empty with
 * cleanup.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import java.util.ArrayList;
import java.util.List;

public class ConstraintBinder {
  private final List<ViewConstraint> mViewConstraints = new ArrayList<>();
  public static final String VISIBLE = "visible";

  /**
   * Returns the internal list itself, so a caller's changes alter this binder's contents.
   */
  public List<ViewConstraint> getConstraints() {
    return mViewConstraints;
  }

  public void cleanup() {
    if (mViewConstraints != null) {
      mViewConstraints.clear();
    }
  }
}
