/*
 * Finds Google Places matches for contacts flagged synthetic and hands them to the UI one at a
 * time through a static queue shared by all intents. Callers start the service with
 * requestNextSuggestion; the handler either posts the queue head as an event or, when the queue is
 * empty, loads the person's synthetic contacts and starts one "request_suggestions_from_api"
 * intent for each contact without place_suggestions. That request builds text queries from name,
 * address and phone area code, stores the place results on the contact row and enqueues the
 * contact. sendProcessedSuggestion removes the head and dispatches the next one, while
 * OVER_QUERY_LIMIT responses persist a backoff in SharedPreferences.
 */
package com.evvinex.caredroid.careapp.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Geocoder;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.ui.SyntheticSuggestionEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.dao.ContactDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.model.google.AutocompleteResult;
import com.evvinex.caredroid.careapp.model.google.TextSearch;
import com.evvinex.caredroid.careapp.model.google.TextSearchResult;
import com.evvinex.caredroid.careapp.service.api.GooglePlacesApi.PlaceResult;
import com.evvinex.caredroid.careapp.service.api.GooglePlacesApi.PlaceResultList;
import com.evvinex.caredroid.careapp.service.api.PlacesApi;
import com.evvinex.caredroid.careapp.service.api.PlayServiceApi;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.cards.ContactQuery;
import com.evvinex.caredroid.careapp.ui.utils.PlacesApiUtils;
import com.evvinex.caredroid.careapp.utils.task.EnhancedAsyncTask;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.IOUtils;

/**
 * Implements SessionController.Callback only so that a logout during an API request sets the
 * aborted flag; the callback is registered just for the span of one request.
 */
public class SyntheticContactService extends IntentService implements SessionController.Callback {

    private static final String logTag = SyntheticContactService.class.getSimpleName();

    static {
        //noinspection UnusedDeclaration
        Authorities.loaderId(logTag, "synthetic.update");
    }

    /**
     * This preferences file holds the last API error status, the current backoff delay and the
     * earliest time the next request may run.
     */
    private static final String prefsName = Authorities.tokenName(logTag, "prefs");
    private static final String delayKey = Authorities.stateName(logTag, "delay");
    private static final String errorKey = Authorities.stateName(logTag, "error");
    /**
     * Set lazily by loadAreaCodes; handleApiStatus and canRequestSuggestions read it without a
     * null check, so loadAreaCodes must run first, which onCreate and canRequestSuggestions both
     * do.
     */
    private static SharedPreferences prefs;
    // Contact suggestion keys
    private static final String updateKey = Authorities.stateName(logTag, "update");

    // Contact update request extras
    private static final String nameExtraKey = Authorities.extraName("synthetic.name");
    private static final String phoneExtraKey = Authorities.extraName("synthetic.phone");
    private static final String addressExtraKey = Authorities.extraName("synthetic.address");
    private static final String idExtraKey = Authorities.extraName("synthetic.id");
    /**
     * Upper and lower bounds of the backoff delay: each halving step starts from 12 hours when
     * nothing is stored and cannot drop below 1 hour.
     */
    private static final long maxDelayMillis = TimeUnit.HOURS.toMillis(12);
    private static final long minDelayMillis = TimeUnit.HOURS.toMillis(1);
    /**
     * Maps a three-digit area code to a location string, parsed once per process from a raw JSON
     * resource.
     */
    private static Map<String, String> areaCodes;
    /**
     * Static so the queue survives across intents and service instances; its head is the contact
     * currently being suggested. Use getSuggestionQueue rather than this field directly.
     */
    private static Queue<Contact> suggestionQueue = null;
    /**
     * Read when the queue is empty to load that person's synthetic contacts; written both by
     * requestNextSuggestion and by the handler from the intent extra.
     */
    private static Long personId;
    /**
     * Cleared at the start of each API request, set by a logout or by a non-operational API
     * status, and checked just before results are written.
     */
    private final AtomicBoolean aborted = new AtomicBoolean(false);
    private final EnhancedAsyncTask.Tracker taskTracker = new EnhancedAsyncTask.Tracker();

    /**
     * Per-request inputs, overwritten by every "request_suggestions_from_api" intent;
     * IntentService handles intents one at a time, so requests do not interleave on these fields.
     */
    private long contactLocalId = 0;
    private String apiKey;
    private String contactName;
    private String contactPhone;
    private String contactAddress;

    /** Default constructor required by {@link android.app.IntentService}. */
    @SuppressWarnings("UnusedDeclaration")
    public SyntheticContactService() {
        super(logTag);
    }

    private static void loadAreaCodes(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(prefsName, 0);
        }
        if (areaCodes == null) {
            InputStreamReader reader = null;
            try {
                reader = new InputStreamReader(context.getResources().openRawResource(R.raw.area_codes));
                Type mapStringType = new TypeToken<Map<String, String>>() {}.getType();
                // The reader is closed in finally even when Gson throws while parsing.
                areaCodes = GsonFactory.getCacheFactory().fromJson(reader, mapStringType);
            } finally {
                IOUtils.closeQuietly(reader);
            }
        }
    }

    /**
     * Returns true only when all four checks pass: the stored next-update time has been reached (a
     * missing value of 0 passes at once), the network is connected, a session exists and an API
     * key is set.
     */
    private static boolean canRequestSuggestions(Context context) {
        loadAreaCodes(context);

        boolean canRequestSuggestions = false;
        final long updateMillis = prefs.getLong(updateKey, 0);
        final boolean updateOkay = System.currentTimeMillis() >= updateMillis;
        final boolean connected = NetworkController.getInstance().isConnected();
        final boolean authenticated = SessionController.getInstance().hasSession();
        final boolean apiKeyAvailable = !TextUtils.isEmpty(AccountServiceHelper.getApiKey(context));

        if (updateOkay && connected && authenticated && apiKeyAvailable) {
            canRequestSuggestions = true;
        }
        return canRequestSuggestions;
    }

    /**
     * Builds one query string and appends it if new: name "Smith" with location "Austin, TX" gives
     * "Smith near Austin, TX", an empty name gives just the location, and an empty location adds
     * nothing. The contains check keeps the query list free of duplicates.
     */
    private static void addSuggestion(Collection<String> suggestions, String name, String location) {
        String suggestion = "";
        if (!TextUtils.isEmpty(location)) {
            if (!TextUtils.isEmpty(name)) {
                suggestion = name + " near ";
            }
            suggestion += location;
        }
        if (!TextUtils.isEmpty(suggestion) && !suggestions.contains(suggestion)) {
            suggestions.add(suggestion);
        }
    }

    /**
     * The handler reads the id again from the "person_id" extra and falls back to -1 when it is
     * missing.
     */
    public static void requestNextSuggestion(Context context, long id) {
        Intent intent = new Intent(context, SyntheticContactService.class);
        intent.setAction("request_next_suggestion");
        intent.putExtra("person_id", id);
        personId = id;
        context.startService(intent);
    }

    /**
     * The id must match the queue head, otherwise dequeueSuggestion throws on the worker thread.
     */
    public static void sendProcessedSuggestion(Context context, long id) {
        final StringBuilder sb = new StringBuilder("finishedWithSuggestion() - id: ").append(id);
        Intent intent = new Intent(context, SyntheticContactService.class);
        intent.setAction("processed_suggestion");
        intent.putExtra("person_id", id);
        context.startService(intent);
    }

    /**
     * Synchronized so lazy creation happens once even if the main thread and the worker call it
     * together.
     */
    private static synchronized Queue<Contact> getSuggestionQueue() {
        if (suggestionQueue == null) {
            suggestionQueue = new LinkedList<Contact>();
        }
        return suggestionQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        loadAreaCodes(this);
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
    }

    /**
     * Treats "OK" and "ZERO_RESULTS" as working. On a working status equal to the stored error, it
     * resets the delay to the maximum and the next-update time to 0. Any other status is stored as
     * the error; for OVER_QUERY_LIMIT the stored delay is halved with a one-hour floor (2h becomes
     * 1h, 1h stays 1h) and the next-update time is set to now plus that delay.
     */
    private static boolean handleApiStatus(String status) {
        boolean operational = false;
        if ("OK".equals(status) || "ZERO_RESULTS".equals(status)) {
            operational = true;
        }
        if (operational) {
            if (TextUtils.equals(prefs.getString(errorKey, null), status)) {
                prefs.edit().putLong(delayKey, maxDelayMillis).putLong(updateKey, 0).apply();
            }
        } else {
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putString(errorKey, status);
            if ("OVER_QUERY_LIMIT".equals(status)) {
                final long delayMillis = Math.max(prefs.getLong(delayKey, maxDelayMillis) / 2, minDelayMillis);
                final long updateMillis = System.currentTimeMillis() + delayMillis;
                editor.putLong(delayKey, delayMillis);
                editor.putLong(updateKey, updateMillis);
                Analytics.getInstance().trackFeature("GooglePlay Services", "USAGE_LIMIT_EXCEEDED");
            }
            editor.apply();
        }
        if (!operational && "OVER_QUERY_LIMIT".equals(status)) {
            final long delayMillis = Math.max(prefs.getLong(delayKey, maxDelayMillis) / 2, minDelayMillis);
            final long updateMillis = System.currentTimeMillis() + delayMillis;
            prefs.edit().putLong(delayKey, delayMillis).putLong(updateKey, updateMillis).apply();
        }
        return operational;
    }

    /**
     * A location saved by PlacesApiUtils wins; otherwise one autocomplete request runs with the
     * current apiKey, whose first prediction's description is saved and returned. Any exception
     * from the request is swallowed, and the method returns null when neither source gives a
     * location.
     */
    private String resolveLocation() {
        String savedLocation = PlacesApiUtils.getSavedLocation(this);
        if (savedLocation != null) {
            new StringBuilder("Got location from cache: ").append(savedLocation);
            Analytics.getInstance().trackFeature("Spoofed Address", "Spoofed Cached Success");
        } else {
            final PlacesApi placesApi = new PlacesApi();
            AutocompleteResult autocompleteResult = null;
            try {
                autocompleteResult = placesApi.autocomplete("1", apiKey, 1);
            } catch (Exception e) {
                // Just fall through
            }
            // apiKey must already be set by the request handler, since this reads the field rather
            // than a parameter.
            if (autocompleteResult != null && handleApiStatus(autocompleteResult.getStatus())) {
                savedLocation = autocompleteResult.getPredictions().get(0).getDescription();
                PlacesApiUtils.saveNewLocation(savedLocation, this);
                Analytics.getInstance().trackFeature("Spoofed Address", "Spoofed Success");
                new StringBuilder("Got location from api: ").append(savedLocation);
            } else {
                Analytics.getInstance().trackFeature("Spoofed Address", "Spoofed Failure");
                String.format("Unable to get get address using spoofed location. Query was: %s, Api key was: %s", "1", apiKey);
            }
        }
        return savedLocation;
    }

    /**
     * Drops the words doctor, pharmacy, health and hospital, compared in lower case, and keeps the
     * rest with a trailing space: "City Hospital Pharmacy" with location L gives "City  near L".
     * Returns null when contactName is empty.
     */
    private String buildSearchQuery() {
        String searchQuery = null;
        if (!TextUtils.isEmpty(contactName)) {
            String nameQuery = "";
            final String[] nameParts = contactName.split(" ");
            final String excludeWords = "doctor|pharmacy|health|hospital";
            final List<String> excludedWords = Arrays.asList(excludeWords.split("\\|"));
            for (String part : nameParts) {
                if (!excludedWords.contains(part.toLowerCase())) {
                    nameQuery += part + " ";
                }
            }
            String location = resolveLocation();
            searchQuery = String.format("%s near %s", nameQuery, location);
        }
        return searchQuery;
    }

    /**
     * Collects the id of each text-search hit in order and fetches the full place records for
     * those ids through PlayServiceApi.
     */
    private static PlaceResultList toPlaceResults(TextSearchResult textSearchResult) {
        final List<TextSearch> textSearches = textSearchResult.getResults();
        final int resultCount = textSearches.size();
        final String[] placeIds = new String[resultCount];
        for (int i = 0; i < resultCount; ++i) {
            placeIds[i] = textSearches.get(i).getId();
        }
        return PlayServiceApi.getInstance().fetchPlaces(placeIds);
    }

    /**
     * Handles three actions; a null intent, a null action or any other action is ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        PlaceResultList results = null;
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (action == null) {
            return;
        }
        if (action.equals("request_next_suggestion")) {
            personId = intent.getLongExtra("person_id", -1);
            dispatchNextSuggestion();
        } else if (action.equals("processed_suggestion")) {
            // Removes the head that the UI has finished with, then shows the next contact or
            // starts new lookups.
            dequeueSuggestion(intent.getLongExtra("person_id", -1));
            dispatchNextSuggestion();
        } else if (action.equals("request_suggestions_from_api")) {
            PlaceResultList resultList = null;
            // Copied into fields so that resolveLocation and buildSearchQuery, which take no
            // arguments, can use them.
            apiKey = AccountServiceHelper.getApiKey(this);
            contactName = intent.getStringExtra(nameExtraKey);
            contactPhone = intent.getStringExtra(phoneExtraKey);
            contactAddress = intent.getStringExtra(addressExtraKey);
            contactLocalId = intent.getLongExtra(idExtraKey, 0);
            // Cleared so that an abort from an earlier request does not block this one.
            aborted.set(false);
            try {
                // Removed again after the catch, which catches every Throwable, so an error does
                // not leave the callback registered.
                SessionController.getInstance().addCallback((SessionController.Callback) this);
                if (canRequestSuggestions(this)) {
                    final Content content = Content.getInstance();

                    // The subquery selects person_local_id of the row with contactLocalId; the
                    // outer query then loads the contact whose _id is in that set.
                    final QueryBuilder<Contact, Long> queryBuilder = content.getDao(Contact.class)
                            .queryBuilder();
                    queryBuilder.selectColumns("person_local_id");
                    queryBuilder.where().idEq(contactLocalId);

                    final Contact contact = content.getDao(Contact.class)
                            .queryBuilder()
                            .where()
                            .in("_id", queryBuilder)
                            .queryForFirst();
                    // Only a row whose place_suggestions is still null is searched; otherwise
                    // resultList stays null and nothing is written.
                    if (content.getDao(Contact.class).queryBuilder().where().idEq(contactLocalId).and().isNull("place_suggestions").countOf() != 0) {
                        Collection<String> suggestions = new ArrayList<String>();
                        // Build the search query
                        String searchName = "";
                        if (!TextUtils.isEmpty(contactName)) {
                            // Same word exclusion as buildSearchQuery, but trimmed, and if every
                            // word is excluded the full name is used: "General Hospital" gives
                            // "General", "Hospital" alone stays "Hospital".
                            String[] nameParts = contactName.split(" ");
                            final String excludeWords = "doctor|pharmacy|health|hospital";
                            final List<String> excludedWords = Arrays.asList(excludeWords.split("\\|"));
                            for (String part : nameParts) {
                                if (!excludedWords.contains(part.toLowerCase())) {
                                    searchName += part + " ";
                                }
                            }
                        }
                        searchName = searchName.trim();
                        if (TextUtils.isEmpty(searchName)) {
                            searchName = contactName;
                        }

                        // Queries are tried in this order: the address from the intent, the loaded
                        // contact's address, the phone area location and its shorter form, and the
                        // resolved location only when none of these produced a query.
                        if (!TextUtils.isEmpty(contactAddress)) {
                            addSuggestion(suggestions, searchName, contactAddress);
                        }

                        if (!TextUtils.isEmpty(contact.getAddress())) {
                            addSuggestion(suggestions, searchName, contact.getAddress());
                        }

                        // Checked in order: the intent phone, then work, home, cell and fax; the
                        // first number with a known area code supplies the location.
                        final List<String> phoneNumbers = new ArrayList<String>();
                        phoneNumbers.add(contactPhone);
                        phoneNumbers.add(contact.getPhoneNumberWork());
                        phoneNumbers.add(contact.getPhoneNumberHome());
                        phoneNumbers.add(contact.getPhoneNumberCell());
                        phoneNumbers.add(contact.getPhoneNumberFax());
                        String phoneAreaLocation = null;
                        for (String phoneNumber : phoneNumbers) {
                            String areaCode = null;
                            if (!TextUtils.isEmpty(phoneNumber)) {
                                // Keeps digits and strips every leading 0 and 1: "+1 (512)
                                // 555-0100" becomes "5125550100", which has 10 digits, so "512" is
                                // looked up.
                                String cleanedPhone = phoneNumber.replaceAll("[^\\d]", "").replaceFirst("^[01]*", "");
                                if (cleanedPhone.length() == 10) {
                                    areaCode = areaCodes.get(cleanedPhone.substring(0, 3));
                                }
                            }
                            if (!TextUtils.isEmpty(areaCode)) {
                                phoneAreaLocation = areaCode;
                                break;
                            }
                        }

                        if (!TextUtils.isEmpty(phoneAreaLocation)) {
                            addSuggestion(suggestions, searchName, phoneAreaLocation);
                            // Also add only the last two comma-separated parts of the location
                            if ((phoneAreaLocation.length() - phoneAreaLocation.replace(",", "").length()) >= 2) {
                                String[] addressParts = phoneAreaLocation.split(",");
                                phoneAreaLocation = addressParts[addressParts.length - 2].trim() + ", " + addressParts[addressParts.length - 1].trim();
                                addSuggestion(suggestions, searchName, phoneAreaLocation);
                            }
                        }

                        if (suggestions.size() == 0) {
                            String location = resolveLocation();
                            addSuggestion(suggestions, searchName, location);
                        }

                        // Starts empty so the size checks below work when no query returns hits.
                        resultList = new PlaceResultList();
                        final PlacesApi placesApi = new PlacesApi();
                        final Iterator<String> iterator = suggestions.iterator();
                        while (iterator.hasNext()) {
                            // A null response skips to the next query.
                            TextSearchResult result = placesApi.textSearch(iterator.next(), apiKey);
                            if (result == null) {
                                continue;
                            }
                            // A failing status sets aborted, so nothing is written and the row's
                            // place_suggestions stays null, leaving the contact eligible for a
                            // later request.
                            if (!handleApiStatus(result.getStatus())) {
                                aborted.set(true);
                                break;
                            }
                            // The first query with any hits wins and the remaining queries are not
                            // sent.
                            if (result.getResults() != null && !result.getResults().isEmpty()) {
                                resultList = toPlaceResults(result);
                                break;
                            } else if (!iterator.hasNext() && !TextUtils.isEmpty(contactAddress)
                                    || !TextUtils.isEmpty(contact.getAddress())) {
                                // Try one more search with the name and the resolved location
                                String newSearchQuery = buildSearchQuery();
                                // This retry result is used only when the status is exactly "OK";
                                // the loop then continues, so a later query can still replace
                                // resultList.
                                TextSearchResult newResult = placesApi.textSearch(newSearchQuery, apiKey);
                                if (newResult != null && newResult.getStatus().equals("OK")) {
                                    resultList = toPlaceResults(newResult);
                                }
                            }
                        }

                        if (resultList.size() > 1) {
                            Analytics.getInstance().trackFeature("Suggested contact - Multiple", "Unique view shown");
                        } else if (resultList.size() == 1) {
                            Analytics.getInstance().trackFeature("Suggested contact - Single", "Unique view shown");
                        } else {
                            Analytics.getInstance().trackFeature("Suggested contact - None", "Unique view shown");
                        }
                    }
                    results = resultList;
                } else {
                    Log.w(logTag, "Not allowed to call api for suggestions");
                    Analytics.getInstance().trackFeature("GooglePlay Services", "Request prevented");
                }
            } catch (Throwable error) {
                Log.w(logTag, "Could not acquire suggestion: ", error);
            }
            SessionController.getInstance().removeCallback((SessionController.Callback) this);

            // results is null when requests were not allowed, the contact already had suggestions,
            // or an error was thrown before the assignment.
            if (results != null) {
                final long localId = contactLocalId;
                try {
                    if (!aborted.get()) {
                        final Content content = Content.getInstance();

                        final UpdateBuilder<Contact, Long> builder = content.getDao(Contact.class)
                                .updateBuilder();
                        // Writes the results only if the row is still synthetic and not deleted;
                        // an empty result list is written as well.
                        builder.updateColumnValue("place_suggestions", results.toArray(new PlaceResult[results.size()]))
                                .where()
                                .idEq(localId)
                                .and()
                                .eq("synthetic", true)
                                .and()
                                .eq("is_deleted", false);

                        final int updateResult = builder.update();
                        // A count of 0 means no row matched those conditions, so nothing is
                        // enqueued.
                        if (updateResult > 0) {

                            // Reloaded so the queued contact carries the stored suggestions, which
                            // enqueueSuggestion requires.
                            Contact contact = content.getDao(Contact.class).queryBuilder().where().eq("_id", localId).queryForFirst();
                            enqueueSuggestion(contact);
                        }
                    }
                } catch (SQLException error) {
                    Log.w(logTag, "Failed to update info suggestions", error);
                }
            }
        }
    }

    @Override
    public void onSessionLoginStarted() {
    }

    @Override
    public void onSessionLoginFinished() {
    }

    @Override
    public void onSessionLoginFailed(CareDroidException reason) {
    }

    @Override
    public void onSessionLogoutStarted() {
        // Sets aborted so a request running on the worker thread does not write its results after
        // logout.
        taskTracker.cancelAll();
        aborted.set(true);
    }

    @Override
    public void onSessionLogoutFinished() {
    }

    @Override
    public void onSessionLogoutFailed(CareDroidException reason) {
    }

    @Override
    public void onSessionInvalidated(CareDroidException reason) {
    }

    @Override
    public void onSessionFatalFailure(CareDroidException error) {
    }

    /**
     * A non-empty queue has its head posted if the database still shows pending suggestions, or
     * removed otherwise. An empty queue loads the synthetic contacts for personId: none posts
     * noPendingSuggestion, while each contact without suggestions gets its own request intent,
     * queued behind the current one, and the rest are enqueued.
     */
    private void dispatchNextSuggestion() {
        final Queue<Contact> queue = getSuggestionQueue();
        if (queue.peek() != null) {
            Contact contact = queue.peek();
            if (hasPendingSuggestion(queue.peek())) {
                EventProvider.getBus().post(SyntheticSuggestionEvent.suggestContact(contact));
            } else {
                dequeueSuggestion(contact.getLocalId());
            }
        } else {
            final List<Contact> contacts = ContactQuery.getSyntheticContacts(personId);
            if (contacts == null || contacts.size() == 0){
                EventProvider.getBus().post(SyntheticSuggestionEvent.noPendingSuggestion());
            } else {
                for (Contact contact : contacts) {
                    if (contact.getPlaceSuggestions() == null) {
                        String name = contact.getBestName();
                        // Only the work phone travels in the intent; the handler reads the other
                        // numbers from the loaded contact row.
                        String phone = contact.getPhoneNumberWork();
                        String address = contact.getAddress();
                        long id = contact.getLocalId();
                        Intent intent = new Intent(this, SyntheticContactService.class);
                        intent.setAction("request_suggestions_from_api");
                        intent.putExtra(nameExtraKey, name);
                        intent.putExtra(phoneExtraKey, phone);
                        intent.putExtra(addressExtraKey, address);
                        intent.putExtra(idExtraKey, id);
                        startService(intent);
                    } else {
                        enqueueSuggestion(contact);
                    }
                }


            }
        }
    }

    /**
     * True only when the row still exists, is not deleted and has place suggestions; any error is
     * rethrown as a RuntimeException.
     */
    private static boolean hasPendingSuggestion(Contact contact) {
        try {
            final Content content = Content.getInstance();
            Contact dbContact = ((ContactDao) content.getDao(Contact.class)).queryById(contact.getLocalId());
            boolean hasSuggestions = dbContact != null && !dbContact.isDeleted()
                    && dbContact.hasPlaceSuggestions();
            return hasSuggestions;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Requires non-null suggestions and queues the contact only if they are still pending. An
     * event is posted only when the queue held nothing before, so later entries wait for a dequeue
     * followed by a dispatch.
     */
    private void enqueueSuggestion(Contact contact) {
        new StringBuilder("Add a contact suggestion to the queue: ").append(contact.getBestName());
        if (contact == null || contact.getPlaceSuggestions() == null) {
            throw new IllegalStateException("Attempted to add contact entity to queue without a valid contact suggestion");
        }

        if (hasPendingSuggestion(contact)) {
            getSuggestionQueue().add(contact);

            final boolean firstEntry = getSuggestionQueue().size() == 1;
            if (firstEntry) {
                EventProvider.getBus().post(SyntheticSuggestionEvent.suggestContact(contact));
            }
        }
    }

    /**
     * element() throws NoSuchElementException on an empty queue, and a head with another id throws
     * IllegalStateException, so each removal must name the contact currently shown.
     */
    private static void dequeueSuggestion(long localId) {
        final Queue<Contact> queue = getSuggestionQueue();
        Contact first = queue.element();
        if (first.getLocalId() != localId) {
            throw new IllegalStateException("The contact id does not match, a removal from the contact suggestion queue was not possible");
        }
        queue.remove();
    }
}
