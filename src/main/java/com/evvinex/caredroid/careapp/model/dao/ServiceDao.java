/*
 * Data-access object for Service records; all behaviour comes from BaseDao.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Service;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class ServiceDao extends BaseDao<Service> {

	/**
	 * Only the entity class is given; SQLException from BaseDao propagates.
	 */
	public ServiceDao(Class<Service> tableClass) throws SQLException {
		super(tableClass);
	}

	/**
	 * Explicit ConnectionSource with the entity class.
	 */
	public ServiceDao(ConnectionSource connectionSource, Class<Service> tableClass) throws SQLException {
		super(connectionSource, tableClass);
	}

	/**
	 * Table mapping comes from the supplied DatabaseTableConfig.
	 */
	public ServiceDao(ConnectionSource connectionSource, DatabaseTableConfig<Service> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}
}
