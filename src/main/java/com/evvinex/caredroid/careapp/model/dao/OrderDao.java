/*
 * Data-access object for Order records; it adds nothing on top of BaseDao.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Order;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class OrderDao extends BaseDao<Order> {

	/**
	 * Takes the entity class alone; setup failures arrive as SQLException.
	 */
	public OrderDao(Class<Order> tableClass) throws SQLException {
		super(tableClass);
	}

	/**
	 * Binds to an explicit ConnectionSource.
	 */
	public OrderDao(ConnectionSource connectionSource, Class<Order> tableClass) throws SQLException {
		super(connectionSource, tableClass);
	}

	/**
	 * The table is described by the supplied DatabaseTableConfig.
	 */
	public OrderDao(ConnectionSource connectionSource, DatabaseTableConfig<Order> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}
}
