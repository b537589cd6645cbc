package com.lf.commons.db.postgresql;

import com.lf.commons.db.DefaultDatabaseSupport;

/**
 * The README's example: connects to PostgreSQL, creates a sequence, prints two next values and
 * drops it.
 */
public class SequenceExample {

	public static void main(String[] args) {
		PostgreSqlDatabase db = new PostgreSqlDatabase(
				PostgreSqlDatabase.buildProperties("127.0.0.1", 5432, "test", "", "postgres", ""),
				new DefaultDatabaseSupport());
		// Any nonzero result means no connection; the message uses the masked url so the password
		// is not printed.
		if (db.tryConnect(db.getConnectionUrl()) != 0) {
			throw new IllegalStateException("cannot connect to " + db.maskPassword(db.getConnectionUrl()));
		}
		// Starting at 1, the two lines printed are 1 and 2.
		db.createSequence("public", "EXAMPLE", 1);
		System.out.println(db.nextSequenceValue("public", "EXAMPLE"));
		System.out.println(db.nextSequenceValue("public", "EXAMPLE"));
		db.dropSequence("public", "EXAMPLE");
	}
}
