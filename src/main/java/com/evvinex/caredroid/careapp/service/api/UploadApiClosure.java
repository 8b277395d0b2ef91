/*
 * Declares an empty package-private class that holds no fields or methods.
 */
package com.evvinex.caredroid.careapp.service.api;

class UploadApiClosure {}
