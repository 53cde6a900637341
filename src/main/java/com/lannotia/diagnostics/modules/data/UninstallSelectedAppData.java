package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.google.gson.annotations.SerializedName;

import java.util.concurrent.ConcurrentHashMap;

/**
 * This class is responsible for handling selected background apps to be
 * uninstalled in the device.
 */
@XmlSerializable
@XmlRoot("UninstallSelectedAppData")
public class UninstallSelectedAppData implements ICompositeData {

    @Override
    public short getId() {
        // The id is 0x017d.
        return UNINSTALL_APPS_DATA;
    }

    /**
     * Packages uninstalled with status in a map.
     */
    @SerializedName("uninstalled_apps_result")
    @XmlElement(value = "uninstalled_apps_result")
    public ConcurrentHashMap<String, Boolean> uninstalled_apps_result = new ConcurrentHashMap<String, Boolean>();


    @Override
    public byte[] convertToBinary() {
        return new byte[0];
    }

    /**
     * Binary input is ignored, so the map stays empty. Because it is a ConcurrentHashMap, putting
     * a null package name or a null status throws NullPointerException.
     */
    @Override
    public void parseAsBinary(final byte[] bytes, final int offset) {

    }
}
