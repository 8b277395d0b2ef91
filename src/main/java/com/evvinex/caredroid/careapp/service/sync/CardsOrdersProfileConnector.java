/*
 * Groups three connectors so that one sync2 call runs the cards, orders and profiles connectors in
 * turn. All three get the same context, content, session, parameters, marker and SyncResult. Each
 * connector is created once with this object and reused for every call.
 */
package com.evvinex.caredroid.careapp.service.sync;

import android.content.Context;
import android.content.SyncResult;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.sync.connectors.CardsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.OrdersConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.ProfilesConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseConnector;
import java.sql.SQLException;

public class CardsOrdersProfileConnector extends BaseConnector {

    private final CardsConnector     cardsConnector     = new CardsConnector();
    private final OrdersConnector    ordersConnector    = new OrdersConnector();
    private final ProfilesConnector  profilesConnector  = new ProfilesConnector();

    /**
     * The constructor is protected, so only subclasses or classes in this package can create it.
     */
    protected CardsOrdersProfileConnector() {
        super(false);
    }

    @Override
    public final void sync2(final Context context, final Content content, final Session session,
        final SyncParameters parameters, final Object marker, final SyncResult result) throws SQLException {

        // The order is fixed: cards, then orders, then profiles. Nothing is caught here, so an
        // SQLException from one connector stops the ones after it.
        cardsConnector.sync2(context, content, session, parameters, marker, result);
        ordersConnector.sync2(context, content, session, parameters, marker, result);
        profilesConnector.sync2(context, content, session, parameters, marker, result);
    }
}
