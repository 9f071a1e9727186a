/*
 * Marks an action method or class to skip the uuid session check in KopSessionKeepFilter; runtime
 * retention lets the filter read it by reflection.
 */
package com.mimerel.kop.filter;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE,ElementType.METHOD})
@Documented
public @interface IgnoreSessionKeep {
	// Defaults to true, so a bare annotation skips the check, while false behaves as if absent.
	public boolean igonre() default true;
}
