/*
 * Persists objects as JSON text wrapped in Java serialization. saveJson turns an object into a
 * JSON string and writeObjectToFile writes that String with ObjectOutputStream. loadJson reads the
 * serialized object back and parses it only if it is a String. Every method is static synchronized
 * on the class, so reads and writes made through this class never interleave within one process.
 */
package com.cyvozo.gift.util;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.utils.io.IoUtils;
import com.quavatro.cyvozo.base.utils.json.JsonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

@Deprecated
public final class SerializedFileStore
{

    public static synchronized <T> T loadJson(String path, Class<T> clazz)
    {
        // A missing or unreadable file throws instead of returning null; only content that is not
        // a String yields null.
        Object obj = readObjectFromFile(path);
        if (obj != null && obj instanceof String)
        {
            return JsonUtils.fromJson((String) obj, clazz);
        }
        return null;
    }

    private static synchronized Object readObjectFromFile(String path)
    {
        FileInputStream fileIn = null;
        ObjectInputStream in = null;
        try
        {
            fileIn = new FileInputStream(path);
            in = new ObjectInputStream(fileIn);
            // in is closed here and again quietly in finally; the finally block also closes both
            // streams on the paths that throw.
            Object result = in.readObject();
            in.close();
            return result;
        }
        catch (FileNotFoundException e)
        {
            throw new RuntimeException("FileNotFoundException occurred. ", e);
        }
        catch (ClassNotFoundException e)
        {
            throw new RuntimeException("ClassNotFoundException occurred. ", e);
        }
        catch (IOException e)
        {
            throw new RuntimeException("IOException occurred. ", e);
        }
        finally
        {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(fileIn);
        }
    }

    public static synchronized void saveJson(String path, Object obj)
    {
        String jsonStr = JsonUtils.toJson(obj);
        writeObjectToFile(path, jsonStr);
    }

    private static synchronized void writeObjectToFile(String path, Object obj)
    {
        // A null or empty path or a null object makes this a silent no-op, which also covers a
        // JSON conversion that returned null.
        if (TextUtils.isEmpty(path) || obj == null)
        {
            // 文件未指定或对象为空。
            return;
        }

        File dstFile = new File(path);
        // Creates missing parent directories, so a first save into a fresh cache folder can
        // proceed.
        if(!dstFile.getParentFile().exists()){
            dstFile.getParentFile().mkdirs();
        }

        FileOutputStream fileOut = null;
        ObjectOutputStream out = null;
        try
        {
            fileOut = new FileOutputStream(path);
            out = new ObjectOutputStream(fileOut);
            out.writeObject(obj);
        }
        catch (Exception e)
        {

            // Removes the partly written file, then rethrows it as unchecked with the original
            // stack trace copied but without the cause attached.
            if (dstFile.exists())
            {
                dstFile.delete();
            }

            RuntimeException runtimeException = new RuntimeException("IOException occurred. e:" + e.getMessage());
            runtimeException.setStackTrace(e.getStackTrace());
            throw runtimeException;
        }
        catch (OutOfMemoryError e)
        {
            // OutOfMemoryError is printed and not rethrown, so the caller returns normally and the
            // file is not deleted.
            ThrowableExtension.printStackTrace(e);
        }
        finally
        {
            IoUtils.closeQuietly(out);
            IoUtils.closeQuietly(fileOut);
        }
    }
}
