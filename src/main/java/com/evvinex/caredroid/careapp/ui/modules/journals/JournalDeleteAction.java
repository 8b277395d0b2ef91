/*
 * Deletes one journal entry on top of the generic EntityDeleteAction and reports the deletion to
 * analytics. start runs the superclass start and then queries the entry by id on a serial
 * background task, so the analytics event can later tell whether it had a video.
 * onFinishActionAsked refreshes the person's journal list and notifies DAO observers, then
 * triggers a sync and passes the finish URI to the module callback. Last, it tracks "Item removed"
 * and clears mJournal. mJournal is shared between the background task and the finish step.
 */
package com.evvinex.caredroid.careapp.ui.modules.journals;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Journal;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteAction;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.utils.ModuleUtils;
import com.evvinex.caredroid.careapp.utils.task.EnhancedAsyncTask;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import org.json.JSONException;
import org.json.JSONObject;

import java.sql.SQLException;

/**
 * Specific delete action implementation for entity Journal
 */
public final class JournalDeleteAction extends EntityDeleteAction {
    static final String TAG = JournalDeleteAction.class.getSimpleName();

    /**
     * Written by the background query in start and read then reset in onFinishActionAsked. It
     * stays null if the query has not finished, found no row or failed, and in those cases "Video"
     * is reported as false.
     */
    Journal mJournal = null;

    public JournalDeleteAction(Activity iActivity, Uri iEntityUri, ModuleCallback iCallBack) {
        super(iActivity, iEntityUri, iCallBack);
    }

    @Override
    public final long getEntityId() {
        // Parsed from the action's URI on every call; the background query depends on this id.
        return ModuleUri.getEntityId(getUri());
    }

    @Override
    public final void start(Class iFragmentClass) {
        // Runs before the background load, so starting the delete never waits on the query.
        super.start(iFragmentClass);
        /* Load the journal in background to keep it for analytics */
        new EnhancedAsyncTask(null) {

            @Override
            public Object doInBackground(Object[] iParams) {
                try {
                    // Skips the query when the activity is gone; mJournal then stays null.
                    if (getActivity() != null) {
                        Dao<Journal, Long> dao = Content.getInstance().getDao(Journal.class);

                        QueryBuilder<Journal, Long> builder = dao.queryBuilder();
                        Where where = builder.where();
                        where.eq("_id", getEntityId());

                        // queryForFirst gives the first row whose _id equals the entity id, or
                        // null when no row matches.
                        mJournal = dao.queryForFirst(builder.prepare());
                    }
                } catch (SQLException err) {
                    // The error is only logged, so a failed load just makes analytics report no
                    // video.
                    Log.d(TAG, err.getMessage());
                }

                return null;
            }
        }.executeSerial();
    }

    @Override
    public final void onFinishActionAsked() {
        if (getActivity() != null) {
            // One person id, parsed from the URI, drives both the journal-list refresh and the
            // sync.
            final long lPersonId = ModuleUri.getPersonId(getUri());

            /* Update the journals */
            JournalsAdapter.notifyJournalsChanges(getActivity(), lPersonId);

            /* Notify content changes */
            Content.getInstance().getSyncableDao(Journal.class, true).notifyContentChanges();

            UiUtils.sync(getActivity(), lPersonId, new Integer[]{1});
        }

        // Runs even when the activity is gone, so the callback always receives the finish URI.
        getModuleCallback().onModuleActionAsked(ModuleUtils.finishUri(getUri()));

        JSONObject properties = new JSONObject();
        // True only when the entry was loaded and has a non-empty video playback URL.
        boolean video = mJournal != null && !TextUtils.isEmpty(mJournal.getVideoPlaybackUrl());
        try {
            // The key is a non-null literal, so this put succeeds in practice and the empty catch
            // only satisfies the checked exception.
            properties.put("Video", video);
        } catch (JSONException e) {
            /* Do nothing */
        }

        Analytics.getInstance().trackModuleEvent("Item removed", "Journal entry", properties);

        // Cleared so that a later finish on this object cannot report a stale entry.
        mJournal = null;
    }
}
