/*
 * Per-path reader that returns the bytes written since its last read, following the writer's
 * position through a file that wraps at DEFAULT_FILE_SIZE. initialize must run first to open the
 * channel. read then compares readPosition with the writer's position obtained from FileFeature.
 */
package com.lannotia.core.file.utility;

import android.os.IBinder;
import android.os.RemoteException;

import com.lannotia.core.logger.ApLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

class FileReader extends IFileReader.Stub {
    long readPosition = 0, dataAvailable;
    String filepath;
    FileChannel readChannel;
    FileFeature fileFeature;
    ByteBuffer currentBuffer;
    
    public FileReader(String fileString, FileFeature fileFeature) {
        this.filepath = fileString;
        this.fileFeature  = fileFeature;
    }
    
    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public byte[] read() throws RemoteException {
        byte[] data = null;
        try {
            dataAvailable = fileFeature.getWritersPosition(filepath);
            // The writer is behind the reader only after wrapping, so the tail up to 5120 is
            // returned and reading restarts at 0. For example, with readPosition 5000 and the
            // writer at 100, 120 bytes come back now and bytes 0 to 100 on the next call.
            if(dataAvailable < readPosition) {
                currentBuffer = readChannel.map(FileChannel.MapMode.READ_ONLY, readPosition, FileFeature.DEFAULT_FILE_SIZE - readPosition);
                currentBuffer.position(0);
                data = new byte[currentBuffer.capacity()];
                currentBuffer.get(data);
                readPosition = 0;
            } else if(dataAvailable > readPosition) {
                // Maps exactly the new bytes. Equal positions skip both branches, and read returns
                // null.
                currentBuffer = readChannel.map(FileChannel.MapMode.READ_ONLY, readPosition, dataAvailable - readPosition);
                currentBuffer.position(0);
                data = new byte[currentBuffer.capacity()];
                currentBuffer.get(data);
                readPosition = dataAvailable;
            }
        } catch (Exception e) {
            // Any failure, including a null channel before initialize, yields null.
            ApLog.printStackTrace(e);
            data = null;
        }
        return data;
    }

    @Override
    public void initialize() throws RemoteException {
        File file = new File(filepath);
        try {
            // Creates the file if it is missing, so the read-only RandomAccessFile can open it.
            if(!file.exists()){
                file.createNewFile();
            }
            readChannel =  new RandomAccessFile(file, "r").getChannel();
            dataAvailable = fileFeature.getWritersPosition(filepath);
            readPosition = 0;
        } catch (IOException e) {
            ApLog.printStackTrace(e);
        }
    }

    @Override
    public void terminate() throws RemoteException {
        try {
            if(readChannel != null) {
                readChannel.close();
                readChannel = null;
            }
        } catch (Exception e) {
            ApLog.printStackTrace(e);
        }
    }

    @Override
    public long getReadPosition() throws RemoteException {
        return readPosition;
    }

}
