package com.lf.commons.i18n;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares the texts of a class on one of its constructors; {@link com.lf.commons.core.Log#getText}
 * finds them by key.
 */
@Target({ElementType.CONSTRUCTOR})
@Retention(RetentionPolicy.RUNTIME)
public @interface ConstructorTags {
	/** the texts */
	Tag[] tags();
}
