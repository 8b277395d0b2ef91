/*
 * Shows a card that suggests a place for a synthetic contact: text naming the contact and the
 * number of places found, plus a lite map centred on the best suggestion. When its view is
 * created, the card hands ContactSuggestionActivator to the content editor under
 * CONTACT_MAP_CARD_LOADER. A successful ContentOperationEvent with that id then asks
 * SyntheticContactService for the next suggestion if the card is enabled, and refreshes the view.
 * Suggestion events set mContact and redraw the card, or remove it when none is pending. Map and
 * see-suggestions taps open the contacts map; dismiss deletes the contact and removes the card.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.events.ui.SyntheticSuggestionEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Metadata;
import com.evvinex.caredroid.careapp.model.Options;
import com.evvinex.caredroid.careapp.model.dao.MetadataDao;
import com.evvinex.caredroid.careapp.service.SyntheticContactService;
import com.evvinex.caredroid.careapp.service.api.GooglePlacesApi.PlaceResult;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.contacts.ContactDeleteAction;
import com.evvinex.caredroid.careapp.ui.modules.contactsmap.ContactSuggestionAnalytics;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.otto.Subscribe;

public class ContactMapCard extends CardFragment implements ModuleCallback, OnMapReadyCallback {

    /**
     * Reads the stored Options and records whether the contact suggestion card is enabled. A
     * missing Options row counts as disabled, and isEnabled is false until run has set it.
     */
    public static class ContactSuggestionActivator implements RunnableExt {
        private boolean isEnabled;

        @Override
        public void run() {
            MetadataDao metadataDao = (MetadataDao) Content.getInstance().getDao(Metadata.class);
            boolean enabled = false;
            Options options = metadataDao.getOptions();
            if (options != null && options.isContactSuggestionCardEnabled()) {
                enabled = true;
            }
            this.isEnabled = enabled;
        }
    }

    private static final float DEFAULT_ZOOM_OUT = 6.0f;
    private static final boolean FORCE_CONTACT_SUGGESTIONS_ENABLED = false;
    public static final String TAG = ContactMapCard.class.getSimpleName();
    /**
     * Tags this card's content operation so that onContentRestored ignores events from other
     * loaders.
     */
    private static final int CONTACT_MAP_CARD_LOADER = Authorities.loaderId(TAG, "contact.map.card.loader.id");
    /**
     * Tag for the child map fragment, so a later load can find and replace it.
     */
    private static final String MAP_FRAGMENT_TAG = SupportMapFragment.class.getCanonicalName();

    @BindView(R.id.contact_card_mapview_container)
    View mDetailViewContainer;
    private GoogleMap mGoogleMap;
    private ContactSuggestionActivator mContactSuggestionActivator;
    /**
     * The suggested contact being shown; while it stays null, refreshView removes the card.
     */
    private Contact mContact = null;

    @BindView(R.id.contacts_map_card_map_frame)
    FrameLayout mMapContainer;

    @BindView(R.id.contact_card_text)
    TextView mSuggestionsFoundTxt;

    public static ContactMapCard newInstance(Uri uri) {
        return setupInstance(new ContactMapCard(), uri);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.mContactSuggestionActivator = new ContactSuggestionActivator();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The check's completion event leads to refreshView, which writes into the bound views, so
        // it starts only after the views exist.
        checkContactSuggestionsEnabled();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private void loadLiteMapFragment(LatLng latLng) {
        // When this check fails, no map fragment is added and the card keeps only its text.
        if (PlatformUtils.isGooglePlayServicesEnabled()) {
            FragmentTransaction beginTransaction = getChildFragmentManager().beginTransaction();
            SupportMapFragment supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag(MAP_FRAGMENT_TAG);
            if (supportMapFragment != null) {
                // Removing any earlier map in the same transaction leaves one map after repeated
                // refreshes instead of a stack of them.
                beginTransaction.remove(supportMapFragment);
            }
            CameraPosition position = CameraPosition.builder().zoom(6.0f).target(latLng).build();
            GoogleMapOptions googleMapOptions = new GoogleMapOptions();
            // Lite mode draws a static map centred on latLng at zoom 6, with the toolbar and zoom
            // controls turned off.
            googleMapOptions.liteMode(true);
            googleMapOptions.mapToolbarEnabled(false);
            googleMapOptions.zoomControlsEnabled(false);
            googleMapOptions.camera(position);
            supportMapFragment = SupportMapFragment.newInstance(googleMapOptions);
            beginTransaction.add(this.mMapContainer.getId(), supportMapFragment, MAP_FRAGMENT_TAG);
            // commitAllowingStateLoss lets this run after the host's state has been saved, where
            // commit would throw IllegalStateException.
            beginTransaction.commitAllowingStateLoss();
            // The map arrives later in onMapReady, which stores it so that
            // deleteContactButtonAsked can clear it.
            supportMapFragment.getMapAsync((OnMapReadyCallback) this);
        }
    }

    @Subscribe
    public void onContentRestored(@Nullable ContentOperationEvent contentOperationEvent) {
        // Null events, events from other loaders and failed operations are ignored. When
        // suggestions are disabled the card still refreshes, and with no contact yet refreshView
        // removes it.
        if (contentOperationEvent != null && contentOperationEvent.getLoaderId() == CONTACT_MAP_CARD_LOADER && contentOperationEvent.isSuccess()) {
            if (this.mContactSuggestionActivator != null && this.mContactSuggestionActivator.isEnabled) {
                getAvailableSuggestions();
            }
            refreshView();
        }
    }

    @Override
    public void onModuleActionAsked(Uri uri) {
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.mGoogleMap = googleMap;
    }

    @OnClick({2131689757})
    public void onMapClick() {
        openContactMap();
    }

    @OnClick({2131689761})
    public void onSeeSuggestionsClick() {
        openContactMap();
    }

    /**
     * Starts the delete, reports the suggestion as processed, records analytics and removes the
     * card, in that order.
     */
    @OnClick({2131689760})
    public void onDismissClick(View view) {
        deleteContactButtonAsked();
        SyntheticContactService.sendProcessedSuggestion(getActivity(), this.mContact.getLocalId());
        ContactSuggestionAnalytics.track("ContactSuggestion - Map View", "Map view - Delete contact", true, this.mContact);
        detachSelf();
    }

    private void openContactMap() {
        ContactSuggestionAnalytics.track("ContactSuggestion - Map View", "Map view - Clicked", true, this.mContact);
        // Builds a viewer URI for the person, the contacts_map module and this contact's local id,
        // and passes it to the host callback.
        this.mCallback.onModuleActionAsked(ModuleUri.performActionViewer().forPerson(getUri()).on("contacts_map").withId(this.mContact.getLocalId()).build());
    }

    public void deleteContactButtonAsked() {
        if (this.mContact != null) {
            if (this.mGoogleMap != null) {
                this.mGoogleMap.clear();
            }
            // The delete gets an edit URI for this contact under the card's person and uses this
            // card as its ModuleCallback, whose onModuleActionAsked does nothing.
            new ContactDeleteAction(getActivity(), ModuleUri.performActionEdit().forPerson(ModuleUri.getPersonId(getUri())).on("contacts").withId(this.mContact.getLocalId()).build(), this).start(Contact.class);
        }
    }

    @Override
    protected int getCardLayout() {
        return R.layout.contacts_map_card;
    }

    private void checkContactSuggestionsEnabled() {
        Content.getInstance().getEdit().perform(CONTACT_MAP_CARD_LOADER, this.mContactSuggestionActivator);
    }

    private void getAvailableSuggestions() {
        SyntheticContactService.requestNextSuggestion(getActivity(), ModuleUri.getPersonId(getUri()));
    }

    @Subscribe
    public void onContactSuggestionChanged(SyntheticSuggestionEvent syntheticSuggestionEvent) {
        // Available and empty states both hand over the event's contact. If that contact is null,
        // refreshView removes the card. NONE_PENDING removes the card, and any other state leaves
        // it unchanged.
        switch (syntheticSuggestionEvent.state) {
            case SUGGESTIONS_AVAILABLE:
            case SUGGESTION_EMPTY:
                this.mContact = syntheticSuggestionEvent.getContact();
                refreshView();
                return;
            case NONE_PENDING:
                detachSelf();
                return;
            default:
                return;
        }
    }

    private void refreshView() {
        if (this.mContact == null) {
            detachSelf();
        } else if (ensureView()) {
            String string;
            Object[] formatArgs;
            PlaceResult[] placeSuggestions = this.mContact.getPlaceSuggestions();
            // The card stays only when the contact has a best place suggestion and Play Services
            // is available; otherwise it is detached. If ensureView returns false, nothing
            // changes.
            if (this.mContact.hasPlaceSuggestions() && this.mContact.getBestPlaceSuggestion() != null && PlatformUtils.isGooglePlayServicesAvailable(getActivity().getApplicationContext())) {
                boolean singleSuggestion = placeSuggestions.length == 1;
                if (singleSuggestion) {
                    // With 3 suggestions, the multiple-suggestion string is formatted with "3" and
                    // the best name; with exactly one suggestion, the single string gets only the
                    // name.
                    formatArgs = new String[]{this.mContact.getBestName()};
                } else {
                    Object[] multipleArgs = new String[2];
                    multipleArgs[0] = Integer.toString(placeSuggestions.length);
                    multipleArgs[1] = this.mContact.getBestName();
                    formatArgs = multipleArgs;
                }
                if (singleSuggestion) {
                    string = getResources().getString(R.string.contact_map_card_text_single);
                } else {
                    string = getResources().getString(R.string.contact_map_card_text_multiple);
                }
                this.mSuggestionsFoundTxt.setText(String.format(string, formatArgs));
                this.mDetailViewContainer.setVisibility(View.VISIBLE);
                ContactSuggestionAnalytics.track("ContactSuggestion - Map View", "Map view shown", true, this.mContact);
                attachSelf();
                // The map centres on the best suggestion only, even when the array holds more
                // places.
                loadLiteMapFragment(this.mContact.getBestPlaceSuggestion().latLng);
                return;
            }
            detachSelf();
        }
    }
}
