/*
 * String keys for sample types and, in the nested interfaces, for the measurement fields inside
 * each sample. Several samples have a single field whose key equals the sample key, for example
 * "height", "bodyMass" and "sleepDuration". Field keys repeat across samples, as "duration" and
 * "pulseRate" do, so a field key is only distinct within its own sample.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types;

public interface SampleTypes {
    String HEADACHE = "headache";
    String PAIN = "pain";
    String MOOD = "moodOneToTen";
    String SLEEP = "sleepDuration";
    String NAUSEA = "nauseaOneToTen";
    String SEIZURE = "seizure";
    String BLOOD_PRESSURE = "bloodPressure";
    String BLOOD_OXYGENATION = "oxygenSaturation";
    String BLOOD_GLUCOSE = "bloodGlucose";
    String TEMPERATURE = "bodyTemperature";
    String HEIGHT = "height";
    String BODY_MASS = "bodyMass";
    /**
     * The HIV sample key is "CD4", while its fields are the viral load, the count and the
     * percentage.
     */
    String HIV = "CD4";

    interface Pain {
        String PAIN_LEVEL = "painLevel";
        String DURATION = "duration";
    }

    interface Seizure {
        /**
         * Field holding one of the seizure kinds listed in Types below.
         */
        String TYPE = "type";
        String DURATION = "duration";

        interface Types {
            String GRAND_MAL = "grandMalTonicClonic";
            String ABSENCE = "absence";
            String MYOCLONIC = "myoclonic";
            String CLONIC = "clonic";
            String TONIC = "tonic";
            String ATONIC = "atonic";

            /**
             * All six seizure kinds in a fixed order, as a String array, the shape
             * EnumDataType.setTypes takes.
             */
            String[] ALL = {
                    GRAND_MAL,
                    ABSENCE,
                    MYOCLONIC,
                    CLONIC,
                    TONIC,
                    ATONIC
            };
        }
    }

    interface Nausea {
        String NAUSEA = "nauseaOneToTen";
    }

    interface Mood {
        String MOOD = "moodOneToTen";
    }

    interface Sleep {
        String DURATION = "sleepDuration";
    }

    interface Headache {
        String DURATION = "duration";
        String LEVEL = "level";
    }

    interface BloodPressure {
        /**
         * pulseRate also appears in BloodOxygenation, so both samples carry a pulse field under
         * the same key.
         */
        String SYSTOLIC = "systolic";
        String DIASTOLIC = "diastolic";
        String PULSE_RATE = "pulseRate";
    }

    interface BloodOxygenation {
        String PERCENTAGE = "percentage";
        String PULSE_RATE = "pulseRate";
    }

    interface BloodGlucose {
        String BLOOD_GLUCOSE = "bloodGlucose";
    }

    interface BodyTemperature {
        String TEMPERATURE = "bodyTemperature";
    }

    interface Height {
        String HEIGHT = "height";
    }

    interface BodyMass {
        String BODY_MASS = "bodyMass";
    }

    interface Hiv {
        String VIRAL_LOAD = "viralLoad";
        String COUNT = "count";
        String PERCENTAGE = "percentage";
    }
}
