// Stand-in for the Microblink scanning SDK (not served by any registry): what a scan reports besides its results.
package com.microblink.metadata;

public abstract class Metadata {
}
