/*
 * Builds a query that selects at most one medication: the row whose id and owning person id both
 * come from the intent Uri, excluding rows flagged as deleted.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.net.Uri;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.dao.MedicationDao;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

public class MedicationViewerQuery {

	public static QueryBuilder<Medication, Long> queryBuilder(Content content, Uri intentUri) {
		try {
			QueryBuilder<Medication, Long> queryBuilder = ((MedicationDao) content.getDao(Medication.class)).queryBuilder();
			queryBuilder.where()
					.eq("person_local_id", ModuleUri.getPersonId(intentUri)).and()
					.eq("_id", ModuleUri.getEntityId(intentUri)).and()
					.eq("is_deleted", false);
			return queryBuilder;
		} catch (SQLException e) {
			// Rethrown unchecked, so callers need no throws clause.
			throw new RuntimeException(e);
		}
	}
}
