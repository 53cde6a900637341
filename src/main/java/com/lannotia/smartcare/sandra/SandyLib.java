/*
 * Public-field holder for a library entry; isValid needs name and path to pass StringUtils.isValid
 * and both id and version to be above zero.
 */
package com.lannotia.smartcare.sandra;

import com.lannotia.core.utils.StringUtils;

public class SandyLib {

	public int id;
	public String name;
	public String path;
	public double version;
	public String libName;
	public String hash;

	public boolean isValid() {
		return StringUtils.isValid(name) && StringUtils.isValid(path) && id > 0 && version > 0;
	}
}
