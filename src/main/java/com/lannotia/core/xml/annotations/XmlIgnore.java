/*
 * Field marker annotation without members, kept at runtime so reflection can test for its
 * presence.
 */
package com.lannotia.core.xml.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface XmlIgnore {

}
