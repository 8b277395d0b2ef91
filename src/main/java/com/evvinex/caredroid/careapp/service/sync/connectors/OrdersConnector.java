/*
 * Adapts the generic module connector to orders owned by a person and narrows what reaches the
 * server. Remote creation, local deletion and list syncing are no-ops, so only updates of existing
 * orders are pushed. Before deciding whether to send, updateRemote tries to turn pending scan
 * session ids into card ids. handleUpdateError sorts server failures three ways. Unprocessable
 * orders lose their dirty state and get a server-error status. Unknown server errors only get the
 * status. Everything else goes to the base handler. Start, finish and failure events carry no
 * person id.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.OrdersSyncEvent;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.model.Order;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.ScanSessionIdList;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.CardDao;
import com.evvinex.caredroid.careapp.service.api.OrdersApi;
import com.evvinex.caredroid.careapp.service.executor.exception.UnknownServerException;
import com.evvinex.caredroid.careapp.service.executor.exception.UnprocessableEntityException;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.ModuleConnector;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;

import java.util.List;
import java.sql.SQLException;

/**
 * Synchronizes orders. Pending scan session ids are resolved to identification
 * cards first; a complete order is only sent once all its scans are resolved.
 */
public class OrdersConnector extends ModuleConnector<Order, Person> {

    // ===========================================================
    // Constants
    // ===========================================================

    private static final String TAG = OrdersConnector.class.getCanonicalName();


    // ===========================================================
    // Constructors
    // ===========================================================

    /**
     * Public constructor.
     */
    public OrdersConnector() {
        // person_local_id is the column that scopes orders to a person; TRUE_FLAG goes to the base
        // connector.
        super(TAG, new OrdersApi(), "person_local_id", TRUE_FLAG);
    }


    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================


    @Override
    public final void syncModel(final Context context, final Content content, final Session session,
                                 final SyncParameters syncParameters, final Person beloved) throws ClientException, SQLException, ServerException {
        // Delegates unchanged to the base sync.
        super.syncModel(context, content, session, syncParameters, beloved);
    }

    /**
     * Local deletion does nothing for orders.
     */
    @Override
    public final void deleteLocal(final Context context, final Content content, final Person beloved, final Order caredroidOrder) {

    }

    @Override
    public final void updateRemote(final Context context, final Content content, final Session session, final SyncParameters syncParameters,
                                   final Person beloved, final Order order) throws SQLException, ClientException, ServerException {

        final Person person = beloved;
        final Order localOrder = order;

        // Stays true when there are no pending ids, so an order without pending scans counts as
        // fully scanned.
        boolean hasAllScan = true;

        // A null or empty pending list skips the card lookup and the local save below.
        if (localOrder.mPendingScanSessionIdList != null && !localOrder.mPendingScanSessionIdList.isEmpty()) {
            final ScanSessionIdList notResolvedPendingScan = new ScanSessionIdList();
            for (final String pendingScanSessionId : localOrder.mPendingScanSessionIdList) {
                // The cast to CardDao depends on the Content DAO registered for Card being a
                // CardDao.
                final CardDao cardDao = (CardDao) content.getDao(Card.class);
                // A card matches when its client_session_id equals the pending id and it already
                // has a server id. A card that exists but has no id yet counts as unresolved.
                final Card card = cardDao.queryBuilder().where().eq("client_session_id", pendingScanSessionId)
                        .and().isNotNull("id").queryForFirst();
                if (card != null) {
                    // Each resolved scan adds the card's server id to the order's identification
                    // cards.
                    localOrder.addIdentificationCardId(card.getId());
                } else {
                    // Example: pending ids A and B, where only A has a card with an id. A's card
                    // id is added, B is kept for the next pass, and hasAllScan becomes false.
                    notResolvedPendingScan.add(pendingScanSessionId);
                    hasAllScan = false;
                }
            }
            // Only the scans still unresolved stay pending; when every scan resolves, none does.
            localOrder.mPendingScanSessionIdList = notResolvedPendingScan;
            // Saved before the send decision, so the added card ids and the shortened pending list
            // persist even when the remote update is skipped.
            dao.update(localOrder);
        }

        // Equivalent to !mComplete || hasAllScan, so an incomplete order is always sent. Example:
        // mComplete true with one unresolved scan gives false, and nothing is sent on this pass;
        // the same order with all scans resolved gives true.
        final boolean isOrderReadyForSync = !(localOrder.mComplete && !hasAllScan);

        if (isOrderReadyForSync) {
            // The base update receives the order with any newly added card ids.
            super.updateRemote(context, content, session, syncParameters, person, localOrder);
        }
    }


    /**
     * Remote creation of orders is a no-op.
     */
    @Override
    public final void createRemote(final Context context, final Content content, final Session session,
                                   final SyncParameters syncParameters, final Person beloved,
                                   final Order caredroidOrder) {

    }

    /**
     * Lists passed in here are not processed for orders.
     */
    @Override
    public final void syncList(final Context context, final Content content, final Session session,
                                        final SyncParameters syncParameters, final Person beloved, final List betweenMyCareList) {
    }

    @Override
    public final void handleUpdateError(final Context context, final Content content, final Exception exception, final Order baseCachedModel) throws SQLException {
        final Order order = baseCachedModel;

        // The dirty flag and dirty fields are cleared and saved first, so the order no longer
        // counts as a local change. Then the server-error status is recorded with the exception.
        if (exception instanceof UnprocessableEntityException) {
            order.setIsDirty(false);
            order.setDirtyFields(null);
            dao.update(order);
            ContentProcessor.updateRestStatus(content, modelClass, order, exception, RestStatus.STATUS_SERVER_ERROR);
        } else if (exception instanceof UnknownServerException) {
            // The dirty state is kept here; only the rest status changes.
            ContentProcessor.updateRestStatus(content, modelClass, order, exception, RestStatus.STATUS_SERVER_ERROR);
        } else {
            // Every other exception type gets the base handling.
            super.handleUpdateError(context, content, exception, order);
        }
    }

    /**
     * Create and update error callbacks post nothing for orders.
     */
    @Override
    public final void onCreateError(final Context context, final Content content, final Exception exception, final Order baseCachedModel) {

    }

    @Override
    public final void onUpdateError(final Context context, final Content content, final Exception exception, final Order baseCachedModel) {

    }

    @Override
    public final void onSyncStarted(final Person beloved) {
        // Order events carry no person id, unlike the note and reminder events.
        EventProvider.getBus().post(OrdersSyncEvent.start());
    }

    @Override
    public final void onSyncFailed(final Person beloved, final Exception exception) {
        EventProvider.getBus().post(OrdersSyncEvent.failed(new CareAppException("Error while synchronizing order", exception)));
    }

    @Override
    public final void onSyncFinished(final Person beloved) {
        EventProvider.getBus().post(OrdersSyncEvent.finish());
    }
}
