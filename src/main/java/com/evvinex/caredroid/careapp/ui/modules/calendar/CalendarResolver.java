/*
 * Declares the calendar module's view resolver and its module URI pattern, people then a "*"
 * segment then calendar; all resolving behaviour comes from SimpleModuleViewResolver.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.SimpleModuleViewResolver;

public class CalendarResolver extends SimpleModuleViewResolver {

    /* The main calendar Ci uri */
    public static final Uri CALENDAR_URI = ModuleCiUri.newBuilder()
            .segment("people").segment("*")
            .segment("calendar")
            .build();

    public CalendarResolver(Context appContext, ModuleConfig moduleConfig) {
        super(appContext, moduleConfig);
    }

}
