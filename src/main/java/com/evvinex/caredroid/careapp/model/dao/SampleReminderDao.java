/*
 * Data-access object for SampleReminder records that adds no queries beyond those BaseDao
 * provides.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class SampleReminderDao extends BaseDao<SampleReminder> {

	/**
	 * Takes just the entity class; SQLException from the superclass reaches the caller.
	 */
	public SampleReminderDao(Class<SampleReminder> tableClass) throws SQLException {
		super(tableClass);
	}

	/**
	 * Attaches the DAO to an explicit ConnectionSource.
	 */
	public SampleReminderDao(ConnectionSource connectionSource, Class<SampleReminder> tableClass) throws SQLException {
		super(connectionSource, tableClass);
	}

	/**
	 * Table layout is read from the given DatabaseTableConfig instead of the annotated class.
	 */
	public SampleReminderDao(ConnectionSource connectionSource, DatabaseTableConfig<SampleReminder> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}

}
