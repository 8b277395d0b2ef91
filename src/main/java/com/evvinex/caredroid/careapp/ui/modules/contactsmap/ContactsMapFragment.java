/*
 * Shows one contact's place suggestions both as markers on a map and as rows in a list, and lets
 * the user accept one to rewrite the contact. The contact is read at construction or in onCreate.
 * onCreateView fills the list adapter and then adds a map child fragment, whose async callback
 * centres the camera and, once tiles load, adds one marker per suggestion keyed by its position. A
 * row click goes through the same path as a marker click: it recolours the previous marker,
 * highlights the chosen one and scrolls the list. Accepting copies name, phone and address into
 * the contact and saves it under a loader id, and the matching StoreContentEvent triggers a sync
 * and asks the host to close the module. Portrait orientation is forced in onCreate and released
 * in onDestroyView.
 */
package com.evvinex.caredroid.careapp.ui.modules.contactsmap;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.service.SyntheticContactService;
import com.evvinex.caredroid.careapp.service.api.GooglePlacesApi.PlaceResult;
import com.evvinex.caredroid.careapp.ui.cards.ContactQuery;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.RecyclerViewBaseAdapter;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseProgressCollectionFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.ExtRecyclerView;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.otto.Subscribe;

import java.util.Arrays;

/**
 * Contacts adding module.
 * <p/>
 * This module shows a contact to add/synth in a map view.
 */
@ModuleFragment(action = "viewer", name = "contacts_map")
public class ContactsMapFragment extends BaseProgressCollectionFragment implements ModuleCallback {

    // ------------------------------------------------------>

    static final String TAG = ContactsMapFragment.class.getSimpleName();
    /**
     * Tag under which the map child fragment is added, so a map left from an earlier view can be
     * found and removed.
     */
    private static final String MAP_FRAGMENT_TAG = SupportMapFragment.class.getCanonicalName();

    // ------------------------------------------>

    private static final int SYNTHETIC_CONTACT_STORE_ID = Authorities.loaderId(TAG, "contact.synthetic.store");

    // ------------------------------------------>
    // Behaviour values
    // ------------------------------------------>

    private static final int MAX_SUGGESTIONS = 20;
    private static final int DEFAULT_PADDING = 10;

    /**
     * Hue angles in degrees for BitmapDescriptorFactory.defaultMarker: 270 for unselected markers,
     * 180 for the selected one.
     */
    private static final float MARKER_COLOUR = 270F;
    private static final float MARKER_COLOUR_CLICKED = 180F;

    /**
     * Zoom 7 is used for the first camera move before the markers are fitted. Zoom 15 is used when
     * a marker is focused.
     */
    private static final float DEFAULT_ZOOM_OUT = 7F;
    private static final float DEFAULT_ZOOM_CLICKED = 15F;
    private static final float DEFAULT_ZOOM = 10F;
    private static final float DEFAULT_BEARING = 10F;
    private static final float DEFAULT_TILT = 30F;

    // ------------------------------------------>

    SparseArray<Marker> mMarkers;
    /**
     * Assigned only in onMapReady, so it stays null when Play services are off or the map has not
     * arrived; onDestroyView checks for that.
     */
    GoogleMap mMap;
    /**
     * The marker currently drawn in the selected colour; it is reset to the plain colour when
     * another marker is chosen.
     */
    Marker mPrevMarker;
    Contact mContact;
    /**
     * Built in onCreateView, before the map callback refills it with the same suggestions.
     */
    ContactSuggestionAdapter mContactSuggestionAdapter;

    // ------------------------------------------>

    @BindView(R.id.module_contactsmap_map_frame)   FrameLayout        mMapContainer;
    @BindView(R.id.module_contactsmap_list)        ExtRecyclerView    mList;
    @BindView(R.id.module_contactsmap_contact_name) TextView           mContactNameTxt;

    // ------------------------------------------>
    // Listeners
    // ------------------------------------------>

    GoogleMap.OnMarkerClickListener mOnMarkerClickListener = new GoogleMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            // Animate into correct spot
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), DEFAULT_ZOOM_CLICKED));

            // Redefine last marker
            if (mPrevMarker != null) {
                // Only one marker is highlighted at a time, so the previous one goes back to the
                // unselected hue before the new one is recoloured.
                mPrevMarker.setIcon(getMarkerIcon(false));
            }

            mPrevMarker = marker;
            // The position comes from the marker id with its first character dropped, e.g. "m3"
            // gives 3. This is the same index the list and mMarkers use.
            int pos = getMarkerIndex(marker);

            // Store it so we can get it from an index later
            mMarkers.put(pos, marker);

            // After mPrevMarker is assigned
            marker.setIcon(getMarkerIcon(true));

            // And make it stand out
            marker.showInfoWindow();

            // Brings the matching suggestion row into view, unless it is already the expanded row.
            updateListView(pos);

            // Returning true consumes the click, so the map's default marker handling does not
            // also run after the camera animation above.
            return true;
        }
    };

    OnMapReadyCallback onMapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(final GoogleMap googleMap) {
            mMap = googleMap;

            // results is a final alias of the suggestions, which the inner load callback reads
            // after this method returns.
            final PlaceResult[] suggestions = getSuggestions();
            final PlaceResult[] results = suggestions;
            // Without suggestions there is no place to centre on or mark.
            if (suggestions == null || suggestions.length == 0) return;
            // The camera jumps at once to the first suggestion at the wide zoom, so something
            // sensible shows before the tiles finish loading.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(suggestions[0].latLng, DEFAULT_ZOOM_OUT));

            // The click listener is registered only after mMap is set, so onMarkerClick can use
            // mMap without a null check.
            mMap.setOnMarkerClickListener(mOnMarkerClickListener);

            mMapContainer.setVisibility(View.VISIBLE);
            // Markers and bounds are set up once the map has loaded. A bounds camera update with
            // no size given needs the map view already laid out.
            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    // Show map
                    mMapContainer.setVisibility(View.VISIBLE);

                    LatLngBounds.Builder builder = LatLngBounds.builder();

                    // Resets the list to the same array the markers are built from, so row
                    // positions and marker indexes line up.
                    mContactSuggestionAdapter.setDataSource(Arrays.asList(results));

                    // Add all the markers for the locations given
                    for (int pos = 0; pos < results.length; pos++) {
                        // Long names and addresses are clipped to 30 characters before they become
                        // marker title and snippet.
                        String placeName = buildShortName(results[pos].name);
                        String addressName = buildShortName(results[pos].address);

                        LatLng latLng = results[pos].latLng;
                        // Every marker position goes into the bounds, so the final camera covers
                        // all suggestions.
                        builder.include(latLng);
                        Marker marker = googleMap.addMarker(new MarkerOptions()
                                .position(latLng)
                                .title(placeName)
                                .snippet(addressName)
                                .icon(getMarkerIcon(false)));
                        // Stored at the loop index so a row click at position pos can look up its
                        // marker.
                        mMarkers.put(pos, marker);
                    }

                    // Fit the camera to all the markers
                    LatLngBounds bounds = builder.build();
                    // Padding 0 fits the bounds tightly to the map edges.
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
                }
            });
        }
    };

    private RecyclerViewBaseAdapter.OnRowItemClick<PlaceResult> mOnRowItemClick;
    private OnSuggestionAcceptListener mOnAcceptContactSuggestion;

    /**
     * Set through setCallback, so it is the fallback instance rather than null when no host
     * callback is given.
     */
    private ModuleCallback mCallback;

    // ------------------------------------------------------>
    // Factory methods
    // ------------------------------------------------------>

    public ContactsMapFragment() {
        // The listeners are built in the constructor so they exist before onCreateView hands them
        // to the adapter.
        this.mOnAcceptContactSuggestion = new OnSuggestionAcceptListener() {
            @Override
            public void onSuggestionAccepted(int position) {
                CareDroidToast.create(getActivity(), "Saved information for " + mContact.getBestName(), CareDroidToast.Style.INFO).show();
                // The save, service notice and analytics event only run when a contact is loaded.
                if (mContact != null) {
                    // save suggestion to contact
                    updateContactFromSuggestion(mContact, position, true);

                    // After the save is queued, the service is told which local contact id had its
                    // suggestion processed.
                    SyntheticContactService.sendProcessedSuggestion(getActivity(), mContact.getLocalId());

                    ContactSuggestionAnalytics.track("ContactSuggestion - Map View", "Map view - Add contact");
                }
            }
        };

        this.mOnRowItemClick = new RecyclerViewBaseAdapter.OnRowItemClick<PlaceResult>() {
            @Override
            public void onRowItemClick(View v, int pos) {
                // A null suggestion is only reported; the row still expands and the marker lookup
                // below still runs.
                final PlaceResult result = mContactSuggestionAdapter.getItem(pos);
                if(result == null) CareDroidBugReport.reportMessage(TAG, "Can't move to the map location since the suggestion object was null.");

                // Expand this
                mContactSuggestionAdapter.handleRowExpansion(v, pos, true, false);

                // mMarkers only holds entries once the map has loaded, so this is null without
                // Play services or before loading ends, and then only a log line is written.
                Marker marker = mMarkers.get(pos);
                if (marker != null) {
                    // Reuses the marker click path so camera, highlight and list scroll behave the
                    // same for rows and markers.
                    mOnMarkerClickListener.onMarkerClick(marker);
                } else {
                    Log.e(TAG, "Could not retrieve stored marker pos:" + pos);
                }
            }
        };
    }

    /**
     * The contact is loaded when the fragment is built, and again from the module uri the host puts
     * in the arguments when the fragment is recreated.
     */
    public static ContactsMapFragment newInstance(Uri uri) {
        ContactsMapFragment fragment = new ContactsMapFragment();
        // The contact is looked up from the entity id carried in the module uri.
        fragment.mContact = ContactQuery.getContact(ModuleUri.getEntityId(uri));
        return fragment;
    }

    // ------------------------------------------------------>
    // Life cycle management
    // ------------------------------------------------------>

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment recreated through the no-argument constructor has no contact yet, so it is
        // loaded again from the uri in its arguments.
        if (mContact == null) mContact = ContactQuery.getContact(ModuleUri.getEntityId(getUri()));
        // No collection loader: the contact comes with the fragment.
        mTrigDefaultLoader = false;
        // The parent fragment must implement ModuleCallback or the cast fails; a null parent gives
        // the fallback callback.
        setCallback((ModuleCallback) getParentFragment());
        // Init map markers
        mMarkers = new SparseArray<>(20);
        // we need to disable any orientation change at this level
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The map and list builders run after super returns the root view, because they use
        // mMapContainer, mList and mContactNameTxt.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // create map fragment
        createMapFragment();
        // create the contact list fragment
        createContactListFragment();
        return root;
    }

    // ------------------------------------------------------>
    // Fragments creation
    // ------------------------------------------------------>

    private void createContactListFragment() {
        // Needs mContact to be non-null at this point; it dereferences it directly.
        mContactNameTxt.setText(mContact.getBestName());
        // We are passing the entire list of suggestions for now
        mContactSuggestionAdapter = new ContactSuggestionAdapter(R.layout.list_item_contactsmap_suggestions);
        // A contact without place suggestions gives the adapter a null data source.
        mContactSuggestionAdapter.setDataSource(mContact.hasPlaceSuggestions() ? Arrays.asList(mContact.getPlaceSuggestions()) : null);
        mContactSuggestionAdapter.setOnrowItemClickListener(mOnRowItemClick);
        mContactSuggestionAdapter.setOnClickAcceptListener(mOnAcceptContactSuggestion);
        mList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mList.addItemDecoration(mList.getDividerItemDecorator(getActivity()));
        mList.setAdapter(mContactSuggestionAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void createMapFragment() {
        if(PlatformUtils.isGooglePlayServicesEnabled()) {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            SupportMapFragment mapFrag = (SupportMapFragment) getChildFragmentManager().findFragmentByTag(MAP_FRAGMENT_TAG);
            // Any map fragment still held under the tag is removed in the same transaction that
            // adds the new one, so only one map stays attached.
            if (mapFrag != null) fragmentTransaction.remove(mapFrag);
            mapFrag = SupportMapFragment.newInstance();
            fragmentTransaction.add(mMapContainer.getId(), mapFrag, MAP_FRAGMENT_TAG).commit();
            // The map arrives later through onMapReadyCallback; nothing in this method waits for
            // it.
            mapFrag.getMapAsync(onMapReadyCallback); // This is where we get the map, yielding results
        } else {
            // Set the map to GONE so we won't have to sizing adjustments afterwards
            mMapContainer.setVisibility(View.GONE);
            // Without Play services no map is created, so mMap and mMarkers stay empty and row
            // clicks only log.
            ContactSuggestionAnalytics.track("ContactSuggestion - Map View", "No GooglePlay Services");
        }
    }

    @Override
    public void onDestroyView() {
        // Clears markers from the map, then lifts the portrait lock set in onCreate.
        if (mMap != null) mMap.clear();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        super.onDestroyView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_contactsmap;
    }

    @Override
    protected int getContentType() {
        // There is no content type or loader; this matches mTrigDefaultLoader being false in
        // onCreate.
        return 0;
    }

    @Override
    protected int getLoaderId() {
        return 0;
    }

    @Override
    protected Loader getLoader(int id, Bundle args) {
        return null;
    }

    // ------------------------------------------------------>
    // Events
    // ------------------------------------------------------>

    @Subscribe
    public void onContactsStored(StoreContentEvent event) {
        // Events from other loaders are ignored; a failed synthetic contact store is logged.
        if (event.getLoaderId() != SYNTHETIC_CONTACT_STORE_ID) return;
        // A result that is not null by CareDroidException.isNull is treated as a failed store, and
        // the module stays open.
        if (!CareDroidException.isNull(event.getResult())) {
            Log.e(TAG, "Could not save the contact from the suggestion.");
            return;
        }
        // sync data from server
        UiUtils.sync(getActivity(), ModuleUri.getPersonId(getUri()), new Integer[]{3});
        // Leave once the contact has been saved
        mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseSend().forPerson(getUri()).on("home").withId(getUri()).build());
    }

    // ------------------------------------------------------>
    // Callback wrappers
    // ------------------------------------------------------>

    @Override
    public void onModuleActionAsked(Uri uri) {
        // Child module actions are passed straight on to the host callback.
        mCallback.onModuleActionAsked(uri);
    }

    // ------------------------------------------------------>
    // Helpers
    // ------------------------------------------------------>

    final BitmapDescriptor getMarkerIcon(boolean selected) {
        // The selected flag picks between the two hues; the icon is built fresh on each call.
        return selected ?
                BitmapDescriptorFactory.defaultMarker(MARKER_COLOUR_CLICKED) :
                BitmapDescriptorFactory.defaultMarker(MARKER_COLOUR);
    }

    /**
     * Throws when the contact has no suggestions. suggestionPos must be a valid index into that
     * array. With addAddress true, the place name replaces the best name and the first non-empty
     * field among called-by, full name and company name, else called-by; e.g. empty called-by with
     * full name set writes the place name into full name. With addAddress false, the name is
     * written only when all four name fields are empty.
     */
    final void updateContactFromSuggestion(final Contact contact, int suggestionPos, boolean addAddress) {
        final PlaceResult[] suggestions = contact.getPlaceSuggestions();
        if (suggestions == null || suggestions.length == 0) throw new IllegalStateException("Can't update contact from suggestion");

        PlaceResult suggestion = suggestions[suggestionPos];
        final String placeName = suggestion.name;

        if (addAddress) {

            contact.setBestName(placeName);
            // set the field correctly in the contact
            if (!TextUtils.isEmpty(contact.getCalledBy())) {
                contact.setCalledBy(placeName);
            } else if (!TextUtils.isEmpty(contact.getFullName())) {
                contact.setFullName(placeName);
            } else if (!TextUtils.isEmpty(contact.getCompanyName())) {
                contact.setCompanyName(placeName);
            } else {
                contact.setCalledBy(placeName);
            }
        } else {
            // -------------------------------------------------
            // Place the name in the correct field if set has default
            // -------------------------------------------------
            if (TextUtils.isEmpty(contact.getBestName()) &&
                    TextUtils.isEmpty(contact.getCalledBy()) &&
                    TextUtils.isEmpty(contact.getFullName()) &&
                    TextUtils.isEmpty(contact.getCompanyName())) {
                contact.setBestName(placeName);
                contact.setCalledBy(placeName);
            }

        }

        // ------------------------------------------------->
        // Store number in contact
        // ------------------------------------------------->

        if (TextUtils.isEmpty(mContact.getPhoneNumberWork())) {
            // Phone fields are read from mContact but written to contact. With the work number
            // empty, the first non-empty of home, cell and fax is overwritten, and with all empty
            // the work number is set. With a work number present, it is replaced.
            if (!TextUtils.isEmpty(mContact.getPhoneNumberHome()))
                contact.setPhoneNumberHome(suggestion.phoneNumber);
            else if (!TextUtils.isEmpty(mContact.getPhoneNumberCell()))
                contact.setPhoneNumberCell(suggestion.phoneNumber);
            else if (!TextUtils.isEmpty(mContact.getPhoneNumberFax()))
                contact.setPhoneNumberFax(suggestion.phoneNumber);
            else
                contact.setPhoneNumberWork(suggestion.phoneNumber);
        } else {
            contact.setPhoneNumberWork(suggestion.phoneNumber);
        }

        // ------------------------------------------------->
        // Finally set the single line address to the contact
        // ------------------------------------------------->
        contact.setAddress(suggestion.address);

        // Always do the below here
        contact.setIsSynthetic(false);
        // Both flags are cleared on every call, and then the contact is saved under
        // SYNTHETIC_CONTACT_STORE_ID, which onContactsStored matches.
        contact.setIsDraft(false);

        // Then store the contact
        Content.getInstance().getEdit().save(SYNTHETIC_CONTACT_STORE_ID, Contact.class, contact);
    }

    /**
     * Compares with the adapter's expanded row so the list only scrolls when the chosen row
     * changes.
     */
    final void updateListView(int pos) {
        // Scroll the list related to this
        if (mContactSuggestionAdapter.mCurrentlyExpanded != pos) {
            // only scroll if the clicked position is different
            // from the one already present
            mList.smoothScrollToPosition(pos);
        }
    }

    final int getMarkerIndex(Marker marker) {
        // Assumes the id is one character followed by a decimal number; any other form makes
        // parseInt throw NumberFormatException.
        return Integer.parseInt(marker.getId().substring(1));
    }

    public void setMapVisibility(int visibility) {
        // The container is only bound while the view exists, so calls outside that window do
        // nothing.
        if (mMapContainer != null) mMapContainer.setVisibility(visibility);
    }

    final PlaceResult[] getSuggestions() {
        // Returns null when no contact is loaded; onMapReady then returns without adding markers.
        return mContact != null ? mContact.getPlaceSuggestions() : null;
    }

    public void setCallback(ModuleCallback callback) {
        // Swaps null for ModuleCallback.Fallback.INSTANCE, so later calls on mCallback need no
        // null check.
        this.mCallback = (callback != null) ? callback : ModuleCallback.Fallback.INSTANCE;
    }

    final String buildShortName(String str) {
        // A 35-character string gives its first 30 characters plus "...", 33 in all. Strings of 30
        // or fewer come back unchanged, and null comes back as null.
        int length = str != null ? str.length() : 0;
        if(length > 30) {
            // Clip the string
            return str.substring(0, 30) + "...";
        }
        return str;
    }
}
