// Replacement for the afinal library's @Property: the column of an entity field and the value an insert
// writes when the field is null (read by FinalDb).
package net.tsz.afinal.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Property {
	String column() default "";

	String defaultValue() default "";
}
