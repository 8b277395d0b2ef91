package com.evvinex.caredroid.careapp.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Printing on devices without the system print framework (before KitKat): hands the document (the
 * intent's data and type, shared through the app's FileProvider) to an app that can show and print
 * it, under the job's title, then finishes.
 */
public class PrintDialogActivity extends Activity {

    /** The print job's title, a String extra. */
    public static final String KEY_TITLE = "com.evvinex.caredroid.careapp.aarp.rx.intent.print.extra.title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        final Uri document = intent.getData();
        // Without a document there is nothing to hand on; the activity still finishes below.
        if (document != null) {
            final Intent view = new Intent(Intent.ACTION_VIEW);
            view.setDataAndType(document, intent.getType());
            // Without this grant the chosen app cannot read the FileProvider URI.
            view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(Intent.createChooser(view, intent.getStringExtra(KEY_TITLE)));
            } catch (ActivityNotFoundException e) {
                // No app can show the document: nothing to print with.
            }
        }
        // Finishes in every case, since this activity has no screen of its own.
        finish();
    }
}
