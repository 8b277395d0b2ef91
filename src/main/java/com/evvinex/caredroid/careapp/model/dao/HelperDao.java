/*
 * Data-access object for Helper records that passes its constructor arguments to BaseDao
 * unchanged.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Helper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class HelperDao extends BaseDao<Helper> {

	/**
	 * Entity-class-only form; SQLException from setup is not handled here.
	 */
	public HelperDao(Class<Helper> tableClass) throws SQLException {
		super(tableClass);
	}

	/**
	 * Explicit ConnectionSource and entity class.
	 */
	public HelperDao(ConnectionSource connectionSource, Class<Helper> tableClass) throws SQLException {
		super(connectionSource, tableClass);
	}

	/**
	 * Table mapping is read from the given DatabaseTableConfig.
	 */
	public HelperDao(ConnectionSource connectionSource, DatabaseTableConfig<Helper> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}
}
