/*
 * Describes one junk file entry by name, size and path, and nests further entries in jChildren to
 * form a tree that the XML and Gson mappings follow recursively. The jIsChild and jIsVisible flags
 * are stored beside the entry, and nothing here keeps them in step with the list.
 */
package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@XmlRoot("junk_files_data")
@XmlSerializable
public class JunkFilesData implements ICompositeData {

    @XmlElement("j_name")
    @SerializedName("j_name")
    public String jName;

    @XmlElement("j_size")
    @SerializedName("j_size")
    public long jSize;

    @XmlElement("j_path")
    @SerializedName("j_path")
    public String jPath;

    /**
     * Starts as an empty list, so children can be added without a null check. Entries must form a
     * tree, because Gson serializing a cycle recurses until the stack overflows.
     */
    @XmlElement("j_child_list")
    @SerializedName("j_child_list")
    public ArrayList<JunkFilesData> jChildren = new ArrayList<>();

    @XmlElement("j_is_child")
    @SerializedName("j_is_child")
    public boolean jIsChild;

    @XmlElement("j_is_visible")
    @SerializedName("j_is_visible")
    public boolean jIsVisible;

    public short getId() {
        return JUNK_FILES_DATA;
    }

    public byte[] convertToBinary() {
        return new byte[0];
    }

    public void parseAsBinary(byte[] binary, int version) {
    }
}
