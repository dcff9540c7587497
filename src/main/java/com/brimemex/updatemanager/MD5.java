/*
 * Streams a file through an MD5 digest 8192 bytes at a time and returns the 16-byte result as 32
 * lower-case hex characters, or null after logging any failure.
 */
package com.brimemex.updatemanager;

import android.util.Log;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 digests of files, in lower-case hex.
 */
public class MD5 {

    /**
     * Returns null when the file cannot be read.
     */
    public static String md5sum(String path) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = in.read(buffer)) > 0) {
                digest.update(buffer, 0, bytesRead);
            }
            in.close();
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Formatting a byte with %02x keeps its leading zero and prints negatives
                // unsigned, so 0x0a gives "0a" and -1 gives "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            Log.e("MD5", "md5sum " + path + ": " + e);
            return null;
        }
    }
}
