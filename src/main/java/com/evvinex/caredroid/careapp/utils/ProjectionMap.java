package com.evvinex.caredroid.careapp.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class is a customized type of HashMap which implements a really very
 * simple and light-weight way to map the original columns to the aliased
 * columns of a joined projection, effectively enabling use of projecion and
 * associated table filters by the Cursor Adapters
 * 
 */
public final class ProjectionMap extends LinkedHashMap<String, String> {

	// =============================================================
	// Private members
	// =============================================================
	private static final long serialVersionUID = -6028164705489508033L;

	// =============================================================
	// Constructor
	// =============================================================

	public ProjectionMap() {

	}

	// =============================================================
	// Package Static Method
	// =============================================================

	/**
	 * Put the mapping of the given column into the given table.
	 * 
	 * @param column
	 *            - original column name
	 * @param table
	 *            - original - target base tbale name
	 */
	public final void addMapping(final String column, final String table) {
		// Key is "table.column" and value is the bare column. For example, addMapping("name",
		// "users") stores "users.name" -> "name". Re-adding the same pair replaces the entry and
		// keeps its original position.
		super.put(table + "." + column, column);
	}

	/**
	 * Merges the contents of another ProjectionMap into the present instance
	 * 
	 * @param map
	 *            ProjectionMap to be added
	 */
	public final void mergeFrom(final ProjectionMap map) {
		// Entries from the other map overwrite existing keys. New keys are appended in the other
		// map's iteration order.
		for (Map.Entry<String, String> e : map.entrySet()) {
			super.put(e.getKey(), e.getValue());
		}
	}
}
