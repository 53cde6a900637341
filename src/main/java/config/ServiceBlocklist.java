package config;

/**
 * Services of ServiceManager.ServiceName that this build does not hold: they are not loaded, are
 * marked STOPPED and resolve with null (matched ignoring case, as a part of this list's text).
 */
public final class ServiceBlocklist {

    private ServiceBlocklist() {
    }

    public static String[] names = {
            "Keystore", "JarvisRouter", "Location", "Power", "Update", "Guidance", "Camera", "HID",
            "DataStore", "ExternalFlow", "Permission"
    };
}
