/*
 * Builds a person update body: contact and dossier go under "contact_attributes" and
 * "dossier_attributes" through their own serializers, and modules go under "modules". The result
 * is wrapped as "beloved" or "person" depending on the caller's flag. It is a static helper rather
 * than a registered Gson serializer, so callers invoke it directly.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Person;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class PersonSerializer {

    public static JsonObject getJsonObject(final boolean updateBeloved, Person updatedPerson) {
        // Create root Json Object
        JsonObject root = new JsonObject();
        JsonObject userJsonObject = new JsonObject();

        // Serialize person
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Contact.class, new ContactSerializer(true));
        gsonBuilder.registerTypeAdapter(Dossier.class, new DossierSerializer(true));
        // A fresh Gson instance is built on every call so the Contact and Dossier serializers,
        // both constructed with true, apply only here.
        Gson gson = gsonBuilder.create();

        if (updatedPerson.getContact() != null) {
            userJsonObject.add("contact_attributes", gson.toJsonTree(updatedPerson.getContact()));
        }
        if (updatedPerson.getDossier() != null) {
            userJsonObject.add("dossier_attributes", gson.toJsonTree(updatedPerson.getDossier()));
        }
        // The TypeToken gives Gson the full List<String> type, since the generic element type is
        // erased at runtime.
        Type modulesType = new TypeToken<List<String>>() {
        }.getType();
        // Modules are always added; Gson turns a null list into JSON null.
        userJsonObject.add("modules", gson.toJsonTree(updatedPerson.getModulesList(), modulesType));

        if (updateBeloved) {
            root.add("beloved", userJsonObject);
        } else {
            root.add("person", userJsonObject);
        }

        return root;
    }
}
