package com.lf.commons.unit;

/**
 * A part of a program that is registered under a group, such as the {@link com.lf.commons.gui.ActionHandler}
 * of a dockable.
 */
public interface Unit {
}
