// Stand-in for the Microblink scanning SDK (not served by any registry): told the metadata of a scan.
package com.microblink.metadata;

public interface MetadataListener {
    void onMetadataAvailable(Metadata metadata);
}
