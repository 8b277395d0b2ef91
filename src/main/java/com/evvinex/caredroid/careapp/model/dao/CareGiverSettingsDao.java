/*
 * Data-access object for CareGiverSettings records that only passes its constructors through to
 * BaseDao.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class CareGiverSettingsDao extends BaseDao<CareGiverSettings> {

	/**
	 * Entity class alone; any SQLException thrown by the BaseDao constructor is not caught here.
	 */
	public CareGiverSettingsDao(Class<CareGiverSettings> tableClass) throws SQLException {
		super(tableClass);
	}

	/**
	 * Attaches the DAO to the given ConnectionSource.
	 */
	public CareGiverSettingsDao(ConnectionSource connectionSource, Class<CareGiverSettings> tableClass) throws SQLException {
		super(connectionSource, tableClass);
	}

	/**
	 * Uses a DatabaseTableConfig in place of the annotated class to describe the table.
	 */
	public CareGiverSettingsDao(ConnectionSource connectionSource, DatabaseTableConfig<CareGiverSettings> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}
}
