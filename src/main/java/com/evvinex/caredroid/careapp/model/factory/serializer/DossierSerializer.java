/*
 * Turns a Dossier into a JSON object holding its seven personal fields. Each field is sent when
 * both GsonFactory.allowEmpty and GsonFactory.allowSerialize pass for it, or when the instance was
 * built to force every field out. The result is wrapped under a "contact" key unless the instance
 * was built to exclude the root. Both choices are fixed at construction, so one instance gives
 * every dossier it writes the same shape.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.base.DirtyFields;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class DossierSerializer implements JsonSerializer<Dossier> {

    /**
     * When true, serialize returns the bare field object instead of nesting it under "contact".
     */
    private final boolean mExcludeRoot;
    /**
     * Set only through the three-argument constructor; the shorter constructors pass false.
     */
    private final boolean mForceNonDirty;

    /**
     * The default both wraps the fields under "contact" and honours the dirty and serialize
     * checks.
     */
    public DossierSerializer() {
        this(false);
    }

    public DossierSerializer(boolean excludeRoot) {
        this(excludeRoot, false);
    }

    public DossierSerializer(boolean excludeRoot, boolean forceNonDirty) {
        mExcludeRoot = excludeRoot;
        mForceNonDirty = forceNonDirty;
    }

    @Override
    public JsonElement serialize(Dossier src, Type typeOfSrc, JsonSerializationContext context) {
        JsonElement jsonElement  = new JsonObject();

        // Each value is read once here and reused for its allowEmpty check and for its output.
        String bornOnDate = src.getBirthDate();
        String ssn = src.getSsn();
        String bloodType = src.getBloodType();
        String allergies = src.getAllergies();
        String conditions = src.getConditions();
        String faith = src.getFaith();
        String gender = src.getGender();

        // mForceNonDirty writes every field regardless of its dirty state
        DirtyFields dirtyFields = src.getDirtyFields();
        // Because && binds tighter than ||, this reads (allowEmpty && allowSerialize) ||
        // mForceNonDirty. With forcing on, the checks still run but cannot block the field. The
        // same shape repeats for every field below.
        if (GsonFactory.allowEmpty(dirtyFields, "born_on", bornOnDate) && GsonFactory.allowSerialize(src, "born_on") || mForceNonDirty) {
            ((JsonObject) jsonElement).add("born_on", GsonFactory.getPrimitiveFromString(bornOnDate));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "ssn", ssn) && GsonFactory.allowSerialize(src, "ssn") || mForceNonDirty) {
            ((JsonObject) jsonElement).add("ssn", GsonFactory.getPrimitiveFromString(ssn));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "blood_type", bloodType) && GsonFactory.allowSerialize(src, "blood_type") || mForceNonDirty) {
            ((JsonObject) jsonElement).add("blood_type", GsonFactory.getPrimitiveFromString(bloodType));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "allergies", allergies) && GsonFactory.allowSerialize(src, "allergies") || mForceNonDirty) {
            ((JsonObject) jsonElement).add("allergies", GsonFactory.getPrimitiveFromString(allergies));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "conditions", conditions) && GsonFactory.allowSerialize(src, "conditions") || mForceNonDirty) {
            ((JsonObject) jsonElement).add("conditions", GsonFactory.getPrimitiveFromString(conditions));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "faith", faith) && GsonFactory.allowSerialize(src, "faith") || mForceNonDirty) {
            ((JsonObject) jsonElement).add("faith", GsonFactory.getPrimitiveFromString(faith));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "gender", gender) && GsonFactory.allowSerialize(src, "gender") || mForceNonDirty) {
            ((JsonObject) jsonElement).add("gender", GsonFactory.getPrimitiveFromString(gender));
        }

        // Example: if only gender passes, the result is {"contact":{"gender":...}} by default, or
        // {"gender":...} when the root is excluded.
        if (!mExcludeRoot) {
            JsonObject jsonContact = new JsonObject();
            jsonContact.add("contact", jsonElement);
            jsonElement = jsonContact;
        }
        return jsonElement;
    }
}
