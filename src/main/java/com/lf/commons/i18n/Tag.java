package com.lf.commons.i18n;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * One text of a class, found by its key; listed in {@link ConstructorTags}.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Tag {
	/** key of the text */
	String key();
	/** the text */
	String text();
}
