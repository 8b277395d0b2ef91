/*
 * An empty package-private class with no members or behavior.
 */
package com.evvinex.caredroid.careapp.controller;

class ReferralControllerClosure {
}
