// Stand-in for the Microblink scanning SDK (not served by any registry): the licence key was refused.
package com.microblink.recognition;

public class InvalidLicenceKeyException extends Exception {
    public InvalidLicenceKeyException(String message) {
        super(message);
    }
}
