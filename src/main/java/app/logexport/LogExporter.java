/*
 * Zips the log directory through FileLogAppender into a time-stamped file and, when an encryptor
 * is present, replaces that file with its encrypted copy. It then offers the result to other apps
 * through a send chooser, as a FileProvider content URI with read permission granted.
 */
package app.logexport;

import android.content.ClipData;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.IllegalBlockSizeException;

public final class LogExporter {
    private final Context context;
    private final FileLogAppender logAppender;
    private final FileEncryptor encryptor;

    public LogExporter(Context context, FileLogAppender logAppender, FileEncryptor encryptor) {
        this.context = new ContextWrapper(context);
        this.logAppender = logAppender;
        this.encryptor = encryptor;
    }

    private Uri getUri(File file) {
        return FileProvider.getUriForFile(
                this.context,
                "com.gallarex.multidevices.fileprovider",
                file);
    }

    private File createExportFile() {
        var now = new Date();
        // The name has one-second resolution, so two exports within the same second target the
        // same file.
        var formatDate = new SimpleDateFormat("yyyyMMddHHmmss").format(now);
        var filename = formatDate + "_android.zip";
        return new File(getExportDir(context), filename);
    }

    public static File getExportDir(Context context) {
        return new File(context.getFilesDir(), "exported_logs");
    }

    private void shareUri(Uri uri) {
        var filename = uri.getLastPathSegment();

        var intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setClipData(ClipData.newUri(context.getContentResolver(), filename, uri));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("application/zip");
        context.startActivity(Intent.createChooser(intent, filename));
    }

    public void export() throws IOException, InvalidKeyException, IllegalBlockSizeException {
        // 1. Zip
        var zipFile = createExportFile();
        // Creates exported_logs on first use. getUriForFile later accepts only files under a root
        // configured for this authority and throws IllegalArgumentException for any other file.
        zipFile.getParentFile().mkdirs();
        logAppender.exportTo(context, zipFile);

        // 2. Encrypt, if an encryptor is given
        var encFile = zipFile;
        if (encryptor != null) {
            encFile = encryptor.encryptFile(zipFile);
            // The plain zip is deleted only after encryptFile returns; if encryption throws, the
            // zip stays behind. The .enc file sits beside it because replaceExtension keeps the
            // parent directory.
            zipFile.delete();
        }

        // 3. Share it
        shareUri(getUri(encFile));
    }

}
