/*
 * Runs after a loader query to build an AdherenceResolver from a freshly run AdherenceLoader. It
 * returns that resolver, or null if any step throws, with the error logged. The loader is built at
 * construction from a DateTime, or on first call from an ISO string parsed in the person's stored
 * time zone.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.net.Uri;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.utils.DateUtils;

import java.util.TimeZone;

import org.joda.time.DateTime;

class AdherenceLoaderPostProcessor<T> implements LoaderResult.PostLoaderProcessor<T> {
    private String dateString;
    private AdherenceLoader loader;
    private Uri uri;

    AdherenceLoaderPostProcessor(Uri uri, String dateString) {
        this.uri = uri;
        this.dateString = dateString;
    }

    AdherenceLoaderPostProcessor(Uri uri, DateTime dateTime) {
        this.uri = uri;
        this.loader = new AdherenceLoader(Content.getInstance(), this.uri, dateTime);
    }

    @Override
    public Object postQueryProcessor(LoaderResult<T> loaderResult) {
        AdherenceResolver adherenceResolver = null;
        try {
            // Built only once; later calls reuse it with the same date and rerun its queries.
            if (this.loader == null) {
                // Looks up the person's first Settings row for its time zone id; no row means a
                // NullPointerException, caught below. TimeZone.getTimeZone falls back to GMT for
                // an unknown id.
                DateTime parseIsoDateTimeInZone = DateUtils.parseIsoDateTimeInZone(this.dateString, TimeZone.getTimeZone(Content.getInstance().getDao(Settings.class).queryBuilder().where().eq("person_local_id", Long.valueOf(ModuleUri.getPersonId(this.uri))).queryForFirst().getTimeZone()));
                this.loader = new AdherenceLoader(Content.getInstance(), this.uri, parseIsoDateTimeInZone);
            }
            this.loader.run();
            adherenceResolver = new AdherenceResolver();
            adherenceResolver.resolve(this.loader);
        } catch (Exception e) {
            Log.e("AdherenceLoaderPostProcessor", "Failed to load adherence", e);
            adherenceResolver = null;
        }
        return adherenceResolver;
    }
}
