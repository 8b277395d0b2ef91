/*
 * Builds the JSON body for a medication, nested under a "medication" key, from the getters of the
 * Medication. Most text fields go out only when both GsonFactory.allowEmpty and
 * GsonFactory.allowSerialize pass for their key. The active flag and the links block are decided
 * from the dirty-field set alone, and the effective and allergic values from allowSerialize alone.
 * With no dirty-field set, the active flag and the links block are always written. The root is
 * attached before the last two fields are added, and those fields still reach the output because
 * the same object is filled in place.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationLinks;
import com.evvinex.caredroid.careapp.model.base.DirtyFields;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class MedicationSerializer implements JsonSerializer<Medication> {

    @Override
    public JsonElement serialize(Medication medication, Type typeOfSrc, JsonSerializationContext context) {
        // jsonElement is the outer wrapper, and jsonRoot collects the medication fields placed
        // under it.
        JsonElement jsonElement = new JsonObject();
        JsonObject jsonRoot = new JsonObject();

        String createdAt = medication.getCreatedAt();
        String name = medication.getName();
        String dosage = medication.getDosage();
        String frequency = medication.getFrequency();
        String purpose = medication.getPurpose();
        String prescribedBy = medication.getPrescribedBy();
        String filledBy = medication.getFilledBy();
        String filledByPhone = medication.getFilledByPhone();
        String drugExpiresOn = medication.getDrugExpiresOn();
        String startOn = medication.getStartOn();
        String endOn = medication.getEndOn();
        String prescriptionNumber = medication.getPrescriptionNumber();
        String prescribedOn = medication.getPrescribedOn();
        String quantity = medication.getQuantity();
        String refillsRemaining = medication.getRefillsRemaining();
        String refillsExpireOn = medication.getRefillsExpireOn();
        String refillsOrderedOn = medication.getRefillsOrderedOn();
        String remarks = medication.getRemarks();
        // Read from getScanApprovedBy but sent under the "scan_approved_by_id" key.
        String scanApprovedById = medication.getScanApprovedBy();
        String scanApprovedAt = medication.getScanApprovedAt();
        String lastFilledOn = medication.getLastFilledOn();

        // These four values are written in later blocks; dosage quantity and unit are added only
        // after jsonRoot is attached.
        String dosageQuantity = medication.getDosageQuantity();
        String dosageUnit = medication.getDosageUnit();
        String allergicTo = medication.getAllergic();
        String effectiveFor = medication.getEffective();

        // active is a primitive boolean, so it has no empty case and is gated by dirty state only.
        boolean isActive = medication.isActive();
        MedicationLinks links = medication.getLinks();

        // dirtyFields may be null; each use below either passes it to allowEmpty or tests it for
        // null first.
        DirtyFields dirtyFields = medication.getDirtyFields();
        // Each text field follows one pattern: the key passed to both checks is also the JSON key
        // written, so renaming a key means changing it in all three places of its block.
        if (GsonFactory.allowEmpty(dirtyFields, "created_at", createdAt) && GsonFactory.allowSerialize(medication, "created_at")) {
            jsonRoot.add("created_at", GsonFactory.getPrimitiveFromString(createdAt));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "name", name) && GsonFactory.allowSerialize(medication, "name")) {
            jsonRoot.add("name", GsonFactory.getPrimitiveFromString(name));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "dosage", dosage) && GsonFactory.allowSerialize(medication, "dosage")) {
            jsonRoot.add("dosage", GsonFactory.getPrimitiveFromString(dosage));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "frequency", frequency) && GsonFactory.allowSerialize(medication, "frequency")) {
            jsonRoot.add("frequency", GsonFactory.getPrimitiveFromString(frequency));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "purpose", purpose) && GsonFactory.allowSerialize(medication, "purpose")) {
            jsonRoot.add("purpose", GsonFactory.getPrimitiveFromString(purpose));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "prescribed_by", prescribedBy) && GsonFactory.allowSerialize(medication, "prescribed_by")) {
            jsonRoot.add("prescribed_by", GsonFactory.getPrimitiveFromString(prescribedBy));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "filled_by", filledBy) && GsonFactory.allowSerialize(medication, "filled_by")) {
            jsonRoot.add("filled_by", GsonFactory.getPrimitiveFromString(filledBy));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "filled_by_phone", filledByPhone) && GsonFactory.allowSerialize(medication, "filled_by_phone")) {
            jsonRoot.add("filled_by_phone", GsonFactory.getPrimitiveFromString(filledByPhone));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "drug_expires_on", drugExpiresOn) && GsonFactory.allowSerialize(medication, "drug_expires_on")) {
            jsonRoot.add("drug_expires_on", GsonFactory.getPrimitiveFromString(drugExpiresOn));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "start_on", startOn) && GsonFactory.allowSerialize(medication, "start_on")) {
            jsonRoot.add("start_on", GsonFactory.getPrimitiveFromString(startOn));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "end_on", endOn) && GsonFactory.allowSerialize(medication, "end_on")) {
            jsonRoot.add("end_on", GsonFactory.getPrimitiveFromString(endOn));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "prescription_number", prescriptionNumber) && GsonFactory.allowSerialize(medication, "prescription_number")) {
            jsonRoot.add("prescription_number", GsonFactory.getPrimitiveFromString(prescriptionNumber));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "prescribed_on", prescribedOn) && GsonFactory.allowSerialize(medication, "prescribed_on")) {
            jsonRoot.add("prescribed_on", GsonFactory.getPrimitiveFromString(prescribedOn));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "quantity", quantity) && GsonFactory.allowSerialize(medication, "quantity")) {
            jsonRoot.add("quantity", GsonFactory.getPrimitiveFromString(quantity));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "refills_remaining", refillsRemaining) && GsonFactory.allowSerialize(medication, "refills_remaining")) {
            jsonRoot.add("refills_remaining", GsonFactory.getPrimitiveFromString(refillsRemaining));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "refills_expire_on", refillsExpireOn) && GsonFactory.allowSerialize(medication, "refills_expire_on")) {
            jsonRoot.add("refills_expire_on", GsonFactory.getPrimitiveFromString(refillsExpireOn));
        }
        // The getter is getRefillsOrderedOn, but the key is the singular "refill_ordered_on", used
        // alike in both checks and in the output.
        if (GsonFactory.allowEmpty(dirtyFields, "refill_ordered_on", refillsOrderedOn) && GsonFactory.allowSerialize(medication, "refill_ordered_on")) {
            jsonRoot.add("refill_ordered_on", GsonFactory.getPrimitiveFromString(refillsOrderedOn));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "last_filled_on", lastFilledOn) && GsonFactory.allowSerialize(medication, "last_filled_on")) {
            jsonRoot.add("last_filled_on", GsonFactory.getPrimitiveFromString(lastFilledOn));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "remarks", remarks) && GsonFactory.allowSerialize(medication, "remarks")) {
            jsonRoot.add("remarks", GsonFactory.getPrimitiveFromString(remarks));
        }

        // Without dirty tracking the active flag is always sent
        if (dirtyFields == null || dirtyFields.isDirty("active")) {
            jsonRoot.add("active", new JsonPrimitive(isActive));
        }

        // There is no allowEmpty check here, so effective and allergic go out whenever
        // allowSerialize passes, even when the value is empty.
        if (GsonFactory.allowSerialize(medication, "effective")) {
            jsonRoot.add("effective", GsonFactory.getPrimitiveFromString(effectiveFor));
        }
        if (GsonFactory.allowSerialize(medication, "allergic")) {
            jsonRoot.add("allergic", GsonFactory.getPrimitiveFromString(allergicTo));
        }

        // With no dirty-field set, both flags default to true, so the links block is built and
        // sent every time.
        boolean isRRuleDirty = dirtyFields != null ? dirtyFields.isDirty("is_reminders_link_changed") : true;
        boolean isRefillDirty = dirtyFields != null ? dirtyFields.isDirty("is_refill_reminder_link_changed") : true;
        // A change to either the reminder links or the refill link sends both the reminder ids and
        // the refill id together in one "links" object.
        if (isRRuleDirty || isRefillDirty) {
            JsonObject jsonLinks = new JsonObject(); //Medication links
            JsonArray medicationReminderIds = new JsonArray();
            // The array is sent even when empty, so a medication with no reminder ids gets
            // "medication_reminders":[]. Example: ids ["4","9"] give
            // "medication_reminders":["4","9"] in that order.
            if (links != null && links.getIds() != null && links.getIds().size() > 0) {
                for (String id : links.getIds()) {
                    medicationReminderIds.add(GsonFactory.getPrimitiveFromString(id));
                }
            }

            jsonLinks.add("medication_reminders", medicationReminderIds);

            // The "refill_reminder" key is left out entirely when there is no refill id, unlike
            // the reminder array, which is always present.
            if (links != null && !TextUtils.isEmpty(links.getRefillReminderId())) {
                String refillId = links.getRefillReminderId();
                if (!TextUtils.isEmpty(refillId)) {
                    jsonLinks.add("refill_reminder", GsonFactory.getPrimitiveFromString(refillId));
                }
            }

            jsonRoot.add("links", jsonLinks);
        }

        // The empty check here is made on each scan value itself; a scan field goes out only
        // when its own value passes allowEmpty.
        if (GsonFactory.allowEmpty(dirtyFields, "scan_approved_by_id", scanApprovedById) && GsonFactory.allowSerialize(medication, "scan_approved_by_id")) {
            jsonRoot.add("scan_approved_by_id", GsonFactory.getPrimitiveFromString(scanApprovedById));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "scan_approved_at", scanApprovedAt) && GsonFactory.allowSerialize(medication, "scan_approved_at")) {
            jsonRoot.add("scan_approved_at", GsonFactory.getPrimitiveFromString(scanApprovedAt));
        }

        ((JsonObject) jsonElement).add("medication", jsonRoot);


        // jsonRoot is already inside jsonElement, and JsonObject.add stores the object itself, so
        // these two fields still appear under "medication" in the result.
        if (GsonFactory.allowEmpty(dirtyFields, "dosage_quantity", dosageQuantity) && GsonFactory.allowSerialize(medication, "dosage_quantity")) {
            jsonRoot.add("dosage_quantity", GsonFactory.getPrimitiveFromString(dosageQuantity));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "dosage_unit", dosageUnit) && GsonFactory.allowSerialize(medication, "dosage_unit")) {
            jsonRoot.add("dosage_unit", GsonFactory.getPrimitiveFromString(dosageUnit));
        }
        return jsonElement;
    }
}
