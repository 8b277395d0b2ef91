package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.app.Activity;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteActionMode;

/** The class <code>CalendarEventActionMode</code> holds all operations couples with the contextual action mode of list items of the Calendar List. */
public final class CalendarEventActionMode extends EntityDeleteActionMode<CalendarEvent>
{
    // region Constructors
    /**
     * Default constructor.
     *
     * @param activity The parent activity.
     */
    public CalendarEventActionMode(Activity activity, Uri uri, ModuleCallback callback)
    {
        // The delete action receives the callback so it can report finishing the action mode back
        // to the module.
        super(activity);
        setEntityAction(new CalendarEventDeleteAction(activity, uri, callback));
    }
    // endregion
}
