package com.lannotia.sandy.sandbag;

import java.lang.reflect.Type;

/**
 * Json Interface for doing that serialization thing
 */
public interface IJsonSerializer
{
	/**
	 * Serialize.
	 *
	 * @param src the src
	 * @return the string
	 */
	String serialize(Object src);

	/**
	 * Deserialize.
	 *
	 * @param src the src
	 * @param clazz the clazz
	 * @return the object
	 */
	Object deserialize(String src, Type clazz);
}
