/*
 * Describes one process as a row of strings, such as pid, user, cpu, memory sizes, state, name and
 * package details, plus a killable flag, each mapped to an XML element. Unlike the other records
 * in this package it has no Gson annotations. A default Gson therefore writes these fields under
 * their Java names, such as PID and VERSIONCODE.
 */
package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;

@XmlRoot("ProcessData")
@XmlSerializable
public class ProcessData implements ICompositeData {

    /**
     * Every string field starts as "" rather than null, so a reader of an unfilled object gets
     * empty values instead of null.
     */
    @XmlElement("pid")
    public String PID = "";

    @XmlElement("pr")
    public String PR = "";

    @XmlElement("ppid")
    public String PPID = "";

    @XmlElement("cpu")
    public String CPU = "";

    @XmlElement("user")
    public String USER = "";

    @XmlElement("thread")
    public String THREAD = "";

    @XmlElement("vsize")
    public String VSIZE = "";

    @XmlElement("uss")
    public String USS = "";

    @XmlElement("pss")
    public String PSS = "";

    @XmlElement("vss")
    public String VSS = "";

    @XmlElement("rss")
    public String RSS = "";

    @XmlElement("wchan")
    public String WCHAN = "";

    @XmlElement("pcy")
    public String PCY = "";

    @XmlElement("pc")
    public String PC = "";

    @XmlElement("state")
    public String STATE = "";

    @XmlElement("name")
    public String NAME = "";

    @XmlElement("app_name")
    public String APPNAME = "";

    @XmlElement("uid")
    public String UID = "";

    @XmlElement("version_code")
    public String VERSIONCODE = "";

    @XmlElement("version_name")
    public String VERSIONNAME = "";

    @XmlElement("package_name")
    public String PACKAGENAME = "";

    /**
     * Defaults to false, so a process counts as not killable unless a caller sets it.
     */
    @XmlElement("killable")
    public boolean killable = false;

    /**
     * The id is 289 (0x0121).
     */
    public short getId() {
        return PROC_DATA_ID;
    }

    /**
     * Returns null rather than an array, so any caller of this method must check for null before
     * using the result.
     */
    public byte[] convertToBinary() {
        return null;
    }

    public void parseAsBinary(byte[] binary, int version) {

    }
}
