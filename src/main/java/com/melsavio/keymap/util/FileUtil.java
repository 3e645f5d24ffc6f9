/*
 * File helpers over java.nio.file that swallow I/O errors: a failed copy is only logged and a
 * failed read returns null.
 */
package com.melsavio.keymap.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtil {

    public static void fileCopy(File source, File dest) {
        try {
            // An existing dest is overwritten, and the caller is not told of a failure.
            Files.copy(source.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            PLog.e("fileCopy " + e);
        }
    }

    /**
     * Returns the file's text, or null when it cannot be read.
     */
    public static String readFile(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
