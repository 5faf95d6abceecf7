/*
 * Keeps a list of saved username and password records in one encoded text file on external
 * storage. upsertAccount and removeAccount each load the whole list through readAccounts, change
 * it in memory, turn it into JSON with Gson, encode it with CipherUtil and rewrite the file
 * through writeAccounts, so every change rewrites the full list. readAccounts reverses this: it
 * decodes the file's first line and builds maps with parseAccounts. The file goes in the shared
 * sdkName_game/config folder when broad storage access is granted, otherwise under the app's own
 * external files directory, and useMediaStore chooses between this path logic and a MediaStore
 * lookup. getSortedAccounts turns the stored list into KeyValue pairs, newest first.
 */
package app.sdk.core;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import app.config.KeyValue;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 账号信息存储
 */
public class AccountStore {
    /**
     * Prefixes both the folder and the file name, so reader and writer must see the same value;
     * with "yxgame_sdk" the file is yxgame_sdk_user_data.txt inside yxgame_sdk_game/config, and
     * changing this field at run time points every later read and write at a different file.
     */
    public static String sdkName = "yxgame_sdk";

    /**
     * True only when the permission is denied at the moment of the check; before Android 11 both
     * storage permissions must pass this test for the shared folder to be used.
     */
    public static boolean isPermissionDenied(Context context, String permissionName) {
        return (ContextCompat.checkSelfPermission(context, permissionName) == PackageManager.PERMISSION_DENIED);
    }


    /**
     * Does nothing when external storage is not in the mounted state; otherwise replaces any
     * record with the same username by a fresh one.
     */
    public static void saveAccount(Context context, String userName, String passwd) {
        if (!isStorageMounted()) return;
        upsertAccount(context, userName, passwd);
    }

    /**
     * Passes straight to removeAccount, with no storage-mounted check, unlike saveAccount.
     */
    public static void deleteAccount(Context context, String userName) {
        removeAccount(context, userName);
    }

    /**
     * Loads the list, drops records whose username equals userName and rewrites the file with the
     * rest; when readAccounts gives null the file is left as it is. A list that ends up empty is
     * still encoded and written.
     */
    public static void removeAccount(Context mContext, String userName) {
        List<Map<String, String>> users = readAccounts(mContext);
        if (users == null) return;
        for (int i = 0; i < users.size(); i++) {
            Map account = users.get(i);
            // Records without a username key are kept; the cast expects the stored value to be a
            // String.
            if (account.containsKey("username"))
                if (((String) account.get("username")).equals(userName)) {
                    users.remove(account);
                }
        }

        // Same serialise-then-encode format that readAccounts decodes; the path passed on is "/"
        // plus the file name, which writeAccounts appends to the folder it picks.
        String u = CipherUtil.encode(new Gson().toJson(users).getBytes());
        String relativePath = "/" + sdkName + "_user_data.txt";
        writeAccounts(mContext, relativePath, u);
    }

    /**
     * Returns null when the folder or file is missing, the file cannot be read, or its content
     * does not decode and parse; otherwise the parsed list, which may be empty.
     */
    public static List<Map<String, String>> readAccounts(Context mContext) {
        if (!useMediaStore()) {
            String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            File dir = new File(absolutePath + "/" + sdkName + "_game/config");
            // Default location inside the app-specific external directory, which needs no storage
            // permission.
            String userInfoPath = mContext.getExternalFilesDir("/" + sdkName + "_game/config").getPath() + "/" + sdkName + "_user_data.txt";
            // Switches to the shared folder when the app may use shared storage: all-files access
            // from Android 11 (R), or both read and write permission before it. In that case a
            // missing folder means nothing was saved there, so null is returned without falling
            // back to the private path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager() ||
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !isPermissionDenied(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) && !isPermissionDenied(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                userInfoPath = dir.getPath() + "/" + sdkName + "_user_data.txt";
                if (!dir.exists()) {
                    return null;
                }
            }

            File file = new File(userInfoPath);
            if (!file.exists()) {
                return null;
            }

            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                // The whole encoded list is expected on the first line; anything after it is
                // ignored.
                String line = reader.readLine();
                byte[] decryptedUser = CipherUtil.decode(line);
                String u = new String(decryptedUser);
                return parseAccounts(u);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            try {
                // Stripping the slash gives the bare display name, e.g.
                // "yxgame_sdk_user_data.txt".
                String fileName = ("/" + sdkName + "_user_data.txt").replace("/", "");
                String filePath = "";
                Uri uri = MediaStore.Files.getContentUri("external");
                // Queries external files whose bucket (parent folder name) is "config" and takes
                // the first row whose display name matches; its DATA column gives the absolute
                // path to open.
                Cursor cursor = mContext.getContentResolver().query(uri, null,
                        MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME + "=?", new String[]{"config"}, null);
                if (cursor == null || cursor.getCount() == 0) {
                    return null;
                }
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                    if (name.equals(fileName)) {
                        filePath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                        break;
                    }
                }
                cursor.close();

                // No matching row leaves filePath empty, so no accounts are reported.
                if (filePath == null || "".equals(filePath)) {
                    return null;
                }

                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath)));
                    String line = reader.readLine();
                    byte[] decryptedUser = CipherUtil.decode(line);
                    String u = new String(decryptedUser);
                    return parseAccounts(u);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 将账号信息写入到文件
     */
    public static void writeAccounts(Context mContext, String userInfoPath, String u) {

        // Path selection mirrors readAccounts so both resolve to the same file; here a missing
        // shared folder is created instead of giving up. The content u replaces whatever was in
        // the file. Failures are only logged, so callers cannot tell whether the write succeeded.
        if (!useMediaStore()) {
            // 使用传统文件系统API
            String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            File dir = new File(absolutePath + "/" + sdkName + "_game" + "/config");
            // userInfoPath starts with "/", so plain concatenation gives
            // ".../config/yxgame_sdk_user_data.txt".
            String updateFilePath = mContext.getExternalFilesDir("/" + sdkName + "_game" + "/config").getPath() + userInfoPath;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager() ||
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !isPermissionDenied(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) && !isPermissionDenied(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                updateFilePath = dir.getPath() + userInfoPath;
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }

            File filePath = new File(updateFilePath);
            BufferedWriter writer = null;
            try {
                if (!filePath.exists()) {
                    filePath.createNewFile();
                }
                // FileWriter without append truncates the file, so it holds only the latest
                // encoded list.
                writer = new BufferedWriter(new FileWriter(filePath));
                writer.write(u);
                writer.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (writer != null)
                        writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Keeps the file-system branch from also running the MediaStore code below.
            return;
        }

        // 使用MediaStore API
        String fileName = userInfoPath.replace("/", "");
        String filePath = "";
        Uri uri = MediaStore.Files.getContentUri("external");
        // Same lookup as in readAccounts; a found entry is overwritten through its path, otherwise
        // a new entry is inserted.
        Cursor cursor = mContext.getContentResolver().query(uri, null,
                MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME + "=?", new String[]{"config"}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                if (name.equals(fileName)) {
                    filePath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                    break;
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        if (filePath != null && !"".equals(filePath)) {
            try {
                // 如果用户文件存在更新用户文件
                FileOutputStream outputStream = new FileOutputStream(new File(filePath));
                try {
                    // FileOutputStream without append truncates the old content before this write.
                    outputStream.write(u.getBytes());
                    outputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            // 用户文件不存在创建用户文件
            ContentResolver resolver = mContext.getContentResolver();
            ContentValues newUserValues = new ContentValues();
            newUserValues.put(MediaStore.Files.FileColumns.DISPLAY_NAME, fileName);
            newUserValues.put(MediaStore.Files.FileColumns.MIME_TYPE, "text/plain");
            // Placing the entry under Documents/<sdkName>_game/config gives it the bucket name
            // "config", which the lookups filter on.
            newUserValues.put(MediaStore.Files.FileColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + "/" + sdkName + "_game/config"); // 直接保存在config目录

            // insert returns null when MediaStore does not create the entry, and then nothing is
            // written.
            Uri newUserUri = resolver.insert(uri, newUserValues);
            OutputStream outputStream = null;
            if (newUserUri != null) {
                try {
                    outputStream = resolver.openOutputStream(newUserUri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                // Asks the media scanner to index the new entry.
                mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUserUri));
                try {
                    outputStream.write(u.getBytes());
                    outputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the new record with the current time in milliseconds as updatetime, which
     * getSortedAccounts orders by. An older record with the same username is removed and the new
     * one appended at the end. When nothing can be read, a fresh list holding only this record
     * replaces the file content.
     */
    public static void upsertAccount(Context mContext, String userName, String passwd) {
        Map<String, String> currentUser = new HashMap<>();
        currentUser.put("username", userName);
        currentUser.put("passwd", passwd);
        currentUser.put("updatetime", String.valueOf(System.currentTimeMillis()));

        List<Map<String, String>> users = readAccounts(mContext);
        if (users == null) {
            users = new ArrayList<Map<String, String>>();
        } else {
            for (int i = 0; i < users.size(); i++) {
                Map account = users.get(i);
                if (account.containsKey("username"))
                    if (((String) account.get("username")).equals(userName)) {
                        users.remove(account);
                    }
            }
        }

        users.add(currentUser);
        String u = CipherUtil.encode(new Gson().toJson(users).getBytes());
        String relativePath = "/" + sdkName + "_user_data.txt";
        writeAccounts(mContext, relativePath, u);
    }

    /**
     * Turns a JSON array of flat objects into maps of text values; e.g.
     * [{"username":"a","passwd":"b"}] gives one map with two entries. Any parse error returns null
     * rather than a partial list.
     */
    public static List<Map<String, String>> parseAccounts(String accountStr) {
        List<Map<String, String>> accounts = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(accountStr);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Map<String, String> account = new HashMap<>();
                JSONArray names = object.names();
                // names() is null for an empty object, which then yields an empty map.
                int size = 0;
                if (names != null) {
                    size = names.length();
                }
                for (int j = 0; j < size; j++) {
                    String key = names.getString(j);
                    account.put(key, object.getString(key));
                }
                accounts.add(account);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return accounts;
    }

    /**
     * Only MEDIA_MOUNTED counts; storage mounted read-only returns false.
     */
    public static boolean isStorageMounted() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns null, not an empty list, when storage is not mounted or no accounts are stored;
     * otherwise one KeyValue of username and passwd per record.
     */
    public static List<KeyValue> getSortedAccounts(Context context) {
        List<KeyValue> users = new ArrayList<>();
        List<Map<String, String>> storedAccounts = new ArrayList<>();
        if (isStorageMounted()) {
            storedAccounts = readAccounts(context);
            if (storedAccounts != null && storedAccounts.size() > 0) {
                // Orders by updatetime descending, so times 2000 and 1000 come out as [2000, 1000]
                // and the latest save is first. Each record needs a numeric updatetime for
                // Long.parseLong.
                Collections.sort(storedAccounts, new Comparator<Map<String, String>>() {
                    @Override
                    public int compare(Map<String, String> o1, Map<String, String> o2) {
                        Long o1Time = Long.parseLong(o1.get("updatetime"));
                        Long o2Time = Long.parseLong(o2.get("updatetime"));
                        if (o1Time >= o2Time) {
                            return -1;
                        } else {
                            return 1;
                        }
                    }
                });
            }
            if (storedAccounts != null && storedAccounts.size() > 0) {
                for (Map item : storedAccounts) {
                    users.add(new KeyValue((String) item.get("username"), (String) item.get("passwd")));
                }
                return users;
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Returning false makes readAccounts and writeAccounts use the file-path logic and skip the
     * MediaStore lookup.
     */
    public static boolean useMediaStore() {
        return false;
    }
}
