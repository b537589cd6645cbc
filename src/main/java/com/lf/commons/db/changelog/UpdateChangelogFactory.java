package com.lf.commons.db.changelog;

import com.lf.commons.db.AbstractDatabase;
import com.lf.commons.db.ColumnValueMapper;

/**
 * This interface describes the methods to implement by a database support that
 * wants to provide update changelogs.
 */
public interface UpdateChangelogFactory {
	
	/**
     * Creates an update changelog on the given database/table/row/pk.
     * 
     * @param targetDB The target database to create the UPDATE log on.
     * @param tableName The name of the target table where the change happened.
     * @param oldRow The full record representation before update.
     * @param newRow The full record representation after update.
     * @param pkValue The primary key of the table where the update has been performed (if exists).
     * @return <code>true</code> if creating log successful, otherwise <code>false</code>.
     */
	boolean createUPDATEChangelog(AbstractDatabase targetDB, String tableName, ColumnValueMapper oldRow, ColumnValueMapper newRow, Integer pkValue);
}
