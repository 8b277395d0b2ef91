/*
 * Fills the fragment's mNames list with the distinct, non-empty best names of one person's
 * contacts that are not marked deleted. run queries the Contact table through the shared content
 * DAO and appends each name not already listed, so mNames must exist before it runs.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.utils.RunnableExt;

import java.sql.SQLException;
import java.util.List;

class MedicationEditFragmentContactNamesLoader implements RunnableExt {

    /**
     * Reference to the parent fragment
     */
    private MedicationEditFragment fragment;

    /**
     * The local id of the person whose contacts are loaded
     */
    private long personLocalId;

    MedicationEditFragmentContactNamesLoader(MedicationEditFragment fragment, long personLocalId) {
        this.fragment = fragment;
        this.personLocalId = personLocalId;
    }

    @Override
    public void run() throws SQLException {
        // Only the best_name column is selected, so the returned Contact objects carry just that
        // value; a query failure reaches whoever runs this task as SQLException.
        List<Contact> contacts = Content.getInstance()
                .getDao(Contact.class)
                .queryBuilder()
                .selectColumns("best_name")
                .where()
                .eq("person_local_id", personLocalId)
                .and()
                .eq("is_deleted", false)
                .query();
        if (contacts != null) {
            for (Contact contact : contacts) {
                String name = contact.getBestName();
                // Empty names are skipped, and so are names already in the list, including ones
                // added before this run, so a second run over unchanged data adds nothing.
                if (!TextUtils.isEmpty(name) && !fragment.mNames.contains(name)) {
                    fragment.mNames.add(contact.getBestName());
                }
            }
        }
    }
}
