/*
 * Data-access object for LocalNotification records with no behaviour of its own beyond the BaseDao
 * constructors.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.LocalNotification;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class LocalNotificationDao extends BaseDao<LocalNotification> {

	/**
	 * Takes only the entity class; SQLException from BaseDao passes through.
	 */
	public LocalNotificationDao(Class<LocalNotification> tableClass) throws SQLException {
		super(tableClass);
	}

	/**
	 * Attaches the DAO to an explicit ConnectionSource.
	 */
	public LocalNotificationDao(ConnectionSource connectionSource, Class<LocalNotification> tableClass) throws SQLException {
		super(connectionSource, tableClass);
	}

	/**
	 * Reads the table mapping from a DatabaseTableConfig instead of the annotated class.
	 */
	public LocalNotificationDao(ConnectionSource connectionSource, DatabaseTableConfig<LocalNotification> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}
}
