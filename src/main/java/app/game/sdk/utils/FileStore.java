package app.game.sdk.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.json.JSONObject;

/**
 * Small JSON records in the app's files directory; the name is a path under it ("/name.txt").
 */
public class FileStore {

    /**
     * Returns null when the file does not exist or cannot be read.
     */
    public static String readFile(Context context, String name) {
        // The name is resolved under getFilesDir. A leading slash, as in "/name.txt", still stays
        // inside that directory.
        File file = new File(context.getFilesDir(), name);
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // read returns -1 at end of file, so the > 0 test ends the loop there.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Decoded as UTF-8 to match writeFile.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void writeFile(Context context, String name, Map<String, Object> data) {
        // FileOutputStream truncates the file, so each write replaces the whole record. An
        // IOException is only printed, and the file may be left empty.
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), name))) {
            out.write(new JSONObject(data).toString().getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
