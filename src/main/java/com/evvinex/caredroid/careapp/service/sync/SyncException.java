/*
 * Sync exception with no message. The protected constructor limits creation to subclasses and this
 * package.
 */
package com.evvinex.caredroid.careapp.service.sync;

import com.evvinex.caredroid.careapp.CareAppException;

public class SyncException extends CareAppException {

    private static final long serialVersionUID = 2938245663825716052L;

    protected SyncException() {
        super((String) null);
    }
}
