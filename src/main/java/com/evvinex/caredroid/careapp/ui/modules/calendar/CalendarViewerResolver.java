package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.SimpleModuleViewerResolver;

/**
 * CiUri:  /people/*\/calendar/*
 */
public class CalendarViewerResolver extends SimpleModuleViewerResolver {

    /**
     * Each asterisk is a wildcard segment; Config registers this pattern with the matcher next to
     * CalendarResolver's own pattern.
     */
    public static final Uri CALENDAR_URI = ModuleCiUri.newBuilder()
            .segment("people").segment("*")
            .segment("calendar").segment("*")
            .build();


    public CalendarViewerResolver(Context context, ModuleConfig config) {
        super(context, config);
    }
}
