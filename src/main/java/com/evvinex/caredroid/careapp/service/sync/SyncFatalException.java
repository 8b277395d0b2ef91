/*
 * Care-app exception carrying a detail message. It extends CareAppException directly, not
 * SyncException.
 */
package com.evvinex.caredroid.careapp.service.sync;

import com.evvinex.caredroid.careapp.CareAppException;

public class SyncFatalException extends CareAppException {

    private static final long serialVersionUID = 2938245663825716052L;

    public SyncFatalException(String detailMessage) {
        super(detailMessage);
    }
}
