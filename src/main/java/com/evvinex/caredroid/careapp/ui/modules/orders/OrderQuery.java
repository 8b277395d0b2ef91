/*
 * Builds ORMLite queries over the local database: dossiers by person, and incomplete orders by
 * person and offer name, sorted newest first. Failures are reported through CareDroidBugReport and
 * turned into a null result instead of an exception. Each layer checks the one below for null, so
 * one order builder feeds both prepare and queryForFirst. The overloads without idLocal pass
 * false.
 */
package com.evvinex.caredroid.careapp.ui.modules.orders;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Order;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

public class OrderQuery {

    private static final String TAG = OrderQuery.class.getSimpleName();

    /**
     * Query the dossier by person
     */
    public static QueryBuilder<Dossier, Long> buildDossierQuery(long personLocalId) {
        QueryBuilder<Dossier, Long> builder = Content.getInstance().getDao(Dossier.class).queryBuilder();
        try {
            Where<Dossier, Long> where = builder.where();
            where.eq("person_local_id", personLocalId);
        } catch (SQLException e) {
            CareDroidBugReport.reportWithException(TAG, "Failed to query DB", e);
            // A null builder is returned on failure, so callers must check for it.
            builder = null;
        }
        return builder;
    }

    /**
     * Query the order by offer
     */
    public static QueryBuilder<Order, Long> buildOrderQuery(long personLocalId, String offerName) {
        return buildOrderQuery(personLocalId, false, offerName);
    }

    /**
     * Query the order by offer
     */
    public static QueryBuilder<Order, Long> buildOrderQuery(long personLocalId, boolean idLocal, String offerName) {
        Content instance = Content.getInstance();
        QueryBuilder<Order, Long> builder;
        // idLocal chooses the DAO from getSyncableDao with false instead of the plain DAO; the
        // filter below is the same for both.
        if (idLocal) {
            builder = instance.getSyncableDao(Order.class, false).queryBuilder();
        } else {
            builder = instance.getDao(Order.class).queryBuilder();
        }
        try {
            // Sorting by updated_at descending makes the first row the most recently updated
            // incomplete order for that person and offer.
            Where<Order, Long> where = builder.orderBy("updated_at", false)
                    .where();
            where.eq("person_local_id", personLocalId)
                    .and()
                    .eq("offer_name", offerName)
                    .and()
                    .eq("complete", false);
        } catch (Exception e) {
            // Any exception here, not only SQLException, is reported and yields a null builder.
            CareDroidBugReport.reportWithException(TAG, "Failed to query DB", e);
            builder = null;
        }
        return builder;
    }

    /**
     * Query the order by offer
     */
    public static PreparedQuery<Order> buildOrderPreparedQuery(long patientLocalId, String offerName) {
        return buildOrderPreparedQuery(patientLocalId, false, offerName);
    }

    /**
     * Query the order by offer
     */
    public static PreparedQuery<Order> buildOrderPreparedQuery(long patientLocalId, boolean idLocal, String offerName) {
        try {
            QueryBuilder<Order, Long> orderQueryBuilder = buildOrderQuery(patientLocalId, idLocal, offerName);
            // A null builder from buildOrderQuery is passed on as a null prepared query.
            if (orderQueryBuilder != null) {
                return orderQueryBuilder.prepare();
            }
        } catch (SQLException e) {
            CareDroidBugReport.reportWithException(TAG, "Failed to query DB", e);
        }
        return null;
    }

    /**
     * Query the order by offer
     */
    public static Order getOrder(long personLocalId, String offerName) {
        return getOrder(personLocalId, false, offerName);
    }

    /**
     * Query the order by offer
     */
    public static Order getOrder(long personLocalId, boolean idLocal, String offerName) {
        try {
            QueryBuilder<Order, Long> orderQueryBuilder = buildOrderQuery(personLocalId, idLocal, offerName);
            if (orderQueryBuilder != null) {
                // queryForFirst yields null when no incomplete order matches, so a null from
                // getOrder can mean either no such order or a failed query.
                return orderQueryBuilder.queryForFirst();
            }
        } catch (Exception e) {
            CareDroidBugReport.reportWithException(TAG, "Failed to query DB", e);
        }
        return null;
    }
}
