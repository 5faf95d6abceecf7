package app.game.sdk.helper;

import android.content.Context;

import app.game.sdk.GameHelper;
import app.resource.ResourceCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks the game's resource zip from the assets into ResourceCache's unzip folder, where
 * GameWebView looks up each file by its relative path. The zipKey only tells that the resources
 * come as a zip: the files are read plain from the folder, and java.util.zip takes no password.
 */
public class ImageResources {

    /**
     * The unzipType mark is written only after every entry has been copied. Any IOException is
     * logged and leaves the mark unset, so the next start unpacks again. Entries overwrite files
     * of the same path.
     */
    public static void unzipResources(Context context, String zipName, String zipKey) {
        File destDir = new File(ResourceCache.getUnzipPath(""));
        try (ZipInputStream zip = new ZipInputStream(context.getAssets().open(zipName))) {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // An entry may come without entries for its folders, so each file's parent folders
                // are made first.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int n;
                    // read returns -1 at the end of the current entry, not of the whole zip, so
                    // this loop copies one file.
                    while ((n = zip.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            // Marks the resources as unpacked, so the next start does not unzip them again.
            GameHelper.saveGameVersion(context, "unzipType", "1");
        } catch (IOException e) {
            GameHelper.log("unzipResources " + zipName + " failed: " + e);
        }
    }
}
