package com.welvilin.food.app.utils;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;

/**
 * A small disk cache in the app's cache directory (cacheDir/ACache), one file per key. Strings
 * are stored as UTF-8 text and other values with Java serialization, so the stored objects (Loan,
 * Order, lists, maps) must be Serializable all the way down. A value is written to a temporary
 * file first and then renamed, so a reader never sees half a value. Nothing expires; a key is
 * replaced by the next put.
 */
public class ACache {

    private static final String DIR_NAME = "ACache";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * First two bytes of every Java serialization stream.
     */
    private static final int MAGIC_0 = 0xAC;
    private static final int MAGIC_1 = 0xED;

    private final File mDir;

    private ACache(File dir) {
        mDir = dir;
    }

    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), DIR_NAME));
    }

    /**
     * Stores a Serializable value. A null value removes the key.
     */
    public void put(String key, Serializable value) {
        if (value == null) {
            remove(key);
            return;
        }
        if (value instanceof String) {
            put(key, (String) value);
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            write(key, bytes.toByteArray());
        } catch (IOException e) {
            // A value that cannot be serialized is not cached; the old entry goes too, so no
            // stale value is read back.
            remove(key);
        }
    }

    /**
     * Stores a string. A null value removes the key.
     */
    public void put(String key, String value) {
        if (value == null) {
            remove(key);
            return;
        }
        write(key, value.getBytes(UTF_8));
    }

    /**
     * The value stored under key, or null when there is none or it cannot be read (for example a
     * class that changed since it was written). A value stored as a string comes back as that
     * String.
     */
    public Object getAsObject(String key) {
        byte[] data = read(key);
        if (data == null) {
            return null;
        }
        if (!isSerialized(data)) {
            return new String(data, UTF_8);
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new ByteArrayInputStream(data));
            return in.readObject();
        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * The string stored under key, or null when there is none or the value is not a string.
     */
    public String getAsString(String key) {
        byte[] data = read(key);
        if (data == null) {
            return null;
        }
        if (isSerialized(data)) {
            Object value = getAsObject(key);
            return value instanceof String ? (String) value : null;
        }
        return new String(data, UTF_8);
    }

    private void remove(String key) {
        File file = file(key);
        if (file.exists()) {
            file.delete();
        }
    }

    private static boolean isSerialized(byte[] data) {
        return data.length >= 2 && (data[0] & 0xFF) == MAGIC_0 && (data[1] & 0xFF) == MAGIC_1;
    }

    private File file(String key) {
        String name;
        try {
            // Keys such as "12_34" stay readable; anything unsafe in a file name is escaped.
            name = URLEncoder.encode(key, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            name = String.valueOf(key.hashCode());
        }
        return new File(mDir, name);
    }

    private void write(String key, byte[] data) {
        if (!mDir.exists() && !mDir.mkdirs()) {
            return;
        }
        File target = file(key);
        File temp = new File(mDir, target.getName() + ".tmp");
        OutputStream out = null;
        try {
            out = new FileOutputStream(temp);
            out.write(data);
            out.close();
            out = null;
            if (!temp.renameTo(target)) {
                target.delete();
                if (!temp.renameTo(target)) {
                    temp.delete();
                }
            }
        } catch (IOException e) {
            temp.delete();
        } finally {
            closeQuietly(out);
        }
    }

    private byte[] read(String key) {
        File file = file(key);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream((int) file.length());
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
