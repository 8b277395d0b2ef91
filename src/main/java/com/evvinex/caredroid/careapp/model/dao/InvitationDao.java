/*
 * Data-access object for Invitation records; it adds nothing to BaseDao.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Invitation;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class InvitationDao extends BaseDao<Invitation> {

	/**
	 * Only the entity class is needed here; BaseDao failures surface as SQLException.
	 */
	public InvitationDao(Class<Invitation> tableClass) throws SQLException {
		super(tableClass);
	}

	/**
	 * Explicit ConnectionSource with the entity class.
	 */
	public InvitationDao(ConnectionSource connectionSource, Class<Invitation> tableClass) throws SQLException {
		super(connectionSource, tableClass);
	}

	/**
	 * Table mapping comes from a prebuilt DatabaseTableConfig.
	 */
	public InvitationDao(ConnectionSource connectionSource, DatabaseTableConfig<Invitation> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}
}
