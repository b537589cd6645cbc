/*
 * Checks binding Swing components to the columns of an updatable row through component names.
 * bindComponents walks a container tree and maps prefixed names to columns. loadFromResultSet and
 * loadFromResultSetEdt fill the components, and saveToResultSet writes their values back. The
 * debug printouts list bound columns not yet loaded or written. Binding comes first, and each load
 * variant only works on its own side of the event thread.
 */
package com.lf.commons.db;

import static org.junit.jupiter.api.Assertions.*;

import com.lf.commons.gui.combo.ComboItem;
import com.lf.commons.gui.field.ValueField;
import com.lf.commons.util.ObjectIntMap;

import java.awt.Component;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ResultSetBindingTest {

	/**
	 * Sets the name that the binding reads to find a column, and returns the component for inline
	 * use.
	 */
	static <T extends Component> T named(T c, String name) {
		c.setName(name);
		return c;
	}

	/**
	 * Captures System.out while r runs and restores it in finally, so a throwing r cannot leave
	 * output redirected.
	 */
	static String printed(Runnable r) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			r.run();
		} finally {
			System.setOut(out);
		}
		return bytes.toString();
	}

	@Test
	void bindsLoadsAndSavesFieldsByName() throws Exception {
		AbstractDatabase db = Dbs.connect("pg");
		Connection c = db.getConnection(null);
		Dbs.run(c, "drop table if exists T6RSB", "create table T6RSB (ID int primary key, NAME varchar(20), ACTIVE char(1), KIND int, HOME_CITY varchar(20))",
				"insert into T6RSB values (1, 'Anna', 'Y', 2, 'Rome')");
		// The prefixes TXT_, CHK_, CMB_ and I18N_VAL_ are cut away to give the columns NAME,
		// ACTIVE, KIND and HOME_CITY.
		JTextField name = named(new JTextField(), "TXT_NAME");
		JCheckBox active = named(new JCheckBox(), "CHK_ACTIVE");
		JComboBox combo = named(new JComboBox(new Object[]{new ComboItem(1, "one"), new ComboItem(2, "two")}), "CMB_KIND");
		ValueField city = named(new ValueField(), "I18N_VAL_HOME_CITY");
		JPanel inner = new JPanel(), form = new JPanel();
		inner.add(city);
		// This name does not begin with a bound prefix, so it does not bind to NAME; the plain
		// "ID" label below likewise leaves ID unbound.
		inner.add(named(new JTextField(), "LBL_NAME_I18N"));
		form.add(name);
		form.add(active);
		form.add(combo);
		form.add(inner);
		form.add(named(new JLabel(), "ID"));
		ResultSet rs = JdbcUtil.executeQuery(c, "select * from T6RSB", ResultSet.CONCUR_UPDATABLE);
		assertTrue(rs.next());

		ResultSetBinding binding = new ResultSetBinding("T6RSB");
		// Keys follow the depth-first order of discovery: the direct children of form, then city
		// inside inner.
		ObjectIntMap bound = binding.bindComponents(db, rs, form);
		// the first component of a column wins; a name needs a prefix
		assertEquals(List.of("NAME", "ACTIVE", "KIND", "HOME_CITY"), bound.getKeys());
		assertSame(name, bound.get("NAME"));
		// Entries are numbered from 001 in binding order, so the fourth column, HOME_CITY, prints
		// as 004.
		assertTrue(printed(binding::debugPrintLoadLosers).contains("004. dbfield = HOME_CITY"));

		assertTrue(binding.loadFromResultSet(rs));
		assertEquals("Anna", name.getText());
		assertTrue(active.isSelected());
		// The Edt variant throws off the event thread, and the plain variant throws on it.
		assertThrows(IllegalStateException.class, () -> binding.loadFromResultSetEdt(rs));
		// A one-element array carries the result out of the lambda.
		boolean[] loaded = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			assertThrows(IllegalStateException.class, () -> binding.loadFromResultSet(rs));
			loaded[0] = binding.loadFromResultSetEdt(rs);
		});
		assertTrue(loaded[0]);
		assertEquals(2, ((ComboItem) combo.getSelectedItem()).getValue());
		assertEquals("Rome", city.getValue());
		// After the load no column is left unloaded, but every column stays listed as unwritten
		// until a save.
		assertEquals("", printed(binding::debugPrintLoadLosers));
		assertTrue(printed(binding::debugPrintWriteLosers).contains("004. dbfield = HOME_CITY"));
		assertTrue(printed(() -> ResultSetBinding.debugPrint(bound)).contains("001. dbfield = NAME, comp = JTextField"));

		SwingUtilities.invokeAndWait(() -> {
			name.setText("Bert");
			active.setSelected(false);
			combo.setSelectedIndex(0);
			city.setValue("Oslo");
		});
		assertTrue(binding.saveToResultSet(rs));
		assertEquals("", printed(binding::debugPrintWriteLosers));
		rs.updateRow();
		rs.close();
		ResultSet other = JdbcUtil.executeQuery(c, "select NAME, ACTIVE, KIND, HOME_CITY from T6RSB");
		assertTrue(other.next());
		// The cleared check box stores "N", and combo index 0 stores the value 1 of its ComboItem.
		assertEquals(List.of("Bert", "N", "1", "Oslo"), List.of(other.getString(1), other.getString(2), other.getString(3), other.getString(4)));
		// other is not the result set the binding was bound to, and saving into it throws.
		assertThrows(IllegalArgumentException.class, () -> binding.saveToResultSet(other));
		other.close();

		// a combo box without a selection clears its column
		ResultSet again = JdbcUtil.executeQuery(c, "select * from T6RSB", ResultSet.CONCUR_UPDATABLE);
		assertTrue(again.next());
		// Rebinds to the new result set before saving into it.
		binding.bindComponents(db, again, form);
		SwingUtilities.invokeAndWait(() -> combo.setSelectedIndex(-1));
		assertTrue(binding.saveToResultSet(again));
		again.updateRow();
		again.close();
		ResultSet kind = JdbcUtil.executeQuery(c, "select KIND from T6RSB");
		assertTrue(kind.next());
		// With no selection, KIND is now SQL NULL.
		assertNull(kind.getObject(1));
		kind.close();
		JdbcUtil.execute(c, "drop table T6RSB");
	}
}
