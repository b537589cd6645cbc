/*
 * Tests two database combo boxes filled from a DefaultDatabaseSupport. One has an optional empty
 * item and the other an optional "Please choose" hint item, and in both the extra item comes
 * first, so a full list holds one item more than the support has entries. The checks cover
 * selection by key, name and entry, whether selecting tells the action listeners, that a rebuild
 * through setShowCode keeps the selection, and that entries can be removed. Every check runs
 * inside an edt block.
 */
package com.lf.commons.vfs.combo;

import static com.lf.commons.dock.SplitDockPanelTest.edt;
import static org.junit.jupiter.api.Assertions.*;

import com.lf.commons.db.DatabaseInfo;
import com.lf.commons.db.DefaultDatabaseSupport;
import com.lf.commons.db.derby.DerbyDatabase;
import com.lf.commons.db.impl.MySqlDatabase;
import com.lf.commons.db.postgresql.PostgreSqlDatabase;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class DbComboBoxTest {

	@Test
	void listsConnectorsAndSelects() throws Exception {
		edt(() -> {
			DefaultDatabaseSupport support = new DefaultDatabaseSupport();
			DbComboBox combo = new DbComboBox();
			DatabaseInfo[] entries = support.getEntries();
			combo.setDataSource(support);
			assertEquals(entries.length + 1, combo.getItemCount());
			assertTrue(combo.isEmptyItemSelected());
			assertNull(combo.getSelectedEntry());
			assertNull(combo.getSelectedKey());
			DatabaseInfo pg = support.getEntry(PostgreSqlDatabase.class.getName());
			DatabaseInfo my = support.getEntry(MySqlDatabase.class.getName());
			// With codes shown, an item reads as the name, a space and the code in parentheses.
			assertEquals(pg.getName() + " (" + pg.getCode() + ")", combo.getItemAt(1).toString());

			// a selection tells the listeners, a silent one does not and keeps them
			AtomicInteger events = new AtomicInteger();
			combo.addActionListener(e -> events.incrementAndGet());
			// A selection with false fires one action event, and the silent ones with true fire
			// none, so the count goes 1, 1 and then 2 after the loud empty selection.
			combo.selectByKey(my.getKey(), false);
			assertSame(my, combo.getSelectedEntry());
			assertEquals(1, events.get());
			combo.selectByKey(pg.getKey(), true);
			assertEquals(pg.getKey(), combo.getSelectedKey());
			combo.selectEmptyItem(true);
			assertTrue(combo.isEmptyItemSelected());
			assertEquals(1, events.get());
			// After the silent selections exactly one listener is still registered.
			assertEquals(1, combo.getActionListeners().length);
			combo.selectEmptyItem(false);
			assertEquals(2, events.get());

			combo.selectByName(my.getName());
			assertEquals(my.getName(), combo.getSelectedName());
			// the rebuild without codes keeps the selected connector
			combo.setShowCode(false);
			assertEquals(my.getName(), combo.getSelectedName());
			// After the rebuild without codes, an item shows only the name.
			assertEquals(my.getName(), combo.getItemAt(2).toString());
			// the data source hands out the same instances, so its entries select
			DatabaseInfo derby = support.getEntry(DerbyDatabase.class.getName());
			combo.selectEntry(derby);
			assertSame(derby, combo.getSelectedEntry());
			// An unknown key finds no item and gives null rather than throwing.
			assertNull(combo.findItemByKey("no.such.Key"));
			// the empty item is the same one across rebuilds
			assertSame(combo.getEmptyItem(), combo.getItemAt(0));

			combo.setHasEmptyItem(false);
			// Without the empty item the count equals the number of entries.
			assertEquals(entries.length, combo.getItemCount());
			combo.removeByName(my.getName());
			assertNull(combo.findItemByKey(my.getKey()));
			// A null data source throws a NullPointerException.
			assertThrows(NullPointerException.class, () -> combo.setDataSource(null));
		});
	}

	@Test
	void hintComboKeepsHintApart() throws Exception {
		edt(() -> {
			DbHintComboBox combo = new DbHintComboBox();
			DefaultDatabaseSupport support = new DefaultDatabaseSupport();
			combo.setDataSource(support);
			DatabaseInfo[] entries = support.getEntries();
			assertEquals(entries.length + 1, combo.getItemCount());
			assertEquals("Please choose", combo.getItemAt(0).toString());
			assertNull(combo.getSelectedEntry());
			// An unknown key is reported as absent.
			assertFalse(combo.hasKey("no.such.Key"));

			DatabaseInfo my = support.getEntry(MySqlDatabase.class.getName());
			combo.selectByKey(my.getKey());
			assertSame(my, combo.getSelectedEntry());
			// the same instances come back, so a rebuild keeps the selection
			combo.setShowCode(false);
			assertSame(my, combo.getSelectedEntry());
			assertEquals(my.getName(), combo.getItemAt(2).toString());
			combo.selectHintItem();
			assertNull(combo.getSelectedEntry());

			combo.removeEntry(entries[0]);
			assertFalse(combo.hasKey(entries[0].getKey()));
			combo.setHasHintItem(false);
			assertEquals(entries.length, combo.getItemCount());
			// Turning the hint off rebuilds from the data source, so the count is back to the
			// number of entries and entries[0] is listed first again despite its removal just
			// before.
			assertEquals(entries[0].getName(), combo.getItemAt(0).toString());
		});
	}
}
