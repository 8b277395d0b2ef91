/*
 * Declares an empty package-private class with no members.
 */
package com.evvinex.caredroid.careapp.service.api;

class BraintreeServicesApiClosure {}
