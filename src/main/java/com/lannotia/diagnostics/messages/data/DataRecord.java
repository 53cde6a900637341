/*
 * Wraps one typed payload with a small header that records how its bytes were made: a type id, a
 * compression flag, a text encoding and a serialization format. setData turns a value into bytes
 * (binary convert, or XML/JSON text in the chosen charset, optionally GZip-compressed) and updates
 * the header; getData reverses this and caches the decoded object. serialize and deserialize move
 * header and payload to and from a flat byte layout, which also backs Parcelable. Compression,
 * encoding and serialization should be chosen in the constructor, because setData reads them.
 */
package com.lannotia.diagnostics.messages.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.lannotia.core.enums.EnumConverter;
import com.lannotia.core.enums.ReverseEnumMap;
import com.lannotia.core.logger.ApLog;
import com.lannotia.core.xml.XmlSerializer;
import com.lannotia.messages.ApGenericParamDataType;
import com.lannotia.messages.datatype.INT_32;
import com.lannotia.messages.datatype.UINT_16;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.messages.datatype.unsigned.UnsignedShort;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class DataRecord implements Parcelable {
    //----------------------------------------------------------
    //  Types
    //----------------------------------------------------------
    public static class DataSerialization {
        /**
         * Values of the serialization header byte; setData and getDataValue branch on them, and
         * Binary is forced for ApGenericParamDataType payloads.
         */
        public static final byte None = 0;
        public static final byte Binary = 1;
        public static final byte XML = 2;
        public static final byte JSON = 3;
    }

    public static class DataCompression {
        /**
         * Values of the compression header byte; only GZip causes compressing on write and
         * inflating on read.
         */
        public static final byte None = 0;
        public static final byte GZip = 1;
    }

    /**
     * Encoding header byte values paired with Java charset names; getEncoding looks a byte up
     * through a reverse map of the values.
     */
    public enum DataEncoding implements EnumConverter<Byte, DataEncoding> {
        NONE((byte) 0,null),
        ASCII((byte) 1,"US-ASCII"),
        UTF8((byte) 2,"UTF-8"),
        UTF16LE((byte) 3,"UTF-16LE"),
        UTF16BE((byte) 4,"UTF-16BE");

        //---------
        //Build-in
        //---------
        private static ReverseEnumMap<DataEncoding> mEnumMap = new ReverseEnumMap<DataEncoding>(DataEncoding.class);

        private byte value;
        /**
         * Kept for constants built with a null name, so NONE encodes and decodes text as UTF-16LE.
         */
        private String charSet = "UTF-16LE";
        DataEncoding(byte value, String charSet) {
            this.value = value;
            if(charSet != null)
            {
                this.charSet = charSet;
            }
        }

        @Override
        public Byte getValue() {
            return value;
        }

        public static DataEncoding getEncoding(byte value) {
            return mEnumMap.get(value);
        }

        @Override
        public DataEncoding getEnum(Byte value) {
            return mEnumMap.get(value);
        }

        @Override
        public DataEncoding getEnum(String value) {
            // Lookup by string is not supported and yields null.
            return null;
        }
    }

    public static final Parcelable.Creator<DataRecord> CREATOR = new Creator<DataRecord>() {
        @Override
        public DataRecord createFromParcel(Parcel source) {
            // A Parcel read failure is logged and produces a null element instead of throwing out
            // of createFromParcel.
            DataRecord record = null;
            try
            {
                record = new DataRecord(source);
            }
            catch (Exception e)
            {
                ApLog.printStackTrace(e);
            }
            return record;

        }

        @Override
        public DataRecord[] newArray(int size) {
            return new DataRecord[size];
        }
    };
    //-----------------------------------------
    //  Fields
    //-----------------------------------------
    private UINT_16 type = new UINT_16();
    private UINT_8 compression = new UINT_8();
    private UINT_8 encoding = new UINT_8();
    private UINT_8 serialization = new UINT_8();
    /**
     * Payload bytes as stored, already compressed when the compression byte is GZip; null means an
     * empty record.
     */
    private byte[] data;

    //------------------------
    //  Cached
    //-------------------------
    private Object obj;

    //-----------------
    //  Constructor
    //------------------
    public DataRecord(Parcel source) throws Exception {
        // Reads the length that writeToParcel wrote, sizes the buffer to it, then fills it with
        // readByteArray, so the read order must match that write order.
        byte[] data = new byte[source.readInt()];
        source.readByteArray(data);
        deserialize(data, 0);
    }

    /**
     * Only the encoding, compression and serialization bytes are set; the type id and payload stay
     * empty until setData or deserialize.
     */
    public DataRecord(DataEncoding dataEncoding, byte dataCompression, byte dataSerialization)
    {
        encoding.setData(dataEncoding.getValue());
        compression.setData(dataCompression);
        serialization.setData(dataSerialization);
    }
    /**
     * UTF-16LE, no compression and no serialization format, so setData with a composite value
     * throws until a format is chosen.
     */
    public DataRecord() {
        this(DataEncoding.UTF16LE, DataCompression.None, DataSerialization.None);
    }

    public DataRecord(byte dataCompression, byte dataSerialization) {
        this(DataEncoding.UTF16LE, dataCompression, dataSerialization);
    }
    //-----------
    //  Getters
    //-----------
    public short getTypeId() {
        return type.getData().shortValue();
    }

    public byte getDataEncoding() {

        return encoding.getData();
    }

    public byte getDataCompression() {
        return compression.getData();
    }

    public byte getDataSerialization() {
        return serialization.getData();
    }

    /**
     * Equals the length field that serialize writes, e.g. 100 payload bytes give 109.
     */
    public int getSize() {
        int size = 0;
        //9 header bytes: typeId, compression, encoding, serialization and length
        size += ((data == null) ? 0 : data.length) + 9;
        return size;
    }

    public boolean isEmpty() {
        return data == null;
    }

    /**
     * Returns a copy so callers cannot change the stored payload; with decompress true and GZip
     * set it returns the inflated bytes, or null if inflation fails.
     */
    public byte[] getData(boolean decompress) {
        byte[] retData;
        if (data == null) {
            retData = null;
        } else {
            if (decompress && compression.getData() == DataCompression.GZip) {
                retData = decompressGzip(data);
            } else {
                retData = new byte[data.length];
                System.arraycopy(data, 0, retData, 0, data.length);
            }
        }

        return retData;
    }

    /**
     * Compresses the whole buffer in one write; closing the GZIP stream before reading bos writes
     * its trailer. An IOException leaves the result null.
     */
    private static byte[] compressGzip(byte[] data) {
        byte[] retData = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gos = new GZIPOutputStream(bos);
            gos.write(data);
            gos.close();
            retData = bos.toByteArray();
            bos.close();
        } catch (IOException e) {

        }
        return retData;
    }

    private static byte[] decompressGzip(byte[] data) {
        byte[] bs = null;
        try {

            GZIPInputStream gis;
            gis = new GZIPInputStream(new ByteArrayInputStream(data));

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int len;
            byte[] buffer = new byte[1024];
            try {
                // Reads in 1 KB chunks until read returns -1; any failure, such as a corrupt
                // stream, is logged and the method returns null.
                while ((len = gis.read(buffer, 0, buffer.length)) >= 0) {
                    bos.write(buffer, 0, len);
                }
            } catch (IOException e) {
                throw e;
            }
            gis.close();
            bs = bos.toByteArray();
        } catch (Exception e) {
            ApLog.printStackTrace(e);
        }

        return bs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    //---------------------------
    //  Data Binder
    //----------------------------
    public <T> T getData(Class<T> type) {
        Object v = null;
        try {
            //get nothing, return default object
            if (data == null) {
                v = type.newInstance();
            } else if (obj !=null && type.isInstance(obj)) {
                v = obj;
            } else {
                obj = getDataValue(type);
                if(obj == null)
                {
                    v = type.newInstance();
                }
                else {
                    v = obj;
                }


            }
        } catch (IllegalAccessException | InstantiationException e) {

        }
        catch (Exception e)
        {
            ApLog.printStackTrace(e);
            ApLog.e("PRAT", e.toString());

        }

        return (T) v;
    }

    /**
     * Handles two families of types, each guarded by a type id check against the header:
     * ApGenericParamDataType values parse raw bytes, ICompositeData values are decoded to text and
     * then deserialized. Any other class throws.
     */
    private Object getDataValue(Class type) throws Exception {
        Object v = null;
        //if type is binary supported by GenericParamDataType, call parse directly

        if (ApGenericParamDataType.class.isAssignableFrom(type)) {
            v = type.newInstance();
            // The requested class's type byte must equal the stored type id, e.g. a record with
            // typeId 5 only decodes into a class whose type byte is 5.
            if (((ApGenericParamDataType) v).getType().getByteValue() != this.type.getData().shortValue()) {
                throw new Exception("Type mismatch, typeId:" + (int) this.type.getData().shortValue() + ", reqyuest type " + type.getCanonicalName());
            } else {
                byte[] data = this.data;
                if (getDataCompression() == DataCompression.GZip) {
                    data = decompressGzip(this.data);
                    if (data == null) {
                        throw new Exception("Failed to decompress data");
                    }
                }

                ((ApGenericParamDataType) v).parse(data, 0, data.length);

            }
        }
        else if(ICompositeData.class.isAssignableFrom(type)) {
            v = type.newInstance();
            if (((ICompositeData)v).getId() != this.type.getData().shortValue()) { //ensure type is supported
                throw new Exception("Type mismatch, typeId:" + (int) this.type.getData().shortValue() + ", request type " + type.getCanonicalName());
            } else {
                byte[] data = this.data;
                if (getDataCompression() == DataCompression.GZip) {
                    data = decompressGzip(this.data);
                    if (data == null) {
                        throw new Exception("Failed to decompress data");
                    }
                }
                //parse data base on the type
                //deserialize base on encoding
                String str = null;
                // Text is decoded with the header's charset, retrying with UTF-16LE if that name
                // is not supported; a null string after both attempts throws.
                DataEncoding dataEncoding = DataEncoding.getEncoding(getDataEncoding());
                try {
                    str = new String(data, dataEncoding.charSet);
                } catch (UnsupportedEncodingException e) {
                    ApLog.printStackTrace(e);

                    //roll back to UTF-16LE
                    try {
                        str = new String(data, DataEncoding.UTF16LE.charSet);
                    } catch (UnsupportedEncodingException ex) {
                        ApLog.printStackTrace(ex);
                    }
                }
                if (str == null) {
                    throw new Exception("Not supported Encoding ");
                }

                //then do deserialization based on serialization field
                if (serialization.getData() == DataSerialization.XML) {
                    v = new XmlSerializer().deserialize(str, type);
                } else if (serialization.getData() == DataSerialization.JSON) {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    // byte[] fields are written to JSON as Base64 strings; setData registers the
                    // same adapter, so written and read forms agree.
                    gsonBuilder.registerTypeAdapter(byte[].class, new TypeAdapter<byte[]>() {
                        @Override
                        public void write(JsonWriter out, byte[] value) throws IOException {
                            out.value(Base64.encodeToString(value, Base64.DEFAULT));
                        }

                        @Override
                        public byte[] read(JsonReader in) throws IOException {
                            return Base64.decode(in.nextString(), Base64.DEFAULT);
                        }
                    });

                    Gson gson = gsonBuilder.create();
                    v = gson.fromJson(str, type);
                } else {
                    throw new Exception("Not supported serialization: " + serialization);
                }

            }
        } else {
            throw new Exception("Not supported Type: " + type.getCanonicalName());
        }
        return v;
    }

    /**
     * Encodes value into the payload and rewrites the header, caching value in obj first so a
     * following getData returns it without decoding. A class outside both supported families only
     * updates the cache.
     */
    public <T> void setData(Class type, T value) throws Exception {
        byte[] zData = null;

        obj = value;
        //if type is binary supported by GenericParamDataType, call parse directly
        if (ApGenericParamDataType.class.isAssignableFrom(type)) {
            data = ((ApGenericParamDataType) value).convert();
            //compress if necessary
            if (compression.getData() == DataCompression.GZip) {
                data = compressGzip(data);
            }

            // Binary payloads carry no text, so encoding is reset to NONE and serialization forced
            // to Binary, overriding the constructor's choices.
            encoding.setData(DataEncoding.NONE.getValue());
            serialization.setData(DataSerialization.Binary);
            this.type.setData(new UnsignedShort((short)((ApGenericParamDataType) value).getType().getByteValue()));
        } else if (ICompositeData.class.isAssignableFrom(type)) {
            ICompositeData source = (ICompositeData)value;
            this.type.setData(new UnsignedShort(source.getId()));
            //--------------------------------------------------------
            //serialize first, then compress if required
            //----------------------------------------------------------
            String serializationStr = null;
            // For composite values the current encoding and serialization bytes choose the path,
            // so both must be set before this call.
            DataEncoding dataEncoding = DataEncoding.getEncoding(getDataEncoding());
            if (serialization.getData() == DataSerialization.XML) { //use XML serialization
                serializationStr = new XmlSerializer().serialize(value);
                try {
                    // If the header's charset name is rejected, the text is encoded with Java's
                    // UTF-16 charset instead, while the encoding byte stays unchanged.
                    zData = serializationStr.getBytes(dataEncoding.charSet);
                } catch (Exception e) {
                    //can't support the encoding, roll back to UTF-16
                    zData = serializationStr.getBytes("UTF-16");
                    ApLog.printStackTrace(e);
                }
            } else if (serialization.getData() == DataSerialization.JSON) { //use JSON serialization
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(byte[].class, new TypeAdapter<byte[]>() {
                    @Override
                    public void write(JsonWriter out, byte[] value) throws IOException {
                        out.value(Base64.encodeToString(value, Base64.DEFAULT));
                    }

                    @Override
                    public byte[] read(JsonReader in) throws IOException {
                        return Base64.decode(in.nextString(), Base64.DEFAULT);
                    }
                });

                Gson gson = gsonBuilder.create();
                serializationStr = gson.toJson(value);
                try {
                    zData = serializationStr.getBytes(dataEncoding.charSet);
                } catch (Exception e) {
                    //can't support the encoding, roll back to UTF-16
                    zData = serializationStr.getBytes("UTF-16");
                    ApLog.printStackTrace(e);
                }
            } else if (serialization.getData() == DataSerialization.Binary) { //binary serialization
                // The value produces its own bytes here, so no text encoding is applied.
                zData = source.convertToBinary();
            } else {
                throw new Exception("Unsupported serialization: " + getDataSerialization());
            }
            // Compression runs after serialization, so the stored bytes are the GZip of the
            // encoded text or binary form.
            if (zData != null && compression.getData() == DataCompression.GZip) {
                data = compressGzip(zData);
            } else {
                data = zData;
            }

        }

    }
//----------------------------------------------------------------
//  Serialization
//----------------------------------------------------------------
    //DataRecord layout:
    //  typeId (2 bytes), compression (1 byte), encoding (1 byte),
    //  serialization (1 byte), total length (4 bytes), data
    public byte[] serialize() {

        // The length counts the whole record, header included, e.g. a 100-byte payload gives 109,
        // and the buffer is sized to that same value.
        INT_32 length = new INT_32();
        length.setData(((data == null) ? 0 : data.length) + 9);

        byte[] buffer = new byte[length.getData()];
        int dataOffset = 0;
        System.arraycopy(type.convert(), 0, buffer, dataOffset, type.getDataLength());
        dataOffset += type.getDataLength();

        // Compression, encoding and serialization take one byte each, in that order, between the
        // type id and the length.
        buffer[dataOffset++] = compression.getData();
        buffer[dataOffset++] = encoding.getData();
        buffer[dataOffset++] = serialization.getData();
        System.arraycopy(length.convert(), 0, buffer, dataOffset, length.getDataLength());
        dataOffset += length.getDataLength();


        if (data != null) {

            System.arraycopy(data, 0, buffer, dataOffset, data.length);
        }

        return buffer;

    }
    public void deserialize(byte[] buff, int offset) throws Exception
    {
        // Clearing the payload and cached object first keeps a failed or empty parse from leaving
        // an earlier payload behind.
        data = null;
        obj = null;
        INT_32 length = new INT_32();
        int start = offset;

        type.parse(buff, offset,type.getDataLength());
        offset += type.getDataLength();
        compression.setData(buff[offset++]);
        encoding.setData(buff[offset++]);
        serialization.setData(buff[offset++]);
        length.parse(buff, offset, length.getDataLength());
        offset+= length.getDataLength();
        // The length is checked from the record's start, e.g. length 109 at offset 0 needs at
        // least 109 bytes in the buffer.
        if (start + length.getData() > buff.length)
        {
            throw new Exception("Invalid record length: " + length.getData() + ", available: " + buff.length);
        }
        // A length of exactly 9 means no payload and leaves data null, so isEmpty is true;
        // otherwise the bytes from the header's end up to start plus length become the payload.
        if(length.getData() - 9 > 0)
        {
            data = Arrays.copyOfRange(buff, offset, start + length.getData());
        }

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        byte[] buff = serialize();
        dest.writeInt(buff.length);
        dest.writeByteArray(buff);
    }

    @Override
    public String toString() {
        // Fields appear as type, encoding, compression, serialization, which is not the wire
        // order, each inside literal braces such as {3}.
        return String.format("DATA_RECORD[TypeId: {%d}, Encoding: {%d}, Compression: {%d}, Serialization: {%d}]", getTypeId(), getDataEncoding(), getDataCompression(),getDataSerialization());
    }
}
