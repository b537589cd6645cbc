package com.lf.commons.query;

/**
 * Builds the SQL of a select for a database; a database support creates it.
 */
public class QueryBuilder {
}
