/*
 * Data-access object for Note records; all behaviour comes from BaseDao.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Note;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class NoteDao extends BaseDao<Note> {

	/**
	 * Only the entity class is passed; BaseDao errors surface as SQLException.
	 */
	public NoteDao(Class<Note> tableClass) throws SQLException {
		super(tableClass);
	}

	/**
	 * Explicit ConnectionSource plus the entity class.
	 */
	public NoteDao(ConnectionSource connectionSource, Class<Note> tableClass) throws SQLException {
		super(connectionSource, tableClass);
	}

	/**
	 * Table layout comes from a DatabaseTableConfig.
	 */
	public NoteDao(ConnectionSource connectionSource, DatabaseTableConfig<Note> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}
}
