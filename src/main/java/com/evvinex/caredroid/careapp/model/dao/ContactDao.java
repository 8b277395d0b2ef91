/*
 * Data-access object for Contact records that adds one lookup of a single contact by its numeric
 * id on top of BaseDao.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Contact;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class ContactDao extends BaseDao<Contact> {

	/**
	 * Entity class only; SQLException from BaseDao propagates.
	 */
	public ContactDao(Class<Contact> tableClass) throws SQLException {
		super(tableClass);
	}

	/**
	 * Uses an explicit ConnectionSource.
	 */
	public ContactDao(ConnectionSource connectionSource, Class<Contact> tableClass) throws SQLException {
		super(connectionSource, tableClass);
	}

	/**
	 * Table mapping comes from a DatabaseTableConfig.
	 */
	public ContactDao(ConnectionSource connectionSource, DatabaseTableConfig<Contact> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}

	/* - Customized Queries ---------------------------------------------------------------------------------------------------------------- */

	public Contact queryById(final long id) throws SQLException {
		// Builds a query on the literal column _id and returns the first match; ORMLite's
		// queryForFirst gives null when no row has that id, so callers must handle a null result.
		return queryBuilder().where().eq("_id", id).queryForFirst();
	}
}
