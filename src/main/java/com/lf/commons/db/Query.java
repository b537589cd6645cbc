package com.lf.commons.db;

/**
 * Describes a single query of a DAO (or <i>Data Access Object</i>) class,
 * to be listed within {@link Queries}. The query can be selected through
 * the query name at runtime.
 * 
 */
public @interface Query {
	/**
	 * The <code>sql</code> query to be used for execution.
	 */
	public String sql();
	/**
	 * Method to use for execution of the <code>sql</code> query.
	 */
	public String method() default "executeQuery";
	/**
	 * Concurrency type for the returned {@link java.sql.ResultSet}.
	 */
	public String concurrency() default "CONCUR_READ_ONLY";
	/**
	 * Result set type for the returned {@link java.sql.ResultSet}.
	 */
	public String resultSetType() default "TYPE_SCROLL_SENSITIVE";
	/**
	 * Indicates, if the query may be tested.
	 */
	public boolean test() default true;
	/**
	 * The database system the query supports.
	 */
	public String dbms() default "ALL";
	/**
	 * Flag, if the query should be prepared.
	 */
	public boolean prepare() default false;
	/**
	 * Set of values to be inserted into the SQL statement if applicable.
	 */
	public String parameterValues() default "";
	/**
	 * Flag, indicating substitution in SQL statements.
	 */
	public boolean replace() default false;
	/**
	 * Patterns to be replaced in the SQL statement.
	 */
	public String replacePatterns() default "";
	/**
	 * Replacement values for the SQL substitution.
	 */
	public String replaceValues() default "";
	/** 
	 * Name of the query.
	 */
	public String name();
}
