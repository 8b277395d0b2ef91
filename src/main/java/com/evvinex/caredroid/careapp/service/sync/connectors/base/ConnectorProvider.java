/*
 * Declares an empty interface that defines no methods to implement.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors.base;

public interface ConnectorProvider {

}
