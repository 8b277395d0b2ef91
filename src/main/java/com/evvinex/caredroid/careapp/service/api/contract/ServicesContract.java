package com.evvinex.caredroid.careapp.service.api.contract;

import com.evvinex.caredroid.careapp.model.Service;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Contract for services request endpoint
 */
public class ServicesContract implements BelovedsModuleApi.Contract {

    /**
     * Services entities
     */
    public static final String ENTITY_SERVICES = "services";


    /**
     * Response class used to map the json object answer into a list of {@link com.evvinex.caredroid.careapp.model.Service}
     */
    public static final class Response {

        /**
         * Must match ENTITY_SERVICES only by value; the two are separate constants.
         */
        public static final String ROOT = "services";


        @SerializedName(ROOT)
        private List<Service> mServiceList;

        public final List<Service> getServiceList() {
            // Stores the empty list on first call.
            if (mServiceList == null) mServiceList = new ArrayList<Service>();
            return mServiceList;
        }
    }
}
