package com.lf.commons.db;

import com.lf.commons.core.Log;
import com.lf.commons.settings.Settings;
import com.mysql.cj.util.StringUtils;

import java.util.logging.Level;

/**
 * This extension of {@link com.lf.commons.settings.Settings} may be used to 
 * inject query annotations in {@link com.lf.commons.db.Query} into the settings.
 * 
 */
public class QueryPropertiesLoader extends Settings {
	
	/** Denotes the usage of absolute localization IDs: (key=qualifiedclassname:queryname). */
	public static final int PREFIX_CLASS_NAME = 1;
	/** Denotes the usage of relative localization IDs: (key=queryname). */
	public static final int PREFIX_KEY_ONLY = 2;

	/**
	 * Loads the queries from the annotated Java class to the settings.
	 * 
	 * @param c the Java class to check for the annotations
	 * @param prefixmode use absolute or relative key prefixes for the queries loaded to the settings
	 * @param injectdetails inject all not-default details of the queries too
	 * @return number of added query settings
	 */
	public synchronized int loadQueryProperties(Class c, int prefixmode, boolean injectdetails) {
		if(c == null) throw new java.lang.NullPointerException("Target class must not be null");
		if(prefixmode != PREFIX_CLASS_NAME && prefixmode != PREFIX_KEY_ONLY) throw new IllegalArgumentException("Localization prefix mode is invalid");

		//query definitions
		int count = 0;
		try {
			Queries queries = (Queries)c.getAnnotation(Queries.class);
			if(queries != null) {
				Query[] dq = queries.queries();
				for(Query q : dq) {
					// In class-name mode the key looks like "com.x.Dao:findAll". In key-only mode
					// it is just "findAll", so queries with the same name in different classes
					// overwrite each other.
					String key = (prefixmode == PREFIX_CLASS_NAME) ? c.getName() + ":" + q.name() : q.name();

					try {
						String sql = q.sql();
						// A blank sql is neither stored nor counted, but its details are still
						// injected under the key.
						if(sql != null && !sql.trim().isEmpty()) {
							super.setProperty(key, sql);
							count++;
						}

						//with details
						if(injectdetails) {
							// Only values that differ from the annotation defaults are stored, so
							// a missing property means the default applies.
							if(!StringUtils.isNullOrEmpty(q.method()) && !"executeQuery".equals(q.method())) { 
								super.setProperty(key + ".method", q.method()); 
							}
							if(!StringUtils.isNullOrEmpty(q.concurrency()) && !"CONCUR_READ_ONLY".equals(q.concurrency())) { 
								super.setProperty(key + ".concurrency", q.concurrency()); 
							}
							if(!StringUtils.isNullOrEmpty(q.resultSetType()) && !"TYPE_SCROLL_SENSITIVE".equals(q.resultSetType())) { 
								// The result set type is stored under the suffix ".rstype".
								super.setProperty(key + ".rstype", q.resultSetType()); 
							}
							if(!q.test()) { super.setProperty(key + ".test", false); }
							if(!"ALL".equals(q.dbms())) { super.setProperty(key + ".dbms", q.dbms()); }
							if(q.prepare()) { super.setProperty(key + ".prepare", true); }
							if(!q.parameterValues().isEmpty()) { super.setProperty(key + ".pvalues", q.parameterValues()); }
							if(q.replace()) { super.setProperty(key + ".replace", true); }
							if(!q.replacePatterns().isEmpty()) { super.setProperty(key + ".rpatterns", q.replacePatterns()); }
							if(!q.replaceValues().isEmpty()) { super.setProperty(key + ".rvalues", q.replaceValues()); }
						}
					} catch(Exception e) {
						// A failing query is logged and the loop moves on to the next one.
						Log.message("COMMONS-0021", Level.WARNING, "(%id%)", key);
					}
				}
			}
		} catch(Exception e) {}

		//done
		Log.message("COMMONS-0022", Level.CONFIG, new String[]{"(%count%)", "(%target%)"}, new String[]{String.valueOf(count), c.getName()});
		// The count covers only stored sql entries, not the detail properties.
		return count;
	}
}
