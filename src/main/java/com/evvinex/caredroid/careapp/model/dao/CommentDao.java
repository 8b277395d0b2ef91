/*
 * Data-access object for Comment records with no behaviour beyond BaseDao.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Comment;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class CommentDao extends BaseDao<Comment> {

	/**
	 * Takes just the entity class; SQLException from BaseDao passes straight through.
	 */
	public CommentDao(Class<Comment> tableClass) throws SQLException {
		super(tableClass);
	}

	/**
	 * Connects through the given ConnectionSource for the entity class.
	 */
	public CommentDao(ConnectionSource connectionSource, Class<Comment> tableClass) throws SQLException {
		super(connectionSource, tableClass);
	}

	/**
	 * Table layout comes from the supplied DatabaseTableConfig.
	 */
	public CommentDao(ConnectionSource connectionSource, DatabaseTableConfig<Comment> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}
}
