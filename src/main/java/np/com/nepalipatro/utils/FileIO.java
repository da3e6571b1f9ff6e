package np.com.nepalipatro.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import okio.BufferedSource;
import okio.Okio;

/**
 * Whole-file text reads and writes for the app's cached data files. Failures never throw: reads
 * give "" and writes false.
 */
public class FileIO {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * The file's text in the platform charset, or "" when it cannot be read.
     */
    public static String readFile(String path) {
        try {
            return new String(readBytes(path), Charset.defaultCharset());
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * The file's text decoded as UTF-8, or "" when it cannot be read.
     */
    public static String readUtf8File(String path) {
        try {
            return new String(readBytes(path), UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Replaces the file's content with the text in UTF-8; false when it could not be written.
     */
    public static Boolean writeFile(String path, String text) {
        try {
            OutputStream out = new FileOutputStream(path);
            try {
                out.write(text.getBytes(UTF_8));
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Deletes the file; false when there was none or it could not be deleted.
     */
    public static boolean removeFile(String path) {
        return new File(path).delete();
    }

    private static byte[] readBytes(String path) throws IOException {
        BufferedSource source = Okio.buffer(Okio.source(new File(path)));
        try {
            return source.readByteArray();
        } finally {
            source.close();
        }
    }
}
