/*
 * Downloads one file from a URL into a given directory on a background thread, then starts an
 * UnZipTask on the saved file in that directory. download() opens the connection and skips the
 * transfer when a file of the same length already exists. Otherwise it streams bytes through
 * copy() into a FileOutputStream subclass that publishes a running byte total. onProgressUpdate
 * treats a two-value update as the total size and a one-value update as bytes so far, and applies
 * them to mDialog when it is not null. A result of -1 marks failure and stops the unzip.
 */
package com.mivivan.sdk.Util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadSdkTask extends AsyncTask<Void, Integer, Long> {
    private final String TAG = "DownLoaderTask";
    private ProgressDialog mDialog;
    private URL mUrl;
    private File mFile;
    private int mProgress = 0;
    private ProgressReportingOutputStream mOutputStream;
    private Context mContext;
    private String mSdkVer;

    /**
     * The saved file takes the last segment of the URL path: a URL ending in /files/sdk.zip with
     * out=/data/x gives /data/x/sdk.zip. On a malformed URL the error is only printed and mUrl and
     * mFile stay null. With a null context, mContext and mSdkVer also stay null.
     */
    public DownloadSdkTask(String urlStr, File out,
                           Context context, String sdkVersion)
    {
        if (context != null) {
            mContext = context;
            mSdkVer = sdkVersion;
        }
        else
        mDialog = null;

        try {
            mUrl = new URL(urlStr);
            String name = new File(mUrl.getFile()).getName();
            mFile = new File(out, name);
            Log.d(TAG, "out=" + out + ", name=" + name + ",mUrl.getFile()=" + mUrl.getFile());
        } catch ( MalformedURLException e ) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute()
    {
        if(mDialog!=null)
        {
            mDialog.setTitle("Downloading...");
            mDialog.setMessage(mFile.getName());
            mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    DownloadSdkTask.this.cancel(true);
                }
            });
            mDialog.show();
        }
    }

    @Override
    protected Long doInBackground(Void... params)
    {
        return download();
    }

    @Override
    protected void onProgressUpdate(Integer... progress)
    {
        if(mDialog==null) return;
        // Two values mean (0, content length); a length of -1, which URLConnection reports when
        // the size is unknown, switches the dialog to indeterminate.
        if (progress.length > 1) {
            int max = progress[1];
            if (max == -1) {
                mDialog.setIndeterminate(true);
            } else {
                mDialog.setMax(max);
            }
        } else {
            mDialog.setProgress(progress[0]);
        }
    }

    @Override
    protected void onPostExecute(Long result)
    {
        if(mDialog!=null && mDialog.isShowing()) mDialog.dismiss();
        // A failed or incomplete download (-1) is not unzipped.
        if ( isCancelled() || result < 0 ) {
            return;
        }
        SdkUtil.LogInfo("SDK 下载完成");
        // Runs after a fresh download and also after the skip case in download() that returns 0,
        // so an existing archive is unzipped again.
        new UnZipTask(mFile.toString(), mFile.getParent(), mContext, false, mSdkVer).execute();
    }

    private long download()
    {
        SdkUtil.LogInfo("正在下载 sdk 版本："+mSdkVer);

        URLConnection connection = null;
        int bytesCopied = 0;
        try {
            connection = mUrl.openConnection();
            int length = connection.getContentLength();
            // A file whose length equals the reported content length is taken as already
            // downloaded; an unknown length (-1) never matches, since a file length is never
            // negative.
            if ( mFile.exists() && length == mFile.length() ) {
                SdkUtil.LogInfo("file " + mFile.getName() + " already exits!!");
                return 0;
            }
            mOutputStream = new ProgressReportingOutputStream(mFile);
            publishProgress(0, length);
            bytesCopied = copy(connection.getInputStream(), mOutputStream);
            // A short copy counts as a failure only when the server reported a size; with length
            // -1, whatever count copy() gives is returned as is.
            if ( bytesCopied != length && length != -1 ) {
                SdkUtil.LogInfo(TAG, "Download incomplete bytesCopied=" + bytesCopied + ", length" + length);
                bytesCopied = -1;
            }
            // copy() has already closed this stream through its buffered wrapper, and a second
            // close on a FileOutputStream has no effect.
            mOutputStream.close();
        } catch ( IOException e ) {
            e.printStackTrace();
            bytesCopied = -1;
        }
        return bytesCopied;
    }

    /**
     * Returns the number of bytes copied, or -1 if a read or write fails; both streams are closed
     * in every case, so neither can be used afterwards.
     */
    private int copy(InputStream input, OutputStream output)
    {
        byte[] buffer = new byte[8192];
        BufferedInputStream in = new BufferedInputStream(input, 8192);
        BufferedOutputStream out = new BufferedOutputStream(output, 8192);
        int count = 0, n = 0;
        try {
            while ( (n = in.read(buffer, 0, 8192)) != -1 ) {
                out.write(buffer, 0, n);
                count += n;
            }
            out.flush();
        } catch ( IOException e ) {
            e.printStackTrace();
            count = -1;
        } finally {
            try {
                out.close();
            } catch ( IOException e ) {
                e.printStackTrace();
            }
            try {
                in.close();
            } catch ( IOException e ) {
                e.printStackTrace();
            }
        }
        return count;
    }

    private final class ProgressReportingOutputStream extends FileOutputStream
    {
        public ProgressReportingOutputStream(File file) throws FileNotFoundException
        {
            super(file);
        }

        /**
         * Called when the buffered wrapper writes through, so progress advances in chunks of up to
         * 8192 bytes; mProgress is cumulative and is never reset within a task.
         */
        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException
        {
            super.write(buffer, offset, length);
            mProgress += length;
            publishProgress(mProgress);
        }
    }


}
