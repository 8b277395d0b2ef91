package com.evvinex.caredroid.careapp.events.ui;

import com.evvinex.caredroid.careapp.model.Contact;
import com.squareup.otto.Produce;

/**
 * Event used to notify that special place suggestion event has happened (see
 * {@link com.evvinex.caredroid.careapp.model.Contact})
 *
 * @see com.evvinex.caredroid.careapp.model.Contact
 */
@SuppressWarnings({"UnusedDeclaration", "FieldCanBeLocal"})
public class SyntheticSuggestionEvent {

    // Set by every factory; read directly by subscribers.
    public STATE state;

    private Contact contact;

    public static enum STATE {
        /**
         * Synthetic place suggestions are available
         */
        SUGGESTIONS_AVAILABLE,
        /**
         * Synthetic suggestions attempt is empty
         */
        SUGGESTION_EMPTY,
        /**
         * Tells if a suggestion attempt has failed
         */
        SUGGESTION_ATTEMPT_FAILED,
        /**
         * No place suggestion attempt have been done
         */
        NONE_PENDING
    }

    private SyntheticSuggestionEvent(Contact contact) {
        this.contact = contact;
    }

    private SyntheticSuggestionEvent() {
    }

    @Produce
    public static SyntheticSuggestionEvent suggestContact(Contact contact) {
        final SyntheticSuggestionEvent event = new SyntheticSuggestionEvent(contact);
        // Throws NullPointerException if contact or its suggestions array is null; an empty array
        // gives SUGGESTION_EMPTY.
        event.state = contact.getPlaceSuggestions().length == 0 ?
                      STATE.SUGGESTION_EMPTY :
                      STATE.SUGGESTIONS_AVAILABLE;
        return event;
    }

    @Produce
    public static SyntheticSuggestionEvent noPendingSuggestion() {
        // No contact is attached, so getContact() returns null for this state.
        final SyntheticSuggestionEvent event = new SyntheticSuggestionEvent();
        event.state = STATE.NONE_PENDING;
        return event;
    }

    @Produce
    public static SyntheticSuggestionEvent failedToRetrieve(Contact contact, String why) {
        // The contact is kept so subscribers can tell which attempt failed.
        final SyntheticSuggestionEvent event = new SyntheticSuggestionEvent(contact);
        event.state = STATE.SUGGESTION_ATTEMPT_FAILED;
        return event;
    }

    public final Contact getContact() {
        return contact;
    }

}
