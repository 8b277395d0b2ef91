/*
 * Holds a revision string and a checksum string as package-private constants.
 */
package com.elleno.asotracking;

final class Version {
    final static String TRACKING_REVISION = "50023";
    final static String CHECKSUM = "0c2e295cc61ceb283485549a606186b22790a706";
}
