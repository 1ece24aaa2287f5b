/*
 * Reads text files into strings and writes strings to files, with variants that turn any failure
 * into null or false.
 */
package com.x1y9.app.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Scanner;

public class FileUtils {
    public static String readFileOrNull(File file) {
        try {
            return readFile(file);
        } catch (Exception ex) {
            return null;
        }
    }

    public static String readFile(File file) throws FileNotFoundException {
        return readFileWithCharset(file, Charset.defaultCharset().name());
    }

    /**
     * Lines are rejoined with the platform separator, so the original line endings are replaced
     * and the last line always gains one. An empty file gives "".
     */
    public static String readFileWithCharset(File file, String charset) throws FileNotFoundException {
        StringBuilder fileContents = new StringBuilder();
        try (Scanner scanner = new Scanner(file, charset)) {
            while (scanner.hasNextLine()) {
                fileContents.append(scanner.nextLine() + System.lineSeparator());
            }
            return fileContents.toString();
        }
    }

    /**
     * Returns true once the write succeeds; the result of setReadable is not checked. Read access
     * is granted to all users, not only the owner.
     */
    public static boolean writeFileSafely(File file, String data, boolean makeWorldReadable) {
        try {
            writeFile(file, data);
            if (makeWorldReadable) {
                file.setReadable(true, false);
            }
            return true;
        } catch (Exception ignore) {
        }
        return false;
    }

    public static void writeFile(File file, String data) throws IOException {
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(data.getBytes());
        }
    }
}
