/*
 * Data-access object for Settings records that passes each constructor's arguments unchanged to
 * BaseDao.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Settings;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class SettingsDao extends BaseDao<Settings> {

	/**
	 * Takes the entity class alone; any SQLException is not caught here.
	 */
	public SettingsDao(Class<Settings> tableClass) throws SQLException {
		super(tableClass);
	}

	/**
	 * Binds to the caller's ConnectionSource.
	 */
	public SettingsDao(ConnectionSource connectionSource, Class<Settings> tableClass) throws SQLException {
		super(connectionSource, tableClass);
	}

	/**
	 * Describes the table by a DatabaseTableConfig instead of the class.
	 */
	public SettingsDao(ConnectionSource connectionSource, DatabaseTableConfig<Settings> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}
}
