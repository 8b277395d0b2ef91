package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Upload;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * DAO for Upload model.
 */
public class UploadDao extends BaseDao<Upload> {

	/**
	 * Constructor taking a connection source and a table config.
	 * 
	 * @throws java.sql.SQLException
	 *           if there is a SQL exception.
	 */
	public UploadDao(ConnectionSource connectionSource, DatabaseTableConfig<Upload> tableConfig) throws SQLException {
		// Table config and connection are handed unchanged to BaseDao, which owns the ORMLite
		// setup for Upload.
		super(connectionSource, tableConfig);
	}

	/**
	 * Constructor taking the data class.
	 * 
	 * @throws java.sql.SQLException
	 *           if there is a SQL exception.
	 */
	public UploadDao(Class<Upload> dataClass) throws SQLException {
		// Without a connection source, BaseDao has to get one before any query runs.
		super(dataClass);
	}

	/**
	 * Constructor taking a connection source and the data class.
	 * 
	 * @throws java.sql.SQLException
	 *           if there is a SQL exception.
	 */
	public UploadDao(ConnectionSource connectionSource, Class<Upload> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
}
