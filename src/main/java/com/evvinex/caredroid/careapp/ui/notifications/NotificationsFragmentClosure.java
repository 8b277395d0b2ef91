/*
 * Declares an empty package-private class in the notifications UI package.
 */
package com.evvinex.caredroid.careapp.ui.notifications;

class NotificationsFragmentClosure {
}
