/*
 * Data-access object for Notification records with no behaviour beyond the BaseDao constructors it
 * passes through.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Notification;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class NotificationDao extends BaseDao<Notification> {

	/**
	 * Entity-class-only form; SQLException from BaseDao propagates.
	 */
	public NotificationDao(Class<Notification> tableClass) throws SQLException {
		super(tableClass);
	}

	/**
	 * Works over the supplied ConnectionSource.
	 */
	public NotificationDao(ConnectionSource connectionSource, Class<Notification> tableClass) throws SQLException {
		super(connectionSource, tableClass);
	}

	/**
	 * Reads the table mapping from the given DatabaseTableConfig rather than the class.
	 */
	public NotificationDao(ConnectionSource connectionSource, DatabaseTableConfig<Notification> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}
}
