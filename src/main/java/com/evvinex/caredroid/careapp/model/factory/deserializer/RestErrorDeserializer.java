/*
 * Turns a server error body into a RestStatus whose mErrors list holds the messages it finds. A
 * top-level "error" member takes precedence over "errors", and "errors" may be either an object of
 * messages or an array of objects. Parse failures are logged and not rethrown, so callers get a
 * status holding whatever was collected before the failure.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

public class RestErrorDeserializer implements JsonDeserializer<RestStatus> {

    @Override
    public RestStatus deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
        RestStatus status = null;
        final JsonElement error;
        // A JsonNull element yields null instead of a status; any other element, even one that
        // fails to parse below, yields a status with a non-null list.
        if (!(json instanceof JsonNull)) {
            status = RestStatus.create();
            status.mErrors = new ArrayList<String>();
            try {
                final JsonObject jsonObject = json.getAsJsonObject();
                // Example: {"error":"Denied"} gives ["Denied"], and any "errors" member is
                // ignored.
                if ((error = jsonObject.get("error")) != null) {
                    status.mErrors.add(error.getAsString());
                } else {
                    final JsonElement errors = jsonObject.get("errors");
                    if (errors != null) {
                        if (errors instanceof JsonObject) {
                            // Each member value is read with getAsString, so
                            // {"errors":{"email":"taken"}} gives ["taken"].
                            for (Map.Entry<String, JsonElement> entry : errors.getAsJsonObject().entrySet()) {
                                status.mErrors.add(entry.getValue().getAsString());
                            }
                        } else if (errors instanceof JsonArray) {
                            final JsonArray array = errors.getAsJsonArray();
                            for (int i = 0; i < array.size(); i++) {
                                final JsonObject error1 = array.get(i).getAsJsonObject();
                                if (!error1.entrySet().isEmpty()) {
                                    for (Map.Entry<String, JsonElement> entry : error1.entrySet()) {
                                        // toString returns the value's JSON text, so a string
                                        // value keeps its quotes here, unlike in the object
                                        // branch.
                                        status.mErrors.add(error1.get(entry.getKey()).toString());
                                    }
                                } else {
                                    // An empty object adds null, which keeps one list entry per
                                    // array element.
                                    status.mErrors.add(null);
                                }
                            }
                        }
                    }
                }
            } catch (final Exception e) {
                CareDroidBugReport.logException(GsonFactory.TAG, "Failed to parse error from the server", new CareDroidException(e));
            }
        }
        return status;
    }
}
