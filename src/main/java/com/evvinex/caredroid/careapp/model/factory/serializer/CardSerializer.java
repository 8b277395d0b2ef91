/*
 * Wraps one insurance card as {"insurance_cards":[{...}]}, a one-element array under a fixed root
 * key. Each string field is written only when non-empty, and card_data only when present. The
 * dirty-field set does not filter anything here; emptiness alone decides which keys appear.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.model.CardData;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class CardSerializer implements JsonSerializer<Card> {

    @Override
    public JsonElement serialize(final Card source, final Type type, final JsonSerializationContext context) {

        final JsonObject rootObject = new JsonObject();
        final JsonArray jsonArray = new JsonArray();
        final JsonObject object = new JsonObject();

        source.getDirtyFields();

        // A card without an id yields an element with no "id" key.
        if(!TextUtils.isEmpty(source.getId())) object.add("id", GsonFactory.getPrimitiveFromString(source.getId()));
        if(!TextUtils.isEmpty(source.mLabel)) object.add("label", GsonFactory.getPrimitiveFromString(source.mLabel));
        if(!TextUtils.isEmpty(source.mClientSessionId)) object.add("client_session_id", GsonFactory.getPrimitiveFromString(source.mClientSessionId));
        if(!TextUtils.isEmpty(source.mFrontPhotoTemporaryUpload)) object.add("front_photo_temporary_upload", GsonFactory.getPrimitiveFromString(source.mFrontPhotoTemporaryUpload));
        if(!TextUtils.isEmpty(source.mBackPhotoTemporaryUpload)) object.add("back_photo_temporary_upload", GsonFactory.getPrimitiveFromString(source.mBackPhotoTemporaryUpload));
        // toJsonTree is given CardData.class as the declared type, so the nested object is built
        // by whatever the cache factory's Gson uses for that class.
        if(source.mCardData != null) object.add("card_data", GsonFactory.getCacheFactory().toJsonTree(source.mCardData, CardData.class));

        jsonArray.add(object);
        rootObject.add("insurance_cards", jsonArray);

        return rootObject;
    }
}
