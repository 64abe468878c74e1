/*
 * Unpacks the whole zip stream inside the constructor, so fileMap is complete as soon as the
 * object exists and nothing is read later.
 */
package com.htc.vr.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads a zip stream into a map of entry names to contents; directories are skipped.
 */
public class ZipFileUtils {
    public HashMap<String, byte[]> fileMap = new HashMap<String, byte[]>();

    public ZipFileUtils(InputStream is) throws IOException {
        // Closing the ZipInputStream also closes the caller's stream.
        try (ZipInputStream zis = new ZipInputStream(is)) {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                int n;
                // read returns -1 at the end of the current entry, which ends this copy.
                while ((n = zis.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                // A repeated entry name replaces the earlier bytes.
                fileMap.put(entry.getName(), out.toByteArray());
            }
        }
    }
}
