/*
 * Writes a journal entry as a flat JSON object with no root key, holding only its non-empty text
 * fields. The body, the timestamp and the upload identifiers for a photo and a video each go out
 * only when present.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.Journal;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class JournalSerializer implements JsonSerializer<Journal> {

    @Override
    public JsonElement serialize(Journal journal, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonJournal = new JsonObject();
        if (!TextUtils.isEmpty(journal.getBody())) {
            jsonJournal.add("body", new JsonPrimitive(journal.getBody()));
        }

        // The same timestamp fills both "created_at" and "time_stamp", so the two keys are either
        // both present with equal values or both absent.
        if (!TextUtils.isEmpty(journal.getTimeStamp())) {
            jsonJournal.add("created_at", new JsonPrimitive(journal.getTimeStamp()));
        }

        if (!TextUtils.isEmpty(journal.getTimeStamp())) {
            jsonJournal.add("time_stamp", new JsonPrimitive(journal.getTimeStamp()));
        }

        // The photo identifier goes out as "temporary_upload" and the video identifier as
        // "video_uuid".
        if (!TextUtils.isEmpty(journal.getPhotoTemporaryUploadUuid())) {
            jsonJournal.add("temporary_upload", new JsonPrimitive(journal.getPhotoTemporaryUploadUuid()));
        }

        if (!TextUtils.isEmpty(journal.getVideoTemporaryUploadUuid())) {
            jsonJournal.add("video_uuid", new JsonPrimitive(journal.getVideoTemporaryUploadUuid()));
        }
        return jsonJournal;
    }
}
