package com.evvinex.caredroid.pods.wizardpager.ui;

/**
 * A page fragment that wants to know when the wizard leaves it.
 */
public interface WizardPageListener {

    /**
     * The next button was tapped on this page.
     *
     * @return true if the wizard may go on to the next page, false if the page keeps the user.
     */
    boolean onNextButtonClicked();

    /**
     * The wizard is leaving this page (to the next one).
     *
     * @return true if the page handled it.
     */
    boolean onMoveToNextPage();

    /**
     * @return the title of the wizard's toolbar on this page, empty for none.
     */
    String getToolbarTitle();
}
