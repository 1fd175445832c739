/*
 * Marker annotation that carries no values, is kept at run time and may be placed only on fields,
 * so code can find it on a field through reflection.
 */
package com.ralsatia.ralsatia.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.FIELD})
public @interface GsonExcludeField {

}
