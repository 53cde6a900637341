package com.dortatix.framework.services.transfer.handlers;

import logging.LogFormatter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.util.Log;

import com.dortatix.diagnostics.libraries.Screen;
import com.dortatix.framework.services.transfer.Transfer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.zeromq.ZMQ;

public class TransferHandlerUtils {

    public static HashMap<Transfer.SupportedTypes, Class<? extends TransferHandler>> HandlerMapping;
    static {
        HandlerMapping = new HashMap<>();
        HandlerMapping.put(Transfer.SupportedTypes.Contacts, ContactHandler.class);
        HandlerMapping.put(Transfer.SupportedTypes.Sms, SmsHandler.class);
        HandlerMapping.put(Transfer.SupportedTypes.Images, MultimediaHandler.class);
        HandlerMapping.put(Transfer.SupportedTypes.Video, MultimediaHandler.class);
        HandlerMapping.put(Transfer.SupportedTypes.Audio, MultimediaHandler.class);
        HandlerMapping.put(Transfer.SupportedTypes.CallLog, CallLogHandler.class);
        HandlerMapping.put(Transfer.SupportedTypes.Calendar, CalendarHandler.class);
        HandlerMapping.put(Transfer.SupportedTypes.Wallpaper, WallpaperHandler.class);
        HandlerMapping.put(Transfer.SupportedTypes.Documents, MultimediaHandler.class);
        HandlerMapping.put(Transfer.SupportedTypes.Apps, AppsHandler.class);
    }

    public static byte[] bitmapToByteArray(Bitmap image) {
        byte[] byteArray = new byte[0];
        if (image != null) {
            try {
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                image.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                byteArray = outStream.toByteArray();
            } catch (Exception e) {
                Log.e("mce", LogFormatter.format("[TransferHandlerUtils] (bitmapToByteArray) failed to convert bitmap to byteArray " + e));
            }
        }
        return byteArray;
    }

    /**
     * parse JSONArray into ArrayList<string>
     *
     * @param array - JSONArray
     * @return ArrayList<string>
     */
    public static ArrayList<String> convertJSONArrayToArrayList(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            try {
                list.add(array.getString(i));
            } catch (JSONException ex) {
                Log.e("mce", LogFormatter.format("[TransferHandlerUtils] (convertJSONArrayToArrayList) failed to parse JSONArray " + ex));
            }
        }
        return list;
    }

    /**
     * parse JSONArray into ArrayList<JSONObject>
     *
     * @param array - JSONArray
     * @return ArrayList<JSONObject>
     */
    public static ArrayList<JSONObject> convertJSONArrayToJObjectArrayList(JSONArray array) {
        ArrayList<JSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            try {
                list.add(array.getJSONObject(i));
            } catch (JSONException ex) {
                Log.e("mce", LogFormatter.format("[TransferHandlerUtils] (convertJSONArrayToJObjectArrayList) failed to parse JSONArray " + ex));
            }
        }
        return list;
    }

    /**
     * represents the file path in the sd card
     *
     * @param absolutePath - file path
     * @return path of file in sd card
     */
    public static String convertSdCardPath(String absolutePath) {
        if (absolutePath != null && !absolutePath.isEmpty()) {
            Pattern pattern = Pattern.compile(".*[0-9A-F]{4}[-][0-9A-F]{4}.*");
            Matcher m = pattern.matcher(absolutePath);
            if (m.matches()) {
                String directory = "sdcard/DCIM/TransferredContent";
                String fileName = absolutePath.substring(absolutePath.lastIndexOf("/"));
                absolutePath = directory + fileName;
            }
        }

        return absolutePath;
    }

    /**
     * delete the file and if the folder is empty delete it
     * @param path the path of the file
     * @return return true if the file and the folder deleted successfully
     */
    public static boolean deleteFileAndFolder(String path) {
        String folderPath = path.substring(0, path.lastIndexOf("/"));
        File file = new File(path);
        File folder = new File(folderPath);

        if(!file.exists()) {
            return true;
        }

        boolean deletedFile = file.delete();
        String[] folderFiles = folder.list();
        while (folderFiles != null && folderFiles.length == 0)
        {
            String parentDir = folder.getParent();
            folder.delete();
            if (parentDir != null) {
                folder = new File(parentDir);
                folderFiles = folder.isDirectory() ? folder.list() : null;
            } else {
                break;
            }
        }

        return deletedFile;
    }

    public static Bitmap drawableToBitmap (Drawable drawable) {
        if(drawable == null)
            return null;

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if(bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        if(drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap will be created of 1x1 pixel
        }

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Creates a byte array that contains the header, id, data and, if given, type.
     *
     * @param header the header of the message
     * @param data   the data of the message
     * @param id     the id of the message
     * @param type   the type of the data
     * @return byte array of the combined data
     */
    public static byte[] getCombinedByteArray(String header, String data, String id, String type) {
        if (type == null)
            return (header + id + data).getBytes(ZMQ.CHARSET);

        return (header + id + data + type).getBytes(ZMQ.CHARSET);
    }

    /**
     * gets matching transferHandler based on type of json object
     *
     * @param jsonObject - JSONObject
     * @param isIOS - if the device come from and iOs device
     * @param context context
     * @return the matching TransferHandler, or null on failure
     */
    public static TransferHandler getMatchingHandler(Context context, JSONObject jsonObject, boolean isIOS) {
        try {
            Log.d("mce", LogFormatter.format("[TransferHandlerUtils] getMatchingHandler jsonObject: " + jsonObject.toString()));
            Transfer.SupportedTypes contentType = Transfer.SupportedTypes.values()[jsonObject.getInt("type")];
            switch (contentType) {
                case Images : case Video : case Audio : case Documents :
                    return new MultimediaHandler(jsonObject, isIOS);
                case Contacts :
                    return new ContactHandler(jsonObject);
                case Sms :
                    return new SmsHandler(jsonObject);
                case CallLog :
                    return  new CallLogHandler(jsonObject);
                case Calendar :
                    return new CalendarHandler(jsonObject);
                case Wallpaper :
                    return new WallpaperHandler(context, jsonObject);
                case Apps :
                    return new AppsHandler(jsonObject);
                default:
                    throw new Exception("Not found matching handler for: " + contentType.name());
            }
        } catch(Exception e) {
            Log.e("mce", LogFormatter.format("[TransferHandlerUtils] (getMatchingHandler) failed to get the matching handler " + e));
        }

        return null;
    }

    public static TransferHandler getMatchingHandlerForArray(Transfer.SupportedTypes contentType, String category) {

        try {
            switch (contentType) {
                case Contacts:
                    return new ContactHandler(category);
                case CallLog:
                    return new CallLogHandler(category);
                case Sms:
                    return new SmsHandler(category);
                case Calendar:
                    return new CalendarHandler(category);
                default:
                    throw new Exception("Not found matching handler for: " + contentType.name());
            }
        } catch (Exception e){
            Log.e("mce", LogFormatter.format("[TransferHandlerUtils] (getMatchingHandlerForArray) failed to get the matching handler for: "
                    + contentType + " ,Exception: " + e));
        }

        return null;
    }

    public static Bitmap getScaledBitMapBaseOnScreenSize(Context context, Bitmap wallpaperBitmap) {
        Bitmap scaledBitmap = null;
        try {
            Point screenSize = Screen.getScreenSize(context);

            scaledBitmap = Bitmap.createScaledBitmap(wallpaperBitmap, screenSize.x, screenSize.y, true);
            return scaledBitmap;
        } catch(Exception ex) {
            Log.e("mce", LogFormatter.format("[TransferHandlerUtils] (getScaledBitMapBaseOnScreenSize) Exception " + ex));
        } finally {
            // createScaledBitmap returns the source itself when no scaling is needed
            if(wallpaperBitmap != null && wallpaperBitmap != scaledBitmap) {
                wallpaperBitmap.recycle();
            }
        }

        return null;
    }

    /**
     * checks if the file exists
     *
     * @param path - the path of the file to check
     * @return false - if not exists
     *         true - if exists
     */
    public static boolean isFileExists(String path) {
        return new File(path).exists();
    }

    /**
     * checks if the file exists and matching to desired size
     *
     * @param path - the path of the file to check
     * @return false - if not exists
     *         true - if exists
     */
    public static boolean isFileMatchingSize(String path, long fileSize) {
        File file = new File(path);

        return file.exists() && file.length() == fileSize;
    }

    /**
     * checks if the file type is json type
     *
     * @param type - the ordinal of the SupportedTypes type
     * @return false - if not json type
     *         true  - if be json type
     */
    public static boolean isJsonType(int type) {
        return  type == Transfer.SupportedTypes.Control.ordinal() ||
                type == Transfer.SupportedTypes.Contacts.ordinal() ||
                type == Transfer.SupportedTypes.Calendar.ordinal() ||
                type == Transfer.SupportedTypes.CallLog.ordinal() ||
                type == Transfer.SupportedTypes.Sms.ordinal();
    }

    /**
     * checks if the file type is multimedia type
     *
     * @param type - the ordinal of the SupportedTypes type
     * @return false - if not multiMedia type
     *         true  - if be multiMedia type
     */
    public static boolean isMMType(int type) {
        return !isJsonType(type);
    }

    /**
     * check file path and rename the file if already exist
     * @param filePath - file path
     * @return the file path if not exist else - new file path
     */
    public static String parseIOSPathToAndroidPath(String filePath) {
        filePath = filePath.replaceAll("\\\\", "");
        //change DCIM directory for iOS to Transferred Content
        String newPath= "sdcard/DCIM/TransferredContent" +
                filePath.substring(filePath.lastIndexOf("/"));

        //in case the same path already exist change the name of the item
        if (isFileExists(newPath)) {
            int i = 0;
            String path = newPath;
            while (isFileExists(path)) {
                int ind = newPath.lastIndexOf(".");
                if (ind < 0) {
                    ind = newPath.length();
                }
                StringBuilder sb = new StringBuilder(newPath);
                sb.insert(ind, "_" + i);
                path = sb.toString();
                i++;
            }

            return path;
        }

        return newPath;
    }

    /**
     * casting the data of the file into byte array
     * @param filePath the path to the file
     * @return byte array with the data
     * @throws FileNotFoundException if file not found
     */
    public static byte[] readFileToBytes(String filePath) throws FileNotFoundException {
        File file = new File(filePath);
        if(!file.exists()) {
            throw new FileNotFoundException("file not found in: " + filePath);
        }

        long fileSize = file.length();
        byte returnByte[] = new byte[(int) fileSize];
        byte bytesArray[] = new byte[(int) fileSize];
        FileInputStream is = new FileInputStream(file);
        try {
            int read = is.read(returnByte, 0, bytesArray.length);
            // In case we could not read the whole file at once.
            int offset = read;
            int bytesLeft = bytesArray.length - read;
            while (bytesLeft > 0) {
                read = is.read(bytesArray, 0, bytesLeft);
                System.arraycopy(bytesArray, 0, returnByte, offset, read);
                offset += read;
                bytesLeft -= read;
            }
        }
        catch (IOException e) {
            Log.e("mce", LogFormatter.format("[TransferHandlerUtils] (readFileToBytes) Exception " + e));
            throw new FileNotFoundException("failed to read file in: " + filePath);
        }
        finally {
            try {
                is.close();
            }
            catch (Exception e) {
                Log.e("mce", LogFormatter.format("[TransferHandlerUtils] (readFileToBytes) failed to close inputSteam " + e));
            }
        }

        return returnByte;
    }

    public static void refreshGallery(Context context, String path) {
        try {
            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[TransferHandlerUtils] (refreshGallery) RuntimeException:" + e.getMessage()));
        }
    }

    public static File writeWallpaperToFile(Bitmap wallpaperAsBitmap) {
        FileOutputStream fileOutputStream = null;
        File file = null;
        try {
            File folder = new File("/sdcard/Transfer/Wallpaper/");
            if (!folder.exists()) {
                folder.mkdirs();
            }
            file = new File(folder, "wallpaper.png");
            if (!file.exists()) {
                file.createNewFile();
            }

            byte[] bytesToWrite = bitmapToByteArray(wallpaperAsBitmap);

            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(bytesToWrite);
        } catch (Exception ex) {
            Log.e("mce", LogFormatter.format("[TransferHandlerUtils] (writeWallpaperToFile) Exception: " + ex));
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ex) {
                    Log.e("mce", LogFormatter.format("[TransferHandlerUtils] (writeWallpaperToFile) failed to close file output stream: " + ex));
                }
            }
        }

        return file;
    }

    public static boolean isFloatGreaterThanMaxInt(float value) {
        // Integer.MAX_VALUE as a float
        return (value > 2.1474836E09F);
    }
}
