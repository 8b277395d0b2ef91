/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.evvinex.caredroid.careapp.service;

class ScanSessionTransferServiceClosure {}
