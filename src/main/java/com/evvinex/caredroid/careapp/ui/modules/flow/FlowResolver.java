/*
 * Routes "make offer" module links to the native ordering screen, using an options record stored
 * in the local database to choose between the refill and the packaging offer flows. The static
 * generators build the ci-uris and module uris that name an offer, with optional tracking and
 * medication parameters. resolveCiUri reads the offer name from the ci-uri, maps it through the
 * stored options and hands off to buildNativeOrderUri. buildNativeOrderUri finds or fetches an
 * order, checks which medications were already ordered and packs everything into an edit uri.
 * preResolveCiUri shows a progress dialog that postResolveCiUri hides, so the two are meant to
 * bracket a resolution.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow;

import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import java.sql.SQLException;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.Metadata;
import com.evvinex.caredroid.careapp.model.Options;
import com.evvinex.caredroid.careapp.model.Order;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.dao.CardDao;
import com.evvinex.caredroid.careapp.model.dao.MetadataDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.OrdersApi;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.CardsCompletion;
import com.evvinex.caredroid.careapp.ui.modules.common.PharmacyRefillLoader;
import com.evvinex.caredroid.careapp.ui.modules.flow.web.WebFlowFragment;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Resolver for offer ci-uris whose failures are reported and, where possible, turned into the
 * native packaging flow rather than surfaced as an empty result.
 */
public class FlowResolver extends ModuleResolver {
    private static final String TAG = FlowResolver.class.getSimpleName();

    /**
     * Only these two values, found in the options' Android offer mapping, select a flow in
     * resolveCiUri; any other mapped value ends in the packaging fallback.
     */
    public static final String OFFER_NAME_NATIVE_PACKAGING = "offer_26";
    public static final String OFFER_NAME_NATIVE_REFILL    = "offer_26_refill";

    /**
     * Query parameter keys written by generateMakeOfferCiUri; the medications key is only added
     * when ids are given.
     */
    public static final String URI_PARAMETER_UTM_SOURCE   = "utm_source";
    public static final String URI_PARAMETER_UTM_MEDIUM   = "utm_medium";
    public static final String URI_PARAMETER_UTM_CAMPAIGN = "utm_campaign";
    public static final String URI_PARAMETER_MEDICATIONS  = "medications";

    /**
     * Values for the utm parameters when an offer is launched from the onboarding tip card.
     */
    public static final String UTM_SOURCE_ONBOARDING   = "onboarding";
    public static final String UTM_MEDIUM_ONBOARDING   = "app_module";
    public static final String UTM_CAMPAIGN_ONBOARDING = "onboarding_tip_card";
    /**
     * Offer names for the two onboarding web flows, placed as the offer segment by
     * generateMakeOnboardingCiUri.
     */
    public static final String FLOW_WEB_ONBOARDING          = "onboarding_1";
    public static final String FLOW_WEB_AARP_MIGRATION_ONBOARDING = "onboarding_3";

    /**
     * High-level make offer module.
     */
    public static final Uri MAKE_OFFER_CIURI = ModuleCiUri.newBuilder().segment("make_offer").segment("*").build();

    public FlowResolver(Context context, ModuleConfig config) {
        super(context, config);
    }

    /**
     * Pulls the offer name and the three tracking values from the loader, so the result matches
     * what the loader itself would request.
     */
    public static Uri generateMakeOfferCiUri(PharmacyRefillLoader pharmacyRefillLoader) {
        return generateMakeOfferCiUri(pharmacyRefillLoader.getOfferName(), pharmacyRefillLoader.getOfferSource(), pharmacyRefillLoader.getOfferMedium(), pharmacyRefillLoader.getOfferCampaign());
    }

    public static Uri generateMakeOfferCiUri(PharmacyRefillLoader pharmacyRefillLoader, String medicationIds) {
        return generateMakeOfferCiUri(pharmacyRefillLoader.getOfferName(), pharmacyRefillLoader.getOfferSource(), pharmacyRefillLoader.getOfferMedium(), pharmacyRefillLoader.getOfferCampaign(), medicationIds);
    }

    /**
     * Same as the five-argument form with no medication ids, so the medications parameter is left
     * out.
     */
    public static Uri generateMakeOfferCiUri(String offerName, String offerSource, String offerMedium, String offerCampaign) {
        return generateMakeOfferCiUri(offerName, offerSource, offerMedium, offerCampaign, null);
    }

    /**
     * For example, offer "x" with source "s", medium "m", campaign "c" and ids "1,2" gives a
     * make_offer uri with segment "x", the three utm parameters and medications=1,2.
     */
    public static Uri generateMakeOfferCiUri(String offerName, String offerSource, String offerMedium, String offerCampaign, String medicationIds) {
        ModuleCiUri builder = ModuleCiUri.newBuilder()
                                                 .segment("make_offer").segment(offerName)
                                                 .withParameter(URI_PARAMETER_UTM_SOURCE, offerSource)
                                                 .withParameter(URI_PARAMETER_UTM_MEDIUM, offerMedium)
                                                 .withParameter(URI_PARAMETER_UTM_CAMPAIGN, offerCampaign);

        // An empty or null id string adds no parameter rather than an empty one.
        if (!TextUtils.isEmpty(medicationIds)) {
            builder.withParameter(URI_PARAMETER_MEDICATIONS, medicationIds);
        }

        return builder.build();
    }

    /**
     * Builds only the make_offer path with the offer segment; no tracking parameters are attached.
     */
    public static Uri generateMakeOnboardingCiUri(String offerName) {
        return ModuleCiUri.newBuilder().segment("make_offer").segment(offerName).build();
    }

    /**
     * Wraps the onboarding ci-uri in a modal action for the person, with web flow parameters
     * telling the flow it supplies the person id itself.
     */
    public static Uri generateMakeOnboardingModuleUri(long personId) {
        return ModuleUri.performActionCiUri(generateMakeOnboardingCiUri(FLOW_WEB_ONBOARDING).toString())
                        .withParcelableArgument(WebFlowFragment.Parameters.newBuilder()
                                                                          .withContentTypes(10, 2)
                                                                          .withPersonIdProvidedByFlow(true)
                                                                          .build(), WebFlowFragment.PARAMETERS)
                        .modal()
                        .forPerson(personId)
                        .build();
    }

    /**
     * Unlike the regular onboarding uri, no web flow parameters are attached here, only the modal
     * flag and the person.
     */
    public static Uri generateMakeAarpOnboardingModuleUri(long personId) {
        return ModuleUri.performActionCiUri(generateMakeOnboardingCiUri(FLOW_WEB_AARP_MIGRATION_ONBOARDING).toString())
                        .modal()
                        .forPerson(personId)
                        .build();
    }

    /**
     * Every failure inside the try, including missing metadata, options or mapping, is caught and
     * replaced by an attempt at the packaging flow, so null comes back only when that attempt also
     * throws.
     */
    @Override
    public Uri resolveCiUri(Uri nativeUri) {
        Uri output = null;

        // Computed before the try so the fallback in the catch block can reuse it.
        final Uri ciUri = getCiUri(nativeUri);

        try {
            final String offerName = getOfferName(ciUri);
            final Metadata metadata = getMetadata();

            if (TextUtils.isEmpty(offerName)) {
                throw new Exception("OrderResolver: offer name is null: ci-uri: " + ciUri);
            }

            if (metadata == null) {
                throw new Exception("OrderResolver: couldn't find options metadata: ci-uri: " + ciUri);
            }

            // Options can be null here when the metadata row holds an empty value, which the same
            // check below handles together with a missing Android mapping.
            Options options = getOptions(metadata);
            if (options == null || options.mAndroid == null || options.mAndroid.mOfferMapping == null) {
                throw new Exception("OrderResolver: couldn't find option android: ci-uri : " + ciUri);
            }

            // The refill offer name from the options is required even when the requested offer is
            // not a refill, because the refill branch below compares against it.
            if (options.mPharmacyRefill == null || TextUtils.isEmpty(options.mPharmacyRefill.mOfferName)) {
                throw new Exception("OrderResolver: couldn't find pharmacy_refill: ci-uri: " + ciUri);
            }

            final String offerPharmacyRefill = options.mPharmacyRefill.mOfferName;


            // Refill is chosen when the requested offer is the options' refill offer and that name
            // maps to the native refill value; otherwise packaging is chosen when the requested
            // offer itself maps to the native packaging value. For example, offer "a" mapped to
            // "offer_26" takes the second branch.
            final String mappedOffer = options.mAndroid.mOfferMapping.get(offerName);
            final String mappedOfferPharmacyRefill = options.mAndroid.mOfferMapping.get(offerPharmacyRefill);
            // The pharmacy flow tweak is still read, but every mapping resolves to the native flow
            if (!options.mAndroid.mDisableWebFlowExperiment) {
                TextUtils.equals(Analytics.sTweakPharmacyFlowType.get(), "web");
            }
            // Build output uri
            if (!TextUtils.isEmpty(mappedOfferPharmacyRefill) && TextUtils.equals(offerPharmacyRefill, offerName) &&
                    TextUtils.equals(mappedOfferPharmacyRefill, OFFER_NAME_NATIVE_REFILL)) {
                output = buildNativeOrderUri(nativeUri, ciUri, OFFER_NAME_NATIVE_REFILL);
            } else if (!TextUtils.isEmpty(mappedOffer) && TextUtils.equals(mappedOffer, OFFER_NAME_NATIVE_PACKAGING)) {
                output = buildNativeOrderUri(nativeUri, ciUri, OFFER_NAME_NATIVE_PACKAGING);
            } else {
                throw new Exception("OrderResolver: couldn't resolve mapping: ci-uri: " + ciUri);
            }
        } catch (Exception e) {
            // Report exception
            CareDroidBugReport.reportWithException(TAG, "Failed to resolve, fallback to the native flow", e);
            // Fallback to native flow if anything is wrong
            try {
                // The fallback uses the same builder, so a database or server failure there is
                // reported separately and leaves output null.
                output = buildNativeOrderUri(nativeUri, ciUri, OFFER_NAME_NATIVE_PACKAGING);
            } catch (Exception fallbackError) {
                CareDroidBugReport.reportWithException(TAG, "Failed to build the native flow", fallbackError);
            }
        }
        return output;
    }

    /**
     * Parses the stored JSON value into Options; an empty value yields null instead of a parse
     * attempt.
     */
    private Options getOptions(Metadata metadata) {
        return !TextUtils.isEmpty(metadata.getValue()) ? GsonFactory.getCacheFactory().fromJson(metadata.getValue(), Options.class) : null;
    }

    /**
     * Returns the first metadata row whose type column is "options", or whatever the lookup
     * returns when none exists, which resolveCiUri treats as null.
     */
    private Metadata getMetadata() throws SQLException {
        return OrmLiteUtils.findFirstWhere((MetadataDao) Content.getInstance().getDao(Metadata.class), "type", "options");
    }

    /**
     * Returns true to signal an error, not success; the progress dialog is shown only on the
     * connected path.
     */
    @Override
    public boolean preResolveCiUri(BaseActivity activity, Uri nativeUri) {
        boolean error = false;

        // Without a connection the user sees an alert and a trace event records the offer name
        // with the reason.
        if (!NetworkController.getInstance().isConnected()) {
            CareDroidToast.showTextResource(activity, R.string.error_check_internet, CareDroidToast.Style.ALERT);
            Analytics.getInstance().trackEvent(Analytics.Event.builder().event("Trace").name(getOfferName(getCiUri(nativeUri))).customProperty("Reason", "No network connection").build());
            error = true;
        } else  {
            activity.showProgressDialog(false, activity.getString(R.string.loading));
        }

        return error;
    }

    /**
     * Hides the dialog shown by preResolveCiUri before reporting any failure, so it runs on both
     * outcomes.
     */
    @Override
    public void postResolveCiUri(BaseActivity activity, Uri nativeUri, Result result) {
        activity.hideProgressDialog();

        // The failure's exception message becomes the Reason property of the trace event.
        if (!result.isSuccess()) {
            CareDroidToast.showTextResource(activity, R.string.error_something_went_wrong, CareDroidToast.Style.ALERT);
            Analytics.getInstance().trackEvent(Analytics.Event.builder().event("Trace").name(getOfferName(nativeUri)).customProperty("Reason", result.getException().getMessage()).build());
        }
    }

    /**
     * Returns the first path segment of the given uri, or null when it has no segments.
     */
    private String getOfferName(Uri ciUri) {
        String offerName = null;

        List<String> pathSegments = ciUri.getPathSegments();
        if (pathSegments != null && pathSegments.size() > 0) {
            offerName = pathSegments.get(0);
        }

        return offerName;
    }

    /**
     * Throws on database or order-service failures instead of catching them, letting resolveCiUri
     * report and fall back.
     */
    private Uri buildNativeOrderUri(Uri sourceUri, Uri ciUri, String offerName) throws SQLException, ClientException, ServerException {
        // Find local person id
        long personLocalId = getPersonLocalId(sourceUri, ciUri);
        // Find user
        Person person = OrmLiteUtils.findPersonById(personLocalId);
        // Look for last dirty/not-complete order
        Order order = Content.getInstance().getDao(Order.class).queryBuilder()
                     .orderBy("updated_at", false)
                     .where()
                     .eq("person_local_id", person.getLocalId()).and()
                     .eq("offer_name", offerName).and()
                     .eq("complete", false).queryForFirst();

        // True when no incomplete order exists for this person and offer, or when one exists but
        // carries no dirty fields, meaning there is no unsynced local work to resume.
        final boolean patientHasNotOrderedMeds = !(order != null &&
                                                   order.getDirtyFields() != null && !order.getDirtyFields().getDirtyFields().isEmpty());

        // Fallback to last complete but dirty offer (failed to sync)
        if (patientHasNotOrderedMeds) {
            order = Content.getInstance().getDao(Order.class).queryBuilder()
                   .orderBy("updated_at", false)
                   .where()
                   .eq("person_local_id", person.getLocalId()).and()
                   .eq("offer_name", offerName).and()
                   .eq("complete", true).and()
                   .eq("is_dirty", true).queryForFirst();
            // Resume offer (or create from scratch)
            final Session session = SessionController.getInstance().getScopedSession();
            // resumeOrder asks the server for the open order of this offer; an order completed here
            // but not yet synced is still open there, so a new one is created instead.
            if (order == null) {
                order = OrdersApi.resumeOrder(session, person, offerName);
            } else {
                order = OrdersApi.createOrder(session, person, offerName);
            }
        }

        // Don't forget medication local id!
        long medicationLocalId = ModuleUri.getEntityId(sourceUri);

        // From here the order is never the local incomplete one unless it had dirty fields;
        // otherwise it comes from the server calls above.
        List<String> previouslyOrderedMedicationIds = order.getPreviouslyOrderedMedicationIds();
        // If the "previously ordered meds" field is empty, then this user must be new.
        boolean isNewPatient = previouslyOrderedMedicationIds.isEmpty();
        // Stays false for new patients and for patients with no matching medications, since the
        // loop below never runs for them.
        boolean allMedsOrdered = false;
        // If there are previous meds, then check if all were ordered
        if (!isNewPatient) {
            // Only active, non-deleted medications that have a server id are considered, sorted by
            // name, for the person named in the source uri.
            List<Medication> allMeds = Content.getInstance().getDao(Medication.class).queryBuilder()
                                              .orderBy("name", true)
                                              .where()
                                              .eq("person_local_id", ModuleUri.getPersonId(sourceUri)).and()
                                              .eq("is_deleted", false).and()
                                              .eq("is_really_active", true).and()
                                              .isNotNull("id")
                                              .query();
            // Check if any other med wasn't ordered
            if (allMeds != null && !allMeds.isEmpty()) {
                // Assumed true and cleared by the first medication whose id is not in the
                // previously ordered list; for example, ordered ids a and b against medications a,
                // b and c gives false at c.
                allMedsOrdered = true;
                for (Medication med : allMeds) {
                    if (!previouslyOrderedMedicationIds.contains(med.getId())) {
                        allMedsOrdered = false;
                       break;
                    }
                }
            }
        }

        // Build native flow uri
        return ModuleUri.performActionEdit()
                        .withParcelableArgument(ciUri, "ciuri")
                        .withParameter("medicationLocalId", String.valueOf(medicationLocalId))
                        .withParameter("offerName", offerName)
                        .withParcelableArgument(order, "order")
                        .withParcelableArgument(getCardsCompletion(sourceUri), "cardCompletion")
                        .withBooleanArgument(allMedsOrdered, "allMedsOrdered") // (Whether all meds in the account have been ordered)
                        .withBooleanArgument(isNewPatient, "isNewPatient")
                        .forPerson(personLocalId)
                        .on("native_order")
                        .build();
    }

    /**
     * Builds a portrait web flow uri, reusing any web flow parameters already carried by the
     * source uri and adding the ci-uri and its offer name.
     */
    private Uri buildWebFlowUri(Uri sourceUri, Uri ciUri) {
        final WebFlowFragment.Parameters parameters = WebFlowFragment.Parameters.buildUpon((WebFlowFragment.Parameters) ModuleUri.getParcelableArguments(sourceUri, WebFlowFragment.PARAMETERS))
                                                                                .withCiuri(ciUri)
                                                                                .withOfferName(getOfferName(ciUri))
                                                                                .build();
        final ModuleUri builder = ModuleUri.performActionEdit()
                                                   .withOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                                                   .withParcelableArgument(parameters, WebFlowFragment.PARAMETERS);
        // Set person ID
        final long personLocalId = getPersonLocalId(sourceUri, ciUri);

        // A person id of 0 means no person could be found, so the flow is opened for everyone
        // instead.
        return (personLocalId == 0 ? builder.forEveryone() : builder.forPerson(personLocalId))
                        .on("web_flow").build();
    }

    /**
     * Looks for the person id in three places in order: the source uri, the currently selected
     * beloved in settings, then the session's person looked up by its string id.
     */
    private long getPersonLocalId(Uri sourceUri, Uri ciUri) {
        long personLocalId = ModuleUri.getPersonId(sourceUri);

        // Zero is the only value treated as absent, so any non-zero id from the uri is used as is.
        if (personLocalId == 0) {
            try {
                personLocalId = SettingsController.getInstance().getCurrentBelovedId();

                if (personLocalId == 0) {
                    personLocalId = OrmLiteUtils.findPersonByStringId(SessionController.getInstance().getPersonId()).getLocalId();
                }
            } catch (Exception e) {
                // On failure the error is reported and the value held so far, usually 0, is
                // returned.
                CareDroidBugReport.reportException(new CareDroidException("Module uri was missing the person id. Failed to retrieve person local id from session for ciuri: " + ciUri, e));
            }
        }

        return personLocalId;
    }

    /**
     * Returns a fresh completion that is only marked when the card query succeeds, so a failure
     * yields an unmarked completion rather than null.
     */
    private CardsCompletion getCardsCompletion(Uri uri) {
        CardsCompletion completion = new CardsCompletion();

        try {
            CardDao dao = (CardDao) Content.getInstance().getDao(Card.class);
            QueryBuilder<Card, Long> queryBuilder = dao.queryBuilder();
            queryBuilder.orderBy("created_at", false).where().eq("person_local_id", ModuleUri.getPersonId(uri)).and().eq("is_deleted", false);
            List<Card> cards = dao.query(queryBuilder.prepare());
            // A null result is replaced with an empty list so mark still runs and records that the
            // person has no cards.
            if (cards == null) {
                cards = new ArrayList<>();
            }

            completion.mark(mAppContext, cards);
        } catch (Exception e) {
            // The failure is only reported; the flow continues with the unmarked completion.
            CareDroidBugReport.reportWithException(TAG, "Failed to determine if card scan page should be excluded", e);
        }

        return completion;
    }
}
