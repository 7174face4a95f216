package com.braroza.component;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers: sizes, clearing a folder, unpacking downloaded zips.
 */
public class FileHandler {

    /**
     * Size in bytes of a file, or of everything inside a folder.
     */
    public static long getFileSize(File file) throws Exception {
        long size = 0;
        if (file.isDirectory()) {
            File[] list = file.listFiles();
            if (list != null) {
                for (File f : list) {
                    size += getFileSize(f);
                }
            }
        } else if (file.exists()) {
            size = file.length();
        }
        return size;
    }

    /**
     * A byte count as text for the user, e.g. 512 -> "512B", 2202009 -> "2.1M".
     */
    public static String FormetFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.0");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "K";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "M";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "G";
    }

    /**
     * Deletes everything inside the folder; the folder itself stays.
     */
    public static void delAllFile(String path) {
        File[] list = new File(path).listFiles();
        if (list == null) {
            return;
        }
        for (File f : list) {
            if (f.isDirectory()) {
                delAllFile(f.getPath());
            }
            f.delete();
        }
    }

    /**
     * Unpacks the zip file into the folder (made if missing), keeping the entries' paths and
     * replacing files of the same name.
     */
    public static void unzip(String zipFile, String folderPath) throws IOException {
        upZipFile(zipFile, folderPath);
    }

    /**
     * Unpacks the zip file into the folder, as {@link #unzip}.
     */
    public static void upZipFile(String zipFile, String folderPath) throws IOException {
        File folder = new File(folderPath);
        folder.mkdirs();
        ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
        try {
            byte[] buffer = new byte[8192];
            String root = folder.getCanonicalPath() + File.separator;
            for (ZipEntry entry = zin.getNextEntry(); entry != null; entry = zin.getNextEntry()) {
                File out = new File(folder, entry.getName());
                String outPath = out.getCanonicalPath() + File.separator;
                if (!outPath.startsWith(root)) {
                    throw new IOException("Zip entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
                try {
                    copy(zin, os, buffer);
                } finally {
                    os.close();
                }
            }
        } finally {
            zin.close();
        }
    }

    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        for (int len = in.read(buffer); len != -1; len = in.read(buffer)) {
            out.write(buffer, 0, len);
        }
    }
}
