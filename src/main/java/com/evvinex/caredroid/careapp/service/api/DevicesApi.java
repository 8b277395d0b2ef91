/*
 * Registers the device with the server by POSTing a DeviceInfo to "devices", serialized with the
 * cache Gson rather than a model serializer. The call is static and needs only a session, with no
 * Context or sync parameters.
 */
package com.evvinex.caredroid.careapp.service.api;

import com.evvinex.caredroid.careapp.model.DeviceInfo;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;

public class DevicesApi {

    private static final String devicesLogTag = DevicesApi.class.getSimpleName();

    public static void registerDevice(Session session, DeviceInfo device) throws ClientException, ServerException {
        HttpRequest request = HttpRequest.Builder.fromDefaultUrl()
                .setSession(session)
                .setMethod(HttpRequest.Method.POST)
                .appendPath("devices")
                .build();

        // Post to register device
        request.setContent(GsonFactory.getCacheFactory().toJson(device));
        // No handler is attached here, so this code reads nothing back from the response. Client
        // and server failures surface as the declared exceptions.
        HttpExecutor.requireInstance().execute(request);
    }

    /**
     * Contract interface of this API
     */
    interface Contract {}

}
