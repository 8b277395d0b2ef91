/*
 * Builds the request body for an order as a JSON object holding one "order" object, copying
 * patient, delivery, payment-token, consent and insurance values straight from the Order's fields.
 * Most string fields are always written through GsonFactory.getElementFromString. Beloved id,
 * pregnancy, insurance, identification cards, registration and abandoned page are added only when
 * present. Each medication is run through GsonFactory's shared models serializer, unwrapped from
 * its "medication" key, and then patched with its id, phone flag, reminders and strip-packaging
 * flag before joining the "medications" array.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationList;
import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.model.MedicationReminderList;
import com.evvinex.caredroid.careapp.model.Order;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class OrderSerializer implements JsonSerializer<Order> {

    @Override
    public JsonElement serialize(final Order order, final Type type, final JsonSerializationContext jsonSerializationContext) {
        JsonObject root = new JsonObject();
        JsonObject orderJsonObject = new JsonObject();
        JsonArray medicationsJsonArray = new JsonArray();
        String firstName = order.mFirstName;
        String lastName = order.mLastName;
        String email = order.mEmail;
        String deliveryStreet = order.mDeliveryStreet;
        String deliveryStreet2 = order.mDeliveryStreet2;
        String deliveryCity = order.mDeliveryCity;
        String deliveryState = order.mDeliveryState;
        String deliveryZipCode = order.mDeliveryZipCode;
        String deliveryPhoneNumber = order.mDeliveryPhoneNumber;
        String creditCardToken = order.mCreditCardToken;
        String gender = order.mGender;
        Boolean isPregnant = order.mIsPregnant;
        String birthdate = order.mBirthdate;
        String allergies = order.mAllergies;
        String specialInstructions = order.mSpecialInstructions;
        MedicationList medications = order.mMedicationList;
        String ssnLast4 = order.mSsnLast4;
        boolean childSafetyConsentIsChecked = order.mChildSafetyConsent;
        boolean pharmacyTosAcceptedIsChecked = order.mPharmacyTosAccepted;
        boolean autorefillUnderstoodIsChecked = order.mAutorefillUnderstood;
        boolean controlledMedicationConsentIsChecked = order.mControlledMedicationsConsent;
        Boolean insuranceProvided = order.mInsuranceProvided;
        String belovedId = order.getBelovedId();
        String offerName = order.mOfferName;
        // The beloved id is left out entirely when null or empty, unlike the personal and delivery
        // strings below, which are written whatever their value.
        if (!TextUtils.isEmpty(belovedId)) {
            orderJsonObject.add("beloved_id", GsonFactory.getElementFromString(belovedId, true));
        }
        orderJsonObject.add("first_name", GsonFactory.getElementFromString(firstName, true));
        orderJsonObject.add("last_name", GsonFactory.getElementFromString(lastName, true));
        orderJsonObject.add("email", GsonFactory.getElementFromString(email, true));
        orderJsonObject.add("delivery_street", GsonFactory.getElementFromString(deliveryStreet, true));
        orderJsonObject.add("delivery_street2", GsonFactory.getElementFromString(deliveryStreet2, true));
        orderJsonObject.add("delivery_city", GsonFactory.getElementFromString(deliveryCity, true));
        orderJsonObject.add("delivery_state", GsonFactory.getElementFromString(deliveryState, true));
        orderJsonObject.add("delivery_zip_code", GsonFactory.getElementFromString(deliveryZipCode, true));
        orderJsonObject.add("credit_card_token", GsonFactory.getElementFromString(creditCardToken, true));
        orderJsonObject.add("delivery_phone_number", GsonFactory.getElementFromString(deliveryPhoneNumber, true));
        orderJsonObject.add("gender", GsonFactory.getElementFromString(gender, true));
        // A null Boolean means unknown, so the key is omitted rather than sent as false.
        if (isPregnant != null) {
            orderJsonObject.add("is_pregnant", new JsonPrimitive(isPregnant));
        }
        orderJsonObject.add("birth_date", GsonFactory.getElementFromString(birthdate, true));
        orderJsonObject.add("allergies", GsonFactory.getElementFromString(allergies, true));
        orderJsonObject.add("special_instructions", GsonFactory.getElementFromString(specialInstructions, true));
        orderJsonObject.add("ssn_last_4", GsonFactory.getElementFromString(ssnLast4, true));
        // A null list leaves "medications" out, while an empty list still sends an empty array.
        if (null != medications) {
            for (Medication medication : medications) {
                // This runs on the order's own Medication objects, not on copies, so serializing
                // an order changes the dirty-field state of its medications.
                medication.setDirtyFields(null); // null so all fields are automatically serialized
                JsonObject medicationRoot = ((JsonObject) GsonFactory.getModelsFactorySerializer().toJsonTree(medication, Medication.class));
                // The models serializer wraps a medication's fields under a "medication" key, and
                // only that inner object is added to the array.
                JsonObject medJsonObject = (JsonObject) medicationRoot.get("medication");
                medJsonObject.add("id", GsonFactory.getElementFromString(medication.getId(), true));
                medJsonObject.add("prescribed_by_phone", GsonFactory.getPrimitiveFromString(medication.getPrescribedByPhone()));
                // Whatever reminders the medication serializer wrote are dropped and replaced by
                // the list built below, so "medication_reminders" is always present, as an empty
                // array when the medication has none.
                medJsonObject.remove("medication_reminders");

                MedicationReminderList reminders = medication.getReminders();
                JsonArray remindersJsonArray = new JsonArray();
                if (reminders != null && !reminders.isEmpty()) {
                    for (MedicationReminder reminder : reminders) {
                        JsonObject medicineReminderJsonRoot = (JsonObject) GsonFactory.getModelsFactorySerializer().toJsonTree(reminder, MedicationReminder.class);
                        // The reminder serializer's output holds the single reminder as element 0
                        // of a "medication_reminders" array, so that element is taken and given
                        // its id.
                        JsonObject reminderJsonObjectRoot = (JsonObject) ((JsonArray) medicineReminderJsonRoot.get("medication_reminders")).get(0);
                        reminderJsonObjectRoot.add("id", GsonFactory.getElementFromString(reminder.getId(), true));
                        remindersJsonArray.add(reminderJsonObjectRoot);
                    }
                }
                medJsonObject.add("medication_reminders", remindersJsonArray);
                medJsonObject.add("strip_packaging", GsonFactory.getPrimitiveFromBoolean(medication.mIsStripPackaging));
                medicationsJsonArray.add(medJsonObject);
            }
            orderJsonObject.add("medications", medicationsJsonArray);
        }
        // The consent flags are primitive booleans, so they are always sent, as false when
        // unchecked.
        orderJsonObject.add("offer_name", new JsonPrimitive(offerName));
        orderJsonObject.add("child_safety_consent", new JsonPrimitive(childSafetyConsentIsChecked));
        orderJsonObject.add("pharmacy_tos_accepted", new JsonPrimitive(pharmacyTosAcceptedIsChecked));
        orderJsonObject.add("autorefill_understood", new JsonPrimitive(autorefillUnderstoodIsChecked));
        orderJsonObject.add("controlled_medication_consent", new JsonPrimitive(controlledMedicationConsentIsChecked));
        if (insuranceProvided != null) {
            orderJsonObject.add("insurance_provided", new JsonPrimitive(insuranceProvided));
        }

        // Each card id is converted with false as the second argument, where the other strings in
        // the order use true.
        if (order.mIdentificationCardIdList != null && !order.mIdentificationCardIdList.isEmpty()) {
            JsonArray identificationJsonArray = new JsonArray();
            for (String card : order.mIdentificationCardIdList) {
                identificationJsonArray.add(GsonFactory.getElementFromString(card, false));
            }
            orderJsonObject.add("identification_card_ids", identificationJsonArray);
        }

        // Registration is only written when complete is true, so its "complete" value is always
        // true and an incomplete order sends no "registration" key.
        if (order.mComplete) {
            JsonObject registrationJsonObject = new JsonObject();
            registrationJsonObject.add("complete", new JsonPrimitive(order.mComplete));
            orderJsonObject.add("registration", registrationJsonObject);
        }

        if (!TextUtils.isEmpty(order.mAbandonedPage)) {
            orderJsonObject.add("abandoned_page", GsonFactory.getElementFromString(order.mAbandonedPage, false));
        }

        root.add("order", orderJsonObject);

        return root;
    }


}
