/*
 * Stores when syncs last ran, as System.currentTimeMillis stamps: one value for the last full
 * sync, a per-person marker list, and a list grouped by connector type whose entries each hold
 * their own per-connector markers. Each setter stamps the current time, either updating the marker
 * for that id or appending a new one. Each getter returns 0 when no marker exists. Because JSON
 * lacking a list leaves it null, the list getters and setters first go through
 * initializeArraysIfNeeded. The whole structure round-trips as JSON through GsonFactory's
 * internal-type Gson.
 */
package com.evvinex.caredroid.careapp.model.base;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the last update markers of full, per person and per connector syncs
 */
public final class SyncMarkers extends BaseModel {

    // -- Static factory and de/serializers BEGIN

    public static SyncMarkers deserialize(String json) {
        Gson gson = GsonFactory.getInternalTypeFactory();
        return gson.fromJson(json, SyncMarkers.class);
    }
    

    // -- GETTERS & SETTER BEGIN

    public final long getLastFullSync() {
        return mLastFullSync;
    }

    public final void setLastFullSync() {
        mLastFullSync = System.currentTimeMillis();
    }

    /**
     * Uses a linear search; with no entry for personId the result is 0, the same as for a person
     * never synced.
     */
    public final long getLastFullSyncForPerson(long personId) {
        initializeArraysIfNeeded();
        final EntityMarker marker = getMarkerFromList(mLastFullSyncForPerson, personId);
        return marker != null ? marker.mLastUpdate : 0;
    }

    /**
     * A repeated call for the same id overwrites the stored time instead of adding a second
     * marker.
     */
    public final void setLastFullSyncForPerson(long personId) {
        initializeArraysIfNeeded();
        final long now = System.currentTimeMillis();
        EntityMarker marker = getMarkerFromList(mLastFullSyncForPerson, personId);
        if (marker == null) {
            mLastFullSyncForPerson.add(new EntityMarker(personId, now));
        } else {
            marker.mLastUpdate = now;
        }
    }

    /**
     * Even a read goes through getMarkersForConnectorType, which appends an empty group for an
     * unknown connectorType, so querying a new type changes what serialize writes.
     */
    public final long getLastConnectorSync(int connectorType, long connectorId) {
        final List<EntityMarker> markerList = getMarkersForConnectorType(connectorType);
        final EntityMarker marker = getMarkerFromList(markerList, connectorId);
        return marker != null ? marker.mLastUpdate : 0;
    }

    /**
     * Example: on empty markers, setLastConnectorSync(2, 7) creates a group for type 2 and adds
     * marker (7, now); afterwards getLastConnectorSync(2, 7) returns that time and
     * getLastConnectorSync(2, 8) returns 0.
     */
    public final void setLastConnectorSync(int connectorType, long connectorId) {
        final List<EntityMarker> markerList = getMarkersForConnectorType(connectorType);
        EntityMarker marker = getMarkerFromList(markerList, connectorId);
        final long now = System.currentTimeMillis();
        if (marker == null) {
            markerList.add(new EntityMarker(connectorId, now));
        } else {
            marker.mLastUpdate = now;
        }
    }
    
    // -- GETTERS & SETTER END

    // -- BaseModel extends BEGIN

    public final String serialize() {
        Gson gson = GsonFactory.getInternalTypeFactory();
        return gson.toJson(this, SyncMarkers.class);
    }

    @Override
    public final String toString() {
        return "SyncMarkers{" +
            "mLastFullSync=" + mLastFullSync +
            ", mLastFullSyncForPerson=" + mLastFullSyncForPerson +
            ", mLastConnectorSync=" + mLastConnectorSync +
            '}';
    }

    // -- BaseModel extends END

    // -- HELPERS METHODS BEGIN

    private void initializeArraysIfNeeded() {
        if (mLastFullSyncForPerson == null) {
            mLastFullSyncForPerson = new ArrayList<>();
        }
        if (mLastConnectorSync == null) {
            mLastConnectorSync = new ArrayList<>();
        }
    }
    
    /**
     * Returns the first marker whose id matches, or null for a null list or no match; callers turn
     * null into 0.
     */
    private EntityMarker getMarkerFromList(List<EntityMarker> markerList, long entityId) {
        if (markerList != null) {
            for (EntityMarker marker : markerList) {
                if (marker.mEntityId == entityId) {
                    return marker;
                }
            }
        }
        return null;
    }

    private List<EntityMarker> getMarkersForConnectorType(int connectorType) {
        initializeArraysIfNeeded();
        List<EntityMarker> markers = null;
        // Only the first group with a matching type is used; a matching group whose list is null
        // counts as absent, and a new group for the same type is then appended.
        for (ConnectorMarker marker : mLastConnectorSync) {
            if (marker.mType == connectorType) {
                markers = marker.mMarkers;
                break;
            }
        }
        if (markers == null) {
            markers = new ArrayList<>();
            mLastConnectorSync.add(new ConnectorMarker(connectorType, markers));
        }
        return markers;
    }

    // -- HELPERS METHODS END


    // -- INNER CLASSES BEGIN


    /**
     * Last update marker of a back end entity
     */
    private static final class EntityMarker {

        public EntityMarker(long entityId, long lastUpdate) {
            this.mEntityId = entityId;
            this.mLastUpdate = lastUpdate;
        }

        @SerializedName("entity_id")
        public long mEntityId;

        @SerializedName("last_update")
        public long mLastUpdate;

        @Override
        public final String toString() {
            return "Marker [mEntityId=" + mEntityId + ", mLastUpdate=" + mLastUpdate + "]";
        }

    }

    private static final class ConnectorMarker {

        public ConnectorMarker(int type, List<EntityMarker> markers) {
            this.mType = type;
            this.mMarkers = markers;
        }

        @SerializedName("type")
        public int mType;

        @SerializedName("markers")
        public List<EntityMarker> mMarkers;

        @Override
        public final String toString() {
            return "ConnectorMarker [mType=" + mType + ", mMarkers=" + mMarkers + "]";
        }

    }

    // -- INNER CLASSES END

    // -- FIELDS BEGIN

    @SerializedName("last_full_sync")
    private long mLastFullSync = 0;

    /**
     * These lists have no initializer, unlike mLastFullSync, so they stay null until
     * initializeArraysIfNeeded runs or the JSON supplies them.
     */
    @SerializedName("last_full_sync_for_person")
    private List<EntityMarker> mLastFullSyncForPerson;

    @SerializedName("last_connector_sync")
    private List<ConnectorMarker> mLastConnectorSync;

    // -- FIELDS END
}
