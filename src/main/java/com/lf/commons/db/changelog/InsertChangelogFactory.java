package com.lf.commons.db.changelog;

import com.lf.commons.db.AbstractDatabase;
import com.lf.commons.db.ColumnValueMapper;

/**
 * This interface describes the methods to implement by a database support that
 * wants to provide insert changelogs.
 */
public interface InsertChangelogFactory {

	/**
	 * Creates an insert changelog on the given database/table/row/pk.
	 * 
	 * @param targetDB The target database to create the INSERT log on.
	 * @param tableName The name of the target table where the change happened.
	 * @param row The full record representation after insertion.
	 * @param pkValue The primary key of the table where the insertion has been performed (if exists).
	 * @return <code>true</code> if creating log successful, otherwise <code>false</code>.
	 */
	boolean createINSERTChangelog(AbstractDatabase targetDB, String tableName, ColumnValueMapper row, Integer pkValue);
}
