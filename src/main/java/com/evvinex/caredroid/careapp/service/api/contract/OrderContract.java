package com.evvinex.caredroid.careapp.service.api.contract;

import com.evvinex.caredroid.careapp.model.Order;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Orders endpoint contract
 */
public class OrderContract implements BelovedsModuleApi.Contract {

    /**
     * API entities
     */
    public static final String ENTITY_PATH_ORDERS = "orders";

    /**
     * API GET query parameter Beloved's identifier
     */
    public static final String QUERY_PARAM_BELOVED_ID = "beloved_id";

    /**
     * API GET query parameter offer's identifier
     */
    public static final String QUERY_PARAM_OFFER_NAME = "offer_name";

    /**
     * API entity path for resume
     */
    public static final String ENTITY_PATH_RESUME = "resume";


    /* Response entities */

    public static class Response {
        /**
         * The list is public and left null when the key is missing; readers must check for null.
         */
        public static final String TAG_ORDERS = "orders";

        @SerializedName(TAG_ORDERS)
        public List<Order> mOrderList;
    }
}
