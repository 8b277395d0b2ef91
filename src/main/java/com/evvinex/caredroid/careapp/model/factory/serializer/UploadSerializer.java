/*
 * Writes an Upload's body, file name, file type and created-at timestamp at the top level of one
 * JSON object, with no wrapper key. Each value is included only when GsonFactory.allowEmpty, given
 * the dirty fields and the value, and allowSerialize, given the upload and the key, both pass for
 * that key.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.model.base.DirtyFields;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Gson serializer for @Upload
 */
public class UploadSerializer implements JsonSerializer<Upload> {

    @Override
    public JsonElement serialize(final Upload upload, final Type type, final JsonSerializationContext jsonSerializationContext) {
        // Create root Json Object
        JsonObject root = new JsonObject();

        String body = upload.getBody();
        String uploadFileName = upload.getUploadFileName();
        String uploadFileType = upload.getUploadFileType();
        String createdAt = upload.getCreatedAt();
        final DirtyFields dirtyFields = upload.getDirtyFields();
        // The key passed to both checks is the same key written to the JSON, so the dirty-field
        // names must match the JSON names.
        if (GsonFactory.allowEmpty(dirtyFields, "body", body) && GsonFactory.allowSerialize(upload, "body")) {
            root.add("body", GsonFactory.getPrimitiveFromString(body));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "upload_file_name", uploadFileName) && GsonFactory.allowSerialize(upload, "upload_file_name")) {
            root.add("upload_file_name", GsonFactory.getPrimitiveFromString(uploadFileName));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "upload_file_type", uploadFileType) && GsonFactory.allowSerialize(upload, "upload_file_type")) {
            root.add("upload_file_type", GsonFactory.getPrimitiveFromString(uploadFileType));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "created_at", createdAt) && GsonFactory.allowSerialize(upload, "created_at")) {
            root.add("created_at", GsonFactory.getPrimitiveFromString(createdAt));
        }

        return root;
    }
}
