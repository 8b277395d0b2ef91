/*
 * Static ORMLite queries on the Contact table, each built from the Contact DAO that Content
 * provides. A SQLException is reported to CareDroidBugReport and becomes a null result instead of
 * being thrown, so callers must handle null.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Contact;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class ContactQuery {
  private static final String TAG = ContactQuery.class.getCanonicalName();

  /**
   * Returns the person's synthetic contacts that are not deleted, oldest created_at first, or null
   * if the query fails.
   */
  public static List<Contact> getSyntheticContacts(long personId) {
    try {
      QueryBuilder<Contact, Long> qb = queryBuilder();
      qb.orderBy("created_at", true);

      return qb.where()
          .eq("person_local_id", personId).and()
          .eq("synthetic", true).and()
          .eq("is_deleted", false).query();

    } catch (SQLException ex) {
      CareDroidBugReport.reportWithException(TAG, "Failed to query DB", ex);
      return null;
    }
  }

  public static Contact getContact(long contactId) {
    try {
      QueryBuilder<Contact, Long> qb = queryBuilder();
      // queryForFirst returns null when no row has this _id.
      return qb.where().eq("_id", contactId).queryForFirst();
    } catch(SQLException ex) {
      CareDroidBugReport.reportWithException(TAG, "Failed to query DB", ex);
      return null;
    }
  }

  /**
   * Same lookup by _id as getContact, and a failure also yields null.
   */
  public static Contact getCurrentBeloved(long contactId) {
    Contact result = null;
    try {
      QueryBuilder<Contact, Long> qb = queryBuilder();
      result = qb.where().eq("_id", contactId).queryForFirst();
    } catch(SQLException ex) {
      CareDroidBugReport.reportWithException(TAG, "Failed to query DB", ex);
    }
    return result;
  }

  /**
   * Prepares the same person, synthetic and not-deleted filter as getSyntheticContacts, without
   * ordering, for callers that run the query themselves. Returns null on failure.
   */
  public static PreparedQuery<Contact> buildContactIsSyntheticQuery(long personLocalId) {
    PreparedQuery<Contact> result = null;
    try {
      result = Content.getInstance().getDao(Contact.class).queryBuilder().where()
          .eq("person_local_id", personLocalId).and()
          .eq("synthetic", true).and()
          .eq("is_deleted", false).prepare();
    } catch(SQLException ex) {
      CareDroidBugReport.reportWithException(TAG, "Failed to query DB", ex);
    }

    return result;
  }

  private static QueryBuilder<Contact, Long> queryBuilder() {
    return Content.getInstance().getDao(Contact.class).queryBuilder();
  }
}
