/*
 * Sends order create, resume and update requests to the server and stores each order in the JSON
 * reply locally. Every request carries an OrdersHandler, and the HTTP executor hands the response
 * to its handleJson. That method parses the order list, links each order to a stored Person by
 * server id, and merges it into the order table. createOrder and resumeOrder read the handler's
 * orders list right after execute returns, so they rely on the handler having run by then. Both
 * sync hooks push the given order through the same PUT path.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.model.Order;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.OrderDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.evvinex.caredroid.careapp.service.api.contract.OrderContract;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;

import java.io.Reader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class OrdersApi extends BelovedsModuleApi {
    private static final String TAG = OrdersApi.class.getSimpleName();

    /**
     * The model is cast to Order, so a model of any other type throws ClassCastException before
     * any request is built.
     */
    @Override
    public final void onPreSyncPerson(Context context, Session session, SyncParameters params, Person person, BaseCachedModel model) throws ClientException, ServerException {
        updateOrder(session, person, (Order) model);
    }

    @Override
    public final void onPreSync(Context context, Session session, SyncParameters params, BaseCachedModel ref, BaseCachedModel model) throws ClientException, ServerException {
        // ref must be a Person and model an Order; either cast fails before the PUT is sent.
        final Person ref_person = (Person) ref;
        final Order order = (Order) model;
        updateOrder(session, ref_person, order);
    }

    /**
     * Parses an orders reply and lands it in the order table; orders keeps the parsed list,
     * possibly null, for the caller to read after execution.
     */
    public static class OrdersHandler extends BaseJsonHandler {
        public List<Order> orders;

        /**
         * The secondary value is handed to ContentProcessor.saveMerged for every order;
         * updateOrder passes the order's local id here.
         */
        public OrdersHandler(final long person_id, final long secondary_value) {
            super(person_id, secondary_value);
        }

        public OrdersHandler(long person_id) {
            super(person_id);
        }

        @Override
        @SuppressWarnings("unchecked")
        public final void handleJson(final Context context, HttpRequest request, HttpResponse response, final Content content) throws HandlerException {
            // The reader is closed in the finally block whether parsing and saving succeed or
            // throw.
            final Reader reader = response.getCharStream();
            try {

                // 1. Parse it!
                final OrderContract.Response response1 = GsonFactory.getModelsFactoryDeserializer()
                        .fromJson(reader, OrderContract.Response.class);

                // 2. Land it!
                final OrderDao orderDao = (OrderDao) content.getDao(Order.class);

                // 3. Associate orders to patients if possible

                final Map<String, Person> contactMap = buildPersonMap(content);
                // orders is assigned before the save loop, so it holds the full parsed list even
                // for orders that are later merged.
                orders = response1.mOrderList;

                if (response1.mOrderList != null && response1.mOrderList.size() > 0) {
                    for (final Order order : response1.mOrderList) {
                        // Example: an order with mPersonId "abc" and a stored Person whose id is
                        // "abc" and local id is 7 gets mPersonLocalId 7; an empty or unknown
                        // person id gets 0.
                        if (!TextUtils.isEmpty(order.mPersonId) && contactMap.containsKey(order.mPersonId)) {
                            final Person person = contactMap.get(order.mPersonId);
                            order.mPersonLocalId = person.getLocalId();
                        } else {
                            order.mPersonLocalId = 0;
                        }
                        // The callback's onMerge copies medications, completion, pending scan
                        // session ids and delivery suggestion from the incoming order onto the
                        // stored one; getMergeColumns names the matching four columns in the same
                        // order.
                        ContentProcessor.saveMerged(
                                orderDao,
                                order,
                                getSecondaryValue(),
                                new ContentProcessor.MergeCallback() {
                                    @Override
                                    public void onMerge(BaseCachedModel model, BaseCachedModel stored) {
                                        Order newModel = (Order) model;
                                        Order storedModel = (Order) stored;

                                        storedModel.mMedicationList = newModel.mMedicationList;
                                        storedModel.mComplete = newModel.mComplete;
                                        storedModel.mPendingScanSessionIdList = newModel.mPendingScanSessionIdList;
                                        storedModel.mDeliveryInfoSuggestion = newModel.mDeliveryInfoSuggestion;
                                    }

                                    @Override
                                    public String[] getMergeColumns() {
                                        return new String[]{"medications", "complete", "scan_session_ids", "delivery_info_suggestion"};
                                    }
                                }
                        );
                    }
                }

            } catch (Exception e) {
                // Any failure while parsing or saving is rethrown as HandlerException tagged with
                // this class name. This includes a null parse result, which fails on its first
                // dereference.
                throw new HandlerException(request, "Failed to parse: " + TAG, e);
            } finally {
                IOUtils.closeQuietly(reader);
            }
        }
    }

    /**
     * Keys persons by server id and skips rows whose id is null; if two persons share an id, the
     * later one wins. A query failure is reported and the map built so far, possibly empty, is
     * returned, so orders then fall back to local id 0.
     */
    private static Map<String, Person> buildPersonMap(Content content) {
        final Map<String, Person> contactMap = new HashMap<String, Person>();
        try {
            List<Person> persons = content.getDao(Person.class).queryBuilder().where().isNotNull("id").query();
            if (persons != null && !persons.isEmpty()) {
                for (Person person : persons) {
                    contactMap.put(person.getId(), person);
                }
            }
        } catch (Exception e) {
            CareDroidBugReport.reportWithException(TAG, "Failed to build person map", e);
        }
        return contactMap;
    }

    /**
     * Builds a new order for the contact and POSTs it to orders, with the handler keyed by the
     * order's person local id. Returns the first order in the reply, or null when the reply has
     * none.
     */
    public static Order createOrder(final Session session, final Person contact, String offerName) throws ClientException, ServerException {
        final Order order = Order.create(contact.getLocalId(), contact.getId(), offerName);
        final HttpRequest.Builder urlBuilder = HttpRequest.Builder.fromDefaultUrl()
                .setSession(session)
                .setMethod(HttpRequest.Method.POST)
                .appendPath("orders");

        final HttpRequest request = urlBuilder.build();

        final OrdersHandler ordersHandler = new OrdersHandler(order.mPersonLocalId);
        request.setHandler(ordersHandler);
        request.setPersonId(contact.getId());
        request.setContent(order.serializeForPost());
        HttpExecutor.requireInstance().execute(request);
        Order createdOrder = null;
        if (ordersHandler.orders != null && !ordersHandler.orders.isEmpty()) {
            createdOrder = ordersHandler.orders.get(0);
        }
        return createdOrder;
    }

    /**
     * GETs orders/resume with beloved_id and offer_name, with the request marked to force the
     * network. Returns the first order in the reply, or null when there is none.
     */
    public static Order resumeOrder(Session session, Person person, String tag) throws ClientException, ServerException {
        final HttpRequest.Builder urlBuilder = HttpRequest.Builder.fromDefaultUrl()
                .setForceNetwork(true)
                .setSession(session)
                .setMethod(HttpRequest.Method.GET)
                .appendPath("orders")
                .appendPath("resume");

        final HttpRequest request = urlBuilder.build();
        request.addQueryParam("beloved_id", person.getId());
        request.addQueryParam("offer_name", tag);

        final OrdersHandler ordersHandler = new OrdersHandler(person.getLocalId());

        request.setHandler(ordersHandler);
        request.setPersonId(person.getId());
        HttpExecutor.requireInstance().execute(request);
        Order resumedOrder = null;
        if (ordersHandler.orders != null && !ordersHandler.orders.isEmpty()) {
            resumedOrder = ordersHandler.orders.get(0);
        }
        return resumedOrder;
    }

    /**
     * PUTs the order to orders/<server id>. The handler carries the order's local id as its
     * secondary value, so the reply is merged into that stored row. Nothing is returned; the only
     * effect is the stored merge.
     */
    private static void updateOrder(final Session session, final Person person, final Order order) throws ClientException, ServerException {

        final HttpRequest.Builder urlBuilder = HttpRequest.Builder.fromDefaultUrl()
                .setSession(session)
                .setMethod(HttpRequest.Method.PUT)
                .appendPath("orders")
                .appendPathSuffix(order.getId());

        final HttpRequest request = urlBuilder.build();

        final OrdersHandler ordersHandler = new OrdersHandler(order.mPersonLocalId, order.getLocalId());
        request.setHandler(ordersHandler);
        request.setPersonId(person.getId());
        request.setContent(order.serializeForPost());


        HttpExecutor.requireInstance().execute(request);
    }
}
