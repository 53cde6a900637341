package com.lannotia.core.xml.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This will handle the Annotations for the XML Serializer. If the class 
 * is serializable, the definition of values will be inside the class 
 * that will use this.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface XmlSerializable {

}
