package com.lf.commons.ui;

import java.awt.Font;

/**
 * How an editor shows its text.
 */
public class EditorOptions
{
	private final Font font;
	private final int tabSize;
	private final boolean lineWrap;

	public EditorOptions(Font font, int tabSize, boolean lineWrap)
	{
		this.font = font;
		this.tabSize = tabSize;
		this.lineWrap = lineWrap;
	}

	public Font getFont()
	{
		return font;
	}

	public int getTabSize()
	{
		return tabSize;
	}

	public boolean isLineWrap()
	{
		return lineWrap;
	}
}
