// Stand-in for the Microblink scanning SDK (not served by any registry): the recognizers' resources (none are loaded here).
package com.microblink.recognition;

public enum ResourceManager {
    INSTANCE;

    public void unloadAllResources() {
    }
}
