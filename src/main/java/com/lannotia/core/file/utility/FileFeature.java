/*
 * Binder service object that hands out one shared reader and one shared writer per file path and
 * coordinates the two. getReader and getWriter look up or create entries in static maps, so every
 * FileFeature in the process shares them. Readers ask getWritersPosition how far the data reaches.
 * Writers call requestWriteLock before each write and may be told to wait. Files wrap at
 * DEFAULT_FILE_SIZE bytes.
 */
package com.lannotia.core.file.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.lannotia.core.logger.ApLog;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

@SuppressLint("NewApi")
public class FileFeature extends IFileFeature.Stub{

    /**
     * Milliseconds a writer is told to wait when a reader is registered for the same path.
     */
    private static final int MAX_WAIT_MILLIS                 = 1000;
    /**
     * A writer is made to wait at most once per this many milliseconds.
     */
    private static final int MAX_LOCK_MILLIS                 = 1000;
    
    private Context context;

    /**
     * 5 << 10 = 5120 bytes. Writers wrap to offset 0 on reaching this size, and readers map up to
     * it.
     */
    public static final long DEFAULT_FILE_SIZE               = 5<<10;
    
    private static ConcurrentHashMap<String, IFileReader> readers   = new ConcurrentHashMap<String, IFileReader>();
    private static ConcurrentHashMap<String, IFileWriter> writers   = new ConcurrentHashMap<String, IFileWriter>();

    /**
     * Keyed only by "default", so get(Context) builds at most one instance and ignores the context
     * on later calls.
     */
    private static HashMap<String, FileFeature> instances = new HashMap<String, FileFeature>();

    FileFeature(Context context) {
        this.context = context;
    }

    static FileFeature get(Context context){
        ApLog.i(" get Called ");
        if(!instances.containsKey("default")){
            instances.put("default", new FileFeature(context));
            ApLog.i(" new Instance ");
        }
        return instances.get("default");
    }
    
    /**
     * Returns null until get(Context) has created the default instance.
     */
    static FileFeature get() {
        if(!instances.containsKey("default")){
            return null;
        }
        return instances.get("default");
    }
    
    @Override
    public IBinder getReader(String filePath) {
        IBinder tmp = null;
        // Holding the map lock makes the check-and-insert atomic, so two callers asking for one
        // path get the same reader.
        synchronized (readers) {
            if(readers.containsKey(filePath)){
                tmp = (IBinder) readers.get(filePath);
            }else{
                FileReader reader = new FileReader(filePath, this);
                readers.put(filePath, reader);
                tmp = reader;
            }
        }
        return tmp;
    }

    @Override
    public IBinder getWriter(String filePath) {
        IBinder tmp = null;
        synchronized (writers) {
            if(writers.containsKey(filePath)){
                tmp = (IBinder) writers.get(filePath);
            }else{
                FileWriter writer = new FileWriter(filePath, this);
                writers.put(filePath, writer);
                tmp = writer;
            }
        }
        return tmp;
    }
    
    @Override
    public long requestWriteLock(IFileWriter writer) throws RemoteException {
        long waitTime = 0;
        // Only writers whose path also has a reader are throttled, and the cast requires a local
        // FileWriter. For example, if 1200 ms have passed since lockAcquiredTime, the clock is
        // reset and 1000 is returned; a call 300 ms later returns 0.
        if(readers.containsKey(((FileWriter)writer).filepath)){
            if(System.currentTimeMillis() - ((FileWriter)writer).lockAcquiredTime >= MAX_LOCK_MILLIS){
                ((FileWriter)writer).lockAcquiredTime = System.currentTimeMillis();
                waitTime = MAX_WAIT_MILLIS;
            }
        }
        return waitTime;
    }

    @Override
    public long getWritersPosition(String filePath) {
        long writePosition = 0;
        try {
            // Yields 0 when no writer is registered for the path or the call throws.
            if(writers.containsKey(filePath)){
                writePosition = writers.get(filePath).getWritePosition();
            }
        } catch (Exception e) {
            ApLog.printStackTrace(e);
        }
        return writePosition;
    }

    @Override
    public long getReadersPosition(String filePath) {
        long readPosition = 0;
        try {
            if(readers.containsKey(filePath)){
                readPosition = readers.get(filePath).getReadPosition();
            }
        } catch (Exception e) {
            ApLog.printStackTrace(e);
        }
        return readPosition;
    }

}
