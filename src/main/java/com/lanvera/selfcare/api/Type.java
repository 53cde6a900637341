/*
 * Lists the value types a KPI can have and turns their string form into Java objects. fromString
 * maps a type name to a constant. parseValue on that constant then converts a raw value string
 * into a Long, Integer, Date, Byte, String, Float, Double, Boolean or a String-to-String map.
 * toString returns the upper-case name, so fromString(type.toString()) gives back the same
 * constant for every constant.
 */
package com.lanvera.selfcare.api;

import java.sql.Date;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

public enum Type {
    IntegerType("INTEGER"), LongType("LONG"), BooleanType("BOOLEAN"), FloatType("FLOAT"),
            DoubleType("DOUBLE"), StringType("STRING"), HistogramType("HISTOGRAM"), ByteType("BYTE"),
            DateType("DATE"), TimestampType("TIMESTAMP");

    private final String name;

    Type(String n) {
        this.name = n;
    }

    private Date convertToDateFromYyyymmdd(long yyyymmdd) {

        // For digits YYYYMMDD, the remainder by 100 keeps DD, the remainder by 10000 divided by
        // 100 keeps MM, and the remainder by 100000000 divided by 10000 keeps YYYY. Any digits
        // above the eighth are dropped.
        long day = yyyymmdd % 100L;
        long month = (yyyymmdd % 10000L) / 100L;
        long year = (yyyymmdd % 100000000L) / 10000L;

        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // clear() removes the current time, so with the set calls below the result is midnight GMT
        // of that day, with zero milliseconds.
        c.clear();
        // Calendar months count from zero, hence the minus one.
        c.set(new Long(year).intValue(), new Long(month).intValue() - 1, new Long(day).intValue(), 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return new Date(c.getTimeInMillis());
    }

    public static Type fromString(String n) // throws IllegalArgumentException
    {
        // This check is case-sensitive and takes any name beginning with "Histogram". Every other
        // name must equal a type name ignoring case, so "long" gives LongType. A null name throws
        // NullPointerException.
        if (n.startsWith("Histogram")) {
            return HistogramType;
        }
        for (Type type : values()) {
            if (type.getName().equalsIgnoreCase(n)) {
                return type;
            }
        }

        throw new IllegalArgumentException("Invalid Type:" + n);
    }

    public final String getName() {
        return name;
    }

    public final Object parseValue(String valueStr) {
        Object rval = null;

        if (valueStr != null) {
            switch (this) {
                case LongType:
                    // The numeric cases throw NumberFormatException on text they cannot parse.
                    rval = new Long(valueStr);
                    break;
                case IntegerType:
                    rval = new Integer(valueStr);
                    break;
                case DateType:
                    rval = convertToDateFromYyyymmdd(new Long(valueStr).longValue());
                    break;
                case TimestampType:
                    // The text is read as milliseconds since the epoch.
                    rval = new Date(new Long(valueStr).longValue());
                    break;
                case ByteType:
                    rval = new Byte(valueStr);
                    break;
                case StringType:
                    rval = valueStr;
                    break;
                case FloatType:
                    rval = new Float(valueStr);
                    break;
                case DoubleType:
                    rval = new Double(valueStr);
                    break;
                case BooleanType: {
                    // The comparison ignores case, so "Yes", "TRUE" and "1" all give true.
                    if (valueStr.equalsIgnoreCase("YES") || valueStr.equalsIgnoreCase("1") ||
                            valueStr.equalsIgnoreCase("true")) {
                        rval = true;
                    } else if (valueStr.equalsIgnoreCase("NO") || valueStr.equalsIgnoreCase("0") ||
                            valueStr.equalsIgnoreCase("false")) {
                        rval = false;
                    } else {
                        throw new RuntimeException("Cannot parse into boolean:" + valueStr);
                    }
                    break;
                }
                case HistogramType: {
                    // For example, "{a=1, b=null}" loses its braces, splits into "a=1" and "
                    // b=null", and becomes a map from "a" to "1" and from "b" to null. Keys and
                    // values are trimmed, and entries keep their order.
                    if (!valueStr.startsWith("{") || !valueStr.endsWith("}")) {
                        throw new RuntimeException("Wrong format of histogram KPI:" + valueStr);
                    }
                    String[] keyValues = valueStr.substring(1, valueStr.length() - 1).split(",");
                    Map<String, String> hm = new LinkedHashMap<String, String>();

                    for (String kv : keyValues) {
                        String[] parts = kv.split("=");
                        // An entry with no "=" or more than one "=" throws. This includes "{}",
                        // whose inner empty string splits into one part.
                        if (parts.length == 2) {
                            String val = parts[1].trim();
                            if (val.equalsIgnoreCase("null")) {
                                val = null;
                            }
                            hm.put(parts[0].trim(), val);
                        } else {
                            throw new RuntimeException(
                                    "Wrong format of histogram KPI:" + valueStr);
                        }
                    }
                    rval = hm;
                    break;
                }
                default:
                    // Reached only by a constant that has no case of its own above.
                    if (rval == null) {
                        throw new RuntimeException("Cannot handle this type:" + this);
                    }
            }
        }
        // A null input returns null for every type.
        return rval;
    }

    @Override
    public final String toString() {
        return name;
    }
}
