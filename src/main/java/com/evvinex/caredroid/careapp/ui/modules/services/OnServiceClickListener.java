/*
 * Callback reporting which Service was clicked, plus a shared FALLBACK instance whose method does
 * nothing, used where no real listener is given.
 */
package com.evvinex.caredroid.careapp.ui.modules.services;

import com.evvinex.caredroid.careapp.model.Service;

public interface OnServiceClickListener {
    void onServiceClickAsked(Service service);

    /*Empty implementation*/
    public static OnServiceClickListener FALLBACK = new OnServiceClickListener() {
        @Override
        public void onServiceClickAsked(Service service) {
        }
    };
}
