/*
 * Extracts every entry of a zip archive under a folder, creating directories as it goes, and
 * publishes how far it has got in a static field that callers can poll while it runs.
 */
package com.brimemex.updatemanager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Unpacks zip archives; unZipProgress tells how much of the current one is done, 0 to 100.
 */
public class ZipUtils {

    /**
     * Entries done times 100 over the entry count, integer-divided: with 3 entries it reads 33,
     * 66, then 100; each call starts it again at 0.
     */
    public static int unZipProgress = 0;

    public static void unZipFile(File zipFile, String folderPath) throws ZipException, IOException {
        unZipProgress = 0;
        ZipFile zf = new ZipFile(zipFile);
        try {
            int total = zf.size();
            int done = 0;
            Enumeration<? extends ZipEntry> entries = zf.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File dest = new File(folderPath, entry.getName());
                if (entry.isDirectory()) {
                    dest.mkdirs();
                } else {
                    // Parent folders are made first because an archive may list a file before, or
                    // without, its directory entry.
                    dest.getParentFile().mkdirs();
                    InputStream in = zf.getInputStream(entry);
                    OutputStream out = new FileOutputStream(dest);
                    byte[] buffer = new byte[8192];
                    int bytesRead;
                    while ((bytesRead = in.read(buffer)) > 0) {
                        out.write(buffer, 0, bytesRead);
                    }
                    out.close();
                    in.close();
                }
                done++;
                // Counts entries, not bytes; total is at least 1 whenever this runs, since the
                // loop body needs an entry.
                unZipProgress = done * 100 / total;
            }
        } finally {
            // Closes the archive even when an entry fails to extract.
            zf.close();
        }
    }
}
