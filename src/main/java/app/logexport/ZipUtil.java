/*
 * Entries carry only bare file names, so a directory is flattened to its direct files, and
 * subdirectories are skipped, not descended into.
 */
package app.logexport;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

// Archives a file, or the files of a directory, as zip
public abstract class ZipUtil {
    public static void zip(File input, File output) throws IOException {
        // Open the output zip
        try (var zipOutputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(output)))) {
            // Write the file into the zip, or each file of the directory.
            if (input.isDirectory()) {
                addDirectory(zipOutputStream, input);
            } else {
                addToZip(zipOutputStream, input);
            }
        }
    }

    private static void addToZip(ZipOutputStream zos, File file) throws IOException {
        try (var origin = new BufferedInputStream(new FileInputStream(file))) {
            var entry = new ZipEntry(file.getName());
            entry.setTime(file.lastModified());
            zos.putNextEntry(entry);

            var buffer = new byte[16384];
            var count = 0;
            // Copies in 16 KiB chunks until read returns -1; a read can fill less than the buffer,
            // so only count bytes are written.
            while ((count = origin.read(buffer, 0, buffer.length)) != -1) {
                zos.write(buffer, 0, count);
            }

            zos.closeEntry();
        }
    }

    private static void addDirectory(ZipOutputStream zos, File dir) throws IOException {
        var files = dir.listFiles();
        // listFiles returns null when dir cannot be listed, and the zip then ends up with no
        // entries.
        if (files == null) return;

        for (var file : files) {
            if (file.isDirectory()) continue;
            addToZip(zos, file);
        }
    }

}
