/*
 * Enumerates app categories as integer codes from 0 to 4 and converts between code and constant
 * through EnumConverter. getValue returns the code, and getEnum(Integer) looks it up in a reverse
 * map built once from the enum class.
 */
package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.enums.EnumConverter;
import com.lannotia.core.enums.ReverseEnumMap;

public enum AppKind implements EnumConverter<Integer, AppKind>
{ 

	UNKNOWN (0x00),
	USER (0x01),
	SYSTEM (0x02),
	NONE(0x03),
	ANY(0x04);

	// This is a reverse map to convert the value to the enum.
	private static ReverseEnumMap<AppKind> mEnumMap = new ReverseEnumMap<AppKind>(AppKind.class);

	private int value;

	private AppKind (int value)
	{
		this.value = value;
	}

	@Override
	public Integer getValue() {
		return value;
	}

	@Override
	public AppKind getEnum(Integer value) {
		return mEnumMap.get(value);
	}

	@Override
	public AppKind getEnum(String value) {		
		// Always returns null, whatever text is passed.
		return null;
	}

}
