package com.lannotia.sandy.sandbag;

/**
 * The Class KeyValuePair.
 * This holds a key value pair representation
 */
public class KeyValuePair
{

		
	/** The Key. */
	public string key;
	
	/** The Value. */
	public string value;
	
	/**
	 * Instantiates a new key value pair.
	 */
	public KeyValuePair()
	{
		this.key = new string();
		this.value = new string();
	}
	
	/**
	 * Instantiates a new key value pair.
	 *
	 * @param keyvaluecombo the keyvaluecombo
	 */
	public KeyValuePair(string keyvaluecombo)
	{
		// Splits on every colon: "a:b:c" gives key "a" and value "b", and the rest is dropped.
		String[] s = keyvaluecombo.toString().split("[:]");
		this.key = new string(s[0]);
		// In case there is no value, set the value to be the exact same thing as the key
		if (s.length > 1)
		{
			this.value = new string(s[1]);
		}
		else
		{
			// Key and value share one object here, so changing value.value also changes the key.
			this.value = this.key;
		}
	}
	
	/**
	 * Instantiates a new key value pair.
	 *
	 * @param key the key
	 * @param value the value
	 */
	public KeyValuePair(string key, string value)
	{
		this(key.value, value.value);
	}
	
	/**
	 * Instantiates a new key value pair.
	 *
	 * @param key the key
	 * @param value the value
	 */
	public KeyValuePair(String key, String value)
	{
		// Both fields are still null at this point, so fresh holders are always created.
		if (this.key == null) this.key = new string();
		if (this.value == null) this.value = new string();
		this.key.value = key;
		this.value.value = value;
	}
}
