/*
 * Syncs a person's insurance cards with the server under people/{id}/insurance_cards. Create hooks
 * POST, pre-sync hooks PUT, post-sync hooks DELETE, and the person fetch GETs the full list. Every
 * response is streamed through CardsHandler. It saves each card whose person exists locally,
 * merges card_data from the stored copy, and can redirect a card onto a new local card from the
 * same client session. Only a GET deletes local cards that the server did not return. None of
 * these calls produces linked items.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.CardDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.j256.ormlite.stmt.QueryBuilder;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;

import java.io.IOException;
import java.sql.SQLException;

import org.apache.commons.io.IOUtils;

@SuppressLint("LogTagMismatch")
public class CardsApi extends BelovedsModuleApi {
    /**
     * Unused by the methods shown; the handler logs and tags errors with its own logTag.
     */
    private static final String logTag = CardsApi.class.getSimpleName();

    /**
     * Both create hooks ignore the context and parameters and POST the card. The casts fail for
     * models of other types.
     */
    @Override
    public final LinkedItems getLinkedItemsForPerson(Context context, Session session, SyncParameters parameters, Person person, BaseCachedModel card) throws ClientException, ServerException {
        return createCard(session, person, (Card) card);
    }

    @Override
    public final LinkedItems getLinkedItems(Context context, Session session, SyncParameters parameters, BaseCachedModel person) throws ClientException, ServerException {
        return getPersonLinkedItems(session, parameters, (Person) person);
    }

    @Override
    public final LinkedItems getLinkedItemsFor(Context context, Session session, SyncParameters parameters, final BaseCachedModel person, final BaseCachedModel card) throws ClientException, ServerException {
        return createCard(session, (Person) person, (Card) card);
    }

    /**
     * Pre-sync hooks PUT local edits, and post-sync hooks below DELETE the card.
     */
    @Override
    public final void onPreSyncPerson(Context context, Session session, SyncParameters parameters, Person person, BaseCachedModel card) throws ClientException, ServerException {
        updateCard(session, person, (Card) card);
    }

    @Override
    public final void onPreSync(Context context, Session session, SyncParameters parameters, BaseCachedModel person, BaseCachedModel card) throws ClientException, ServerException {
        updateCard(session, (Person) person, (Card) card);
    }

    @Override
    public final void onPostSyncPerson(Context context, Session session, SyncParameters parameters, Person person, BaseCachedModel card) throws ClientException, ServerException {
        deleteCard(session, person, (Card) card);
    }

    @Override
    public final void onPostSync(Context context, Session session, SyncParameters parameters, BaseCachedModel person, BaseCachedModel card) throws ClientException, ServerException {
        deleteCard(session, (Person) person, (Card) card);
    }

    /**
     * GETs all cards for the person, without a date range. The handler treats the response as the
     * complete list for stale cleanup.
     */
    @Override
    public final LinkedItems getPersonLinkedItems(Session session, SyncParameters parameters, Person person) throws ClientException, ServerException {
        HttpRequest request = HttpRequest.Builder.fromDefaultUrl()
                .setSession(session)
                .setMethod(HttpRequest.Method.GET)
                .appendPath("people")
                .appendPathSuffix(person.getId())
                .appendPath("insurance_cards")
                .build();

        CardsHandler cardsHandler = new CardsHandler(person.getLocalId());
        request.setHandler(cardsHandler);
        request.setPersonId(person.getId());
        HttpExecutor.requireInstance().execute(request);
        // Cards bring no linked models, so an empty set is returned after the handler has saved
        // the results.
        return new LinkedItems();
    }

    /**
     * Public and static so it can be called outside the sync hooks. The handler is given only the
     * card's person local id.
     */
    public static LinkedItems createCard(Session session, Person person, Card card) throws ClientException, ServerException {
        HttpRequest request = HttpRequest.Builder.fromDefaultUrl()
                .setSession(session)
                .setMethod(HttpRequest.Method.POST)
                .appendPath("people")
                .appendPathSuffix(person.getId())
                .appendPath("insurance_cards")
                .build();

        // Unlike calendar events, the card's own local id is not passed, so the handler's
        // getSecondaryValue comes from whatever BaseJsonHandler sets with the single-value
        // constructor.
        CardsHandler handler = new CardsHandler(card.getPersonLocalId());
        request.setHandler(handler);
        request.setContent(card.serializeForPost());
        request.setPersonId(person.getId());
        HttpExecutor.requireInstance().execute(request);
        return new LinkedItems();
    }

    private static void updateCard(Session session, Person person, Card card) throws ClientException, ServerException {
        HttpRequest request = HttpRequest.Builder.fromDefaultUrl()
                .setSession(session)
                .setMethod(HttpRequest.Method.PUT)
                .appendPath("people")
                .appendPathSuffix(person.getId())
                .appendPath("insurance_cards")
                .appendPathSuffix(card.getId())
                .build();

        CardsHandler handler = new CardsHandler(card.getPersonLocalId());
        request.setHandler(handler);
        request.setContent(card.serializeForPost());
        request.setPersonId(person.getId());
        HttpExecutor.requireInstance().execute(request);
    }

    /**
     * Sends no body, but the response still goes through CardsHandler and any listed cards are
     * saved.
     */
    private static void deleteCard(Session session, Person person, Card card) throws ClientException, ServerException {
        HttpRequest request = HttpRequest.Builder.fromDefaultUrl()
                .setSession(session)
                .setMethod(HttpRequest.Method.DELETE)
                .appendPath("people")
                .appendPathSuffix(person.getId())
                .appendPath("insurance_cards")
                .appendPathSuffix(card.getId())
                .build();

        CardsHandler handler = new CardsHandler(card.getPersonLocalId());
        request.setHandler(handler);
        request.setPersonId(person.getId());
        HttpExecutor.requireInstance().execute(request);
    }

    /**
     * Streams the response with a JsonReader, so only the insurance_cards array is turned into
     * models and other top-level keys are skipped.
     */
    public static class CardsHandler extends BaseJsonHandler {
        private static final String logTag = CardsHandler.class.getSimpleName();

        public CardsHandler(long personLocalId) {
            super(personLocalId);
        }

        @Override
        public final void handleJson(Context context, HttpRequest request, HttpResponse response, Content content) throws HandlerException {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(logTag, "request=" + request.toString());
            }

            final JsonReader reader = new JsonReader(response.getCharStream());
            try {
                final Gson gson = GsonFactory.getModelsFactoryDeserializer();
                // Records the person's existing local cards before parsing; each card id seen in
                // the response is then removed from this set.
                final ContentProcessor.StaleRefs staleRefs = ContentProcessor.findStaleRefs(content, Card.class, "person_local_id", getPrimaryValue());
                // Expects a top-level JSON object; an array or primitive here throws and is
                // reported as a parse failure.
                reader.beginObject();
                while (reader.hasNext()) {
                    final String name = reader.nextName();
                    if (name.equals("insurance_cards")) {
                        handleCards(request, content, reader, gson, getSecondaryValue(), staleRefs);

                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();

                // Deletion runs only for GET, since POST, PUT and DELETE responses are not the
                // person's full card list.
                if (request.getMethod() == HttpRequest.Method.GET) {
                    ContentProcessor.deleteStaleRefs(content, Card.class, staleRefs);
                }
            } catch (final JsonParseException e) {
                // Wraps JSON, stream and database errors alike as parse failures of this handler.
                // Any other exception is not caught.
                throw new HandlerException(request, "Failed to parse: " + logTag, e);
            } catch (IOException e) {
                throw new HandlerException(request, "Failed to parse: " + logTag, e);
            } catch (SQLException e) {
                throw new HandlerException(request, "Failed to parse: " + logTag, e);
            } finally {
                IOUtils.closeQuietly(reader);
            }
        }

        /**
         * Reads the insurance_cards array element by element, resolving each card's person,
         * choosing its local id, and saving it with a merge. It leaves the reader positioned after
         * the array.
         */
        private static void handleCards(HttpRequest request, Content content, JsonReader reader, Gson gson, final long clientUserLocalId, ContentProcessor.StaleRefs staleRefs) throws IOException, SQLException {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(logTag, "Starting handling caregiver settings");
            }
            final CardDao cardDao = (CardDao) content.getDao(Card.class);

            reader.beginArray();
            while (reader.hasNext()) {

                final Card card = gson.fromJson(reader, Card.class);
                // The person is looked up by the server string id on the card, not by the
                // handler's person id. A card can therefore attach to whichever local person
                // matches.
                Person person = OrmLiteUtils.findPersonByStringId(card.mPersonId);
                // Cards whose person is not found locally, or has an empty id, are not saved.
                if (person != null && !TextUtils.isEmpty(person.getId())) {
                    card.mPersonLocalId = person.getLocalId();

                    final long localId;
                    // Without a client session id the card keeps the handler's secondary value as
                    // its local id.
                    if (!TextUtils.isEmpty(card.mClientSessionId)) {
                        // reuse the local id of a new card from the same client session that still has a temporary front photo
                        final CardDao dao = (CardDao) content.getDao(Card.class);
                        QueryBuilder<Card, Long> builder = dao.queryBuilder();
                        builder.where()
                                .isNotNull("front_photo_temporary_upload").and()
                                .eq("client_session_id", card.mClientSessionId).and()
                                .eq("is_new", true);
                        // Only the first match is used. The match must still be flagged new and
                        // have a temporary front photo upload.
                        Card existin = dao.queryForFirst(builder.prepare());
                        if (existin != null) {
                            // Marks the incoming card with mNeedTrigger whenever it is redirected
                            // onto the existing local card.
                            card.mNeedTrigger = true;
                            localId = existin.getLocalId();
                        } else {
                            localId = clientUserLocalId;
                        }
                    } else {
                        localId = clientUserLocalId;
                    }

                    // The third argument is always clientUserLocalId; the redirected id reaches
                    // saveMerged only through getForcedLocalId.
                    ContentProcessor.saveMerged(cardDao, card, clientUserLocalId, new ContentProcessor.ForceMergeCallback() {
                        @Override
                        public void onMerge(BaseCachedModel oldModel, BaseCachedModel newModel) {
                            final Card oldCard = (Card) oldModel;
                            final Card newCard = (Card) newModel;
                            // Keeps the stored card_data when the server copy omits it. Example:
                            // old card_data "A" and a new null value gives "A", while a new value
                            // "B" replaces "A".
                            if (newCard.mCardData == null && oldCard.mCardData != null) {
                                newCard.mCardData = oldCard.mCardData;
                            }
                        }

                        @Override
                        public long getForcedLocalId() {
                            // Effectively final local captured by the callback: either the matched
                            // new card's local id or clientUserLocalId.
                            return localId;
                        }

                        @Override
                        public String[] getMergeColumns() {
                            // Names card_data as the only column handled by the merge.
                            return new String[]{"card_data"};
                        }
                    });
                }
                // Runs even for skipped cards, so a local card whose id the server listed is never
                // deleted by the GET cleanup, even if it was not saved.
                staleRefs.remove(card.getId());
            }
            reader.endArray();
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(logTag, "End handling caregiver settings");
            }
        }

    }

    public interface Contract extends BelovedsModuleApi.Contract {

    }

}
