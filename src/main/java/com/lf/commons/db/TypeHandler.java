package com.lf.commons.db;

/**
 * Database specific handling of column types, as a {@link ColumnValueMapper} may hold one.
 */
public interface TypeHandler {
}
