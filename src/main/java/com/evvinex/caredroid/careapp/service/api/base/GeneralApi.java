package com.evvinex.caredroid.careapp.service.api.base;

import com.evvinex.caredroid.careapp.model.base.Session;

/**
 * An API whose refresh is driven by a Session.
 */
public interface GeneralApi {

    void refresh(Session session);

}
