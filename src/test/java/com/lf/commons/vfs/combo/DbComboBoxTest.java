package com.lf.commons.vfs.combo;

import static com.lf.commons.dock.SplitDockPanelTest.edt;
import static org.junit.jupiter.api.Assertions.*;

import com.lf.commons.db.DatabaseInfo;
import com.lf.commons.db.DefaultDatabaseSupport;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class DbComboBoxTest {

	/** the connectors of the build plus one whose driver is missing, the same instances each call */
	static class Source extends DefaultDatabaseSupport {
		final DatabaseInfo[] entries;
		Source() {
			DatabaseInfo[] real = new DefaultDatabaseSupport().getEntries();
			entries = Arrays.copyOf(real, real.length + 1);
			entries[real.length] = new DatabaseInfo("x.NoDriverDatabase", "NoDriver", null, false);
		}
		@Override
		public DatabaseInfo[] getEntries() {
			return entries;
		}
	}

	@Test
	void listsConnectorsAndSelects() throws Exception {
		edt(() -> {
			DbComboBox combo = new DbComboBox();
			DatabaseInfo[] entries = new DefaultDatabaseSupport().getEntries();
			combo.setDataSource(new DefaultDatabaseSupport());
			assertEquals(entries.length + 1, combo.getItemCount());
			assertTrue(combo.isEmptyItemSelected());
			assertNull(combo.getSelectedEntry());
			assertNull(combo.getSelectedKey());
			DatabaseInfo pg = entries[0], my = entries[1];
			assertEquals(pg.getName() + " (" + pg.getCode() + ")", combo.getItemAt(1).toString());

			// a selection tells the listeners, a silent one does not and keeps them
			AtomicInteger events = new AtomicInteger();
			combo.addActionListener(e -> events.incrementAndGet());
			combo.selectByKey(my.getKey(), false);
			assertEquals(my, combo.getSelectedEntry());
			assertEquals(1, events.get());
			combo.selectByKey(pg.getKey(), true);
			assertEquals(pg.getKey(), combo.getSelectedKey());
			combo.selectEmptyItem(true);
			assertTrue(combo.isEmptyItemSelected());
			assertEquals(1, events.get());
			assertEquals(1, combo.getActionListeners().length);
			combo.selectEmptyItem(false);
			assertEquals(2, events.get());

			combo.selectByName(my.getName());
			assertEquals(my.getName(), combo.getSelectedName());
			// the rebuild without codes keeps the selected connector
			combo.setShowCode(false);
			assertEquals(my.getName(), combo.getSelectedName());
			assertEquals(my.getName(), combo.getItemAt(2).toString());
			DbComboItem item = combo.findItemByKey(pg.getKey());
			combo.selectEntry((DatabaseInfo) item.getEntry());
			assertSame(item.getEntry(), combo.getSelectedEntry());
			assertNull(combo.findItemByKey("no.such.Key"));

			combo.setHasEmptyItem(false);
			assertEquals(entries.length, combo.getItemCount());
			combo.removeByName(my.getName());
			assertNull(combo.findItemByKey(my.getKey()));
			assertThrows(NullPointerException.class, () -> combo.setDataSource(null));
		});
	}

	@Test
	void onlyValidEntries() throws Exception {
		edt(() -> {
			DbComboBox combo = new DbComboBox();
			Source source = new Source();
			combo.setDataSource(source);
			assertEquals(source.entries.length + 1, combo.getItemCount());
			assertNotNull(combo.findItemByKey("x.NoDriverDatabase"));
			combo.setOnlyValid(true);
			assertNull(combo.findItemByKey("x.NoDriverDatabase"));
			assertEquals(source.entries.length, combo.getItemCount());
			// the empty item is the same one across rebuilds
			assertSame(combo.getEmptyItem(), combo.getItemAt(0));
		});
	}

	@Test
	void hintComboKeepsHintApart() throws Exception {
		edt(() -> {
			DbHintComboBox combo = new DbHintComboBox();
			Source source = new Source();
			combo.setDataSource(source);
			DatabaseInfo[] entries = source.entries;
			assertEquals(entries.length + 1, combo.getItemCount());
			assertEquals("Please choose", combo.getItemAt(0).toString());
			assertNull(combo.getSelectedEntry());
			// the hint combo lists every entry, valid or not
			assertTrue(combo.hasKey("x.NoDriverDatabase"));
			assertFalse(combo.hasKey("no.such.Key"));

			combo.selectByKey(entries[1].getKey());
			assertSame(entries[1], combo.getSelectedEntry());
			// the same instances come back, so a rebuild keeps the selection
			combo.setShowCode(false);
			assertSame(entries[1], combo.getSelectedEntry());
			assertEquals(entries[1].getName(), combo.getItemAt(2).toString());
			combo.selectHintItem();
			assertNull(combo.getSelectedEntry());

			combo.removeEntry(entries[0]);
			assertFalse(combo.hasKey(entries[0].getKey()));
			combo.setHasHintItem(false);
			assertEquals(entries.length, combo.getItemCount());
			assertEquals(entries[0].getName(), combo.getItemAt(0).toString());
		});
	}
}
