/*
 * Maintains a local file cache under baseDir (the cache directory plus "/lRes/") for resources
 * served below resBaseUrl, all in static state that setContext must fill first by setting
 * appContext and calling initCache. initCache loads a file-name-to-size map from fileJsonCfg.json
 * (falling back to the bundled asset) and the three saved script URLs from jsFileCfg.txt.
 * applyFileConfig and updateJsFileList replace these, delete cached files whose size or URL
 * changed, and rebuild cachedFiles and jsPaths. getFileState classifies a relative path against
 * those two sets, and toRelativePath and extractResPath turn URLs into such paths. enqueueDownload
 * queues a DownloadTask that runs on the shared executor.
 */
package app.resource;

import android.content.Context;
import android.webkit.MimeTypeMap;

import app.game.sdk.GameConfig;
import app.game.sdk.GameHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceCache {

    /**
     * Set by setContext; initCache, readAssetText, runNextDownload and clearCache all depend on
     * it.
     */
    public static Context appContext = null;

    /**
     * setBaseUrl replaces this, and toRelativePath strips it from URLs to get cache-relative
     * paths.
     */
    public static String resBaseUrl = "https://cdn.game.example/assets/res/";

    /**
     * Set by initCache and ending in "/", so every local path is simply baseDir followed by a
     * relative path.
     */
    public static String baseDir;

    public static BlockingQueue<Runnable> taskQueue = new ArrayBlockingQueue<>(32);

    /**
     * Keeps 4 core threads and queues up to 32 tasks; extra threads, up to 64, start only when the
     * queue is full. Beyond that, submission throws RejectedExecutionException, which
     * enqueueDownload catches and prints.
     */
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(4, 64,
            30, TimeUnit.SECONDS, taskQueue);

    /**
     * <p>文件配置，格式map</p>
     */
    public static Map<String, String> fileConfig = null;

    /**
     * <p>缓存文件（即fileConfig里面的文件名-长度）</p>
     */
    public static Set<String> cachedFiles = null;

    /**
     * <p>外链的js文件</p>
     */
    public static ArrayList<String> jsFileList = null;

    /**
     * <p>外链的js文件路径</p>
     */
    public static Set<String> jsPaths = null;

    /**
     * Guarded by synchronizing on itself. Each enqueueDownload adds one request and then takes the
     * oldest one off, so tasks start in arrival order.
     */
    public static Queue<DownloadRequest> downloadQueue = new ArrayDeque<DownloadRequest>();

    /**
     * Filled by initCache with two cross-origin response headers.
     */
    public static Map<String, String> headers;

    /**
     * <p>根据配置，修改缓存文件</p>
     *
     * @param cfgJsonStr 配置文件的字符串
     */
    public static void applyFileConfig(String cfgJsonStr) {
        // initCache runs first so fileConfig and cachedFiles are non-null. Malformed or empty JSON
        // leaves fileConfig unchanged, but cachedFiles is still rebuilt.
        GameHelper.log("setupNewFileCfg  cfgJsonStr:" + cfgJsonStr);
        initCache();
        Map<String, String> newConfig = parseJsonMap(cfgJsonStr);
        if (newConfig != null && !newConfig.isEmpty()) {
            //删除老的文件
            boolean update = false;
            Map<String, String> configCurrent = fileConfig;
            if (configCurrent.size() == 0) {
                update = true;
            } else {
                // A file new to the config is a change too.
                update = !configCurrent.keySet().containsAll(newConfig.keySet());
                for (Map.Entry<String, String> item : configCurrent.entrySet()) {
                    String fileName = item.getKey();
                    String fileSize = item.getValue();
                    String newFileSize = newConfig.get(fileName);
                    if (newFileSize == null || !fileSize.equals(newFileSize)) {
                        update = true;
                        // Cached names put the size before the first dot. For example, "img/a.png"
                        // with old size "120" deletes baseDir+"img/a-120.png", and "ui.bg.png"
                        // becomes "ui-120.bg.png"; names without a dot are skipped.
                        String[] sl = item.getKey().split("\\.", 2);
                        if (sl.length == 2) {
                            String delFileName = sl[0] + "-" + fileSize + "." + sl[1];
                            deleteFile(new File(baseDir + delFileName), false);
                        }
                    }
                }
            }

            //更新fileCfgJson数据
            if (update) {
                fileConfig = newConfig;
                // The raw JSON is saved so the next initCache reloads the same map.
                writeFile("fileJsonCfg.json", cfgJsonStr.getBytes());
            }
        }
        cachedFiles.clear();
        // Builds the same name-size form as the deletion above; getFileState compares relative
        // paths against these names.
        for (Map.Entry<String, String> item : fileConfig.entrySet()) {
            String[] sl = item.getKey().split("\\.", 2);
            if (sl.length == 2) {
                String fileDisplayName = sl[0] + "-" + item.getValue() + "." + sl[1];
                cachedFiles.add(fileDisplayName);
            }
        }
    }


    /**
     * <p>修改配置js名称</p>
     *
     * @param mainJsPath    main js相对路径
     * @param subpackJsPath 子包路径
     * @param preloadPath   预加载路径
     */
    public static void updateJsFileList(String mainJsPath, String subpackJsPath, String preloadPath) {
        // Needs initCache to have run, because jsFileList and jsPaths are used without null
        // checks. An empty list means nothing is saved yet, so no old files are deleted.
        if (jsFileList != null && !jsFileList.isEmpty()) {
            //如果当前与新的配置一样，则跳过
            if (jsFileList.contains(mainJsPath) && jsFileList.contains(subpackJsPath)
                    && jsFileList.contains(preloadPath)
            ) {
                return;
            }
            //删除过期的文件
            String relPath;
            String delPath;
            //main相对于client删除
            if (!jsFileList.contains(mainJsPath)) {
                // The main script's whole directory is cleared rather than just the file; an
                // unrecognised old path clears nothing, as its parent would be baseDir itself.
                relPath = extractResPath(jsFileList.get(0));
                if (relPath != null) {
                    delPath = baseDir + relPath;
                    clearDir(new File(delPath).getParent());
                }
            }
            if (!jsFileList.contains(subpackJsPath)) {
                // Entries are read by position: 0 is the main script, 1 the subpackage and 2 the
                // preload file, in the order written to jsFileCfg.txt.
                relPath = extractResPath(jsFileList.get(1));
                delPath = baseDir + relPath;
                // Removes the outdated file, and its folder only when that folder is now empty.
                deleteFile(new File(delPath), true);
            }
            if (!jsFileList.contains(preloadPath)) {
                relPath = extractResPath(jsFileList.get(2));
                delPath = baseDir + relPath;
                deleteFile(new File(delPath), true);
            }
        }
        jsFileList.clear();


        //写入文件到缓存
        writeFile("jsFileCfg.txt", (mainJsPath + "###" + subpackJsPath + "###" + preloadPath).getBytes());

        //加载缓存
        jsFileList.add(mainJsPath);
        jsFileList.add(subpackJsPath);
        jsFileList.add(preloadPath);

        // jsPaths holds only the relative forms that extractResPath recognises; URLs it cannot map
        // are left out.
        jsPaths.clear();
        String relPath = extractResPath(mainJsPath);
        if (relPath != null) {
            jsPaths.add(relPath);
        }
        String subpackRelPath = extractResPath(subpackJsPath);
        if (subpackRelPath != null) {
            jsPaths.add(subpackRelPath);
        }
        String preloadRelPath = extractResPath(preloadPath);
        if (preloadRelPath != null) {
            jsPaths.add(preloadRelPath);
        }
    }

    /**
     * <p>文件状态</p>
     *
     * @param relUrl resBaseUrl之后的相对地址
     * @return 1:已有外链版本，2:文件已经存在 3:文件不存在
     */
    public static int getFileState(String relUrl) {
        // jsPaths is checked before cachedFiles, so a path in both sets is reported as 1.
        if (relUrl == null) {
            return 3;
        }

        if (ResourceCache.jsPaths.contains(relUrl)) {
            return 1;
        } else if (ResourceCache.cachedFiles.contains(relUrl)) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * 写文件
     *
     * @param relPath 相对目标文件夹的路径
     */
    public static boolean writeFile(String relPath, byte[] data) {
        try {
            String outputFilePath = baseDir + relPath;
            // Create folders if necessary
            File outputFile = new File(outputFilePath);
            // Missing parent folders are created only when the target file does not exist yet.
            if (!outputFile.exists()) {
                outputFile = new File(outputFile.getParent());
                if (!outputFile.exists()) {
                    outputFile.mkdirs();
                }
            }
            // Write to file
            FileOutputStream outputStream = new FileOutputStream(outputFilePath);
            outputStream.write(data);
            outputStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String toLocalPath(String relUrl) {
        // Plain concatenation; no separator is added, since baseDir already ends with "/".
        return baseDir + relUrl;
    }


    @SuppressWarnings("unchecked")
    public static Map<String, String> parseJsonMap(String jsonStr) {
        JSONObject obj = null;
        Iterator<String> it;
        try {
            obj = new JSONObject(jsonStr);
            it = obj.keys();
            String key;
            Map<String, String> map = new HashMap<>();
            while (it.hasNext()) {
                // 获得key
                key = it.next();
                // Android's getString converts non-string values to text, so a size given as the
                // number 120 is stored as "120".
                map.put(key, obj.getString(key));
            }
            return map;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * <p>初始化缓存</p>
     */
    public static void initCache() {
        try {

            //避免重复初始化
            if (fileConfig == null) {
                cachedFiles = new HashSet<>();
                // baseDir must be set before loadFileConfig and readFileText, because both build
                // their paths from it.
                baseDir = CacheDir.getCacheDirPath(appContext) + "/lRes/";
                Map<String, String> cfg = loadFileConfig();
                if (cfg == null) {
                    fileConfig = new HashMap<>();
                } else {
                    fileConfig = cfg;
                }

                //js外链缓存
                jsFileList = new ArrayList<>();
                jsPaths = new HashSet<>();
                String jsFileListInfoStr = readFileText("jsFileCfg.txt");
                if (jsFileListInfoStr != null) {
                    // For example, "a###b###c" yields three list entries; only those
                    // extractResPath can map also go into jsPaths.
                    String[] sl = jsFileListInfoStr.split("###");
                    for (String aSl : sl) {
                        jsFileList.add(aSl);
                        String jPath = extractResPath(aSl);
                        if (jPath != null) {
                            jsPaths.add(jPath);
                        }
                    }
                }

                headers = new HashMap<>();
                headers.put("Access-Control-Allow-Origin", "*");
                headers.put("Access-Control-Allow-Headers", "Content-Type");

                // Turns off the java.util.logging output of HttpURLConnection's logger.
                Logger.getLogger(HttpURLConnection.class.getName()).setLevel(Level.OFF);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * <p>删除文档</p>
     *
     * @param file 目标文档
     */
    public static void deleteDir(File file) {

        if (file == null || !file.exists()) {
            return;
        }

        if (file.isDirectory()) {
            // Files are deleted and subdirectories recursed into first, so the directory is empty
            // when it is deleted itself. A plain file passed in is left alone.
            for (File child : file.listFiles()) {
                if (child.isFile()) {
                    child.delete();
                } else if (child.isDirectory()) {
                    deleteDir(child);//递规的方式删除文件夹
                }
            }
            file.delete();//删除目录本身
        }
    }


    public static String readFileText(String relPath) {
        try {
            String line;
            String text;
            // openLocalStream returns null for a missing or zero-length file, so an empty file
            // counts as absent.
            InputStream inputStream = openLocalStream(baseDir + relPath);
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                text = "";
                while ((line = bufferedReader.readLine()) != null) {
                    // Lines are joined without separators, so "a", newline, "b" reads as "ab".
                    text += line;
                }
            } else {
                //本地没有时，只有fileJsonCfg.json从assets读取
                if (!"fileJsonCfg.json".equals(relPath)) {
                    return null;
                }
                text = readAssetText(relPath);
            }
            return text;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Map<String, String> loadFileConfig() {
        try {
            // Returns null when neither the cached copy nor the asset exists, or when the JSON
            // cannot be parsed.
            String jsonStr = readFileText("fileJsonCfg.json");
            if (jsonStr != null) {
                return parseJsonMap(jsonStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads a bundled asset with the same line joining as readFileText, returning null on any
     * failure.
     */
    public static String readAssetText(String relPath) {
        String line;
        String text;
        try {
            InputStream inputStream = appContext.getAssets().open(relPath);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            text = "";
            while ((line = bufferedReader.readLine()) != null) {
                text += line;
            }
            return text;
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
    }


    public static String getMimeType(String url) {
        String type = null;
        // The type is null when the URL has no extension or the extension is not known to
        // MimeTypeMap.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    public static void setBaseUrl(String url) {
        String base_url = GameConfig.urlMap.get("base_url");
        GameHelper.log("urlStr2FilePath,setBaseUrl  resPath:" + url);
        if (url.contains("://")) {
            ResourceCache.resBaseUrl = url + "res/";
        } else {
            ResourceCache.resBaseUrl = base_url + url + "res/";
        }
    }

    public static void clearDir(String path) {
        deleteDir(new File(path));
    }

    public static void runNextDownload() {
        DownloadRequest request = null;
        // Only the poll happens under the lock; the task is started outside it.
        synchronized (downloadQueue) {
            request = downloadQueue.poll();
            if (request == null) {
                return;
            }
        }

        // The URL and path become arg[0] and arg[1] in DownloadTask.doInBackground.
        new DownloadTask(appContext).executeOnExecutor(executor, request.url, request.path);
    }

    @SuppressWarnings("CharsetObjectCanBeUsed")
    public static InputStream openLocalStream(String localPath) {
        try {
            File f = new File(localPath);
            if (f.exists()) {
                InputStream inputStream = new FileInputStream(f);
                // A zero-length file is treated as missing. The stream is returned open, and
                // errors are swallowed so the result is null.
                if (inputStream.available() > 0) {
                    return inputStream;
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public static String toRelativePath(String url) {
        // For example, resBaseUrl+"img/a-120.png" yields "img/a-120.png"; the bare base URL yields
        // null.
        if (url.indexOf(resBaseUrl) == 0) {
            int idx = resBaseUrl.length();
            if (idx < url.length()) {
                return url.substring(idx);
            }
            return null;
        }
        // Besides resource URLs, only the saved script URLs are mapped, through extractResPath.
        if (jsFileList != null && jsFileList.contains(url)) {
            return extractResPath(url);
        }

        return null;
    }

    public static void enqueueDownload(String fileUrl, String outputPath) {
        try {
            DownloadRequest r = new DownloadRequest();
            r.url = fileUrl;
            r.path = outputPath;
            synchronized (downloadQueue) {
                downloadQueue.add(r);
            }
            // An executor rejection here is caught by the surrounding try.
            runNextDownload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String extractResPath(String url) {
        // Example: ".../proto/v3/data.ss" gives "v3/data.ss", and ".../client/v2/main.js" gives
        // "v2/main.js". Any other URL, or one without the expected marker, returns null.
        if (url.contains("/data.ss") || url.contains("/preload.ss")) {
            String[] x = url.split("/proto/", 2);
            if (x.length > 1) {
                return x[1];
            }
        }

        if (url.contains("/main.js") || url.contains("_main.js")) {
            String[] x = url.split("/client/", 2);
            if (x.length > 1) {
                return x[1];
            }
        }
        return null;
    }

    public static String getUnzipPath(String md5) {
        // Paths sit under baseDir, in the "unzipRes" folder, in a subfolder named by the md5
        // argument.
        return baseDir + "unzipRes" + File.separator + md5;
    }

    public static void setContext(Context context) {
        appContext = context;
        // Has to be called before the other methods, because initCache needs appContext to find
        // the cache directory.
        initCache();
    }

    public static void clearCache() {
        // Clears the saved version preferences and deletes all of baseDir; the static maps, sets
        // and lists in memory are left as they are.
        GameHelper.clearVersionCache(appContext);
        clearDir(baseDir);
    }

    public static void deleteFile(File file, boolean checkParent) {
        if (file == null) {
            return;
        }
        if (file.exists()) {
            file.delete();
        }
        // The parent is deleted only when it is now empty. A missing parent lists as null, so
        // nothing happens.
        if (checkParent) {
            file = file.getParentFile();
            File[] files = file.listFiles();
            if (files != null && files.length == 0) {
                file.delete();
            }
        }
    }

}
