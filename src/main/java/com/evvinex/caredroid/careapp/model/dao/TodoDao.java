package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Todo;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class TodoDao extends BaseDao<Todo> {

	/**
	 * Entity class only; BaseDao errors surface as SQLException.
	 */
	public TodoDao(Class<Todo> tableClass) throws SQLException {
		super(tableClass);
	}

	/**
	 * Uses an explicit ConnectionSource.
	 */
	public TodoDao(ConnectionSource connectionSource, Class<Todo> tableClass) throws SQLException {
		super(connectionSource, tableClass);
	}

	/**
	 * Table layout comes from a DatabaseTableConfig.
	 */
	public TodoDao(ConnectionSource connectionSource, DatabaseTableConfig<Todo> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}
}
