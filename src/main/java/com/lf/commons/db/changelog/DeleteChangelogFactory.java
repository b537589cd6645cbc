package com.lf.commons.db.changelog;

import com.lf.commons.db.AbstractDatabase;
import com.lf.commons.db.ColumnValueMapper;

/**
 * This interface describes the methods to implement by a database support that
 * wants to provide delete changelogs.
 */
public interface DeleteChangelogFactory {

	/**
     * Creates a delete changelog on the given database/table/row/pk.
     * 
     * @param targetDB The target database to create the DELETE log on.
     * @param tableName The name of the target table where the change happened.
     * @param row The full record representation before deletion.
     * @param pkValue The primary key of the table where the deletion has been performed (if exists).
     * @return <code>true</code> if creating log successful, otherwise <code>false</code>.
     */
	boolean createDELETEChangelog(AbstractDatabase targetDB, String tableName, ColumnValueMapper row, Integer pkValue);
}
