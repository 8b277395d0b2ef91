/*
 * Declares an empty package-private class with no members.
 */
package com.evvinex.caredroid.careapp.ui.view.decorations;

class DividerItemDecorationClosure {
}
