/*
 * Builds a new insertion-ordered map of connectors keyed by integer, holding only a
 * MembershipStatusConnector under key 41. Each call returns a fresh map with a fresh connector.
 */
package com.evvinex.caredroid.careapp.service.sync;

import com.evvinex.caredroid.careapp.service.sync.connectors.MembershipStatusConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.ConnectorProvider;

import java.util.LinkedHashMap;

public class ExternalGeneralConnectorProvider implements ConnectorProvider {

    public static LinkedHashMap<Integer, BaseConnector> getConnectors() {
        final LinkedHashMap<Integer, BaseConnector> connectorsMap = new LinkedHashMap<Integer, BaseConnector>();

        connectorsMap.put(41, new MembershipStatusConnector());

        return connectorsMap;
    }
}
