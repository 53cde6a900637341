package ui;

/**
 * Base of the framework's own screens: compat.AppLifecycleTracker, under the name
 * PermissionRuntimeRequest uses.
 */
public class AppLifecycleTracker extends compat.AppLifecycleTracker {
}
