/*
 * Data-access object for Sample records; every operation is inherited from BaseDao.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Sample;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class SampleDao extends BaseDao<Sample> {

	/**
	 * Entity class only; any SQLException from BaseDao passes through.
	 */
	public SampleDao(Class<Sample> tableClass) throws SQLException {
		super(tableClass);
	}

	/**
	 * Uses the caller's ConnectionSource.
	 */
	public SampleDao(ConnectionSource connectionSource, Class<Sample> tableClass) throws SQLException {
		super(connectionSource, tableClass);
	}

	/**
	 * Describes the table through a prebuilt DatabaseTableConfig.
	 */
	public SampleDao(ConnectionSource connectionSource, DatabaseTableConfig<Sample> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}
}
