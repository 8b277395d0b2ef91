/*
 * Data-access object for Person records that passes its constructor arguments straight to BaseDao.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Person;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class PersonDao extends BaseDao<Person> {

	/**
	 * Only the entity class is needed; SQLException is left to the caller.
	 */
	public PersonDao(Class<Person> tableClass) throws SQLException {
		super(tableClass);
	}

	/**
	 * Pairs a given ConnectionSource with the entity class.
	 */
	public PersonDao(ConnectionSource connectionSource, Class<Person> tableClass) throws SQLException {
		super(connectionSource, tableClass);
	}

	/**
	 * Table mapping comes from a DatabaseTableConfig.
	 */
	public PersonDao(ConnectionSource connectionSource, DatabaseTableConfig<Person> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}
}
