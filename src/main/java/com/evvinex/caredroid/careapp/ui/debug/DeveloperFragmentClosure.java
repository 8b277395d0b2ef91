/*
 * Empty package-private class with no members.
 */
package com.evvinex.caredroid.careapp.ui.debug;

class DeveloperFragmentClosure {
}
