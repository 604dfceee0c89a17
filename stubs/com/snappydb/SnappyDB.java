/*
 * Stand-in for com.snappydb.SnappyDB of snappydb-lib 0.5.2. The real SnappyDB aar loads a native
 * library (LevelDB through JNI) built only for Android ABIs, so it cannot run on a JVM or under
 * Robolectric. This replacement is a small working store with the same Builder calls the app
 * makes (CacheManager): one file per key under the given directory, values written with Kryo
 * (the com.esotericsoftware.kryo 2.24.0 that the real library uses too).
 */
package com.snappydb;

import android.content.Context;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.objenesis.strategy.StdInstantiatorStrategy;

public class SnappyDB {

    private SnappyDB() {
    }

    public static class Builder {

        private final Context context;

        private String directory;

        private final Map<Class, Serializer> serializers = new LinkedHashMap<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder directory(String directory) {
            this.directory = directory;
            return this;
        }

        /**
         * The serializer is used for type and its subclasses.
         */
        public Builder registerSerializers(Class type, Serializer serializer) {
            serializers.put(type, serializer);
            return this;
        }

        /**
         * Without directory(), the store lives in <filesDir>/snappydb.
         */
        public DB build() throws SnappydbException {
            File dir = directory != null ? new File(directory) : new File(context.getFilesDir(), "snappydb");
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new SnappydbException("Can't create database directory " + dir);
            }

            Kryo kryo = new Kryo();
            kryo.setRegistrationRequired(false);
            // No-arg constructors first, then objenesis for classes without one.
            Kryo.DefaultInstantiatorStrategy strategy = new Kryo.DefaultInstantiatorStrategy();
            strategy.setFallbackInstantiatorStrategy(new StdInstantiatorStrategy());
            kryo.setInstantiatorStrategy(strategy);
            for (Map.Entry<Class, Serializer> entry : serializers.entrySet()) {
                kryo.addDefaultSerializer(entry.getKey(), entry.getValue());
            }
            return new FileDB(dir, kryo);
        }
    }

    /**
     * Each value is a file named by the SHA-1 of its key. Writes go through a temporary file, so
     * a failed write leaves the previous value in place.
     */
    private static final class FileDB implements DB {

        private final File directory;

        private final Kryo kryo;

        FileDB(File directory, Kryo kryo) {
            this.directory = directory;
            this.kryo = kryo;
        }

        /**
         * The directory is created again if destroy() removed it.
         */
        @Override
        public synchronized void put(String key, Object value) throws SnappydbException {
            if (!directory.isDirectory() && !directory.mkdirs()) {
                throw new SnappydbException("Can't create database directory " + directory);
            }
            File file = file(key);
            File temp = new File(directory, file.getName() + ".tmp");
            try {
                Output output = new Output(new FileOutputStream(temp));
                try {
                    kryo.writeClassAndObject(output, value);
                } finally {
                    output.close();
                }
            } catch (IOException | RuntimeException e) {
                temp.delete();
                throw new SnappydbException("Can't put value for key " + key, e);
            }
            if (!temp.renameTo(file)) {
                temp.delete();
                throw new SnappydbException("Can't put value for key " + key);
            }
        }

        @Override
        public synchronized <T> T getObject(String key, Class<T> type) throws SnappydbException {
            File file = file(key);
            if (!file.isFile()) {
                throw new SnappydbException("No value for key " + key);
            }
            Object value;
            try {
                Input input = new Input(new FileInputStream(file));
                try {
                    value = kryo.readClassAndObject(input);
                } finally {
                    input.close();
                }
            } catch (IOException | RuntimeException e) {
                throw new SnappydbException("Can't read value for key " + key, e);
            }
            if (value != null && !type.isInstance(value)) {
                throw new SnappydbException("Value for key " + key + " is a " + value.getClass().getName() + ", not a " + type.getName());
            }
            return type.cast(value);
        }

        @Override
        public synchronized boolean exists(String key) {
            return file(key).isFile();
        }

        @Override
        public synchronized void del(String key) throws SnappydbException {
            File file = file(key);
            if (file.exists() && !file.delete()) {
                throw new SnappydbException("Can't delete value for key " + key);
            }
        }

        /**
         * Nothing is held open between calls.
         */
        @Override
        public synchronized void close() {
        }

        @Override
        public synchronized void destroy() throws SnappydbException {
            if (!delete(directory)) {
                throw new SnappydbException("Can't delete database directory " + directory);
            }
        }

        private File file(String key) {
            try {
                byte[] hash = MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8));
                StringBuilder name = new StringBuilder(hash.length * 2);
                for (byte b : hash) {
                    name.append(String.format("%02x", b));
                }
                return new File(directory, name.toString());
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }

        private static boolean delete(File file) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
            return file.delete() || !file.exists();
        }
    }
}
