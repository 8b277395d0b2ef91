/*
 * Int codes for welcome-screen modes, with -1 as the undefined value.
 */
package com.evvinex.caredroid.careapp.ui.welcome;

public interface WelcomeType {

    int MODE_AARP_MIGRATION = 2;

    int MODE_SIGN_IN = 0;

    int MODE_SIGN_UP = 1;

    int MODE_UNDEFINED = -1;
}
