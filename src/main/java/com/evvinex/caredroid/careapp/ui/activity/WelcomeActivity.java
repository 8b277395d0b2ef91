/*
 * Welcome screen activity whose static factories build the Intent that opens it with a requested
 * screen type; the one-argument form defaults to SIGN_UP.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class WelcomeActivity extends AccountActivity {

    static final String TAG = WelcomeActivity.class.getSimpleName();

    public static Intent createOpenWelcomeCareIntent(Context context) {
        return createOpenWelcomeCareIntent(context, ScreenType.SIGN_UP);
    }

    public static Intent createOpenWelcomeCareIntent(Context context, ScreenType screenType) {
        final Intent intent = new Intent(context, WelcomeActivity.class);
        // Stored as an int ordinal, so reordering the ScreenType constants changes which screen a
        // given int selects.
        intent.putExtra(EXTRA_SCREEN_TYPE, screenType.ordinal());
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
