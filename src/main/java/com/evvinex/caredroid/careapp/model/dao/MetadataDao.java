/*
 * Data-access object for Metadata rows. Beyond the BaseDao constructors, it reads the row whose
 * type is options and turns its stored JSON into an Options object.
 */
package com.evvinex.caredroid.careapp.model.dao;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.model.Metadata;
import com.evvinex.caredroid.careapp.model.Options;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class MetadataDao extends BaseDao<Metadata> {

	public MetadataDao(Class<Metadata> tableClass) throws SQLException {
		super(tableClass);
	}

	public MetadataDao(ConnectionSource connectionSource, Class<Metadata> tableClass) throws SQLException {
		super(connectionSource, tableClass);
	}

	public MetadataDao(ConnectionSource connectionSource, DatabaseTableConfig<Metadata> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}

	public Options getOptions() {
		try {
			// Looks up the first Metadata row whose type column equals options.
			final Metadata metadata = OrmLiteUtils.findFirstWhere(this, "type", "options");
			// TextUtils.isEmpty treats null and zero-length strings alike, so a missing row and a
			// blank value both give null.
			if (metadata != null && !TextUtils.isEmpty(metadata.getValue())) {
				// Malformed JSON makes Gson throw an unchecked exception, which is not caught
				// here.
				return GsonFactory.getCacheFactory().fromJson(metadata.getValue(), Options.class);
			} else {
				return null;
			}
		} catch (SQLException e) {
			// The checked SQLException is wrapped, so callers of getOptions see a RuntimeException
			// instead.
			throw new RuntimeException(e);
		}
	}

}
