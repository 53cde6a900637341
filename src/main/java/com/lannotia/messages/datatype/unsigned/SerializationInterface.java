/*
 * Declares writing an object to a data stream and reading it back from one.
 */
package com.lannotia.messages.datatype.unsigned;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public interface SerializationInterface {
    public void serialize(DataOutputStream Stream);
    public void deSerialize(DataInputStream Stream);
}
