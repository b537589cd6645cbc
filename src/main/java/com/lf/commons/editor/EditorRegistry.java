/*
 * Keeps editor objects, each tagged with an int type, and uses them as prototypes: findEditor asks
 * each one whether it can open a file and, on the first yes, returns a fresh instance of its
 * class. createDefault builds a registry holding the three built-in editors.
 */
package com.lf.commons.editor;

import com.lf.commons.core.Log;
import com.lf.commons.i18n.ConstructorTags;
import com.lf.commons.io.FileRef;
import com.lf.commons.util.ListenerUtils;
import com.lf.commons.util.ObjectIntMap;

import java.util.Vector;

public class EditorRegistry
{
	public static final int TYPE_DEFAULT = 1;
	public static final int TYPE_TEXT = 2;
	public static final int TYPE_BINARY = 3;

	protected ObjectIntMap editors = new ObjectIntMap(0);

	@ConstructorTags(tags = {})
	public EditorRegistry()
	{
	}
	/**
	 * Clean up before destruction
	 */
	protected void finalize() throws Throwable
	{
		super.finalize();
		if (editors != null)
			editors.clear();
	}

	public boolean register(Editor e, int editorType)
	{
		editors.put(e, editorType);
		return true;
	}

	public boolean unregister(Editor e)
	{
		boolean removed = editors.containsKey(e);
		if (removed)
			editors.remove(e);
		return removed;
	}

	public void clear()
	{
		editors.clear();
	}

	public Editor findEditor(FileRef file, int... editorTypes)
	{
		// A null array searches every registered editor; otherwise types are tried in the order
		// given, so an earlier type wins.
		if (editorTypes != null)
		{
			for (int type : editorTypes)
			{
				for (Editor e : getEditorsByType(type))
				{
					try
					{
						if (e.canOpen(file))
						{
							// newInstance needs an accessible no-arg constructor; if it or canOpen
							// throws, the error is logged and the search moves on.
							return e.getClass().newInstance();
						}
					}
					catch (Exception ex)
					{
						Log.logException(ex);
					}
				}
			}
		}
		else
		{
			for (Editor e : (Vector<Editor>) editors.getKeys())
			{
				try
				{
					if (e.canOpen(file))
					{
						return e.getClass().newInstance();
					}
				}
				catch (Exception ex)
				{
					Log.logException(ex);
				}
			}
		}

		// Null when no editor can open the file, including when an empty types array is passed.
		return null;
	}

	public Editor[] getEditorsByType(int type)
	{
		Editor[] result = new Editor[0];
		for (Editor e : (Vector<Editor>) editors.getKeys())
		{
			if (((Integer) editors.get(e)).intValue() == type)
			{
				result = ListenerUtils.appendElement(result, e);
			}
		}
		return result;
	}

	public static EditorRegistry createDefault()
	{
		EditorRegistry registry = new EditorRegistry();
		registry.register(new DefaultEditor(), TYPE_DEFAULT);
		registry.register(new TextEditor(), TYPE_TEXT);
		registry.register(new BinaryEditor(), TYPE_BINARY);
		return registry;
	}
}
