package com.lf.commons.db.derby;

import static org.junit.jupiter.api.Assertions.*;

import com.lf.commons.core.Log;
import com.lf.commons.db.DefaultDatabaseSupport;
import com.lf.commons.dialog.TaskDialog;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CreateDatabaseTaskTest {

	static {
		System.setProperty("derby.stream.error.file", new File(System.getProperty("java.io.tmpdir"), "lf-commons-derby.log").getPath());
	}

	@TempDir
	Path dir;

	@Test
	void dialogCreatesTheDatabaseAndRefusesAnExistingOne() throws Exception {
		Properties p = DerbyDatabase.createConnectionProperties(dir.resolve("new").toString(), "app", "pw", false, "", "");
		p.setProperty("PARAM_DB_CREATE", "true");
		DerbyEngineManager engine = new DerbyEngineManager();
		engine.setDatabase(new DerbyDatabase(p, new DefaultDatabaseSupport()));

		assertEquals(List.of(1, 2), show(engine, "Database successfully created"));
		assertTrue(engine.testConnection());
		assertEquals(List.of(4), show(engine, "Handler is invalid"));
		assertTrue(engine.stop());
	}

	/** Shows the dialog of a new task and returns the status codes it goes through. */
	List<Integer> show(DerbyEngineManager engine, String text) throws Exception {
		BlockingQueue<Integer> codes = new LinkedBlockingQueue<>();
		TaskDialog[] dialog = new TaskDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			dialog[0] = CreateDatabaseTask.createTask(null, "Create", engine, false);
			dialog[0].addPropertyChangeListener("status", e -> codes.add((Integer) e.getNewValue()));
			dialog[0].setVisible(true);
		});
		List<Integer> seen = new ArrayList<>();
		Integer code;
		do {
			code = codes.poll(60, TimeUnit.SECONDS);
			assertNotNull(code);
			seen.add(code);
		} while (code == 1);

		Log.log(Level.CONFIG, "t4 line to the viewer");
		String[] shown = new String[1];
		SwingUtilities.invokeAndWait(() -> shown[0] = area(dialog[0].getContentPane()).getText());
		assertTrue(shown[0].contains(text), shown[0]);
		assertTrue(shown[0].contains("t4 line to the viewer"), shown[0]);
		SwingUtilities.invokeAndWait(dialog[0]::dispose);
		return seen;
	}

	static JTextArea area(Container c) {
		for (Component x : c.getComponents()) {
			JTextArea a = x instanceof JTextArea ? (JTextArea) x : x instanceof Container ? area((Container) x) : null;
			if (a != null) return a;
		}
		return null;
	}
}
