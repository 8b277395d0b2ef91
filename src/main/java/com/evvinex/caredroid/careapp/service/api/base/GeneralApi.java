/*
 * Declares one operation, refresh, which takes a Session and may throw ClientException or
 * ServerException.
 */
package com.evvinex.caredroid.careapp.service.api.base;

import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;

public interface GeneralApi {

    void refresh(Session session) throws ClientException, ServerException;

}
