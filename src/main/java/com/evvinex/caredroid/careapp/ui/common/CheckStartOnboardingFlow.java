package com.evvinex.caredroid.careapp.ui.common;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.utils.RunnableExt;

/**
 * Content operation that loads the signed-in user's person and tells whether the onboarding flow
 * should start for them: only on the first launch after a sign up, once the person is stored.
 */
public class CheckStartOnboardingFlow implements RunnableExt {

  private final boolean mFirstLaunch;
  /**
   * Volatile because run() may write it on one thread while shouldLaunch() and getUser() read it
   * on another.
   */
  private volatile Person mUser;

  private CheckStartOnboardingFlow(Builder builder) {
    mFirstLaunch = builder.mFirstLaunch;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void run() throws Exception {
    // queryForFirst returns null when no row matches, which leaves shouldLaunch() false.
    mUser = Content.getInstance().getDao(Person.class).queryBuilder().where()
        .eq("id", SessionController.getInstance().getPersonId()).queryForFirst();
  }

  /**
   * @return true when this is the first launch and the user's person was found by {@link #run()}
   */
  public boolean shouldLaunch() {
    return mFirstLaunch && mUser != null;
  }

  /**
   * @return the user's person loaded by {@link #run()}, or null before it ran or when not stored
   */
  public Person getUser() {
    return mUser;
  }

  public static final class Builder {
    /**
     * Defaults to false, so a builder without firstLaunch() never starts the flow.
     */
    private boolean mFirstLaunch;

    public Builder firstLaunch(boolean firstLaunch) {
      mFirstLaunch = firstLaunch;
      return this;
    }

    public CheckStartOnboardingFlow build() {
      return new CheckStartOnboardingFlow(this);
    }
  }
}
