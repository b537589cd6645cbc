package com.lf.commons.editor;

import com.lf.commons.core.Log;
import com.lf.commons.i18n.ConstructorTags;
import com.lf.commons.i18n.Tag;
import com.lf.commons.io.FileEntry;
import com.lf.commons.io.FileRef;
import com.lf.commons.ui.EditorDocument;
import com.lf.commons.ui.EditorOptions;

import java.awt.Component;
import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Opens any file and shows its bytes as text, one character per byte (ISO-8859-1), so that saving
 * writes back exactly the bytes shown. TextEditor and BinaryEditor differ from it in how bytes
 * become text and back, and in the files they open.
 */
public class DefaultEditor implements Editor
{
	protected FileRef file;
	protected boolean readOnly;
	protected boolean modified;
	protected EditorDocument document;
	protected EditorOptions options;
	protected FileEntry[] files = new FileEntry[0];
	protected FileEntry currentFile;
	private JTextArea textArea;
	private JScrollPane scrollPane;
	/**
	 * Copy-on-write lets a listener add or remove listeners while editorChanged runs.
	 */
	private final List<EditorListener> listeners = new CopyOnWriteArrayList<EditorListener>();
	private final DocumentListener documentListener = new DocumentListener()
	{
		public void insertUpdate(DocumentEvent e)
		{
			edited();
		}

		public void removeUpdate(DocumentEvent e)
		{
			edited();
		}

		// Attribute changes do not mark the document modified.
		public void changedUpdate(DocumentEvent e)
		{
		}
	};

	@ConstructorTags(tags = {@Tag(key = "name", text = "Default editor")})
	public DefaultEditor()
	{
	}

	/**
	 * Reads the file into a new document; returns null (and logs) when it cannot be read.
	 */
	public EditorDocument openFile(FileRef file, boolean readOnly)
	{
		byte[] bytes;
		try
		{
			bytes = Files.readAllBytes(file.getFile().toPath());
		}
		catch (IOException e)
		{
			// A failed read leaves the file and document that were open before.
			Log.logException(e);
			return null;
		}
		// The fields change only after a successful read.
		this.file = file;
		this.readOnly = readOnly;
		this.modified = false;
		document = new EditorDocument(toText(bytes));
		// The listener is added once the text is in, so loading does not count as an edit.
		document.addDocumentListener(documentListener);
		// This does nothing until getComponent has built the text area, and getComponent calls it
		// then.
		showDocument();
		return document;
	}

	public boolean isEditable()
	{
		return document != null && !readOnly;
	}

	public FileRef getFile()
	{
		return file;
	}

	/**
	 * The content as edited, as bytes; null (and logged) when it cannot be turned into bytes.
	 */
	public InputStream getInputStream()
	{
		if (document == null)
			return null;
		try
		{
			// A subclass's toBytes can refuse the text, as BinaryEditor does with bad hex.
			return new ByteArrayInputStream(toBytes(document.getText()));
		}
		catch (IllegalArgumentException e)
		{
			Log.logException(e);
			return null;
		}
	}

	public Component getComponent()
	{
		// Built once; later calls return the same scroll pane.
		if (scrollPane == null)
		{
			textArea = new JTextArea();
			textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
			scrollPane = new JScrollPane(textArea);
			showDocument();
		}
		return scrollPane;
	}

	public void setOptions(EditorOptions options)
	{
		this.options = options;
	}

	public boolean isModified()
	{
		return modified;
	}

	/**
	 * Writes the content back to the file unless it was opened read-only. A failure is logged and
	 * leaves the editor modified.
	 */
	public void save()
	{
		if (readOnly || document == null)
			return;
		try
		{
			// toBytes runs before Files.write opens the file, so text it refuses leaves the file
			// untouched.
			Files.write(file.getFile().toPath(), toBytes(document.getText()));
			// Cleared only after the write succeeds.
			modified = false;
		}
		catch (IOException | IllegalArgumentException e)
		{
			Log.logException(e);
		}
	}

	public boolean canClose()
	{
		// Stays false after a failed save, since that leaves modified set.
		return !modified;
	}

	public void setModified(boolean modified)
	{
		this.modified = modified;
	}

	public String getName()
	{
		return Log.getText(getClass(), "name");
	}

	public String getTitle()
	{
		return file == null ? getName() : file.getName();
	}

	public Icon getIcon()
	{
		return UIManager.getIcon("FileView.fileIcon");
	}

	/**
	 * Opens the current entry's file, keeping the read-only state, unless it is open already.
	 */
	public void setFiles(FileEntry[] files, FileEntry current)
	{
		this.files = files;
		this.currentFile = current;
		// FileRefs are compared by reference, so an equal but distinct FileRef reopens the file.
		if (current != null && current.getFile() != file)
			openFile(current.getFile(), readOnly);
	}

	public FileEntry[] getFiles()
	{
		return files;
	}

	public FileEntry getCurrentFile()
	{
		return currentFile;
	}

	/**
	 * Reads the file again, dropping unsaved edits.
	 */
	public void refresh()
	{
		if (file != null)
			openFile(file, readOnly);
	}

	public EditorDocument getDocument()
	{
		return document;
	}

	public boolean canOpen(FileRef file)
	{
		// Only regular files: directories and missing paths are refused.
		return file.getFile().isFile();
	}

	public void addEditorListener(EditorListener listener)
	{
		listeners.add(listener);
	}

	public void removeEditorListener(EditorListener listener)
	{
		listeners.remove(listener);
	}

	public String getEditorId()
	{
		return "default";
	}

	protected String toText(byte[] bytes)
	{
		// Each byte 0 to 255 maps to the character of the same code and back, so 0xE9 becomes 'é'
		// and saves as 0xE9 again.
		return new String(bytes, StandardCharsets.ISO_8859_1);
	}

	protected byte[] toBytes(String text)
	{
		// A typed character above U+00FF cannot be encoded and is saved as '?'.
		return text.getBytes(StandardCharsets.ISO_8859_1);
	}

	private void showDocument()
	{
		if (textArea != null && document != null)
		{
			textArea.setDocument(document);
			// Set on each open, because the read-only state may differ from one file to the next.
			textArea.setEditable(!readOnly);
		}
	}

	private void edited()
	{
		// Every insert or removal sets the flag and tells each listener.
		modified = true;
		for (EditorListener l : listeners)
			l.editorChanged(this, EditorListener.CHANGED);
	}
}
