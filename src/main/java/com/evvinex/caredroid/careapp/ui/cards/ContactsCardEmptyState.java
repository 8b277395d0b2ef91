/*
 * An empty-state contacts card: an EmptyStateCardFragment that supplies only its layout, built by
 * newInstance, which hands the given URI to setupInstance.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.EmptyStateCardFragment;

public class ContactsCardEmptyState extends EmptyStateCardFragment {

  public static final String TAG = ContactsCardEmptyState.class.getSimpleName();

  public static ContactsCardEmptyState newInstance(Uri uri) {
    return setupInstance(new ContactsCardEmptyState(), uri);
  }

  @Override
  protected int getCardLayout() {
    return R.layout.contact_card_empty_state;
  }
}
