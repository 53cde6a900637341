package com.lannotia.sandy.sandbag;

/**
 * String Class because Java String class is final
 */
public class string
{
	/** The value. */
	public String value;

	/**
	 * Instantiates a new string.
	 */
	public string()
	{
		// Holds a non-null empty value.
		this("");
	}

	/**
	 * Instantiates a new string.
	 *
	 * @param value the value
	 */
	public string(String value)
	{
		// A null argument leaves value null, so isNull() returns true.
		if (value != null)
		{
			this.value = value;
		}
	}

	/**
	 * Checks if is null.
	 *
	 * @return true, if is null
	 */
	public boolean isNull()
	{
		return value == null;
	}

	/**
	 * Equal to.
	 *
	 * @param value the value
	 * @return true, if successful
	 */
	public boolean equalTo(String value)
	{
		// Two nulls count as equal; null against non-null does not.
		if (this.value == null && value == null)
		{
			return true;
		}
		if (this.value == null || value == null)
		{
			return false;
		}
		return this.value.equals(value);
	}

	/**
	 * Gets the length. Not implemented, always 0.
	 *
	 * @return the length
	 */
	public int getLength()
	{
		return 0;
	}


	/**
	 * String Contains a String. Not implemented, always false.
	 * @param v
	 * @return
	 */
	public boolean contains(String v)
	{
		return false;
	}

	/**
	 * String contains a character. Not implemented, always false.
	 * @param v
	 * @return
	 */
	public boolean contains(char v)
	{
		return false;
	}

	/**
	 * Checks if a ends with a particular string. Not implemented, always false.
	 *
	 * @param str the str
	 * @return true, if successful
	 */
	public boolean endsWith(String str)
	{
		return false;
	}

	/**
	 * startswith. Not implemented, always false.
	 *
	 * @param field the field
	 * @return true, if successful
	 */
	public boolean startsWith(String field)
	{
		return false;
	}

	/**
	 * Lower case. Not implemented, always null.
	 *
	 * @return the string
	 */
	public string toLower()
    {
		return null;
    }
	
	/**
	 * Upper case. Not implemented, always null.
	 *
	 * @return the string
	 */
	public string toUpper()
    {
		return null;
    }
	
	/**
	 * Concatenates a string to this value and creates a new string instance.
	 * Original string is not changed
	 *
	 * @param v the v
	 * @return a non null string
	 */
	public string concat(String v)
	{
		// Always returns a new instance and never changes this one. A null argument copies this
		// value.
		if (v == null )
		{
			return new string(value);
		}
		
		// A null value is treated as empty: the result holds just v.
		if (this.isNull() == true)
		{
			return new string(v);
		}

		// For example, "ab" concatenated with "c" gives "abc".
		return new string(this.value + v);

	}

	
	@Override
	public String toString()
	{
		// Returns null when value is null.
		return value;
	}
	
	/**
	 * Creates a JS string from a java string
	 * 
	 * @param s
	 * @return
	 */
	public static string getString(String s)
	{
		// Null in gives null out, not an empty instance.
		if (s == null)
		{
			return null;
		}
		return new string(s);
	}
	
	/**
	 * converts a JS string to a java string
	 * 
	 * @param s
	 * @return
	 */
	public static String getString(string s)
	{
		// Null in gives null out; otherwise returns the held value, which may itself be null.
		if (s == null)
		{
			return null;
		}
		return s.value;
	}

}
