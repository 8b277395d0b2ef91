/*
 * Data-access object for CalendarEvent records that passes each constructor's arguments unchanged
 * to BaseDao.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class CalendarEventDao extends BaseDao<CalendarEvent> {

	/**
	 * Needs only the entity class; SQLException from BaseDao propagates.
	 */
	public CalendarEventDao(Class<CalendarEvent> tableClass) throws SQLException {
		super(tableClass);
	}

	/**
	 * Uses the caller's ConnectionSource together with the entity class.
	 */
	public CalendarEventDao(ConnectionSource connectionSource, Class<CalendarEvent> tableClass) throws SQLException {
		super(connectionSource, tableClass);
	}

	/**
	 * Maps the table through a prebuilt DatabaseTableConfig.
	 */
	public CalendarEventDao(ConnectionSource connectionSource, DatabaseTableConfig<CalendarEvent> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}
}
