/*
 * Serializes a PlatformUtils.DeviceInfo by handing it to the shared Gson from
 * GsonFactory.getCacheFactory() and returning its JSON tree. The output follows that instance's
 * settings, and typeOfSrc and context do not affect the result.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

class MedicationScanInfoDeviceInfoSerializer implements JsonSerializer<PlatformUtils.DeviceInfo> {
    MedicationScanInfoDeviceInfoSerializer(MedicationScanInfo info) {
    }

    @Override
    public JsonElement serialize(PlatformUtils.DeviceInfo json, Type typeOfSrc, JsonSerializationContext context) {
        Gson gson = GsonFactory.getCacheFactory();
        return gson.toJsonTree(json);
    }
}
