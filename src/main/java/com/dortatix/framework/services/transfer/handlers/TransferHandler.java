/*
 * Base for per-item transfer handlers, holding an item's id, name and size and the shared file and
 * socket routines. When receiving, prepareFileOutputStream must run first to open the target file
 * into dos; then writeChunksFromSocket appends each chunk minus its header, and closeOutputStream
 * flushes, closes and checks the file size. When sending, getReadStream opens the file and
 * writeStreamToSocket sends it as header-prefixed buffers of DEFAULT_BUFFER_SIZE bytes, stopping
 * early when the static transferCanceled flag or the handler's own stop flag is set. Subclasses
 * declare which directions apply and how a whole item is written.
 */
package com.dortatix.framework.services.transfer.handlers;

import logging.LogFormatter;

import android.content.Context;
import android.util.Log;

import com.dortatix.framework.kernel.ServiceManager;
import com.dortatix.framework.services.storage.Storage;
import com.dortatix.framework.services.transfer.Transfer;
import com.dortatix.framework.services.transfer.TransferLink;
import com.dortatix.framework.services.transfer.TransferableContentItemStatus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import promise.TriggerListener;

import org.json.JSONObject;

import transport.SocketChannel;

public abstract class TransferHandler {
    /**
     * Size of every send buffer, header included.
     */
    public static final long DEFAULT_BUFFER_SIZE = 65536l;
    /**
     * Header bytes at the start of each received chunk; writeChunksFromSocket skips them and
     * getNumberOfChunks counts them once per chunk.
     */
    public static final long ADDITIONAL_LENGTH = 38l;
    /**
     * Static and volatile, so one flag set from any thread stops the send loop of every handler.
     */
    public static volatile boolean transferCanceled = false;
    /**
     * Null until prepareFileOutputStream opens it; written by writeChunksFromSocket and closed by
     * closeOutputStream.
     */
    private DataOutputStream dos;
    private String name;
    private String id;
    private long size;
    private boolean shouldStopWritingChunks;

    /**
     * Blocks the calling thread until the Storage service answers through its listener. Returns
     * false when the service is not registered, or when the wait is interrupted before an answer
     * arrives.
     */
    private boolean isStorageFull(Context context, int bytesToStore) {
        boolean result = false;
        Storage storageService = (Storage)ServiceManager.getService(ServiceManager.ServiceName.Storage.name().toLowerCase());
        if(storageService != null) {
            boolean[] wrapper = new boolean[1];
            CountDownLatch latch = new CountDownLatch(1);
            storageService.isStorageFull(context, bytesToStore).addListener(new TriggerListener() {
                @Override
                public void onTrigger(Object msg) {
                    boolean state = (boolean) msg;
                    wrapper[0] = state;
                    latch.countDown();
                }
            });

            try {
                latch.await();
            } catch (InterruptedException latchException) {
                Log.e("mce", LogFormatter.format("[TransferHandler] (isStorageFull) Failed to wait for latch, Exception: "+latchException));
            }
            result = wrapper[0];
        }

        return result;
    }

    /**
     * Receives a progress call per chunk from writeStreamToSocket, then onDone after a full send
     * or onError on failure.
     */
    public abstract static class EventCallback{
        public abstract void onChunkAvailable (byte[] chunk, int chunkSizeFilled);
        public abstract void onDone(TransferableContentItemStatus status);
        public abstract void onError(String err);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Static, so subclasses hide it and the answer depends on the class it is called through.
     */
    public static boolean canTransferBatches(){
        return false;
    }

    public TransferHandler(String id, String name, long size) {
        this.id = id;
        this.name = name;
        this.size = size;
    }

    public abstract String getFilePath() throws Exception;

    public abstract JSONObject getItemJsonObject() throws Exception;

    public abstract boolean shouldReadFromSocket();

    public abstract boolean shouldWriteToSocket();

    public abstract Transfer.SupportedTypes getHandlerContentType();

    public abstract boolean hasWritePermission(Context context);

    public abstract TransferableContentItemStatus writeContentItem(Context context) throws Exception;

    public TransferableContentItemStatus writeChunksFromSocket(Context context, byte[] b) {
        try {
            // Skips the header: a 65536-byte chunk writes 65498 bytes of file data. A chunk
            // shorter than the header makes write throw, which ends in the catch below.
            int bytesWrote = (int) ADDITIONAL_LENGTH;
            if(b == null) {
                return TransferableContentItemStatus.GeneralError;
            }
            // Needs prepareFileOutputStream to have succeeded first.
            if(dos == null) {
                return TransferableContentItemStatus.GeneralError;
            }
            dos.write(b, bytesWrote, b.length - bytesWrote);
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[TransferHandler] (writeChunksFromSocket) Exception: " + e));
            try {
                // After a failed write, asks whether this chunk's payload still fits;
                // InsufficientStorage is returned only when storage is confirmed full, every other
                // case is GeneralError.
                int bytesLengthWrote = (int) (b.length - ADDITIONAL_LENGTH);
                boolean isStorageFull = isStorageFull(context,bytesLengthWrote);
                if(isStorageFull) {
                    Log.e("mce", LogFormatter.format("[TransferHandler] (writeChunksFromSocket) Storage is full"));
                    return TransferableContentItemStatus.InsufficientStorage;
                }
            } catch (Exception exception) {
                Log.e("mce", LogFormatter.format("[TransferHandler] (writeChunksFromSocket) Exception2 failed to get device storageInfo: "+exception));
            }
            return TransferableContentItemStatus.GeneralError;
        }
        return TransferableContentItemStatus.Ok;
    }

    public TransferableContentItemStatus closeOutputStream(Context context, long size, String filePath) {
        // A failed close is only logged; the result comes from comparing the file on disk with the
        // expected size.
        if (dos != null) {
            try {
                dos.flush();
                dos.close();
            } catch (IOException e) {
                Log.e("mce", LogFormatter.format("[TransferHandler] (closeOutputStream) failed to close outputStream: "+e));
            }
        }
        return TransferHandlerUtils.isFileMatchingSize(filePath, size) ? TransferableContentItemStatus.Ok : TransferableContentItemStatus.GeneralError;
    }

    public DataOutputStream getDataOutputStream() { return this.dos;}

    /**
     * The base handler reports no progress and never asks to send it; subclasses that count bytes
     * override both.
     */
    public long getInFileProgress() { return 0; }

    public boolean shouldSendInFileProgress() { return false; }

    public boolean removeFileFromDevice(String filePath) {
        try {
            File file = new File(filePath);
            if (file.exists()) {
                return file.delete();
            }
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[TransferHandler] (removeFileFromDevice) Exception: "+e));
        }
        return false;
    }

    /**
     * Reads the file into one buffer after a header built from the hex chunk counter, the item id
     * and the D indicator. Each pass reads at most the space left after the header or the bytes
     * still owed, so a 100000-byte file with a 38-byte header goes out as 65498 then 34502 bytes
     * when each read fills its request.
     */
    public TransferableContentItemStatus writeStreamToSocket(FileInputStream inputStream, long bytesToWrite, int chunkCounter, String itemId, SocketChannel socketChannel, EventCallback eventCallback) {
        TransferableContentItemStatus status = TransferableContentItemStatus.GeneralError;
        BufferedInputStream bis = null;
        DataInputStream is = null;
        try {
            byte[] header = TransferHandlerUtils.getCombinedByteArray(Integer.toHexString(chunkCounter), itemId, TransferLink.ChunkIndicator.D.name(), null);
            int headerLength = header.length;
            byte[] chunk = new byte[(int) DEFAULT_BUFFER_SIZE];
            // every chunk starts with the same header, the file data fills the rest of the buffer
            System.arraycopy(header, 0, chunk, 0, headerLength);
            bis = new BufferedInputStream(inputStream);
            is = new DataInputStream(bis);
            // Leaving the loop through either stop flag still counts as a complete send, so Ok is
            // returned and onDone is called.
            while (!transferCanceled && !shouldStopWritingChunks && bytesToWrite > 0) {
                int read = is.read(chunk, headerLength, (int) Math.min(bytesToWrite, DEFAULT_BUFFER_SIZE - headerLength));
                // A stream that ends before bytesToWrite reaches 0 is treated as a failure.
                if (read < 0) {
                    throw new IOException("Unexpected end of file stream");
                }
                bytesToWrite -= read;
                // Signals progress for each chunk without passing data; the buffer itself goes
                // straight to the socket.
                eventCallback.onChunkAvailable(null, 0);
                // Only the header plus the bytes just read are sent, so leftover bytes from a
                // longer earlier read are not included.
                if (!socketChannel.sendWithLength(chunk, read + headerLength)) {
                    Log.e("mce", LogFormatter.format("[TransferHandler] (writeStreamToSocket) sent failed"));
                    throw new IOException("Failed to send chunk");
                }
            }
            is.close();
            status = TransferableContentItemStatus.Ok;
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[TransferHandler] (writeStreamToSocket) Exception: " + e));
            // Failures reach the callback only through onError; onDone is kept for the success
            // path.
            eventCallback.onError(e.toString());
        } finally {
            // The file stream is closed here on every path, so callers must not reuse it.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e("mce", LogFormatter.format("[TransferHandler] (writeStreamToSocket) failed to close fileInputStream: " + e));
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    Log.e("mce", LogFormatter.format("[TransferHandler] (writeStreamToSocket) failed to close bis: " + e));
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e("mce", LogFormatter.format("[TransferHandler] (writeStreamToSocket) failed to close is: " + e));
                }
            }
        }
        if (status == TransferableContentItemStatus.Ok) {
            eventCallback.onDone(status);
        }
        return status;
    }

    /**
     * Counts chunks as if each carried ADDITIONAL_LENGTH header bytes and 65536 - 38 = 65498 data
     * bytes. Sizes 0 to 65498 give 1, 65499 gives 2, and 131000 gives 3, since two chunks hold
     * only 130996 bytes.
     */
    public int getNumberOfChunks() {
        int numberOfChunks = 0;
        long size = this.getSize();
        if(size+ADDITIONAL_LENGTH<=DEFAULT_BUFFER_SIZE) {
            numberOfChunks = 1;
        } else {
            while(size > 0) {
                size = size - (DEFAULT_BUFFER_SIZE-ADDITIONAL_LENGTH);
                numberOfChunks++;
            }
        }
        return numberOfChunks;
    }

    /**
     * Throws FileNotFoundException when the file is absent.
     */
    public FileInputStream getReadStream(String filePath) throws FileNotFoundException {
        try {
            File myObj = new File(filePath);
            if (myObj.exists()) {
                return new FileInputStream(myObj);
            }
        } catch (FileNotFoundException err) {
            // On a too-many-open-files error the thread sleeps 2 seconds and calls itself again,
            // repeating for as long as that error recurs; any other open failure falls through to
            // the throw below.
            if(err.getMessage()!=null && (err.getMessage().contains("Too many open files"))) {
                try {
                    Log.e("mce", LogFormatter.format("Too many open files: Thread waits 2 sec"));
                    Thread.sleep(2000);
                } catch (Exception e) {
                    Log.e("mce", LogFormatter.format("[TransferHandler] (getReadStream) failed to wait on thread "+e));
                }
                return getReadStream(filePath);
            }
        }
        Log.e("mce", LogFormatter.format("[TransferHandler] (getReadStream) File not found in the provided path: "+filePath));
        throw new FileNotFoundException("File not found in the provided path: "+filePath);
    }

    private void setDataOutputStream(FileOutputStream fileOutputStream) {
        this.dos = new DataOutputStream(new BufferedOutputStream(fileOutputStream));
    }

    private void onChunkAvailableAppendAdditionalBytesAndSend(byte[] initChunk, byte[] newChunk, int newChunkSize, EventCallback onChunkAvailable) {
        byte[] chunk = new byte[newChunkSize + initChunk.length];
        System.arraycopy(initChunk, 0, chunk, 0, initChunk.length);
        System.arraycopy(newChunk, 0, chunk, initChunk.length, newChunkSize);
        onChunkAvailable.onChunkAvailable(chunk, chunk.length);
    }

    public void setShouldStopWritingChunks(boolean value) {
        shouldStopWritingChunks = value;
    }

    /**
     * Deletes any existing file at the target, so an earlier copy is replaced rather than appended
     * to.
     */
    public boolean prepareFileOutputStream(String targetPath) {
        boolean result = false;
        FileOutputStream fileOutputStream = null;
        try {
            // The directory is the text before the last slash, so "/data/x/a.jpg" gives "/data/x";
            // a path without a slash makes substring throw, and the method returns false.
            int lastIndexOfSlash = targetPath.lastIndexOf("/");
            String fileDirectory = targetPath.substring(0, lastIndexOfSlash);
            File dirFile = new File(fileDirectory);
            File file = new File(targetPath);
            if(!dirFile.exists()) {
                dirFile.mkdirs();
            }
            if(file.exists()) {
                Log.e("mce", LogFormatter.format("[TransferHandler] (prepareFileOutputStream) file already exists, rewriting " + targetPath));
                file.delete();
            }
            file.createNewFile();
            fileOutputStream = new FileOutputStream(targetPath);
            setDataOutputStream(fileOutputStream);
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[TransferHandler] (prepareFileOutputStream) Exception: " + e));
        }
        // Success is decided only by whether the output stream was opened.
        if(fileOutputStream != null) {
            result = true;
        }
        return result;
    }
}
