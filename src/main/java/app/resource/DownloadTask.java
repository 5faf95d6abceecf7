/*
 * Downloads one URL into a local file on a background thread. Static collections on BaseActivity
 * let concurrent tasks skip a URL that is already being fetched and record the expected size of
 * each file in progress. doInBackground takes the URL and destination as arg[0] and arg[1],
 * requests gzip or identity encoding, and streams the body to disk. For the main script or one of
 * the two .ss packs, it then replaces the version path stored in preferences, removing the old
 * cached copy when that path changed. ResourceCache.runNextDownload starts these tasks on its
 * shared executor.
 */
package app.resource;

import android.content.Context;
import android.os.AsyncTask;

import com.mivivan.myapplication.BaseActivity;

import app.game.sdk.GameHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

public class DownloadTask extends AsyncTask<String, Void, Void> {
    /**
     * url and path are not set by the constructor; doInBackground fills them from its arguments so
     * the finally block can use them.
     */
    public Context context;
    public String url;
    public String path;

    public DownloadTask(Context context) {
        this.context = context;
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public Void doInBackground(String... arg) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        HttpURLConnection connection = null;
        boolean isGzipContent = false;
        boolean isSuccess = false;
        //avoid concurrent download
        url = arg[0];
        path = arg[1];
        int contentLength = 0;
            // The check and the add share one lock, so two tasks for the same URL cannot both
            // pass. A duplicate returns before the try, so its finally block never removes the
            // first task's entry.
            synchronized (BaseActivity.downloadingUrls) {
                if (BaseActivity.downloadingUrls.contains(url))
                    return null;
                BaseActivity.downloadingUrls.add(url);
            }

        try {
            connection = (HttpURLConnection) new URL(arg[0]).openConnection();
            // This lets the server compress the body; the stream is inflated below only when the
            // response's Content-Encoding is exactly "gzip".
            connection.setRequestProperty("Accept-Encoding", "gzip,identity");
            // Allows 15 seconds to connect and 180 seconds between reads.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(180000);
            // connect
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // This return still runs the finally block, which checks the destination file's
                // size and releases the URL entry.
                return null;
            }


            inputStream = connection.getInputStream();
            // Content-Length is -1 when the server does not send it.
            contentLength = connection.getContentLength();//need a correct file size to recognize a partial file
            String contentEncoding = connection.getContentEncoding();
            if (contentEncoding != null && contentEncoding.equals("gzip")) {
                isGzipContent = true;
            }

                // Registers the destination path with its expected length in the shared list; the
                // finally block removes it by matching the key against path.
                HashMap<String, Integer> map = new HashMap<>();
                map.put(arg[1], contentLength);
                BaseActivity.downloadingFiles.add(map);
            // destination
            outputStream = new FileOutputStream(path);
            byte[] buffer = new byte[4096];
            // For a gzip response the decompressed bytes are written, so the file size will not
            // match the compressed Content-Length.
            if (isGzipContent) {
                GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);
                int count;
                while ((count = gzipInputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, count);
                }
            } else {
                int count;
                while ((count = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, count);
                }
            }
            // Set only after the whole body has been copied; the finally block uses it to decide
            // whether a gzip file is partial.
            isSuccess = true;
            inputStream.close();

            //记录新版本，版本变化时删除旧版本的文件
            if (arg[0].contains("main.js")) {
                String oldVer = GameHelper.getGameVersionPref(context, "gameVer");
                if (oldVer != null && !oldVer.isEmpty()
                        && !oldVer.equals(ResourceCache.extractResPath(arg[0]))) {
                    ResourceCache.clearDir(new File(ResourceCache.toLocalPath(oldVer)).getParent());
                    GameHelper.saveGameVersion(context, "gameVer", "");
                }
                String newVer = ResourceCache.extractResPath(arg[0]);
                GameHelper.saveGameVersion(context, "gameVer", newVer);
            } else if (arg[0].contains("preload.ss")) {
                String oldVer = GameHelper.getGameVersionPref(context, "preloadVer");
                if (oldVer != null && !oldVer.isEmpty()
                        && !oldVer.equals(ResourceCache.extractResPath(arg[0]))) {
                    // Only the old pack file is removed, along with its folder if that is left
                    // empty; the main script above clears its whole folder instead.
                    ResourceCache.deleteFile(new File(ResourceCache.toLocalPath(oldVer)), true);
                    GameHelper.saveGameVersion(context, "preloadVer", "");
                }
                String newVer = ResourceCache.extractResPath(arg[0]);
                GameHelper.saveGameVersion(context, "preloadVer", newVer);
            } else if (arg[0].contains("data.ss")) {
                String oldVer = GameHelper.getGameVersionPref(context, "dataVer");
                if (oldVer != null && !oldVer.isEmpty()
                        && !oldVer.equals(ResourceCache.extractResPath(arg[0]))) {
                    ResourceCache.deleteFile(new File(ResourceCache.toLocalPath(oldVer)), true);
                    GameHelper.saveGameVersion(context, "dataVer", "");
                }
                String newVer = ResourceCache.extractResPath(arg[0]);
                GameHelper.saveGameVersion(context, "dataVer", newVer);
            }
        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            // Runs after a success, an IOException and the non-OK return alike.
            if (connection != null)
                connection.disconnect();

            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            File file = new File(path);
            // A gzip download that did not finish is removed the same way an outdated version is,
            // and its version preference is blanked so no half-written file is recorded.
            if (isGzipContent && !isSuccess) {
                if (arg[0].contains("main.js")) {
                    ResourceCache.clearDir(file.getParent());
                    GameHelper.saveGameVersion(context, "gameVer", "");
                } else if (arg[0].contains("preload.ss")) {
                    ResourceCache.deleteFile(file,true);
                    GameHelper.saveGameVersion(context, "preloadVer", "");
                }else if(arg[0].contains("data.ss")){
                    ResourceCache.deleteFile(file,true);
                    GameHelper.saveGameVersion(context, "dataVer", "");
                }else{
                    file.delete();
                }
            } else {
                // Uncompressed files must match Content-Length exactly. For example, a header of
                // 1000 with 600 bytes written deletes the file, and a missing header (-1) never
                // matches any length, so that file is deleted too.
                long realDataSize = file.length();
                if (realDataSize != contentLength && !isGzipContent) {
                    file.delete();
                }
            }
                // Frees the URL so a later request for it can download again.
                synchronized (BaseActivity.downloadingUrls) {
                    BaseActivity.downloadingUrls.remove(url);
                }
                // Each map holds a single path-to-length entry, so a match removes the whole map.
                // Removing through the iterator allows deletion while looping, and the break stops
                // reading the removed map.
                synchronized (BaseActivity.downloadingFiles) {
                    Iterator<HashMap<String, Integer>> it = BaseActivity.downloadingFiles.iterator();
                    while (it.hasNext()){
                        HashMap<String, Integer> temp = it.next();
                        Set<Map.Entry<String, Integer>> tent = temp.entrySet();
                        for (Map.Entry<String, Integer> met : tent) {
                            if(met.getKey().equals(path)){
                                it.remove();
                                break;
                            }
                        }
                    }
                }
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {

    }
}
