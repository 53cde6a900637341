/*
 * Declares the contract for a sample entry that is both a Box and a Container of child boxes. It
 * is read from a DataSource through parse, using its header, content size and a BoxReader, and
 * written to a channel through getBox or writeContainer. It carries a data reference index, a
 * parent link and a child list that callers get and set.
 */
package com.coremedia.iso.boxes.sampleentry;

import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.DataSource;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.util.List;

import parser.BoxReader;

/**
 * Sample entry box that is also a container of boxes.
 */
public interface SampleEntry extends Box, Container {
    void parse(DataSource dataSource, ByteBuffer header, long contentSize, BoxReader boxParser) throws IOException;

    void getBox(WritableByteChannel writableByteChannel) throws IOException;

    long getSize();

    ByteBuffer getByteBuffer(long start, long size) throws IOException;

    String getType();

    int getDataReferenceIndex();

    void setDataReferenceIndex(int dataReferenceIndex);

    List getBoxes();

    List getBoxes(Class aClass);

    List getBoxes(Class aClass, boolean recursive);

    Container getParent();

    void setParent(Container parent);

    void setBoxes(List boxes);

    long getOffset();

    void writeContainer(WritableByteChannel writableByteChannel) throws IOException;
}
