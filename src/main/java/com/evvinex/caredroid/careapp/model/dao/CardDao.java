/*
 * Data-access object for Card records; every operation comes from BaseDao.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Card;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class CardDao extends BaseDao<Card> {

	/**
	 * Only the entity class is given; BaseDao failures surface as SQLException.
	 */
	public CardDao(Class<Card> tableClass) throws SQLException {
		super(tableClass);
	}

	/**
	 * Explicit ConnectionSource plus the entity class.
	 */
	public CardDao(ConnectionSource connectionSource, Class<Card> tableClass) throws SQLException {
		super(connectionSource, tableClass);
	}

	/**
	 * Table mapping is taken from the supplied DatabaseTableConfig.
	 */
	public CardDao(ConnectionSource connectionSource, DatabaseTableConfig<Card> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}
}
