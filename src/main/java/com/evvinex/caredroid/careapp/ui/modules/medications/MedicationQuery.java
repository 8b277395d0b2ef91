/*
 * Builds ORMLite queries on the medication table through the shared Content DAO. Both methods keep
 * only rows that are not marked deleted and whose id column is non-null. On an SQLException they
 * report it to CareDroidBugReport and return null instead of throwing, so callers must handle
 * null.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.net.Uri;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;

/**
 * Static class that contains all the needed queries needed in the medication module.
 */
public class MedicationQuery {

    /*
     * ===========================================================================================
     * Constants
     * ===========================================================================================
     */

    /**
     * Log cat
     */
    private static final String TAG = MedicationQuery.class.getCanonicalName();

    /*
     * ===========================================================================================
     * Methods
     * ===========================================================================================
     */

    /**
     * Build the query to retrieve the list of medication for the refill module
     */
    public static PreparedQuery<Medication> buildMedicationRefillQuery(Uri uri) {
        PreparedQuery<Medication> refillPreparedQuery = null;

        try {

            // Medications of the person, ordered by name, not deleted and with an id
            long personLocalId = ModuleUri.getPersonId(uri);
            // In ORMLite's builder, orderBy may come before where. Only the statement is prepared
            // here, so no rows are read until the caller runs it.
            refillPreparedQuery = Content.getInstance().getDao(Medication.class)
                                         .queryBuilder()
                                         .orderBy("name", true)
                                         .where()
                                         .eq("person_local_id", personLocalId)
                                         .and()
                                         .eq("is_deleted", false)
                                         .and()
                                         .isNotNull("id")
                                         .prepare();

        } catch (SQLException e) {
            // The failure is logged with its exception, and the method falls through to return
            // null.
            CareDroidBugReport.reportWithException(TAG, "Failed to query DB", e);
        }

        return refillPreparedQuery;
    }

    /**
     * Return a medication for a given id
     */
    public static Medication getMedication(long id) {
        Medication medication = null;

        try {
            // Matches on the _id column, which is a different column from the id that must be
            // non-null, so a row whose id is null is not returned even when _id matches.
            // queryForFirst yields null when no row qualifies.
            medication = Content.getInstance().getDao(Medication.class)
                                .queryBuilder()
                                .where()
                                .eq("_id", id)
                                .and()
                                .eq("is_deleted", false)
                                .and()
                                .isNotNull("id")
                                .queryForFirst();

        } catch (SQLException e) {
            // Same reporting as above; the caller receives null, just as for a missing row.
            CareDroidBugReport.reportWithException(TAG, "Failed to query DB", e);
        }

        return medication;
    }
}
