/*
 * Serves web view resource requests from a local cache directory and tracks which remote files are
 * cached. The cache is described by a JSON map of keys to relative paths and by a pair of preload
 * script URLs. Both are persisted in the cache directory and reloaded on start, falling back to
 * bundled assets. setContext must run first: _initProperty builds every shared static collection
 * and the cache path once, and the other methods read them without null checks. Downloads run one
 * at a time through a queue: addAsyncTask starts a download only when none is running, and
 * finishAsyncTask hands the next queued entry to the shared thread pool.
 */
package com.mivivan.myapplication.KView;

import android.content.Context;
import android.webkit.MimeTypeMap;

import com.mivivan.myapplication.Gloable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewUrlProtocol {
    public static final int CORE_POOL_SIZE = 4;//核心线程池大小

    public static final int MAXIMUM_POOL_SIZE = 64;//最大线程池大小

    public static final int KEEP_ALIVE_SECONDS = 30; // 线程空闲存活时间


    /**
     * Bounds the pool's backlog. Once 4 core threads are busy, up to 32 tasks wait here before
     * extra threads are created.
     */
    private static BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(32);//线程队列大小
    /**
     * Up to 4 threads run before queueing; with the queue full it grows to 64. A 101st concurrent
     * task is rejected by ThreadPoolExecutor's default policy, which throws
     * RejectedExecutionException.
     */
    public static final ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
            KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,workQueue);

    /**
     * Must be set before _initProperty, which derives the cache directory from it, and before any
     * asset lookup.
     */
    private static Context m_context;
    /**
     * Ends with "/lRes/", so relative paths are appended directly with no separator.
     */
    private static String m_cacheDir;
    /**
     * Prefix that urlStr2FilePath strips from request URLs to get a cache-relative path.
     */
    private static String m_baseUrl = "https://cdn.example/assets/";
    /**
     * Maps config keys to cache-relative paths; comparing old and new values decides which cached
     * files are stale.
     */
    private static Map<String,String> m_fileJsonCfg = null;
    /**
     * Extra response headers created in _initProperty, allowing cross-origin reads of served
     * resources.
     */
    public static Map<String,String> m_header = null;
    private static Set<String> m_filePaths = null;
    /**
     * Holds the two preload script URLs from the last setupJsFileCfg call, in argument order;
     * index 0 and index 1 are relied on there.
     */
    private static ArrayList<String> m_jsFilePaths = null;
    /**
     * Short forms of the preload URLs, produced by getFileName, that isResFile matches against.
     */
    private static Set<String> m_jsFileSet = null;

    // 正在进行下载任务

    private static ArrayList<KAsyncTaskData> m_asyncTaskDatas = null;
    /**
     * True while a download is in flight, so addAsyncTask queues instead of starting a second one.
     */
    private static boolean m_isRunningTask = false;

    public static void setContext(Context context){
        m_context = context;
        _initProperty();
    }


    public static void setBaseUrl(String cfgUrl){
        // The full base is the "base_url" entry of Gloable.appinfo with cfgUrl appended.
        m_baseUrl = Gloable.appinfo.get("base_url") + cfgUrl;
    }


    private String _localResPath(String url){
        return null;
    }


    //设置新的配置文件，更新缓存列表
    public static void setupNewFileCfg(String data){
        // Makes sure the maps exist even if setContext was not called.
        _initProperty();

        // Null when data is not valid JSON; the old configuration is then kept as is.
        Map<String,String> tempCfg = getMap(data);

        boolean isSame = true;
        if(tempCfg != null && !tempCfg.isEmpty()){
            Iterator<Map.Entry<String,String>> iterator = tempCfg.entrySet().iterator();
            while (iterator.hasNext()){
                Map.Entry<String,String> entry = iterator.next();
                // Looks up the path stored for the same key in the current config.
                String oldKey = m_fileJsonCfg.get(entry.getKey());
                if(oldKey != null && oldKey.length() > 0){
                    if(oldKey.equals(entry.getValue())){

                    }else{
                        // The key now points to a different path, so the old cached file or folder
                        // is deleted. For example, "a":"x/1" replaced by "a":"x/2" deletes
                        // cacheDir + "x/1".
                        _removePath(oldKey);
                        isSame = false;
                    }
                }else{
                    // A key with no earlier path counts as a change, so the new config gets saved.
                    isSame = false;
                }
            }

            if(!isSame){
                m_fileJsonCfg = tempCfg;
                // Persists the raw JSON text, so _initProperty restores this config from the cache
                // on the next start.
                saveData2File("fileJsonCfg.json",data.getBytes());
            }
        }

        // Rebuilds the path set from whichever config is now active, whether it is the new one or
        // the kept old one.
        m_filePaths.clear();
        for (Map.Entry<String, String> entry : m_fileJsonCfg.entrySet()) {
            m_filePaths.add(entry.getValue());
        }
    }


    //设置js预加载文件版本号，清除旧的缓存
    public static void setupJsFileCfg(String arg0,String arg1){
        // Compares the new pair with the stored pair and deletes the cached copy of any stored URL
        // that is no longer listed.
        if(m_jsFilePaths != null && !m_jsFilePaths.isEmpty()){
            if(m_jsFilePaths.contains(arg0) && m_jsFilePaths.contains(arg1)){
                // 不用任何操作
                return;
            }
            else if(m_jsFilePaths.contains(arg0)){ // 清除arg1原有的缓存
                // arg0 is unchanged, so only the stored second URL's cached file, named by its
                // short form, is removed.
                String name = getFileName(m_jsFilePaths.get(1));
                _removePath(name);
            }
            else if(m_jsFilePaths.contains(arg1)){ // 清除arg0原有的缓存
                String name = getFileName(m_jsFilePaths.get(0));
                _removePath(name);
            }
            else{
                String name = getFileName(m_jsFilePaths.get(0));
                _removePath(name);
                name = getFileName(m_jsFilePaths.get(1));
                _removePath(name);
            }
        }


        // Requires a prior _initProperty, which created this list.
        m_jsFilePaths.clear();
        // Stored as "arg0###arg1"; _initProperty splits on "###" to restore both entries.
        saveData2File("jsFileCfg.txt",(arg0 + "###" + arg1).getBytes());
        m_jsFilePaths.add(arg0);
        m_jsFilePaths.add(arg1);

        m_jsFileSet.clear();
        m_jsFileSet.add(getFileName(arg0));
        m_jsFileSet.add(getFileName(arg1));
    }


    // 清除缓存文件
    public static void clearLResCache(){
        // An empty relative path resolves to the cache directory itself, so the whole cache tree
        // is deleted.
        _removePath("");
    }



    public static void addAsyncTask(String url,String filePath){
        KAsyncTaskData kAsyncTaskData = new KAsyncTaskData();
        kAsyncTaskData.m_url = url;
        kAsyncTaskData.m_path = filePath;
        // Queued first, so the entry that gets started is the oldest one and FIFO order is kept.
        m_asyncTaskDatas.add(kAsyncTaskData);

        if(!m_isRunningTask){
            m_isRunningTask = true;
            // Takes the oldest entry, which is the one just added whenever the queue was empty.
            KAsyncTaskData task = m_asyncTaskDatas.get(0);
            m_asyncTaskDatas.remove(0);
            KDownloadClient client = new KDownloadClient();
            // Passes the URL and the target path as the two string arguments.
            client.executeOnExecutor(threadPoolExecutor,new String[]{task.m_url,task.m_path});
        }

    }

    public static  void finishAsyncTask(){
        // With nothing left, the running flag is cleared so the next addAsyncTask starts
        // immediately.
        if(m_asyncTaskDatas.isEmpty()){
            m_isRunningTask = false;
            return;
        }
        else if(!m_asyncTaskDatas.isEmpty()){
            m_isRunningTask = true;
            KAsyncTaskData kAsyncTaskData = m_asyncTaskDatas.get(0);
            m_asyncTaskDatas.remove(0);
            KDownloadClient client = new KDownloadClient();
            client.executeOnExecutor(threadPoolExecutor,new String[]{kAsyncTaskData.m_url,kAsyncTaskData.m_path});
        }

    }

    public static void _initProperty(){
        try {
            // Acts as the run-once guard: every collection is created only on the first successful
            // call.
            if(m_fileJsonCfg == null){
                m_asyncTaskDatas = new ArrayList<KAsyncTaskData>();

                m_filePaths = new HashSet<String>();
                // Fails if m_context is null; the exception is caught below and m_fileJsonCfg
                // stays null, so the next call retries.
                m_cacheDir = StorageHelper.getSDCardPrivateCacheDir(m_context) + "/lRes/";
                // Reads fileJsonCfg.json from the cache, or from assets when no cached copy
                // exists.
                Map<String,String> tempCfg = getJsonCfgStr();
                if(tempCfg == null){
                    // Without any stored config, starts from an empty map so later lookups do not
                    // hit null.
                    m_fileJsonCfg = new HashMap<String, String>();
                }
                else{
                    m_fileJsonCfg = tempCfg;
                }

                m_jsFilePaths = new ArrayList<String>();
                m_jsFileSet = new HashSet<String>();
                String tempStr = getFileString("jsFileCfg.txt");
                if(tempStr != null){
                    // Restores the two preload URLs saved by setupJsFileCfg, keeping their order.
                    String[] temps = tempStr.split("###");
                    for (String temp: temps ) {
                        m_jsFilePaths.add(temp);
                        m_jsFileSet.add(getFileName(temp));
                    }
                }


                m_header = new HashMap<String,String>();
                m_header.put("Access-Control-Allow-Origin", "*");
                m_header.put("Access-Control-Allow-Headers", "Content-Type");



                Logger logger = Logger.getLogger(HttpURLConnection.class.getName());
                // Turns off java.util.logging output for the HttpURLConnection logger.
                logger.setLevel(Level.OFF);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public static boolean isResFile(String url){
        boolean isRes = false;
        try {
            // A null url throws here and is caught, leaving isRes false so the preload-set check
            // decides.
            isRes = url.contains("res");

        } catch (Exception e) {
        }
        if(!isRes){
            // Matches URLs that equal a stored short form, such as "c/d.js".
            isRes = m_jsFileSet.contains(url);
        }
        return isRes;
    }

    public static String urlStr2FilePath(String url){
        // Only a URL that begins with the base counts. For example, base "B/" and "B/img/a.png"
        // give "img/a.png".
        int startIndex = url.indexOf(m_baseUrl);
        if(startIndex ==0){
            int endIndex = m_baseUrl.length();
            // A URL equal to the base has no file part and falls through to null.
            if(endIndex < url.length()){
                String temp = url.substring(endIndex);
                return temp;
            }
        }
        else if(m_jsFilePaths != null && m_jsFilePaths.contains(url)){
            // Preload scripts are cached under their short getFileName form instead of their URL
            // path.
            return getFileName(url);
        }

        return null;
    }


    public static String toLocalPath(String url){
        String urlPath = urlStr2FilePath(url);
        if(urlPath != null){
            String temp = m_cacheDir + urlPath;
            // Rejects relative paths such as "../x" that would resolve outside the cache
            // directory.
            if(isInsideCacheDir(temp)){
                return temp;
            }
        }
        return null;
    }

    private static boolean isInsideCacheDir(String filePath){
        try {
            // Canonical paths resolve "..", "." and symbolic links before comparing.
            String base = new File(m_cacheDir).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            // Appending the separator keeps a sibling such as ".../lRes2" from matching a base of
            // ".../lRes".
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        } catch (NullPointerException e) {
            // Thrown when m_cacheDir is still null because the context was never set.
            return false;
        }
    }

    public static String getCacheDir(){
        return m_cacheDir;
    }


    //删除文件或目录
    private static void _removePath(String path){
        String filePath = m_cacheDir + path;
        File file = new File(filePath);
        if(file.isFile()){
            // A plain file is deleted directly; anything else goes through the recursive directory
            // delete, which ignores missing paths.
            file.delete();
        }else{
            deleteDir(filePath);
        }
    }

    public static  boolean isFileInLocal(String path,String md5){
        String localPath = m_cacheDir + path;
        File file = new File(localPath);
        // Cached copies are checked first; otherwise a bundled asset at the same relative path
        // also counts as local.
        if(isInsideCacheDir(localPath) && file.exists()){
            return true;
        }
        else{
            try {
                InputStream inputStream = m_context.getAssets().open(path);
                if(inputStream != null){
                    // Opened only to test that the asset exists, so it is closed at once.
                    inputStream.close();
                    return true;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    public static InputStream getInputStreamFromAssets(String filePath){
        try {
            // The caller owns the returned stream and must close it; null means the asset could
            // not be opened.
            InputStream inputStream = m_context.getAssets().open(filePath);
            return inputStream;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static InputStream getInputStreamFromStorage(String path){
        try {
            FileInputStream inputStream = new FileInputStream(path);
            // A missing file and a zero-length file both yield null; otherwise the caller owns the
            // open stream.
            if(inputStream.available() > 0){
               return inputStream;
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static String getMIMEType(String url){
        String type = null;
        // Returns an empty extension, not null, when the URL has none; the MIME lookup then gives
        // null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if(extension!= null){
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    public static boolean saveInputStream2File(String path, InputStream inputStream){
        try {
            String filePath = m_cacheDir + path;
            // Refuses paths that would land outside the cache directory and writes nothing in that
            // case.
            if(!isInsideCacheDir(filePath)){
                return false;
            }
            File myPath = new File(filePath);
            if(!myPath.exists()){
                // Creates missing parent folders so nested paths like "img/ui/a.png" can be
                // written.
                File fileDir = new File(myPath.getParent());
                if(!fileDir.exists()){
                    fileDir.mkdirs();
                }
            }
            FileOutputStream myFile = new FileOutputStream(filePath);
            BufferedInputStream bufferedIn = new BufferedInputStream(inputStream);
            BufferedOutputStream bufferedOut = new BufferedOutputStream(myFile);

            // Copies in 1 KB chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = bufferedIn.read(buffer)) != -1) {
                bufferedOut.write(buffer, 0, len);
            }

            // Closes the caller's input stream as well as the file.
            bufferedIn.close();
            bufferedOut.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean saveData2File(String path,byte[] data){
        try {
            String filePath = m_cacheDir + path;
            File myPath = new File(filePath);
            if(!myPath.exists()){
                File fileDir = new File(myPath.getParent());
                if(!fileDir.exists()){
                    fileDir.mkdirs();
                }
            }
            // Overwrites any existing file with the whole array in a single write.
            FileOutputStream myFile = new FileOutputStream(filePath);
            myFile.write(data);
            myFile.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static String getFileString(String fileName){// fileJsonCfg.json
        String content = null;
        try {
            content = "";
            // The cached copy takes precedence over the bundled asset with the same name.
            InputStream inputStream = getInputStreamFromStorage(m_cacheDir + fileName);
            if(inputStream != null){
                InputStreamReader in = new InputStreamReader(inputStream);
                BufferedReader bufReader = new BufferedReader(in);
                String line = "";
                while((line = bufReader.readLine()) != null){
                    // Lines are joined without newline characters, which leaves JSON and the
                    // single-line "###" format intact.
                    content += line;
                }

            }else{
                content = getFromAssets(fileName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Null tells callers that no usable content was found.
            content = null;
        }

        return content;
    }


    private static Map<String, String> getJsonCfgStr(){
        Map<String, String> cfg = null;
        try {
            String content = getFileString("fileJsonCfg.json");
            if(content != null){
                // Null when the stored text is not valid JSON.
                cfg = getMap(content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  cfg;
    }

    private static String getFromAssets(String fileName){
        String result = null;
        try
        {
            // Throws when no asset has that name; the catch turns this into a null result.
            InputStream in = m_context.getAssets().open(fileName);

            InputStreamReader isr = new InputStreamReader(in);
            BufferedReader bufReader = new BufferedReader(isr);

            String line="";
            result = "";
            while((line = bufReader.readLine()) != null)
                result += line;
        } catch(Exception e){
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    public static void deleteDir(String path){
        File dir = new File(path);
        deleteDirWihtFile(dir);
    }

    public static void deleteDirWihtFile(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;
        // Files are deleted first, then subfolders recursively, so each folder is empty before its
        // own delete.
        for (File file : dir.listFiles()) {
            if (file.isFile())
                file.delete(); // 删除所有文件
            else if (file.isDirectory())
                deleteDirWihtFile(file); // 递规的方式删除文件夹
        }
        // Runs after all children are removed, because File.delete fails on a non-empty directory.
        dir.delete();// 删除目录本身
    }

    public static Map<String, String> getMap(String jsonString)
    {
        try{
            JSONObject jsonObject = new JSONObject(jsonString);
            Iterator keyIter = jsonObject.keys();
            String key;
            String value;
            Map<String, String> valueMap = new HashMap<String, String>();
            while (keyIter.hasNext())
            {
                key = (String) keyIter.next();
                // getString turns non-string values such as numbers into text, so every top-level
                // value becomes a string.
                value = (String) jsonObject.getString(key);
                valueMap.put(key, value);
            }

            return valueMap;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Invalid JSON yields null rather than an empty map.
        return null;

    }

    public static String getFileName(String path){
        // Keeps the last two segments, or the last three when the file is "data.ss". For example,
        // "a/b/c/d.js" gives "c/d.js" and "a/b/c/data.ss" gives "b/c/data.ss".
        String[] temps = path.split("/");
        boolean isTrue = temps.length >=2;
        if(isTrue){
            String str = "";

            boolean isSC = temps[temps.length - 1].equals("data.ss");

            if(isSC){
                str = temps[temps.length - 3] + "/" + temps[temps.length - 2] + "/" + temps[temps.length - 1];
            }
            else
            str = temps[temps.length - 2] + "/" + temps[temps.length - 1];

            return str;
        }
        // A path with no "/" is returned unchanged.
        return path;
    }

}
