/*
 * Type-level annotation with one required string value, retained at runtime so it can be read
 * reflectively from classes.
 */
package com.lannotia.core.xml.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface XmlRoot {
    String value();
}
