/*
 * Holds the string names of bridge methods as interface constants. Interface constants are
 * implicitly public, static and final, so any class can refer to them without an instance or an
 * implementing class.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge;

/**
 * This file contains all the static methods values defined by the Android Javascript Bridge.
 */
public interface WebFlowMethods {
    /**
     * Values are case-sensitive strings, so a name that differs only in letter case would count as
     * a different method.
     */
    String JS_BRIDGE_METHOD_OPEN_CIURL_PATH = "openCIURLPath";
    String JS_BRIDGE_METHOD_CLOSE_WINDOW = "closeViewController";
    String JS_BRIDGE_METHOD_SAVE_STATE = "saveState";
    String JS_BRIDGE_METHOD_LOAD_STATE = "loadState";
    String JS_BRIDGE_METHOD_LEFT_BUTTON_TAPPED = "leftButtonTapped";
    String JS_BRIDGE_METHOD_RIGHT_BUTTON_TAPPED = "rightButtonTapped";
    String JS_BRIDGE_METHOD_OPEN_NATIVE_BROWSER = "openNativeBrowser";
    /**
     * The value is stateChange, not stateChanged as the constant name suggests.
     */
    String JS_BRIDGE_METHOD_STATE_CHANGED = "stateChange";
    String JS_BRIDGE_METHOD_GET_CONTEXT = "getContext";
    String JS_BRIDGE_METHOD_CAPTURE_MEDICATIONS = "captureMedications";
    String JS_BRIDGE_METHOD_CAPTURE_DRIVER_LICENSE = "captureDriverLicense";
    String JS_BRIDGE_METHOD_CAPTURE_DRIVER_LICENSE_COMPLETED = "captureDriverLicenseCompleted";
    /**
     * Marked deprecated, so any reference to this constant draws a deprecation warning at compile
     * time.
     */
    @Deprecated
    String JS_BRIDGE_METHOD_CAPTURE_CREDIT_CARD = "captureCreditCard";
    String JS_BRIDGE_METHOD_CAPTURE_CARD_IMAGES = "captureCardImages";
    String JS_BRIDGE_METHOD_CAPTURE_CARD_IMAGES_COMPLETED = "captureCardImagesCompleted";
    String JS_BRIDGE_METHOD_SET_UI_TEXT = "setUIText";
    String JS_BRIDGE_METHOD_SET_BELOVED = "setBeloved";
    String JS_BRIDGE_METHOD_CARE_FOR_SELF = "careForSelf";
    String JS_BRIDGE_METHOD_CARE_FOR_SOMEONE_ELSE = "careForSomeoneElse";
    String JS_BRIDGE_METHOD_CHOOSE_CONTACT = "chooseContact";
    String JS_BRIDGE_METHOD_BRAINTREE_PAYMENT_METHOD_NONCE = "braintreePaymentMethodNonce";
}
