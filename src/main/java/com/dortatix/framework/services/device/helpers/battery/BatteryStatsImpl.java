/*
 * Reads battery statistics from the platform's hidden com.android.internal.os.BatteryStatsImpl
 * class and its nested types through Java reflection, so no compile-time access to them is needed.
 * Each wrapper holds a reflected Class and an instance. It either builds them by scanning member
 * classes by name and calling a public constructor, or adopts an object handed to it. Every
 * accessor looks up a public method or field by name at call time, invokes it, unboxes the result
 * and turns failure into -1, false or null. The nested wrappers and computeBatteryUptime log
 * failures under tag "mce"; the other outer accessors and GetStaticInt stay silent.
 */
package com.dortatix.framework.services.device.helpers.battery;

import logging.LogFormatter;

import android.util.Log;
import android.util.SparseArray;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Outer accessors share one pattern: call Prepare(), and only when it returns true look up the
 * named method on m_rBatteryStatsImpl with the listed primitive parameter types and invoke it on
 * m_bsiInstance. Otherwise the sentinel set at the top of the method is returned unchanged.
 */
public class BatteryStatsImpl {

	// Reflected BatteryStatsImpl class and instance
	Class<?> m_rBatteryStatsImpl = null;
	/**
	 * Receiver for every outer reflective invoke; the methods themselves are looked up on
	 * m_rBatteryStatsImpl above.
	 */
	private Object m_bsiInstance = null;

	/**
	 * Wraps one history record. Values are read through public fields of the wrapped object, not
	 * through methods.
	 */
	public final class HistoryItem {
		/**
		 * CMD_NULL and CMD_UPDATE_DEPRECATED share the value 0, so a getCmd() result of 0 matches
		 * both names.
		 */
		public static final byte CMD_NULL = 0;
		public static final byte CMD_OVERFLOW = 3;
		public static final byte CMD_START = 2;
		public static final byte CMD_UPDATE = 1;
		public static final byte CMD_UPDATE_DEPRECATED = 0;
		/**
		 * Union of four single-bit flags below: GPS 268435456 + screen on 1048576 + plugged 524288
		 * + in call 262144 = 270270464.
		 */
		public static final int MOST_INTERESTING_STATES = 270270464;
		public static final int STATE_AUDIO_ON_FLAG = 4194304;
		public static final int STATE_BATTERY_PLUGGED_FLAG = 524288;
		/**
		 * Each flag is a single bit, from 65536 (2^16) up to 1073741824 (2^30). They all sit above
		 * the four 4-bit fields in bits 0-15, so flags and fields never overlap.
		 */
		public static final int STATE_BLUETOOTH_ON_FLAG = 65536;
		/**
		 * The masks cover 4-bit groups: 15 is bits 0-3, 240 bits 4-7, 3840 bits 8-11 and 61440
		 * bits 12-15. Each shift is the lowest bit of its mask, so (states & MASK) >>> SHIFT
		 * yields 0..15. For example, states 8192 gives (8192 & 61440) >>> 12 = 2 for the data
		 * connection field.
		 */
		public static final int STATE_BRIGHTNESS_MASK = 15;
		public static final int STATE_BRIGHTNESS_SHIFT = 0;
		public static final int STATE_DATA_CONNECTION_MASK = 61440;
		public static final int STATE_DATA_CONNECTION_SHIFT = 12;
		public static final int STATE_GPS_ON_FLAG = 268435456;
		public static final int STATE_PHONE_IN_CALL_FLAG = 262144;
		public static final int STATE_PHONE_SCANNING_FLAG = 134217728;
		public static final int STATE_PHONE_STATE_MASK = 3840;
		public static final int STATE_PHONE_STATE_SHIFT = 8;
		public static final int STATE_SCREEN_ON_FLAG = 1048576;
		public static final int STATE_SENSOR_ON_FLAG = 536870912;
		public static final int STATE_SIGNAL_STRENGTH_MASK = 240;
		public static final int STATE_SIGNAL_STRENGTH_SHIFT = 4;
		public static final int STATE_VIDEO_ON_FLAG = 2097152;
		public static final int STATE_WAKE_LOCK_FLAG = 1073741824;
		public static final int STATE_WIFI_FULL_LOCK_FLAG = 33554432;
		public static final int STATE_WIFI_MULTICAST_ON_FLAG = 8388608;
		public static final int STATE_WIFI_ON_FLAG = 131072;
		public static final int STATE_WIFI_RUNNING_FLAG = 67108864;
		public static final int STATE_WIFI_SCAN_FLAG = 16777216;
		public long time;

		/**
		 * Also read by the outer getNextHistoryLocked, which uses it as the parameter type of the
		 * reflected method.
		 */
		Class<?> m_rHistoryItem = null;
		Object m_hiInstance = null;

		/**
		 * getClasses also returns public member classes inherited from superclasses, which is why
		 * the match is the binary name android.os.BatteryStats$HistoryItem, with '$'. The
		 * comparison ignores case. If the class is not found or nothing matches, both fields stay
		 * null and the error is logged.
		 */
		public HistoryItem() {
			try {
				Class<?> rBatteryStatsImpl = Class
						.forName("com.android.internal.os.BatteryStatsImpl");

				Class<?>[] innerClasses = rBatteryStatsImpl.getClasses();
				for (int i = 0; i < innerClasses.length; i++) {
					String sKey = innerClasses[i].getName();
					if (sKey.compareToIgnoreCase("android.os.BatteryStats$HistoryItem") == 0) {
						m_rHistoryItem = innerClasses[i];
						// The class is stored before the constructor lookup. Without a public
						// no-argument constructor, m_rHistoryItem is set but m_hiInstance stays
						// null.
						Constructor<?> cInnerClass = m_rHistoryItem.getConstructor();
						m_hiInstance = cInnerClass
								.newInstance(new Object[] {});
						break;
					}
				}
			} catch (Exception e) {
				Log.e("mce",
						LogFormatter.format("[BatteryStatsImpl]-[HistoryItem] (HistoryItem) Exception: " + e));
			}
		}

		/**
		 * obj must be non-null because getClass() is called on it. Its runtime class is used, so
		 * public fields declared on it or its supertypes are found.
		 */
		public HistoryItem(Object obj) {
			m_rHistoryItem = obj.getClass();
			m_hiInstance = obj;
		}

		/**
		 * Reads a public field by name from the wrapped instance and returns it boxed. Any
		 * failure, including a null class or instance, is logged and yields null.
		 */
		private Object getField(String name) {
			Object objField;
			try {
				Field fField = m_rHistoryItem.getField(name);
				fField.setAccessible(true);
				objField = fField.get(m_hiInstance);
			} catch (Exception e) {
				Log.e("mce",
						LogFormatter.format("[BatteryStatsImpl] [HistoryItem] (getField) Exception: "
								+ e));
				objField = null;
			}
			return objField;
		}

		/**
		 * Each getter casts the boxed value outside getField's try. A field of another type, or a
		 * null from a failed read, therefore reaches the caller as an exception rather than a
		 * sentinel.
		 */
		public byte getBatteryHealth() {
			return (Byte) getField("batteryHealth");
		}

		public byte getBatteryLevel() {
			return (Byte) getField("batteryLevel");
		}

		public byte getBatteryPlugType() {
			return (Byte) getField("batteryPlugType");
		}

		public byte getBatteryStatus() {
			return (Byte) getField("batteryStatus");
		}

		/**
		 * The field must be char-typed for the Character cast to succeed; the value is an unsigned
		 * 16-bit quantity.
		 */
		public char getBatteryTemperature() {
			return (Character) getField("batteryTemperature");
		}

		public char getBatteryVoltage() {
			return (Character) getField("batteryVoltage");
		}

		public byte getCmd() {
			return (Byte) getField("cmd");
		}

		/**
		 * Returns the packed word that the masks, shifts and flags above decode.
		 */
		public int getStates() {
			return (Integer) getField("states");
		}

		public long getTime() {
			return (Long) getField("time");
		}
	}

	/**
	 * Inner, not static, so it needs an enclosing BatteryStatsImpl object (outer.new Uid(...)).
	 * Its own nested wrappers in turn need a Uid object.
	 */
	public final class Uid {

		Class<?> m_rUid = null;
		Object m_uidInstance = null;

		public final class Proc {

			Class<?> m_rProc = null;
			Object m_procInstance = null;

			/**
			 * Two-level scan: first the member class named BatteryStatsImpl$Uid, then its member
			 * class named BatteryStatsImpl$Uid$Proc. The break leaves only the inner loop; the
			 * outer loop keeps scanning, but no other name matches the Uid key.
			 */
			public Proc() {
				try {
					Class<?> rBatteryStatsImpl = Class
							.forName("com.android.internal.os.BatteryStatsImpl");

					Class<?>[] innerClasses = rBatteryStatsImpl.getClasses();
					for (int i = 0; i < innerClasses.length; i++) {
						String sKey = innerClasses[i].getName();
						if (sKey.compareToIgnoreCase("com.android.internal.os.BatteryStatsImpl$Uid") == 0) {
							Class<?>[] uidClasses = innerClasses[i].getClasses();
							for (int j = 0; j < uidClasses.length; j++) {
								String sInnerKey = uidClasses[j].getName();
								if (sInnerKey.compareToIgnoreCase("com.android.internal.os.BatteryStatsImpl$Uid$Proc") == 0) {
									m_rProc = uidClasses[j];
									// As in HistoryItem, m_rProc is set before the constructor is
									// found. A failed construction leaves a class with a null
									// instance, so later invokes throw, are logged and return -1.
									Constructor<?> cInnerClass = m_rProc.getConstructor();
									m_procInstance = cInnerClass
											.newInstance(new Object[] {});
									break;
								}

							}
						}
					}
				} catch (Exception e) {
					Log.e("mce",
							LogFormatter.format("[BatteryStatsImpl]-[Proc] (Proc) Exception: " + e));
				}
			}

			/**
			 * Adopts an existing object, which must be non-null; methods are then resolved on its
			 * runtime class.
			 */
			public Proc(Object obj) {
				m_rProc = obj.getClass();
				m_procInstance = obj;
			}

			/**
			 * which is passed through unchanged and the boxed Long result is unboxed. -1 comes
			 * back both when no class was found and when the call fails, so callers cannot tell
			 * those apart from a real -1.
			 */
			public long getForegroundTime(int which) {
				if (m_rProc != null) {
					try {
						Method bsiMethod = m_rProc.getMethod("getForegroundTime", int.class);
						return (Long) bsiMethod.invoke(m_procInstance, which);
					} catch (Exception e) {
						Log.e("mce",
								LogFormatter.format("[BatteryStatsImpl]-[Proc] (getForegroundTime) Exception: "
										+ e));
					}
				}

				return -1;
			}

			public long getSystemTime(int which) {
				if (m_rProc != null) {
					try {
						Method bsiMethod = m_rProc.getMethod("getSystemTime", int.class);
						return (Long) bsiMethod.invoke(m_procInstance, which);
					} catch (Exception e) {
						Log.e("mce",
								LogFormatter.format("[BatteryStatsImpl]-[Proc] (getSystemTime) Exception: "
										+ e));
					}
				}

				return -1;
			}

			/**
			 * Arguments go in the order speedStep, which, matching the (int, int) signature looked
			 * up.
			 */
			public long getTimeAtCpuSpeedStep(int speedStep, int which) {
				if (m_rProc != null) {
					try {
						Method bsiMethod = m_rProc.getMethod("getTimeAtCpuSpeedStep",
								int.class, int.class);
						return (Long) bsiMethod.invoke(m_procInstance,
								speedStep, which);
					} catch (Exception e) {
						Log.e("mce",
								LogFormatter.format("[BatteryStatsImpl]-[Proc] (getTimeAtCpuSpeedStep) Exception: "
										+ e));
					}
				}

				return -1;
			}

			public long getUserTime(int which) {
				if (m_rProc != null) {
					try {
						Method bsiMethod = m_rProc.getMethod("getUserTime", int.class);
						return (Long) bsiMethod.invoke(m_procInstance, which);
					} catch (Exception e) {
						Log.e("mce",
								LogFormatter.format("[BatteryStatsImpl]-[Proc] (getUserTime) Exception: "
										+ e));
					}
				}

				return -1;
			}
		}

		public final class Sensor {

			public static final int GPS = -10000;
			Class<?> m_rSensor = null;
			Object m_sensorInstance = null;

			public Sensor() {
				try {
					Class<?> rBatteryStatsImpl = Class
							.forName("com.android.internal.os.BatteryStatsImpl");

					Class<?>[] innerClasses = rBatteryStatsImpl.getClasses();
					for (int i = 0; i < innerClasses.length; i++) {
						String sKey = innerClasses[i].getName();
						if (sKey.compareToIgnoreCase("com.android.internal.os.BatteryStatsImpl$Uid") == 0) {
							Class<?>[] uidClasses = innerClasses[i].getClasses();
							for (int j = 0; j < uidClasses.length; j++) {
								String sInnerKey = uidClasses[j].getName();
								// Same two-level scan as Proc, matching the nested Sensor class
								// instead.
								if (sInnerKey.compareToIgnoreCase("com.android.internal.os.BatteryStatsImpl$Uid$Sensor") == 0) {
									m_rSensor = uidClasses[j];
									Constructor<?> cInnerClass = m_rSensor.getConstructor();
									m_sensorInstance = cInnerClass
											.newInstance(new Object[] {});
									break;
								}

							}
						}
					}
				} catch (Exception e) {
					Log.e("mce",
							LogFormatter.format("[BatteryStatsImpl]-[Sensor] (Sensor) Exception: "
									+ e));
				}
			}

			public Sensor(Object obj) {
				m_rSensor = obj.getClass();
				m_sensorInstance = obj;
			}

			/**
			 * The boxed Integer is unboxed; -1 signals a missing class or failed call.
			 */
			public int getHandle() {
				if (m_rSensor != null) {
					try {
						Method bsiMethod = m_rSensor.getMethod("getHandle");
						return (Integer) bsiMethod.invoke(m_sensorInstance);
					} catch (Exception e) {
						Log.e("mce",
								LogFormatter.format("[BatteryStatsImpl]-[Sensor] (getHandle) Exception: "
										+ e));
					}
				}

				return -1;
			}

			/**
			 * Returns the hidden method's result as a raw object, not converted. On failure the
			 * result is the boxed Integer -1 rather than null, so callers must check its type
			 * before using it.
			 */
			public Object getSensorTime() {
				if (m_rSensor != null) {
					try {
						Method bsiMethod = m_rSensor.getMethod("getSensorTime");
						return bsiMethod.invoke(m_sensorInstance);
					} catch (Exception e) {
						Log.e("mce",
								LogFormatter.format("[BatteryStatsImpl]-[Sensor] (getSensorTime) Exception: "
										+ e));
					}
				}

				return -1;
			}
		}

		public final class Wakelock {
			Class<?> m_rWakelock = null;
			Object m_wlInstance = null;

			/**
			 * Same two-level scan, matching the nested Wakelock class.
			 */
			public Wakelock() {
				try {
					Class<?> rBatteryStatsImpl = Class
							.forName("com.android.internal.os.BatteryStatsImpl");

					Class<?>[] innerClasses = rBatteryStatsImpl.getClasses();
					for (int i = 0; i < innerClasses.length; i++) {
						String sKey = innerClasses[i].getName();
						if (sKey.compareToIgnoreCase("com.android.internal.os.BatteryStatsImpl$Uid") == 0) {
							Class<?>[] uidClasses = innerClasses[i].getClasses();
							for (int j = 0; j < uidClasses.length; j++) {
								String sInnerKey = uidClasses[j].getName();
								if (sInnerKey.compareToIgnoreCase("com.android.internal.os.BatteryStatsImpl$Uid$Wakelock") == 0) {
									m_rWakelock = uidClasses[j];
									Constructor<?> cInnerClass = m_rWakelock.getConstructor();
									m_wlInstance = cInnerClass
											.newInstance(new Object[] {});
									break;
								}

							}
						}
					}
				} catch (Exception e) {
					Log.e("mce",
							LogFormatter.format("[BatteryStatsImpl]-[Wakelock] (Wakelock) Exception: "
									+ e));
				}
			}

			public Wakelock(Object obj) {
				m_rWakelock = obj.getClass();
				m_wlInstance = obj;
			}

			/**
			 * Returns the raw result object for the given which; failure yields null, unlike
			 * Sensor.getSensorTime's -1.
			 */
			public Object getWakeTime(int which) {
				if (m_rWakelock != null) {
					try {
						Method bsiMethod = m_rWakelock.getMethod("getWakeTime", int.class);
						return bsiMethod.invoke(m_wlInstance, which);
					} catch (Exception e) {
						Log.e("mce",
								LogFormatter.format("[BatteryStatsImpl]-[Wakelock] (getWakeTime) Exception: "
										+ e));
					}
				}

				return null;
			}

		}

		/**
		 * Looks up the public constructor taking one int and passes uid autoboxed. If the class
		 * matches but has no such constructor, m_rUid is set with a null instance.
		 */
		public Uid(int uid) {
			try {
				Class<?> rBatteryStatsImpl = Class
						.forName("com.android.internal.os.BatteryStatsImpl");

				Class<?>[] innerClasses = rBatteryStatsImpl.getClasses();
				for (int i = 0; i < innerClasses.length; i++) {
					String sKey = innerClasses[i].getName();
					if (sKey.compareToIgnoreCase("com.android.internal.os.BatteryStatsImpl$Uid") == 0) {
						m_rUid = innerClasses[i];
						Constructor<?> cInnerClass = m_rUid.getConstructor(int.class);
						m_uidInstance = cInnerClass.newInstance(uid);
						break;
					}
				}
			} catch (Exception e) {
				Log.e("mce",
						LogFormatter.format("[BatteryStatsImpl]-[Uid] (Uid) Exception: " + e));
			}
		}

		/**
		 * Adopts an existing object, for example a raw entry taken from the outer getUidStats
		 * result; obj must be non-null.
		 */
		public Uid(Object obj) {
			m_rUid = obj.getClass();
			m_uidInstance = obj;
		}

		/**
		 * The cast is unchecked, so neither key nor value types are verified here; a non-Map
		 * result throws, is logged, and leaves null. Values are returned as the hidden objects,
		 * without wrapping.
		 */
		public Map<String, ?> getProcessStats() {
			Map<String, ?> mMap = null;
			if (m_rUid != null) {
				try {
					Method bsiMethod = m_rUid.getMethod("getProcessStats");
					mMap = (Map<String, ?>) bsiMethod.invoke(m_uidInstance);
				} catch (Exception e) {
					Log.e("mce",
							LogFormatter.format("[BatteryStatsImpl]-[Uid] (getProcessStats) Exception: "
									+ e));
				}
			}

			return mMap;
		}

		/**
		 * Same unchecked handling; the Integer key type is only declared, not checked.
		 */
		public Map<Integer, ?> getSensorStats() {

			Map<Integer, ?> mMap = null;
			if (m_rUid != null) {
				try {
					Method bsiMethod = m_rUid.getMethod("getSensorStats");
					mMap = (Map<Integer, ?>) bsiMethod.invoke(m_uidInstance);
				} catch (Exception e) {
					Log.e("mce",
							LogFormatter.format("[BatteryStatsImpl]-[Uid] (getSensorStats) Exception: "
									+ e));
				}
			}

			return mMap;
		}

		/**
		 * Returns the boxed Long unboxed, or -1 when the class is missing or the call fails.
		 */
		public long getTcpBytesReceived(int which) {
			if (m_rUid != null) {
				try {
					Method bsiMethod = m_rUid.getMethod("getTcpBytesReceived", int.class);
					return (Long) bsiMethod.invoke(m_uidInstance, which);
				} catch (Exception e) {
					Log.e("mce",
							LogFormatter.format("[BatteryStatsImpl]-[Uid] (getTcpBytesReceived) Exception: "
									+ e));
				}
			}

			return -1;
		}

		public long getTcpBytesSent(int which) {
			if (m_rUid != null) {
				try {
					Method bsiMethod = m_rUid.getMethod("getTcpBytesSent", int.class);
					return (Long) bsiMethod.invoke(m_uidInstance, which);
				} catch (Exception e) {
					Log.e("mce",
							LogFormatter.format("[BatteryStatsImpl]-[Uid] (getTcpBytesSent) Exception: "
									+ e));
				}
			}

			return -1;
		}

		/**
		 * -1 doubles as the failure result, so it cannot be distinguished from a real uid value of
		 * -1.
		 */
		public int getUid() {
			if (m_rUid != null) {
				try {
					Method bsiMethod = m_rUid.getMethod("getUid");
					return (Integer) bsiMethod.invoke(m_uidInstance);
				} catch (Exception e) {
					Log.e("mce",
							LogFormatter.format("[BatteryStatsImpl]-[Uid] (getUid) Exception: "
									+ e));
				}
			}

			return -1;
		}

		public Map<String, ?> getWakelockStats() {
			Map<String, ?> mMap = null;
			if (m_rUid != null) {
				try {
					Method bsiMethod = m_rUid.getMethod("getWakelockStats");
					mMap = (Map<String, ?>) bsiMethod.invoke(m_uidInstance);
				} catch (Exception e) {
					Log.e("mce",
							LogFormatter.format("[BatteryStatsImpl]-[Uid] (getWakelockStats) Exception: "
									+ e));
				}
			}

			return mMap;
		}

		/**
		 * Arguments go in the order batteryRealtime then which, matching the (long, int) lookup.
		 */
		public long getWifiRunningTime(long batteryRealtime, int which) {
			if (m_rUid != null) {
				try {
					Method bsiMethod = m_rUid.getMethod("getWifiRunningTime", long.class, int.class);
					return (Long) bsiMethod.invoke(m_uidInstance, batteryRealtime, which);
				} catch (Exception e) {
					Log.e("mce",
							LogFormatter.format("[BatteryStatsImpl]-[Uid] (getWifiRunningTime) Exception: "
									+ e));
				}
			}

			return -1;
		}
	}

	/**
	 * Only the adopting constructor exists, so a Timer can wrap an object obtained elsewhere but
	 * cannot create one.
	 */
	public final class Timer {

		Class<?> m_rTimer = null;
		Object m_timerInstance = null;

		public Timer(Object obj) {
			m_rTimer = obj.getClass();
			m_timerInstance = obj;
		}

		/**
		 * Forwards both arguments to the same-named public method on the wrapped object; -1 on any
		 * failure.
		 */
		public long getTotalTimeLocked(long batteryRealTime, int which) {
			if (m_rTimer != null) {
				try {
					Method bsiMethod = m_rTimer.getMethod("getTotalTimeLocked", long.class, int.class);
					return (Long) bsiMethod.invoke(m_timerInstance,
							batteryRealTime, which);
				} catch (Exception e) {
					Log.e("mce",
							LogFormatter.format("[BatteryStatsImpl]-[Timer] (getTotalTimeLocked) Exception: "
									+ e));
				}
			}

			return -1;
		}
	}

	/**
	 * The result of Prepare() is ignored here; each accessor calls it again and proceeds only when
	 * it returns true.
	 */
	public BatteryStatsImpl() {
		Prepare();
	}

	private boolean Prepare() {
		boolean bReturn = false;
		return bReturn;
	}

	/**
	 * Static, so it needs no wrapper instance. It reads a public static int field by name from the
	 * hidden class. getInt(null) works only for static fields; a missing class or field, an
	 * instance field or a non-int-convertible type all end in a silent -1.
	 */
	public static int GetStaticInt(String sField) {
		int nReturn = -1;
		Class<?> c;
		try {
			String sClass = "com.android.internal.os.BatteryStatsImpl";
			c = Class.forName(sClass);
			Field f = c.getField(sField);
			f.setAccessible(true);
			nReturn = f.getInt(null);
		} catch (Exception e) {
		}

		return nReturn;
	}

	/**
	 * Failures here are swallowed without logging, unlike computeBatteryUptime below.
	 */
	public long computeBatteryRealtime(long curTime, int which) {
		long lReturn = -1;
		if (Prepare()) {
			try {
				Method bsiMethod = m_rBatteryStatsImpl.getMethod("computeBatteryRealtime", long.class, int.class);
				lReturn = (Long) bsiMethod.invoke(m_bsiInstance, curTime, which);
			} catch (Exception e) {
			}
		}
		return lReturn;
	}

	/**
	 * The only outer accessor that logs its exception.
	 */
	public long computeBatteryUptime(long curTime, int which) {
		long lReturn = -1;
		if (Prepare()) {
			try {
				Method bsiMethod = m_rBatteryStatsImpl.getMethod("computeBatteryUptime", long.class, int.class);
				lReturn = (Long) bsiMethod.invoke(m_bsiInstance, curTime,which);
			} catch (Exception e) {
				Log.e("mce",LogFormatter.format("[BatteryStatsImpl] (computeBatteryUptime) Exception: " + e));
			}
		}
		return lReturn;
	}

	/**
	 * Returns false both on a real false result and on any failure.
	 */
	public boolean finishIteratingHistoryLocked() {
		boolean bReturn = false;
		if (Prepare()) {
			try {
				Method bsiMethod = m_rBatteryStatsImpl.getMethod("finishIteratingHistoryLocked");
				bReturn = (Boolean) bsiMethod.invoke(m_bsiInstance);
			} catch (Exception e) {
			}
		}

		return bReturn;
	}

	/**
	 * The Long result is unboxed; -1 when the guard fails or the call throws.
	 */
	public long getAwakeTimeBattery() {
		long lReturn = -1;
		if (Prepare()) {
			try {
				Method bsiMethod = m_rBatteryStatsImpl.getMethod("getAwakeTimeBattery");
				lReturn = (Long) bsiMethod.invoke(m_bsiInstance);
			} catch (Exception e) {
			}
		}
		return lReturn;
	}

	public long getAwakeTimePlugged() {
		long lReturn = -1;
		if (Prepare()) {
			try {
				Method bsiMethod = m_rBatteryStatsImpl.getMethod("getAwakeTimePlugged");
				lReturn = (Long) bsiMethod.invoke(m_bsiInstance);
			} catch (Exception e) {
			}
		}
		return lReturn;
	}

	public long getBluetoothOnTime(long curTime, int which) {
		long lReturn = -1;
		if (Prepare()) {
			try {
				Method bsiMethod = m_rBatteryStatsImpl.getMethod("getBluetoothOnTime", long.class, int.class);
				lReturn = (Long) bsiMethod.invoke(m_bsiInstance, curTime, which);
			} catch (Exception e) {
			}
		}
		return lReturn;
	}

	/**
	 * The Integer result is unboxed; -1 doubles as the failure value.
	 */
	public int getBluetoothPingCount() {
		int nReturn = -1;
		if (Prepare()) {
			try {
				Method bsiMethod = m_rBatteryStatsImpl.getMethod("getBluetoothPingCount");
				nReturn = (Integer) bsiMethod.invoke(m_bsiInstance);
			} catch (Exception e) {
			}
		}
		return nReturn;
	}

	/**
	 * Like the other level and amount getters, returns an int, unboxed from Integer.
	 */
	public int getDischargeCurrentLevel() {
		int nReturn = -1;
		if (Prepare()) {
			try {
				Method bsiMethod = m_rBatteryStatsImpl.getMethod("getDischargeCurrentLevel");
				nReturn = (Integer) bsiMethod.invoke(m_bsiInstance);
			} catch (Exception e) {
			}
		}
		return nReturn;
	}

	public int getDischargeStartLevel() {
		int nReturn = -1;
		if (Prepare()) {
			try {
				Method bsiMethod = m_rBatteryStatsImpl.getMethod("getDischargeStartLevel");
				nReturn = (Integer) bsiMethod.invoke(m_bsiInstance);
			} catch (Exception e) {
			}
		}
		return nReturn;
	}

	/**
	 * Both arguments are forwarded in the (long, int) order that the lookup declares.
	 */
	public long getGlobalWifiRunningTime(long curTime, int which) {
		long lReturn = -1;
		if (Prepare()) {
			try {
				Method bsiMethod = m_rBatteryStatsImpl.getMethod("getGlobalWifiRunningTime", long.class, int.class);
				lReturn = (Long) bsiMethod.invoke(m_bsiInstance, curTime, which);
			} catch (Exception e) {
			}
		}
		return lReturn;
	}

	/**
	 * High and low amounts are separate hidden calls; this wrapper does not relate or compare
	 * them.
	 */
	public int getHighDischargeAmountSinceCharge() {
		int nReturn = -1;
		if (Prepare()) {
			try {
				Method bsiMethod = m_rBatteryStatsImpl.getMethod("getHighDischargeAmountSinceCharge");
				nReturn = (Integer) bsiMethod.invoke(m_bsiInstance);
			} catch (Exception e) {
			}
		}
		return nReturn;
	}

	public int getLowDischargeAmountSinceCharge() {
		int nReturn = -1;
		if (Prepare()) {
			try {
				Method bsiMethod = m_rBatteryStatsImpl.getMethod("getLowDischargeAmountSinceCharge");
				nReturn = (Integer) bsiMethod.invoke(m_bsiInstance);
			} catch (Exception e) {
			}
		}
		return nReturn;
	}

	/**
	 * which is forwarded unchanged; -1 on failure.
	 */
	public long getMobileTcpBytesReceived(int which) {
		long lReturn = -1;
		if (Prepare()) {
			try {
				Method bsiMethod = m_rBatteryStatsImpl.getMethod("getMobileTcpBytesReceived", int.class);
				lReturn = (Long) bsiMethod.invoke(m_bsiInstance, which);
			} catch (Exception e) {
			}
		}
		return lReturn;
	}

	public long getMobileTcpBytesSent(int which) {
		long lReturn = -1;
		if (Prepare()) {
			try {
				Method bsiMethod = m_rBatteryStatsImpl.getMethod("getMobileTcpBytesSent", int.class);
				lReturn = (Long) bsiMethod.invoke(m_bsiInstance, which);
			} catch (Exception e) {
			}
		}
		return lReturn;
	}

	/**
	 * The parameter type is taken from out, so out must have found its class. The wrapped object
	 * itself is passed, so anything the hidden method writes into it is visible through out's
	 * getters. A null out throws inside the try and yields false. This class keeps no iteration
	 * state of its own between the start, next and finish calls.
	 */
	public boolean getNextHistoryLocked(HistoryItem out) {
		boolean bReturn = false;
		if (Prepare()) {
			try {
				Method bsiMethod = m_rBatteryStatsImpl.getMethod("getNextHistoryLocked", out.m_rHistoryItem);
				bReturn = (Boolean) bsiMethod.invoke(m_bsiInstance, out.m_hiInstance);
			} catch (Exception e) {
			}
		}
		return bReturn;
	}

	public long getPhoneOnTime(long curTime, int which) {
		long lReturn = -1;
		if (Prepare()) {
			try {
				Method bsiMethod = m_rBatteryStatsImpl.getMethod("getPhoneOnTime", long.class, int.class);
				lReturn = (Long) bsiMethod.invoke(m_bsiInstance, curTime, which);
			} catch (Exception e) {
			}
		}
		return lReturn;
	}

	/**
	 * Same (long, int) forwarding pattern as getPhoneOnTime.
	 */
	public long getPhoneSignalScanningTime(long curTime, int which) {
		long lReturn = -1;
		if (Prepare()) {
			try {
				Method bsiMethod = m_rBatteryStatsImpl.getMethod("getPhoneSignalScanningTime", long.class, int.class);
				lReturn = (Long) bsiMethod.invoke(m_bsiInstance, curTime, which);
			} catch (Exception e) {
			}
		}
		return lReturn;
	}

	/**
	 * Arguments go in the order strengthBin, curTime, which, matching the (int, long, int)
	 * signature.
	 */
	public long getPhoneSignalStrengthTime(int strengthBin, long curTime, int which) {
		long lReturn = -1;
		if (Prepare()) {
			try {
				Method bsiMethod = m_rBatteryStatsImpl.getMethod("getPhoneSignalStrengthTime", 
						int.class, long.class, int.class);
				lReturn = (Long) bsiMethod.invoke(m_bsiInstance, strengthBin,
												  curTime, which);
			} catch (Exception e) {
			}
		}
		return lReturn;
	}

	/**
	 * Takes no arguments; -1 on failure.
	 */
	public long getRadioDataUptime() {
		long lReturn = -1;
		if (Prepare()) {
			try {
				Method bsiMethod = m_rBatteryStatsImpl.getMethod("getRadioDataUptime");
				lReturn = (Long) bsiMethod.invoke(m_bsiInstance);
			} catch (Exception e) {
			}
		}
		return lReturn;
	}

	/**
	 * Arguments go in the order brightnessBin, curTime, which, matching the (int, long, int)
	 * lookup.
	 */
	public long getScreenBrightnessTime(int brightnessBin, long curTime, int which) {
		long lReturn = -1;
		if (Prepare()) {
			try {
				Method bsiMethod = m_rBatteryStatsImpl.getMethod("getScreenBrightnessTime", 
						int.class, long.class, int.class);
				lReturn = (Long) bsiMethod.invoke(m_bsiInstance, brightnessBin,
												  curTime, which);
			} catch (Exception e) {
			}
		}
		return lReturn;
	}

	public long getScreenOnTime (long curTime, int which) {
		long lReturn = -1;
		if (Prepare()) {
			try {
				Method bsiMethod = m_rBatteryStatsImpl.getMethod("getScreenOnTime", long.class, int.class);
				lReturn = (Long) bsiMethod.invoke(m_bsiInstance, curTime, which);
			} catch (Exception e) {
			}
		}
		return lReturn;
	}

	/**
	 * Total counters use the same int-only signature as the mobile counters above.
	 */
	public long getTotalTcpBytesReceived(int which) {
		long lReturn = -1;
		if (Prepare()) {
			try {
				Method bsiMethod = m_rBatteryStatsImpl.getMethod("getTotalTcpBytesReceived", int.class);
				lReturn = (Long) bsiMethod.invoke(m_bsiInstance, which);
			} catch (Exception e) {
			}
		}
		return lReturn;
	}

	public long getTotalTcpBytesSent(int which) {
		long lReturn = -1;
		if (Prepare()) {
			try {
				Method bsiMethod = m_rBatteryStatsImpl.getMethod("getTotalTcpBytesSent", int.class);
				lReturn = (Long) bsiMethod.invoke(m_bsiInstance, which);
			} catch (Exception e) {
			}
		}
		return lReturn;
	}

	/**
	 * Entries are returned as raw objects; they are not turned into Uid wrappers here. Null on any
	 * failure.
	 */
	public SparseArray<?> getUidStats() {
		SparseArray<?> rReturn = null;
		if (Prepare()) {
			try {
				Method bsiMethod = m_rBatteryStatsImpl.getMethod("getUidStats");
				rReturn = (SparseArray<?>) bsiMethod.invoke(m_bsiInstance);
			} catch (Exception e) {
			}
		}
		return rReturn;
	}

	/**
	 * Same (long, int) forwarding as the other time getters.
	 */
	public long getWifiOnTime(long curTime, int which) {
		long lReturn = -1;
		if (Prepare()) {
			try {
				Method bsiMethod = m_rBatteryStatsImpl.getMethod("getWifiOnTime", long.class, int.class);
				lReturn = (Long) bsiMethod.invoke(m_bsiInstance, curTime, which);
			} catch (Exception e) {
			}
		}
		return lReturn;
	}

	/**
	 * Forwards to the hidden method; the boolean result is false both on a real false and on
	 * failure.
	 */
	public boolean startIteratingHistoryLocked() {
		boolean nReturn = false;
		if (Prepare()) {
			try {
				Method bsiMethod = m_rBatteryStatsImpl.getMethod("startIteratingHistoryLocked");
				nReturn = (Boolean) bsiMethod.invoke(m_bsiInstance);
			} catch (Exception e) {
			}
		}
		return nReturn;
	}
}
