/*
 * Provides blocking HTTP GET and POST helpers that return an Entity, plus an asynchronous GET and
 * a resumable file download that run on a shared pool and report through listener interfaces.
 * Every request hands connect and the response-code read to a HttpConnectionWaitThread and waits
 * at most 30 seconds for it. If that wait runs out, the helper's preset 504 code comes back, and
 * each caller turns it into a SocketTimeoutException. Download progress lives in a FileDlEntry
 * side file that is saved after each chunk, so a later call can resume with a Range header.
 * isNetworkConnected can only report true after init has stored a Context.
 */
package com.bx.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Http请求工具
 */
public class HttpUtil {

    /**
     * Log tag used by the download loop's verbose timing line.
     */
    public static final String TAG = "Bridge_HttpUtil";
    /**
     * Shared pool for requestGet and requestDownload. At most ten of these tasks run at once and
     * the rest wait in the pool's queue, so ten long downloads delay every later asynchronous GET.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(10);

    /**
     * Used only by isNetworkConnected. It stays null until init runs, and then isNetworkConnected
     * catches the resulting exception and returns false.
     */
    private static Context context;

    /**
     * Overwrites any earlier Context. The object is kept as given for the life of the process.
     */
    public static void init(Context ctx) {
        context = ctx;
    }


    /**
     * Builds "k1=v1&k2=v2" with UTF-8 percent-encoding of each key and value, in the map's
     * iteration order. Entries with a null value are left out. For example, {a:"1 2", b:null}
     * gives "a=1+2". A null or empty map gives "".
     */
    public static String getUrlParamString(Map<String, String> param)
            throws UnsupportedEncodingException {
        StringBuilder postBuilder = new StringBuilder();
        if (param != null && param.size() > 0) {
            for (Map.Entry<String, String> entry : param.entrySet()) {
                if (entry.getValue() != null) {
                    postBuilder.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                    postBuilder.append("=");
                    postBuilder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    postBuilder.append("&");
                }
            }
            // Drops the '&' added after the last kept entry. The guard covers a map whose values
            // are all null, where nothing was appended.
            if (postBuilder.length() > 0) {
                postBuilder.setLength(postBuilder.length() - 1);
            }
        }
        return postBuilder.toString();
    }

    /**
     * Result of the synchronous calls. status is 200 on success and -1 on any failure. date is the
     * response Date header in epoch milliseconds, or -1. result is the body, or null when the
     * request failed.
     */
    public static class Entity {
        int status = -1;
        long date = -1;
        byte[] result = null;

        public int getStatus() {
            return status;
        }

        public long getDate() {
            return date;
        }

        public byte[] getResult() {
            return result;
        }

        /**
         * Package-private, so only code in this package creates results.
         */
        Entity(int status, long date, byte[] result) {
            this.status = status;
            this.date = date;
            this.result = result;
        }
    }

    /**
     * Blocking GET; the calling thread waits for the whole response. Codes of 400 and above, the
     * 504 timeout code and every exception all end as status -1. The cause is only printed as a
     * stack trace.
     */
    public static Entity httpGet(String requestUrl, Map<String, String> param) {
        HttpURLConnection conn = null;
        int retCode = -1;
        InputStream in = null;
        InputStreamReader inReader = null;
        byte[] result = null;
        long date = -1;
        try {
            String urlParamString = "";
            if (param != null) {
                urlParamString = getUrlParamString(param);
            }

            // 发送GET请求
            requestUrl += "?" + urlParamString;
            URL url = new URL(requestUrl);
            conn = (HttpURLConnection) url.openConnection();
            // The connect and read timeouts bound the socket itself. The 30-second join below
            // bounds the wait for the status line, independently of these.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);


            // Running connect and getResponseCode on a helper thread lets join cap the wait at 30
            // seconds. If the helper is still blocked when join returns, getResponseCode reports
            // the preset 504 and the request is treated as a timeout.
            HttpConnectionWaitThread wait = new HttpConnectionWaitThread(conn);
            wait.start();
            wait.join(30 * 1000);
            // Rethrows whatever the helper caught, with its original type, so a connect failure
            // reaches the catch below as that exception.
            retCode = wait.getResponseCode();
            // A 504 here is either a real gateway timeout from the server or the helper not
            // finishing in time. Both cases take the timeout path.
            if(HttpURLConnection.HTTP_GATEWAY_TIMEOUT == retCode){
                throw new SocketTimeoutException("bad code " + retCode);
            }
            if (retCode >= 400) {
                throw new Exception("bad code " + retCode);
            }
            // Parsed from the HTTP date format into milliseconds since the epoch. It is -1 when
            // the header is missing or cannot be parsed.
            date = conn.getHeaderFieldDate("Date", -1);
            in = conn.getInputStream();

            inReader = new InputStreamReader(in);

            {
                // readLine strips line terminators, so a multi-line body comes back joined with no
                // newlines. The text is decoded and re-encoded with the platform default charset.
                BufferedReader reader = new BufferedReader(inReader);
                String tempLine;
                StringBuffer resultBuffer = new StringBuffer();
                while ((tempLine = reader.readLine()) != null) {
                    resultBuffer.append(tempLine);
                }
                result = resultBuffer.toString().getBytes();
            }
            // Any code below 400 that reached this point, such as 204 or 302, is reported as 200.
            retCode = HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            e.printStackTrace();
            retCode = -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            // Closing the reader also closes the connection's input stream underneath it.
            if (inReader != null) {
                try {
                    inReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        LogUtils.d("httpGet:"+requestUrl +" retCode="+retCode+" result="+result);
        return new Entity(retCode, date, result);
    }

    /**
     * Form POST. The encoded params form the request body. Calling getOutputStream opens the
     * connection on the caller's thread, so only waiting for the status line runs on the helper
     * with the 30-second cap.
     */
    public static Entity httpPost(String requestUrl, Map<String, String> param) {
        HttpURLConnection conn = null;
        int retCode = -1;
        InputStreamReader inReader = null;
        byte[] result = null;
        long date = -1;
        try {
            String urlParamString = "";
            if (param != null) {
                urlParamString = getUrlParamString(param);
            }
            URL url = new URL(requestUrl);
            conn = (HttpURLConnection) url.openConnection();
            {
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // A plain extra header. The body is pure ASCII anyway, because URLEncoder output
                // contains only ASCII characters.
                conn.setRequestProperty("Charset", "utf-8");
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);

                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                // writeBytes keeps only the low byte of each char. This loses nothing here because
                // the encoded string is ASCII.
                dos.writeBytes(urlParamString);
                dos.flush();
                // Closing this stream ends the request body before the response code is requested.
                dos.close();

                HttpConnectionWaitThread wait = new HttpConnectionWaitThread(conn);
                wait.start();
                wait.join(30 * 1000);
                retCode = wait.getResponseCode();
                if(HttpURLConnection.HTTP_GATEWAY_TIMEOUT == retCode){
                    throw new SocketTimeoutException("bad code " + retCode);
                }
                if (retCode >= 400) {
                    throw new Exception("bad code " + retCode);
                }
                date = conn.getHeaderFieldDate("Date", -1);

                // Same line-joining read as httpGet: terminators are dropped and the text goes
                // through the default charset.
                inReader = new InputStreamReader(conn.getInputStream());
                BufferedReader reader = new BufferedReader(inReader);
                String tempLine;
                StringBuffer resultBuffer = new StringBuffer();

                while ((tempLine = reader.readLine()) != null) {
                    resultBuffer.append(tempLine);
                }
                result = resultBuffer.toString().getBytes();
                // Codes below 400 are reported as 200, as in httpGet.
                retCode = HttpURLConnection.HTTP_OK;
            }
        } catch (Exception e) {
            e.printStackTrace();
            retCode = -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (inReader != null) {
                try {
                    inReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        LogUtils.d("httpPost:"+requestUrl +" retCode="+retCode+" result="+result);
        return new Entity(retCode, date, result);
    }
    /**
     * Same form POST as httpPost, but the body is held as a String until return. That lets the log
     * line below print the text; on failure the result bytes are null.
     */
    public static Entity httpPost2(String requestUrl, Map<String, String> param) {
        HttpURLConnection conn = null;
        int retCode = -1;
        InputStreamReader inReader = null;
        String result = null;
        long date = -1;
        try {
            String urlParamString = "";
            if (param != null) {
                urlParamString = getUrlParamString(param);
            }
            URL url = new URL(requestUrl);
            conn = (HttpURLConnection) url.openConnection();
            {
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("Charset", "utf-8");
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);

                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                dos.writeBytes(urlParamString);
                dos.flush();
                dos.close();

                HttpConnectionWaitThread wait = new HttpConnectionWaitThread(conn);
                wait.start();
                wait.join(30 * 1000);
                retCode = wait.getResponseCode();
                if(HttpURLConnection.HTTP_GATEWAY_TIMEOUT == retCode){
                    throw new SocketTimeoutException("bad code " + retCode);
                }
                if (retCode >= 400) {
                    throw new Exception("bad code " + retCode);
                }
                date = conn.getHeaderFieldDate("Date", -1);

                // Decoded with the default charset and joined without line terminators.
                inReader = new InputStreamReader(conn.getInputStream());
                BufferedReader reader = new BufferedReader(inReader);
                String tempLine;
                StringBuffer resultBuffer = new StringBuffer();

                while ((tempLine = reader.readLine()) != null) {
                    resultBuffer.append(tempLine);
                }
                result = resultBuffer.toString();
                retCode = HttpURLConnection.HTTP_OK;
            }
        } catch (Exception e) {
            e.printStackTrace();
            retCode = -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (inReader != null) {
                try {
                    inReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        LogUtils.d("httpPost:"+requestUrl +" retCode="+retCode+" result="+result);
        // Converts back with the default charset. A failed request keeps result null, so the
        // Entity carries null bytes.
        return new Entity(retCode, date, result != null ? result.getBytes() : null);
    }
    /**
     * POSTs postData unchanged as application/json, with Content-Length set to its exact size. A
     * null postData throws at postData.length and comes back as status -1.
     */
    public static Entity httpPost(String requestUrl, Map<String, String> param, byte[] postData) {
        HttpURLConnection conn = null;
        int retCode = -1;
        InputStream in = null;
        byte[] result = null;
        long date = -1;
        try {

            String urlParamString = "";
            if (param != null) {
                urlParamString = getUrlParamString(param);
            }
            URL url = new URL(requestUrl);
            conn = (HttpURLConnection) url.openConnection();
            int postDataLen = postData.length;

            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // Disables caching for this request, so a stored response is not used for the POST.
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Content-Length", String.valueOf(postDataLen));
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);

            LogUtils.d("httpPost:urlStr="+requestUrl+" len="+postDataLen);
            // Opening the output stream connects on the caller's thread. The helper below then
            // only waits for the status line.
            OutputStream outputStream = conn.getOutputStream();
            outputStream.write(postData);
            outputStream.flush();
            outputStream.close();

            HttpConnectionWaitThread wait = new HttpConnectionWaitThread(conn);
            wait.start();
            wait.join(30 * 1000);
            retCode = wait.getResponseCode();
            if(HttpURLConnection.HTTP_GATEWAY_TIMEOUT == retCode){
                throw new SocketTimeoutException("bad code " + retCode);
            }
            if (retCode >= 400) {
                throw new Exception("bad code " + retCode);
            }
            date = conn.getHeaderFieldDate("Date", -1);
            // 接收请求
            in = conn.getInputStream();
            // The body is read as raw bytes; there is no line or charset handling like in
            // httpPost.
            result = IOUtils.bytesFromStream(in);
            retCode = HttpURLConnection.HTTP_OK;

        } catch (Exception e) {
            // The failure is written to LogUtils instead of a stack trace, and the status is -1 as
            // in the other methods.
            LogUtils.d("httpPost:fail:"+e.toString());
            retCode = -1;
        }  finally {
            if (conn != null) {
                conn.disconnect();
            }
            // Only the input stream is closed here, because the output stream was already closed
            // after the body was written.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return new Entity(retCode, date, result);
    }

    /**
     * Returns the file's MD5 as 32 lowercase hex characters. It reads exactly f.length() bytes in
     * chunks of at most 1024. A missing file fails when FileInputStream opens it, and any
     * exception gives null.
     */
    public static String getFileMD5String(String file) {
        MessageDigest digest = null;
        InputStream in = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            File f = new File(file);
            int len = (int) f.length();
            in = new FileInputStream(f);
            byte[] buffer = new byte[1024];

            while (len > 0) {
                // Caps each read at the bytes still expected. A 2500-byte file is read as 1024,
                // 1024 and then 452 bytes.
                int curlen = len > 1024 ? 1024 : len;
                curlen = in.read(buffer, 0, curlen);
                if (curlen > 0) {
                    digest.update(buffer, 0, curlen);
                    len -= curlen;
                }
            }

            byte[] result = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : result) {
                // Formatting a byte with %02x treats it as unsigned. For example, byte -85 becomes
                // "ab" rather than a sign-extended value, so every byte adds exactly two
                // characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
        finally {
            // in is still null if getInstance or the FileInputStream constructor failed. The
            // resulting exception is swallowed along with any close error.
            try {
                in.close();
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Callbacks for requestGet, run on a pool thread. An exception thrown from either callback is
     * caught and printed, and never turns into a second callback.
     */
    public interface RequestListener {
        int ERROR_TIMEOUT = -1;
        int ERROR_NETWORK = -2;
        int ERROR_FAIL = -3;

        void onSuccess(byte[] data) throws Exception;

        void onFail(int errCode) throws Exception;
    }

    /**
     * Same encoding as getUrlParamString, but each value is first turned into text with toString,
     * so numbers and other objects can be passed. A null or empty map gives "".
     */
    public static String getUrlParam(Map<String, Object> param)
            throws UnsupportedEncodingException {
        StringBuilder postBuilder = new StringBuilder();
        if (param != null) {
            for (Map.Entry<String, Object> entry : param.entrySet()) {
                if (entry.getValue() != null) {
                    postBuilder.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                    postBuilder.append("=");
                    postBuilder.append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
                    postBuilder.append("&");
                }
            }
            if (postBuilder.length() > 0) {
                postBuilder.setLength(postBuilder.length() - 1);
            }
        }
        return postBuilder.toString();
    }

    /**
     * True only when init has stored a Context and the active network reports that it is
     * connected. A missing network or any exception gives false.
     */
    public static boolean isNetworkConnected() {
        boolean isConnected = false;
        try {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null) {
                isConnected = networkInfo.isConnected();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isConnected;
    }

    /**
     * Asynchronous GET on the shared pool. The whole body is read into memory and passed to
     * onSuccess. ConnectException and UnknownHostException map to ERROR_NETWORK. Timeouts map to
     * ERROR_TIMEOUT, and everything else to ERROR_FAIL, but both become ERROR_NETWORK when no
     * network is connected.
     */
    public static void requestGet(final String requestUrl, Map<String, Object> paramsMap,
                                  final RequestListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection httpURLConn = null;
                InputStream connectStream = null;
                ByteArrayOutputStream byteArrayOutputStream = null;
                // A 1 MB read buffer is allocated for every request.
                int BUFFER_SIZE = 1024 * 1024;

                String urlStr = requestUrl;
                try {
                    String urlParam = getUrlParam(paramsMap);

                    // 若paramsMap不为空
                    if (!TextUtils.isEmpty(urlParam)) {
                        urlStr += "?" + urlParam;
                    }

                    URL url = new URL(urlStr);
                    httpURLConn = (HttpURLConnection) url.openConnection();

                    httpURLConn.setConnectTimeout(30000);
                    httpURLConn.setReadTimeout(30000);

                    HttpConnectionWaitThread wait = new HttpConnectionWaitThread(httpURLConn);
                    wait.start();
                    wait.join(30 * 1000);
                    int retCode = wait.getResponseCode();
                    if(HttpURLConnection.HTTP_GATEWAY_TIMEOUT == retCode){
                        throw new SocketTimeoutException("bad code " + retCode);
                    }
                    if (retCode >= 400) {
                        throw new Exception("bad code " + retCode);
                    }

                    connectStream = httpURLConn.getInputStream();
                    byteArrayOutputStream = new ByteArrayOutputStream();
                    byte[] bytes = new byte[BUFFER_SIZE];
                    int len = 0;
                    // 读到流结束为止
                    while ((len = connectStream.read(bytes)) >= 0) {
                        byteArrayOutputStream.write(bytes, 0, len);
                    }
                    // Wrapping onSuccess keeps a listener exception from falling into the outer
                    // catches, which would otherwise report a second result through onFail.
                    try {
                        listener.onSuccess(byteArrayOutputStream.toByteArray());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (java.net.ConnectException e) {
                    e.printStackTrace();
                    try {
                        listener.onFail(RequestListener.ERROR_NETWORK);
                    } catch (Exception e1) {
                        e.printStackTrace();
                    }
                } catch (java.net.UnknownHostException e) {
                    e.printStackTrace();
                    try {
                        listener.onFail(RequestListener.ERROR_NETWORK);
                    } catch (Exception e1) {
                        e.printStackTrace();
                    }
                } catch (java.net.SocketTimeoutException e) {
                    e.printStackTrace();
                    try {
                        // Telling a slow server apart from a lost connection depends on init
                        // having been called. Without a Context every timeout is reported as
                        // ERROR_NETWORK.
                        if (isNetworkConnected()) {
                            listener.onFail(RequestListener.ERROR_TIMEOUT);
                        } else {
                            listener.onFail(RequestListener.ERROR_NETWORK);
                        }
                    } catch (Exception e1) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        if (isNetworkConnected()) {
                            listener.onFail(RequestListener.ERROR_FAIL);
                        } else {
                            listener.onFail(RequestListener.ERROR_NETWORK);
                        }
                    } catch (Exception e1) {
                        e.printStackTrace();
                    }
                } finally {
                    // Each cleanup step has its own guard because any of these objects can still
                    // be null after an early failure. The resulting NullPointerException is
                    // swallowed.
                    try {
                        httpURLConn.disconnect();
                    } catch (Throwable ignore) {
                    }
                    try {
                        connectStream.close();
                    } catch (Throwable ignore) {
                    }
                    try {
                        byteArrayOutputStream.close();
                    } catch (Throwable ignore) {
                    }

                }
            }
        });
    }

    /**
     * 获取指定路径/硬盘的剩余空间
     */
    public static long getAvailableSize(String path) {
        // Returns -1 whenever external storage is not mounted, whatever path was given.
        // requestDownload treats -1 as "unknown" and skips its space check.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            android.os.StatFs statFs = new android.os.StatFs(path);
            // restat refreshes the figures for path just before they are read.
            statFs.restat(path);
            // 获取block的SIZE
            long blockSize;
            long availableBlocks;
            // The long getters need API 18 and later. Older releases only have the int versions.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = statFs.getBlockSize();
                // 获取BLOCK数量
                availableBlocks = statFs.getAvailableBlocks();
            } else {
                blockSize = statFs.getBlockSizeLong();
                // 获取BLOCK数量
                availableBlocks = statFs.getAvailableBlocksLong();
            }

            // 可使用的大小
            return availableBlocks * blockSize;
        }
        return -1;
    }

    /**
     * Loads the progress record for a download. It uses tmpPath when given, otherwise a hidden
     * sibling of the target; for example, /sdcard/a/app.apk uses /sdcard/a/.app.apk. This is the
     * same naming rule that requestDownload applies.
     */
    public static FileDlEntry requestDownloadEntry(String path, String tmpPath)  {
        FileDlEntry dl = new FileDlEntry();
        if(tmpPath  != null){
            dl.setPath(tmpPath);
        }else {
            File file = new File(path);
            File parent = file.getParentFile();
            dl.setPath(parent.getAbsolutePath() + "/." + file.getName());
        }
        dl.load();
        return dl;
    }

    /**
     * Persistent download progress. The record holds two longs, curBytes and then fileSize,
     * optionally followed by the MD5 in modified UTF-8. A fileSize of -1 means the size was never
     * learned.
     */
    public static class FileDlEntry{
        public long curBytes = 0;
        /**
         * -1 means no size has been loaded or reported. requestDownload also writes 0 when it
         * resets the record.
         */
        public long fileSize = -1;
        public String fileMD5;

        private String path;

        public void setPath(String path) {
            this.path = path;
        }

        /**
         * True only when the size is known and exactly that many bytes are recorded. For example,
         * 0 of 0 counts as downloaded, while 0 of -1 does not.
         */
        public boolean isDownloaded(){
            return fileSize >= 0 && (curBytes == fileSize );
        }

        /**
         * Overwrites the record file and creates its directory first. The MD5 is only written when
         * it is non-null. Every error is swallowed, so a failed save leaves the previous or a
         * partial record on disk.
         */
        public void save(){
            try {
                File file = new File(path);
                file.getParentFile().mkdirs();
                DataOutputStream stream = new DataOutputStream(new FileOutputStream(file));
                try {
                    stream.writeLong(curBytes);
                    stream.writeLong(fileSize);
                    if(fileMD5 != null) {
                        stream.writeUTF(fileMD5);
                    }
                } catch(Exception e) {

                }
                stream.close();
            } catch(Exception e) {

            }
        }
        /**
         * Reads the fields in save order. A missing file leaves the defaults. A record without an
         * MD5 loads both longs, then readUTF fails and fileMD5 keeps its previous value.
         */
        public void load() {
            try {

                DataInputStream stream = new DataInputStream(new FileInputStream(path));
                try {
                    curBytes = stream.readLong();
                    fileSize = stream.readLong();
                    fileMD5 = stream.readUTF();
                } catch(Exception e) {

                }
                stream.close();
            } catch(Exception e) {

            }


        }
    }

    /**
     * Keeps the progress record in the hidden sibling file next to path.
     */
    public static void requestDownload(final String requestUrl, final String path, final Long fileSize,
                                       final String fileMD5,
                                       final Map<String, Object> paramsMap, final long retryCnt,
                                       final DownloadListener listener) {
        requestDownload(requestUrl, path, null, fileSize, fileMD5, paramsMap, retryCnt, listener);
    }

    /**
     * Resumable download on the shared pool. It prepares the target and record, checks free space,
     * and resets stale progress. It returns at once when a finished file already matches a
     * 32-character MD5. Otherwise it loops over requests that resume from curBytes, saving after
     * each chunk. It reports onSuccess, or onFail after more than retryCnt consecutive failed
     * attempts; errors for storage space, file creation and MD5 mismatch are reported at once with
     * no retry.
     */
    public static void requestDownload(final String requestUrl, final String path, String tmpPath, final Long fileSize,
                                       final String fileMD5,
                                       final Map<String, Object> paramsMap, final long retryCnt,
                                       final DownloadListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection httpURLConn = null;
                InputStream connectStream = null;
                RandomAccessFile ranAccessFile = null;

                FileDlEntry dl = null;
                File file = null;

                // The 64 MB buffer is used only when the size is unknown or below 512 bytes.
                // Otherwise the buffer is fileSize/512; for example, a 10,485,760-byte file uses
                // 20,480-byte reads.
                int BUFFER_SIZE = 64 * 1024 * 1024;
                // Counts consecutive failed attempts. It is reset to 0 each time a connection
                // yields a usable response.
                long retry = 0;
                // 上一次请求的时间，用于限制重试频率
                long lastRequest = -1;

                // path is both the final file and the RandomAccessFile that the loop writes into.
                file = new File(path);

                File parent = file.getParentFile();
                dl = new FileDlEntry();
                if(tmpPath  != null){
                    dl.setPath(tmpPath);
                }else {
                    dl.setPath(parent.getAbsolutePath() + "/." + file.getName());
                }
                // When no record exists yet, this leaves curBytes 0, fileSize -1 and fileMD5 null.
                dl.load();
                try {
                    // A missing target resets progress even if the record says otherwise, so bytes
                    // are never resumed into a file that no longer exists.
                    if (!file.exists()) {
                        if (!parent.exists()) {
                            parent.mkdirs();
                        }

                        file.createNewFile();
                        dl.curBytes = 0;
                        dl.fileSize = 0;
                    }

                    // 判断存储空间
                    long availableSize = getAvailableSize(parent.getAbsolutePath());
                    // Runs only when the caller gave a size and storage can be measured. It
                    // compares free space with the whole size, not just the bytes still missing.
                    if ((fileSize != null) && (availableSize != -1) && (availableSize < fileSize)) {
                        // 存储空间不足不能保存文件
                        try {
                            listener.onFail(DownloadListener.ERROR_SPACE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }

                    // Restarts from zero in three cases: both MD5s are known and differ, the
                    // caller's size differs from the recorded one, or the recorded progress
                    // exceeds the recorded size. For example, a record of 1000 bytes with a caller
                    // size of 2000 resets.
                    if ((!TextUtils.isEmpty(fileMD5) && !TextUtils.isEmpty(dl.fileMD5) && !fileMD5.equalsIgnoreCase(dl.fileMD5))
                            || ((fileSize != null && dl.fileSize >= 0 && fileSize.longValue() != dl.fileSize))
                            || (dl.fileSize >= 0 && dl.curBytes > dl.fileSize)
                            ) {

                        file.delete();
                        file.createNewFile();

                        dl.curBytes = 0;
                        dl.fileSize = 0;
                    }

                    // Records the caller's MD5 so the next run can detect a changed file. A null
                    // here means save writes no MD5.
                    dl.fileMD5 = fileMD5;
                    // A file that the record and its length both show as complete counts as done
                    // without any request, but only if a 32-character MD5 matches. Otherwise
                    // progress goes back to 0 and the file is fetched again.
                    if (dl.fileSize >= 0 && dl.fileSize == dl.curBytes && dl.fileSize == file.length()) {
                        if (fileMD5 != null && fileMD5.length() == 32 && fileMD5.equalsIgnoreCase(getFileMD5String(path))) {
                            try {
                                listener.onSuccess();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                        dl.curBytes = 0;
                        dl.fileSize = 0;
                    }

                    if (dl.curBytes < 0) {
                        dl.curBytes = 0;
                    }

                    // Written before the first request, so the record on disk already reflects any
                    // reset made above.
                    dl.save();
                    // Opened once and reused across all attempts. Mode "rw" does not truncate, so
                    // earlier bytes stay for resuming.
                    ranAccessFile = new RandomAccessFile(path, "rw");
                } catch (Exception e1) {
                    e1.printStackTrace();
                    try {
                        listener.onFail(DownloadListener.ERROR_CREATE_FILE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }

                try {
                    while (true) {
                        // If this attempt fails, startRequest becomes lastRequest, so the next
                        // attempt starts at least 5 seconds after this one began. For example, a
                        // start at 100000 ms that fails at 102000 ms gives a next start at 105000
                        // ms. The initial -1 normally means no wait.
                        long startRequest = lastRequest;
                        try {
                            long now = SystemClock.elapsedRealtime();
                            long period = now - lastRequest;
                            Log.v(TAG, "start:" + now + "-" + lastRequest + "=" + period);
                            if(period < 5*1000) { // 限制重试频率
                                Thread.sleep(5*1000 - period);
                            }
                            startRequest = now;
                            connectStream = null;
                            String urlStr = requestUrl;
                            // The parameters are encoded again on every attempt.
                            String urlParam = getUrlParam(paramsMap);

                            // 若paramsMap不为空
                            if (!TextUtils.isEmpty(urlParam)) {
                                urlStr += "?" + urlParam;
                            }

                            int retCode = -1;
                            // When the record already shows a complete file of known positive
                            // size, the request is skipped and control goes straight to the MD5
                            // check.
                            if (dl.fileSize <= 0 || dl.curBytes < dl.fileSize) {
                                httpURLConn = null;
                                URL url = new URL(urlStr);
                                httpURLConn = (HttpURLConnection) url.openConnection();

                                connectStream = null;
                                httpURLConn.setConnectTimeout(30000);
                                httpURLConn.setReadTimeout(30000);
                                // Open-ended range from the current offset. A fresh start sends
                                // "bytes=0-".
                                httpURLConn.setRequestProperty("Range", "bytes=" + dl.curBytes + "-");

                                HttpConnectionWaitThread wait = new HttpConnectionWaitThread(httpURLConn);
                                wait.start();
                                wait.join(30 * 1000);
                                retCode = wait.getResponseCode();
                                if(HttpURLConnection.HTTP_GATEWAY_TIMEOUT == retCode){
                                    throw new SocketTimeoutException("bad code " + retCode);
                                }
                                if (retCode >= 400) {
                                    throw new Exception("bad code " + retCode);
                                }
                                connectStream = httpURLConn.getInputStream();
                                // getContentLength is -1 when the length is unknown or larger than
                                // Integer.MAX_VALUE. In that case the loop runs until the stream
                                // ends.
                                dl.fileSize = httpURLConn.getContentLength();
                                // A response without Content-Range carries the whole file, so
                                // writing restarts at offset 0.
                                if (TextUtils.isEmpty(httpURLConn.getHeaderField("Content-Range"))) {
                                    dl.curBytes = 0;
                                } else if (dl.fileSize >= 0) {
                                    // A 206 body holds only the rest, so the whole file is that much longer.
                                    dl.fileSize += dl.curBytes;
                                }

                                // 连接成功，重置重试次数
                                retry = 0;
                                // Later attempts are throttled from the time of this successful
                                // response, not from the attempt's start.
                                lastRequest = SystemClock.elapsedRealtime();
                                startRequest = lastRequest;

                                int bufferLength = BUFFER_SIZE;
                                if (dl.fileSize >= 0) {
                                    try {
                                        // Pre-allocates the full length. Failing here is treated
                                        // as lack of space: progress is saved, everything is
                                        // closed and ERROR_SPACE is reported with no retry.
                                        ranAccessFile.setLength(dl.fileSize);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        try {
                                            listener.onFail(DownloadListener.ERROR_SPACE);
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                        dl.save();
                                        try {
                                            httpURLConn.disconnect();
                                        } catch (Throwable ignore) {
                                        }
                                        try {
                                            connectStream.close();
                                        } catch (Throwable ignore) {
                                        }
                                        try {
                                            ranAccessFile.close();
                                        } catch (Throwable ignore) {
                                        }
                                        return;
                                    }
                                    // Sizing the buffer to one 512th of the file means at least
                                    // about 512 reads. Each read is followed by a progress
                                    // callback and a record save.
                                    int size = (int) (dl.fileSize / 512);
                                    if (size > 0) {
                                        bufferLength = size;
                                    }
                                } else {
                                    // With an unknown size, anything left beyond curBytes from an
                                    // earlier run is cut off.
                                    ranAccessFile.setLength(dl.curBytes);
                                }
                                // 定义写入文件位置
                                ranAccessFile.seek(dl.curBytes);

                                byte[] bytes = new byte[bufferLength];
                                int len = 0;

                                while (true) {
                                    if (dl.fileSize >= 0 && (dl.curBytes >= dl.fileSize )) {
                                        break;
                                    }

                                    int buffersize = bytes.length;
                                    if (dl.fileSize >= 0) {
                                        // Caps each read at the remaining byte count, so bytes
                                        // past the expected length are never written.
                                        int left = (int) (dl.fileSize - dl.curBytes);
                                        if (left < buffersize) {
                                            buffersize = left;
                                        }
                                    }
                                    len = connectStream.read(bytes, 0, buffersize);

                                    if (len < 0) {
                                        // A stream that ends before the expected length is a
                                        // failed attempt; the bytes written are kept for a resume.
                                        if (dl.fileSize >= 0 && dl.curBytes < dl.fileSize) {
                                            throw new java.io.EOFException("ended at " + dl.curBytes + " of " + dl.fileSize);
                                        }
                                        break;
                                    }
                                    if (len == 0) {
                                        continue;
                                    }

                                    try {
                                        // A write failure is treated as full storage, with the
                                        // same save, close and ERROR_SPACE ending as a failed
                                        // pre-allocation.
                                        ranAccessFile.write(bytes, 0, len);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        try {
                                            listener.onFail(DownloadListener.ERROR_SPACE);
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                        dl.save();
                                        try {
                                            httpURLConn.disconnect();
                                        } catch (Throwable ignore) {
                                        }
                                        try {
                                            connectStream.close();
                                        } catch (Throwable ignore) {
                                        }
                                        try {
                                            ranAccessFile.close();
                                        } catch (Throwable ignore) {
                                        }
                                        return;
                                    }
                                    dl.curBytes += len;
                                    try {
                                        // fileSize is passed as -1 while the length is unknown.
                                        listener.onDownloading(dl.curBytes, dl.fileSize);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Saving after every chunk keeps the recorded curBytes no more
                                    // than one chunk behind the bytes written.
                                    dl.save();
                                }
                                // 截掉超出已下载长度的部分
                                if (file.length() > dl.curBytes) {
                                    // Matters when the size was unknown and the stream ended short
                                    // of an older, longer file.
                                    ranAccessFile.setLength(dl.curBytes);
                                }
                            }
                            // Reached both after a transfer and when the request was skipped
                            // because the record already showed completion.
                            dl.save();
                            try {
                                httpURLConn.disconnect();
                            } catch (Throwable ignore) {
                            }
                            try {
                                connectStream.close();
                            } catch (Throwable ignore) {
                            }
                            // The MD5 is checked only when a 32-character fileMD5 is given. On a
                            // mismatch the target is deleted and ERROR_MD5 is reported without
                            // retrying. The next call then finds the target missing and starts
                            // from zero. The outer finally closes the file.
                            if (fileMD5 != null && fileMD5.length() == 32 &&
                                    !fileMD5.equalsIgnoreCase(getFileMD5String(path))) {
                                file.delete();
                                try {
                                    listener.onFail(DownloadListener.ERROR_MD5);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return;
                            }
                            try {
                                // Closed before onSuccess, so the listener receives a file with no
                                // open handle from this task.
                                ranAccessFile.close();
                            } catch (Throwable ignore) {
                            }

                            try {
                                listener.onSuccess();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        } catch (java.net.ConnectException e) {
                            e.printStackTrace();
                            retry++;
                            // retryCnt counts extra attempts. With retryCnt 2, the third
                            // consecutive failure reports ERROR_NETWORK.
                            if (retry > retryCnt) {
                                try {
                                    listener.onFail(DownloadListener.ERROR_NETWORK);
                                } catch (Exception e1) {
                                    e.printStackTrace();
                                }
                                dl.save();
                                try {
                                    httpURLConn.disconnect();
                                } catch (Throwable ignore) {
                                }
                                try {
                                    connectStream.close();
                                } catch (Throwable ignore) {
                                }
                                try {
                                    ranAccessFile.close();
                                } catch (Throwable ignore) {
                                }
                                return;
                            }
                            dl.save();
                            try {
                                httpURLConn.disconnect();
                            } catch (Throwable ignore) {
                            }
                            // Makes the next attempt wait until 5 seconds after this one started.
                            lastRequest = startRequest;
                        } catch (java.net.UnknownHostException e) {
                            e.printStackTrace();
                            retry++;
                            if (retry > retryCnt) {
                                try {
                                    listener.onFail(DownloadListener.ERROR_NETWORK);
                                } catch (Exception e1) {
                                    e.printStackTrace();
                                }
                                dl.save();
                                try {
                                    httpURLConn.disconnect();
                                } catch (Throwable ignore) {
                                }
                                try {
                                    connectStream.close();
                                } catch (Throwable ignore) {
                                }
                                try {
                                    ranAccessFile.close();
                                } catch (Throwable ignore) {
                                }
                                return;
                            }
                            dl.save();
                            try {
                                httpURLConn.disconnect();
                            } catch (Throwable ignore) {
                            }
                            lastRequest = startRequest;
                        } catch (java.net.SocketTimeoutException e) {
                            e.printStackTrace();
                            retry++;
                            if (retry > retryCnt) {
                                try {
                                    if (isNetworkConnected()) {
                                        listener.onFail(DownloadListener.ERROR_TIMEOUT);
                                    } else {
                                        listener.onFail(DownloadListener.ERROR_NETWORK);
                                    }
                                } catch (Exception e1) {
                                    e.printStackTrace();
                                }
                                dl.save();
                                try {
                                    httpURLConn.disconnect();
                                } catch (Throwable ignore) {
                                }
                                try {
                                    connectStream.close();
                                } catch (Throwable ignore) {
                                }
                                try {
                                    ranAccessFile.close();
                                } catch (Throwable ignore) {
                                }
                                return;
                            }
                            dl.save();
                            try {
                                httpURLConn.disconnect();
                            } catch (Throwable ignore) {
                            }
                            lastRequest = startRequest;
                        } catch (Exception e) {
                            e.printStackTrace();
                            retry++;
                            if (retry > retryCnt) {
                                try {
                                    if (isNetworkConnected()) {
                                        listener.onFail(DownloadListener.ERROR_FAIL);
                                    } else {
                                        listener.onFail(DownloadListener.ERROR_NETWORK);
                                    }
                                } catch (Exception e1) {
                                    e.printStackTrace();
                                }
                                dl.save();
                                try {
                                    httpURLConn.disconnect();
                                } catch (Throwable ignore) {
                                }
                                try {
                                    connectStream.close();
                                } catch (Throwable ignore) {
                                }
                                try {
                                    ranAccessFile.close();
                                } catch (Throwable ignore) {
                                }
                                return;
                            }
                            dl.save();
                            try {
                                httpURLConn.disconnect();
                            } catch (Throwable ignore) {
                            }
                            lastRequest = startRequest;
                        } catch (Error e) {
                            dl.save();
                            try {
                                httpURLConn.disconnect();
                            } catch (Throwable ignore) {
                            }
                            throw e;
                        } finally {
                            // Closes this attempt's stream on every path. A null stream from an
                            // early failure is ignored.
                            try {
                                connectStream.close();
                            } catch (Throwable ignore) {
                            }

                        }
                    }
                } finally {
                    // Runs on every exit, including the returns above. Closing an already closed
                    // RandomAccessFile has no effect.
                    try {
                        ranAccessFile.close();
                    } catch (Throwable ignore) {
                    }

                }
            }
        });

    }

    /**
     * Callbacks for requestDownload, all run on the pool thread. onDownloading follows each
     * written chunk; a download ends with one onSuccess or onFail, unless an Error escapes.
     */
    public interface DownloadListener {
        int ERROR_TIMEOUT = -1;
        int ERROR_NETWORK = -2;
        int ERROR_CREATE_FILE = -3;
        int ERROR_SPACE = -4;
        int ERROR_SIZE = -5;
        int ERROR_MD5 = -6;
        int ERROR_FAIL = -7;

        void onSuccess() throws Exception;

        void onFail(int errCode) throws Exception;

        void onDownloading(long curLen, long size) throws Exception;
    }

    /**
     * Runs connect and getResponseCode off the caller's thread, so the caller can stop waiting
     * after a join timeout. The result is stored under the object's lock.
     */
    private static class HttpConnectionWaitThread extends Thread{
        private HttpURLConnection conn;
        /**
         * The preset 504 is what a caller sees when join returns before run has stored a result.
         */
        private int responseCode = HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
        private Exception exception;

        public HttpConnectionWaitThread(HttpURLConnection conn) {
            super();
            this.conn = conn;
        }

        @Override
        public void run() {
            try {
                // In the POST methods the connection is already open, and connect then has no
                // effect.
                conn.connect();
                set(conn.getResponseCode(), null);
            } catch (Exception e) {
                // Stores code 0 together with the exception. getResponseCode rethrows the
                // exception rather than returning that code.
                e.printStackTrace();
                set(0, e);
            }
        }

        /**
         * Synchronized so that a value stored after join has timed out is still published safely
         * to the waiting caller.
         */
        private synchronized void set(int responseCode, Exception e){
            this.responseCode = responseCode;
            this.exception = e;
        }

        /**
         * Rethrowing the stored exception with its original type lets callers tell connection
         * refusals, unknown hosts and timeouts apart.
         */
        public synchronized int getResponseCode() throws Exception {
            if(exception != null){
                throw exception;
            }
            return responseCode;
        }
    }
}
