/*
 * Data-access object for Measurement records; every operation is inherited from BaseDao.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Measurement;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class MeasurementDao extends BaseDao<Measurement> {

	/**
	 * Entity-class-only form; setup failures come back as SQLException.
	 */
	public MeasurementDao(Class<Measurement> tableClass) throws SQLException {
		super(tableClass);
	}

	/**
	 * Pairs the given ConnectionSource with the entity class.
	 */
	public MeasurementDao(ConnectionSource connectionSource, Class<Measurement> tableClass) throws SQLException {
		super(connectionSource, tableClass);
	}

	/**
	 * Table layout is taken from the supplied DatabaseTableConfig.
	 */
	public MeasurementDao(ConnectionSource connectionSource, DatabaseTableConfig<Measurement> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}
}
