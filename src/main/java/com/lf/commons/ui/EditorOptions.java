package com.lf.commons.ui;

/**
 * The options an editor is given (Editor.setOptions).
 */
public class EditorOptions
{
}
