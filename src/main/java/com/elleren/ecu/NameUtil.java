/*
 * Static helpers that split a dotted name into a prefix and a short name, and that build a name
 * qualified by the session's ECU name.
 */
package com.elleren.ecu;

/**
 * Utility class for managing name spaces.
 */
public final class NameUtil
{

	public static String getPrefix(String name)
	{
		// split takes a regex, so the dot is escaped; "ecu.rpm" gives "ecu", and a name with no
		// dot gives "main".
		final String[] parts = name.split("\\.");
		return parts.length > 1 ? parts[0] : "main";
	}

	public static String getShortName(String name)
	{
		// Cuts after the first dot only, so "a.b.c" gives "b.c".
		return name.indexOf('.') != -1 ? name.substring(name.indexOf('.') + 1) : name;
	}

	public static String qualify(EcuSession ecu, String name)
	{
		return ecu.getEcuName() + "." + name;
	}
}
