/*
 * Data-access object for Dossier records; all behaviour comes from BaseDao.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class DossierDao extends BaseDao<Dossier> {

	/**
	 * Only the entity class is passed; BaseDao errors arrive as SQLException.
	 */
	public DossierDao(Class<Dossier> tableClass) throws SQLException {
		super(tableClass);
	}

	/**
	 * Pairs a caller-supplied ConnectionSource with the entity class.
	 */
	public DossierDao(ConnectionSource connectionSource, Class<Dossier> tableClass) throws SQLException {
		super(connectionSource, tableClass);
	}

	/**
	 * Describes the table through a DatabaseTableConfig.
	 */
	public DossierDao(ConnectionSource connectionSource, DatabaseTableConfig<Dossier> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}
}
