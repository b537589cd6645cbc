/*
 * Runs the create-database task dialog twice for one embedded Derby database. The first run
 * creates it, and the second ends with an invalid-handler status because the database already
 * exists. show polls the dialog's last label until the status appears. It then checks that the
 * dialog's log text area holds the status and also a log line sent after the task.
 */
package com.lf.commons.db.derby;

import static org.junit.jupiter.api.Assertions.*;

import com.lf.commons.core.Log;
import com.lf.commons.db.DefaultDatabaseSupport;
import com.lf.commons.dialog.TaskDialog;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Path;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CreateDatabaseTaskTest {

	static {
		// Sends Derby's error log to a temp file; it is set in a static block so it is in place
		// before any test starts Derby.
		System.setProperty("derby.stream.error.file", new File(System.getProperty("java.io.tmpdir"), "lf-commons-derby.log").getPath());
	}

	@TempDir
	Path dir;

	@Test
	void dialogCreatesTheDatabaseAndRefusesAnExistingOne() throws Exception {
		Properties p = DerbyDatabase.createConnectionProperties(dir.resolve("new").toString(), "app", "pw", false, "", "");
		// Allows the task to create the database, since it does not exist yet.
		p.setProperty("PARAM_DB_CREATE", "true");
		DerbyEngineManager engine = new DerbyEngineManager();
		engine.setDatabase(new DerbyDatabase(p, new DefaultDatabaseSupport()));

		// The second run uses the same, now existing, database and ends with "Handler is invalid".
		show(engine, "Database successfully created");
		assertTrue(engine.testConnection());
		show(engine, "Handler is invalid");
		assertTrue(engine.stop());
	}

	/** Shows the dialog of a new task and waits until it shows the status text. */
	void show(DerbyEngineManager engine, String status) throws Exception {
		TaskDialog[] dialog = new TaskDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			// Created and shown on the event thread, as Swing requires.
			dialog[0] = CreateDatabaseTask.createTask(null, "Create", engine, false);
			dialog[0].setVisible(true);
		});
		String[] shown = new String[1];
		// Up to 600 polls, 100 ms apart, give about a minute; after a timeout the assert reports
		// the last text seen.
		for (int i = 0; i < 600 && !status.equals(shown[0]); i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> shown[0] = last(dialog[0].getContentPane(), JLabel.class).getText());
		}
		assertEquals(status, shown[0]);

		// Logged after the task ends, so it checks that the open dialog's viewer still receives
		// log lines.
		Log.log(Level.CONFIG, "t4 line to the viewer");
		SwingUtilities.invokeAndWait(() -> shown[0] = last(dialog[0].getContentPane(), JTextArea.class).getText());
		assertTrue(shown[0].contains(status), shown[0]);
		assertTrue(shown[0].contains("t4 line to the viewer"), shown[0]);
		SwingUtilities.invokeAndWait(dialog[0]::dispose);
	}

	/** the last component of a type in a container, depth first */
	static <T> T last(Container c, Class<T> type) {
		T found = null;
		for (Component x : c.getComponents()) {
			// A match is taken without searching inside it, while other containers are searched.
			// Any later match replaces an earlier one, so the deepest-last match wins.
			T t = type.isInstance(x) ? type.cast(x) : x instanceof Container ? last((Container) x, type) : null;
			if (t != null) found = t;
		}
		return found;
	}
}
