/*
 * Declares one method that lets an implementer supply a string value.
 */
package com.evvinex.caredroid.careapp.ui.modules.orders;

public interface AbandonedPage {
    String getAbandonedPageValue();
}
