package com.lf.commons.gui;

/**
 * The context a part of a program's window runs in; the parts here only hold it and hand it on.
 */
public class Context {
}
