package com.lf.commons.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Place this annotation in your implementing DAO (or <i>Data Access Object</i>) class
 * to make search queries defined through this annotation available
 * at runtime. 
 * 
 */
@Target({ElementType.TYPE})
@Retention(value = RetentionPolicy.RUNTIME)
public @interface Queries {
	/** 
	 * Contains the queries to be provided.
	 */
	public Query[] queries();
}
