/*
 * Writes a new temporary zip that holds every entry of an existing zip followed by the given
 * files, optionally deletes the old zip, and returns the new file. On any IOException it returns
 * the original zip instead. The read and write streams are shared across the try body and closed
 * quietly in the finally block.
 */
package com.quavatro.cyvozo.common.helper;

import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.utils.file.FileUtils2;
import com.quavatro.cyvozo.base.utils.io.IoUtils;
import com.quavatro.cyvozo.mechanism.helper.Contracts;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    
    /**
     * Copies the entries of the zip and the given files into a new temp zip.
     * Returns the original zip if writing fails.
     */
    @CheckResult
    public static File appendToZip(@NonNull File zippedFile,
            @NonNull Iterable<File> appendFiles, boolean shouldDeleteOldZip) {
        Contracts.assertCondition(zippedFile.exists());
        File newZipFile;
        ZipFile inputZip = null;
        ZipOutputStream outputZip = null;
        FileInputStream in = null;
        try {
            // The temp file goes to the default temp directory and is marked for deletion when the
            // VM exits, so a caller that wants to keep the result must copy or move it.
            newZipFile = File.createTempFile("zip_append_", ".tmp");
            newZipFile.deleteOnExit();
            
            /** read old zip **/
            inputZip = new ZipFile(zippedFile);
            
            /** write into new zip **/
            outputZip = new ZipOutputStream(
                    new FileOutputStream(newZipFile));
            
            /** copy current content **/
            for (Enumeration<? extends ZipEntry> e = inputZip.entries(); e
                    .hasMoreElements();) {
                // Each entry's name and stored metadata carry over to the new zip, except the
                // compressed size, which is recomputed when the entry is written.
                ZipEntry entry = (ZipEntry) e.nextElement();
                ZipEntry outEntry = new ZipEntry(entry);
                // Setting -1 marks the compressed size as unknown; keeping the source value would
                // make ZipOutputStream throw a ZipException whenever its own deflater produces a
                // different byte count.
                outEntry.setCompressedSize(-1);
                outputZip.putNextEntry(outEntry);
                FileUtils2.copyStream(inputZip.getInputStream(entry), outputZip);
                outputZip.closeEntry();
            }
            
            /** append files **/
            for (File file : appendFiles) {
                Contracts.assertCondition(file.exists());
                Contracts.assertCondition(file.isFile());
                
                // Entries use only the file name, so two files named a.txt from different folders,
                // or a name already in the old zip, give a duplicate entry; that ZipException is
                // an IOException, so the method returns the original zip.
                ZipEntry zipEntry = new ZipEntry(file.getName());
                outputZip.putNextEntry(zipEntry);
                
                in = new FileInputStream(file);
                FileUtils2.copyStream(in, outputZip);
                
                // Each input is closed as soon as it is copied, leaving at most the current one
                // for the finally block.
                in.close();
                outputZip.closeEntry();
            }
            
            /** task finished **/
            outputZip.finish();
            outputZip.close();
            
            // The old zip is removed only after the new one has been fully written and closed.
            if (shouldDeleteOldZip) {
                deleteFile(zippedFile);
            }
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            // Any partly written temp file is left behind, relying on its delete-on-exit mark.
            newZipFile = zippedFile;
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(outputZip);
            IoUtils.closeQuietly(inputZip);
        }
        return newZipFile;
    }
    
    /**
     * A failed delete is only logged as a warning, and any exception thrown while deleting is
     * ignored.
     */
    public static void deleteFile(File file) {
        try {
            if (!file.delete()) {
                Log.w("ZipUtils", "delete file failed, file = " + file);
            }
        } catch (Exception e) {
            
        }
    }
}
