// Stand-in for the UserVoice feedback SDK (not served by any registry). The feedback portal is
// not here: launching it only logs.
package com.uservoice.uservoicesdk;

import android.content.Context;
import android.util.Log;

public final class UserVoice {
    private UserVoice() {
    }

    public static void launchUserVoice(Context context) {
        Log.i("UserVoice", "The feedback portal is not available");
    }
}
