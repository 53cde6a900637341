/*
 * Loads a class out of another installed app's APK and invokes methods on it by reflection. Both
 * helpers log exceptions instead of throwing them.
 */
package com.lannotia.core.interfaces;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.lannotia.core.logger.ApLog;

import dalvik.system.PathClassLoader;

import java.lang.reflect.Method;

public class Reflection {

	/**
	 * call returns this marker when the method lookup or invocation throws, so callers can tell
	 * failure apart from a method that returned null.
	 */
	public final static class ExceptionResult {
	}

	/**
	 * Returns null when the package is not installed or the class is missing. The loader reads the
	 * app's sourceDir with the system class loader as parent, and forName's true argument
	 * initializes the class.
	 */
	public static Class getClassFromAppPackageName(Context c,
			String appPackageName, String fullyQualifiedClassName) {
		Class myclass = null;
		try {
			ApplicationInfo app = c.getPackageManager().getApplicationInfo(
					appPackageName, 0);
			PathClassLoader loader = new PathClassLoader(app.sourceDir,
					ClassLoader.getSystemClassLoader());
			myclass = Class.forName(fullyQualifiedClassName, true, loader);
		} catch (Exception ex) {
			ApLog.printStackTrace(ex);
		}
		return myclass;
	}

	public static Object call(Class name, Object object, String function,
							  Class[] type, Object[] arguments) {
		Method m = null;
		// This placeholder is replaced by the invoke result, which is null for void methods.
		Object returnVal = new Object();
		try {
			m = name.getMethod(function, type);
			returnVal = m.invoke(object, arguments);
		} catch (Exception ex) {
			ApLog.printStackTrace(ex);
			returnVal = new ExceptionResult();
		}
		return returnVal;
	}

}
