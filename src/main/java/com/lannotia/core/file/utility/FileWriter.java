/*
 * Per-path writer that stores bytes in a file treated as a ring of DEFAULT_FILE_SIZE bytes and
 * publishes its offset through getWritePosition for readers. initialize must run first; it opens
 * the channel and starts at the current file length. Each write then goes through lockAndWrite,
 * which holds a shared file-region lock and may pause when FileFeature asks it to.
 */
package com.lannotia.core.file.utility;

import com.lannotia.core.logger.ApLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

class FileWriter extends IFileWriter.Stub{
    /**
     * lockAcquiredTime is read and reset by FileFeature.requestWriteLock to space out waits.
     */
    long writePosition, lockAcquiredTime;
    FileChannel writeChannel;
    String filepath;
    Object writeLock = new Object();
    boolean hasLock = false;
    FileFeature fileFeature = null;
    ByteBuffer currentBuffer;

    FileWriter(String filePath, FileFeature fileFeature){
        writePosition = 0;
        this.filepath = filePath;
        this.fileFeature = fileFeature;
    }

    @Override
    public void initialize() {
        File file = new File(filepath);
        try {
            // Starting at the existing length appends after earlier data instead of overwriting
            // from 0.
            writePosition =  file.length();
            writeChannel = new RandomAccessFile(file, "rw").getChannel();
            writeChannel.position(writePosition);
            lockAcquiredTime = System.currentTimeMillis();
        } catch (IOException e) {
            ApLog.printStackTrace(e);
        }
    }
    

    @Override
    public synchronized boolean write(byte[] bytes) {
        Boolean result = true;
        try {
            // Splits data that would cross the end. For example, at 5000 with 300 bytes, 120 go to
            // offsets 5000 to 5119, then a recursive call writes the remaining 180 from 0, leaving
            // writePosition at 180.
            if(writePosition+bytes.length > FileFeature.DEFAULT_FILE_SIZE){
                int bytesToCopy = (int) (FileFeature.DEFAULT_FILE_SIZE-writePosition);
                byte[] tempBytes = new byte[bytesToCopy];
                int i = 0;
                for(i = 0; i < bytesToCopy; i++) {
                    tempBytes[i] = bytes[i];
                }
                lockAndWrite(tempBytes);
                writePosition = 0;
                tempBytes = new byte[bytes.length-bytesToCopy];
                for(i = 0; i < bytes.length-bytesToCopy; i++) {
                    tempBytes[i] = bytes[i+bytesToCopy];
                }
                // Recursion handles remainders longer than the file, and its result becomes the
                // return value.
                result = write(tempBytes);
                ApLog.i("FILE IS ROLLED OVER");
            } else {
                lockAndWrite(bytes);
            }
        } catch (Exception e) {
            ApLog.printStackTrace(e);
            result = false;
        }
        return result;
    }

    private synchronized void lockAndWrite(byte[] bytes) throws Exception {
        final Object waitObject = new Object();
        FileLock fileLock = writeChannel.lock(writePosition, bytes.length, true);
        // A positive answer means a reader shares the path, so this thread waits that many
        // milliseconds before writing.
        long locks = fileFeature.requestWriteLock(this);
        if(locks > 0) {
            synchronized(waitObject) {
                waitObject.wait(locks);
            }
        }
        currentBuffer = writeChannel.map(FileChannel.MapMode.READ_WRITE, writePosition, bytes.length);;
        currentBuffer.put(bytes);
        writeChannel.write(currentBuffer);
        currentBuffer.clear();
        // Advancing the offset is what readers see through getWritersPosition.
        writePosition += bytes.length;
        fileLock.release();
        
    }

    @Override
    public void terminate() {
        try {
            if(writeChannel != null && writeChannel.isOpen()){
                if(currentBuffer != null && currentBuffer.position() > 0) {
                    writeChannel.write(currentBuffer);
                    currentBuffer.clear();
                }
                writeChannel.close();
                writeChannel = null;
            }
        } catch (Exception e) {
            ApLog.printStackTrace(e);
        }
    }

    @Override
    public long getWritePosition() {
        return writePosition;
    }
}
