package com.lf.commons.db;

/**
 * Describes a select that a database support may prepare and build a query for.
 */
public class SelectSpec {
}
