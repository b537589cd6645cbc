package com.lf.commons.ui;

import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * The content an editor edits, as text; the editor's text component shows this document.
 */
public class EditorDocument extends PlainDocument
{
	public EditorDocument(String text)
	{
		try
		{
			// A null or empty text leaves the document empty; offset 0 is always valid here.
			insertString(0, text, null);
		}
		catch (BadLocationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The whole text.
	 */
	public String getText()
	{
		try
		{
			// 0..getLength() always covers the document, so the exception is not expected.
			return getText(0, getLength());
		}
		catch (BadLocationException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
