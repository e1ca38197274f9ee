package com.melvirio.fluidoboe;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RawResourceCopier {
    /**
     * Returns "" when external storage is unavailable or the copy fails; a failed copy leaves no
     * file behind. An existing file is reused and is never overwritten.
     */
    public static String getResourceFilePath(Context ctx, int rawRes, String filename) {
        File externalDir = ctx.getExternalFilesDir(null);
        if (externalDir == null) {
            return "";
        }

        String externalFsPath = externalDir.getPath();
        String destFile = externalFsPath + "/" + filename;

        if (!new File(destFile).exists()) {
            try {
                copyResource(ctx, rawRes, destFile);
            } catch (IOException e) {
                new File(destFile).delete();
                return "";
            }
        }

        return destFile;
    }

    public static void copyResource(Context context, int resourceId, String destinationPath) throws IOException {
        InputStream inputStream = context.getResources().openRawResource(resourceId);
        FileOutputStream outputStream = null;
        // Copies in 1024-byte chunks. Both streams are closed even if opening the destination, a
        // read or a write throws.
        byte[] buffer = new byte[1024];
        int bytesRead;

        try {
            outputStream = new FileOutputStream(destinationPath);
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, bytesRead);
            }
        } finally {
            inputStream.close();
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }
}
