/*
 * Tests the editors installed by EditorRegistry.createDefault and the registry's lookup rules.
 * Text round-trips through Files.writeString and readString, which use UTF-8. The binary editor
 * shows bytes as space-separated hex and will not save text that is not hex. The default editor
 * writes edits back one byte per character unless it was opened read-only. findEditor tries the
 * requested types in order and returns a separate instance of a matching editor, passing over one
 * whose canOpen throws.
 */
package com.lf.commons.editor;

import static org.junit.jupiter.api.Assertions.*;

import com.lf.commons.io.FileRef;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EditorRegistryTest
{
	@TempDir
	Path dir;

	/**
	 * Holds 0x00 and 0xfe, which TextEditor.canOpen rejects, so lookup falls through to the binary
	 * editor.
	 */
	private static final byte[] BIN = {0, 1, (byte) 0xfe, 0x41};

	@Test
	void textEditorOpensEditsAndSaves() throws Exception
	{
		Path p = Files.writeString(dir.resolve("a.txt"), "h\u00e9llo");
		EditorRegistry registry = EditorRegistry.createDefault();
		Editor ed = registry.findEditor(new FileRef(p.toFile()), EditorRegistry.TYPE_TEXT);
		assertInstanceOf(TextEditor.class, ed);
		// findEditor hands out a different object than the registered one.
		assertNotSame(registry.getEditorsByType(EditorRegistry.TYPE_TEXT)[0], ed);
		List<Integer> events = new ArrayList<>();
		ed.addEditorListener((e, id) -> events.add(id));
		ed.openFile(new FileRef(p.toFile()), false);
		JTextArea[] area = new JTextArea[1];
		// The text area is read and edited on the event thread. The modified flag and the CHANGED
		// event are then checked from the test thread.
		SwingUtilities.invokeAndWait(() -> {
			area[0] = (JTextArea) ((JScrollPane) ed.getComponent()).getViewport().getView();
			assertEquals("h\u00e9llo", area[0].getText());
			assertFalse(ed.isModified());
			area[0].append(" w\u00f6rld");
		});
		assertTrue(ed.isModified());
		// canClose is false while unsaved changes exist, and save clears the modified flag.
		assertFalse(ed.canClose());
		assertTrue(events.contains(EditorListener.CHANGED));
		ed.save();
		assertFalse(ed.isModified());
		assertEquals("h\u00e9llo w\u00f6rld", Files.readString(p));
	}

	@Test
	void binaryEditorShowsAndSavesHex() throws Exception
	{
		Path p = Files.write(dir.resolve("a.bin"), BIN);
		FileRef ref = new FileRef(p.toFile());
		EditorRegistry registry = EditorRegistry.createDefault();
		assertFalse(new TextEditor().canOpen(ref));
		// Types are tried in the order given: text rejects the file, so binary comes next.
		Editor ed = registry.findEditor(ref, EditorRegistry.TYPE_TEXT, EditorRegistry.TYPE_BINARY);
		assertInstanceOf(BinaryEditor.class, ed);
		assertEquals("00 01 fe 41", ed.openFile(ref, false).getText());
		// Inserting "7f " before the hex adds byte 0x7f at the front when saved.
		ed.getDocument().insertString(0, "7f ", null);
		ed.save();
		assertArrayEquals(new byte[]{0x7f, 0, 1, (byte) 0xfe, 0x41}, Files.readAllBytes(p));
		// not hex: nothing written, still modified, no content
		ed.getDocument().insertString(0, "zz ", null);
		ed.save();
		assertTrue(ed.isModified());
		assertEquals(5, Files.readAllBytes(p).length);
		assertNull(ed.getInputStream());

		// default editor: edited bytes are saved exactly; read-only: edits are not written back
		Editor def = registry.findEditor(ref, EditorRegistry.TYPE_DEFAULT);
		assertInstanceOf(DefaultEditor.class, def);
		def.openFile(ref, false);
		def.getDocument().insertString(0, "x\u00e9", null);
		def.save();
		byte[] saved = {'x', (byte) 0xe9, 0x7f, 0, 1, (byte) 0xfe, 0x41};
		assertArrayEquals(saved, Files.readAllBytes(p));
		// Reopened read-only, the editor is not editable. insertString still changes the document,
		// but save leaves the file unchanged.
		def.openFile(ref, true);
		assertFalse(def.isEditable());
		def.getDocument().insertString(0, "y", null);
		def.save();
		assertArrayEquals(saved, Files.readAllBytes(p));
	}

	/**
	 * canOpen always throws, to show that lookup survives a failing editor.
	 */
	static class Failing extends TextEditor
	{
		public boolean canOpen(FileRef file)
		{
			throw new IllegalStateException("fails");
		}
	}

	@Test
	void registryRules() throws Exception
	{
		FileRef ref = new FileRef(Files.writeString(dir.resolve("b.txt"), "x").toFile());
		EditorRegistry registry = EditorRegistry.createDefault();
		// With no types the default registry finds nothing. A null type array finds DefaultEditor
		// for a file but nothing for a directory.
		assertNull(registry.findEditor(ref));
		assertInstanceOf(DefaultEditor.class, registry.findEditor(ref, (int[]) null));
		assertNull(registry.findEditor(new FileRef(dir.toFile()), (int[]) null));

		Editor failing = new Failing();
		TextEditor text = new TextEditor();
		registry = new EditorRegistry();
		registry.register(failing, EditorRegistry.TYPE_TEXT);
		registry.register(text, EditorRegistry.TYPE_BINARY);
		// The only TEXT editor throws in canOpen, so lookup gives null instead of failing, and the
		// TextEditor registered under BINARY is not considered.
		assertNull(registry.findEditor(ref, EditorRegistry.TYPE_TEXT));
		// registering again changes the type and keeps the order
		assertTrue(registry.register(text, EditorRegistry.TYPE_TEXT));
		assertArrayEquals(new Editor[]{failing, text}, registry.getEditorsByType(EditorRegistry.TYPE_TEXT));
		// Re-registering text under TEXT removed it from BINARY.
		assertEquals(0, registry.getEditorsByType(EditorRegistry.TYPE_BINARY).length);
		assertEquals(TextEditor.class, registry.findEditor(ref, EditorRegistry.TYPE_TEXT).getClass());
		// unregister returns true only while the editor is registered. After that, TEXT holds only
		// the failing editor, so lookup gives null.
		assertTrue(registry.unregister(text));
		assertFalse(registry.unregister(text));
		assertNull(registry.findEditor(ref, EditorRegistry.TYPE_TEXT));
	}
}
