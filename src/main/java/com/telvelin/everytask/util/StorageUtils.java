/*
 * Holds static helpers: building a switcher tag string, testing the running API level, checking
 * that external storage is mounted, and copying a file through NIO channels.
 */
package com.telvelin.everytask.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class StorageUtils {

    /**
     * Builds a tag of the form "android:switcher:viewId:index"
     */
    public static String switcherTag(int viewId, long index)
    {
        // For viewId 7 and index 2 this gives "android:switcher:7:2".
        return "android:switcher:" + viewId + ":" + index;
    }

    /**
     * Is this Jelly bean or higher
     */
    public static boolean isJellyBean()
    {
        // True from Jelly Bean onward, not only on Jelly Bean itself.
        return (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN);
    }


    /**
     * Is this ice cream sandwich or higher
     */
    public static boolean isIceCreamSandwich()
    {
        return (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH);
    }


    /**
     * Checks whether the external storage is mounted or not
     */
    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();

        // Only the fully mounted state counts; states such as read-only mounting return false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }

        return false;
    }


    public static void copyFile(File src, File dst) throws IOException {
        FileInputStream inStream = new FileInputStream(src);
        FileOutputStream outStream;
        try
        {
            outStream = new FileOutputStream(dst);
        }
        catch (IOException e)
        {
            // If the destination can't be opened, the source stream that is already open is closed
            // before the exception is passed on.
            inStream.close();
            throw e;
        }
        FileChannel inChannel = inStream.getChannel();
        FileChannel outChannel = outStream.getChannel();
        try
        {
            // Copies from offset 0 for the source's whole current size; an empty source gives an
            // empty destination.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }
        finally
        {
            if (inChannel != null) inChannel.close();
            if (outChannel != null) outChannel.close();
        }
        inStream.close();
        outStream.close();
    }

}
