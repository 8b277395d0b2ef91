/*
 * Static helpers for the account settings screen: one builds the cursor loader for a single
 * person's extended contact row, the other tells observers of the persons contact data that it
 * changed.
 */
package com.evvinex.caredroid.careapp.ui.modules.settings;

import android.content.Context;
import android.support.v4.content.Loader;

import com.evvinex.caredroid.careapp.content.ContentContract;
import com.evvinex.caredroid.careapp.content.loader.ProviderSessionCursorLoader;
import com.evvinex.caredroid.careapp.ui.common.adapter.PersonAdapter;

class SettingsAdapter {

  /**
   * Keeps only non-deleted beloveds that have a linked contact, ordered case-insensitively by best
   * name; the fragment reads just the first row.
   */
  public static Loader createPersonLoader(Context context, long personId) {
    return new ProviderSessionCursorLoader(context,
        ContentContract.Persons.personContactExtUri(personId), PersonAdapter.PersonQueryExt.PROJECTION,
        "is_beloved=1 AND persons.is_deleted=0 AND contacts.person_local_id!=0 AND is_contact_for_person!=0",
        null, "best_name COLLATE NOCASE ASC");
  }

  public static void notifyPersonsChanged(Context context) {
    // A null observer argument means every registered observer of this URI is notified.
    context.getContentResolver().notifyChange(ContentContract.Persons.contactExtUri(), null);
  }
}
