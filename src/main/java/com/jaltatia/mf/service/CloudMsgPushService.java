/*
 * Keeps one TLS connection open to a push server and handles the pushes that arrive on it.
 * onStartCommand picks up credentials and startService posts MAKE_LOGIN to the handler. login
 * connects and sends a login frame; code 0 leads to reportAppInfo, whose success schedules a
 * 30-second alarm. Each alarm sends a heartbeat and then starts receiveLoop, which handles pushes
 * and acknowledges each one through sendAck. Every frame is a two-byte big-endian length followed
 * by JSON bytes, and the socket, streams and readBuffer are shared by the executor tasks. Failures
 * go through handleNetworkError, which tears the connection down and queues a new login two
 * minutes later; stopPushService tears it down for good.
 */
package com.jaltatia.mf.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ParseException;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.bean.entity.CloudPushEvent;
import com.jaltatia.mf.bean.entity.CloudRequstHashMap;
import com.jaltatia.mf.bean.entity.ErrorCodeRsp;
import com.jaltatia.mf.util.AesCipher;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.GsonUtil;
import com.jaltatia.mf.util.Logger;
import com.jaltatia.mf.util.SharedPrefs;
import com.jaltatia.mf.concurrent.LazyCachedExecutorHolder;
import com.jaltatia.mf.util.http.HttpManager;
import com.jaltatia.mf.util.http.TlsSocketFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * alarmManager, assigned in onCreate and used unqualified here, comes from BasePushService, as do
 * handleCloudPush and the overridden stopPushService.
 */
public class CloudMsgPushService extends BasePushService {
    /**
     * login creates the socket and both streams; handleNetworkError and stopPushService close them
     * and set them to null. The senders write to outputStream without checking it, so they only
     * make sense after a successful login.
     */
    private Socket socket = null;
    private BufferedInputStream inputStream = null;
    private BufferedOutputStream outputStream = null;
    /**
     * Non-null exactly while the heartbeat alarm is scheduled and pushReceiver is registered;
     * teardown tests it so the receiver is unregistered only once.
     */
    private PendingIntent alarmIntent;
    /**
     * Guards running. It is created in onCreate, so every handler message and teardown that
     * touches it depends on onCreate having run.
     */
    private ReentrantLock lock;
    /**
     * Both come from the intent extras or, failing that, from SharedPrefs; startService queues a
     * login only when both are non-null.
     */
    private String token;
    private String username;
    /**
     * Set when a login is queued and cleared by stopPushService. handleNetworkError and
     * LOGIN_DELAY check it, so a stopped service does not reconnect.
     */
    private boolean running;
    private static final int MAKE_LOGIN = 1;
    private static final int MAKE_POST_APP_INFO = 2;
    private static final int SCHEDULE_HEART_BEAT_ALARM = 3;
    private static final int CREATE_RECEIVE_THREAD = 5;
    private static final int CREATE_SEND_THREAD = 6;
    private static final int REPORT_ACK = 7;
    private static final int LOGIN_DELAY = 11;
    private static final int RECEIVE_PUSH = 12;

    /**
     * Shared by login, reportAppInfo and receiveLoop for incoming frames. Bytes 0 and 1 hold the
     * length prefix and the payload starts at index 2, so the largest accepted payload is 4094
     * bytes.
     */
    byte[] readBuffer = new byte[4096];

    /**
     * Built while the service object is constructed, so it handles messages on the main thread;
     * the network work itself is handed to the executor.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MAKE_LOGIN:
                    login();
                    break;
                case MAKE_POST_APP_INFO:
                    reportAppInfo();
                    break;
                case SCHEDULE_HEART_BEAT_ALARM:
                    scheduleAlarm();
                    break;
                case CREATE_RECEIVE_THREAD:
                // These two codes are accepted but do nothing.
                case CREATE_SEND_THREAD:
                    break;
                // Sends the three sample events, each on its own short-lived socket.
                case REPORT_ACK:
                    sendNewAppEvent();
                    sendNewFirmwareEvent();
                    sendNewPlugInEvent();
                    break;
                // running is checked again under the lock because a stop may come during the
                // two-minute wait; in that case the delayed message does nothing.
                case LOGIN_DELAY:
                    lock.lock();
                    if (running) {
                        login();
                    }
                    lock.unlock();
                    break;
                // Posted after each heartbeat write, so a new read loop starts after every
                // heartbeat.
                case RECEIVE_PUSH:
                    receiveLoop();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Acknowledges a push by writing {"id":id,"error_code":0} as one framed message on the main
     * connection, from an executor thread.
     */
    private void sendAck(final int id) {
        LazyCachedExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                CloudRequstHashMap data = new CloudRequstHashMap();

                data.put("id", id);
                data.put("error_code", 0);
                String dataString = GsonUtil.toJson(data);
                byte[] originData = dataString.getBytes();
                byte[] finalTcpData = new byte[originData.length + 2];
                System.arraycopy(originData, 0, finalTcpData, 2, originData.length);

                // Two-byte big-endian length: a 300-byte body gives finalTcpData[0] = 0x01 and
                // finalTcpData[1] = 0x2C. Only the low 16 bits are kept.
                finalTcpData[1] = (byte) (originData.length & 0xff);
                finalTcpData[0] = (byte) ((originData.length & 0xff00) >> 8);

                try {
                    outputStream.write(finalTcpData);
                    outputStream.flush();
                } catch (Exception e) {
                    handleNetworkError(e);
                }
            }
        });
    }

    /**
     * Synchronized so that tasks failing at the same time tear down one after another. Every call
     * that gets past the running check queues a reconnect.
     */
    private synchronized void handleNetworkError(Exception e) {
        lock.lock();
        // After stopPushService has cleared running there is nothing left to tear down or retry.
        if (!running) {
            lock.unlock();
            return;
        }
        lock.unlock();

        Logger.logDebug(CloudMsgPushService.class.getName(), "errorProcessForNetwork");

        // Callers that pass null get no stack trace here; they print their own.
        if (e != null)
            e.printStackTrace();
        // cancel heart beat alarm
        if (alarmIntent != null) {
            alarmManager.cancel(alarmIntent);
            unregisterReceiver(pushReceiver);
            alarmIntent = null;
        }

        // Close errors are ignored. Each field is set to null after closing so that a later
        // teardown skips it.
        try {
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (Exception ex) {
        }
        // 2 × 60 × 1000 = 120000 ms; the LOGIN_DELAY case logs in again only if the service is
        // still running.
        handler.sendEmptyMessageDelayed(LOGIN_DELAY, 2 * 60 * 1000);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    /////////// additional fields for cloud push
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static String getCpuInfo() {
        // Returns the text after ": " on the first /proc/cpuinfo line that contains "processor" in
        // any case. For "processor\t: 0" that is "0". It returns "N/A" when no line matches or any
        // read or parse step throws.
        String cpuinfo = "N/A";
        try {
            BufferedReader br = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String resl;
            while ((resl = br.readLine()) != null) {
                if (resl.toLowerCase().indexOf("processor") >= 0) {
                    // A matching line without a colon followed by whitespace has no [1] element;
                    // the exception is caught and "N/A" is returned.
                    cpuinfo = resl.split(":\\s")[1].trim();
                    break;
                }
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
            return cpuinfo;
        }
        return cpuinfo;
    }

    /**
     * Joins every line of /proc/version with no separator and returns the word after "version ".
     * For "Linux version 4.14.116 (build@host) ..." that gives "4.14.116". It returns "" when the
     * file cannot be opened or the text cannot be cut.
     */
    public static String getKernelVersion() {
        String procVersionStr = "";
        String PROC_VERSION_FILE = "/proc/version";

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(PROC_VERSION_FILE);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        }

        final BufferedReader reader = new BufferedReader(new InputStreamReader(fis), 8192);
        try {
            procVersionStr = "";
            String line;
            while ((line = reader.readLine()) != null) {
                procVersionStr += line;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        String procVersionStrArray = null;
        if (procVersionStr != "") {
            try {
                // When "version " is absent, indexOf gives -1 and the cut starts at index 7. It
                // does not fail, so the result is whatever word follows.
                procVersionStrArray = procVersionStr.substring(procVersionStr.indexOf("version ") + 8);
                // If no space follows, indexOf gives -1 and substring throws; the catch below
                // turns that into "".
                procVersionStrArray = procVersionStrArray.substring(0, procVersionStrArray.indexOf(" "));
                return procVersionStrArray;
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * Width and height in pixels from the application's current display metrics, for example
     * "1080x1920".
     */
    private String getScreenResolution() {

        DisplayMetrics dm = MainApplication.getContext().getResources().getDisplayMetrics();
        int screenW = dm.widthPixels;
        int screenH = dm.heightPixels;

        return "" + screenW + "x" + screenH;
    }

    /**
     * Takes the first /proc/meminfo line, normally "MemTotal: <n> kB", multiplies its second token
     * by 1024 to get bytes, and formats the result with Formatter as a readable size. An
     * IOException leaves the size at 0.
     */
    private String getMemoryInfo() {
        String path = "/proc/meminfo";

        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        long totalMemorySize = 0;
        String line = null;
        try {
            fileReader = new FileReader(path);
            bufferedReader = new BufferedReader(fileReader, 8192);
            line = bufferedReader.readLine();
            String[] array = line.split("\\s+");
            for (String anArray : array) {
                Logger.logInfo(line + anArray + "\t");
            }

            // array[1] is the number of kilobytes; for 2048 kB this gives 2097152 bytes.
            totalMemorySize = (Long.valueOf(array[1]) * 1024);// byte
            if (null != bufferedReader) {
                bufferedReader.close();
            }
        } catch (IOException e) {

        }
        return Formatter.formatFileSize(getBaseContext(), totalMemorySize);

    }

    /**
     * Runs on an executor thread and does the whole handshake synchronously. It builds the login
     * JSON and opens a TLS socket that trusts the certificates in the bundled BKS key store. It
     * sends one frame, reads one reply frame and branches on its error_code.
     */
    private void login() {
        LazyCachedExecutorHolder.getExecutor().execute(new Runnable() {
            @SuppressWarnings("unused")
            @Override
            public void run() {
                CloudRequstHashMap data = new CloudRequstHashMap();
                HashMap<String, Object> params = new CloudRequstHashMap();

                // A random id from 0 to 65534. The reply is not matched against it.
                int id = (int) (Math.random() * 65535.0);

                params.put("cloudUserName", username);
                params.put("token", token);

                data.put("id", id);
                data.put("method", "login");
                data.put("params", params);

                String dataString = GsonUtil.toJson(data);
                byte[] originData = dataString.getBytes();
                byte[] finalTcpData = new byte[originData.length + 2];
                System.arraycopy(originData, 0, finalTcpData, 2, originData.length);

                finalTcpData[1] = (byte) (originData.length & 0xff);
                finalTcpData[0] = (byte) ((originData.length & 0xff00) >> 8);

                try {
                    String sslKeyStorePassword;
                    AesCipher aesCipher = new AesCipher();
                    aesCipher.init();
                    // The key store password is kept encrypted in the code and decrypted at run
                    // time with AesCipher.
                    sslKeyStorePassword = aesCipher.decryptString("D77A6B03A102DB5AD3297F13CCE51849");
                    Logger.logWarning("hahahah");
                    KeyStore trustStore = KeyStore.getInstance("BKS");
                    trustStore.load(MainApplication.getContext().getResources().openRawResource(R.raw.tclient_new), sslKeyStorePassword.toCharArray());
                    TlsSocketFactory socketFactory = new TlsSocketFactory(trustStore);
                    // Strict verification makes the handshake fail unless the server certificate
                    // matches the host name.
                    socketFactory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
                    socket = socketFactory.createSocket();

                    // This 6000 ms read timeout stays on the socket, so every later read in
                    // reportAppInfo and receiveLoop throws SocketTimeoutException after 6 s
                    // without data.
                    socket.setSoTimeout(6000);
                    socket.setKeepAlive(true);
                    InetSocketAddress address =new InetSocketAddress("https://app-conn.pushserver.example", 50553);
                    socket.connect(address, 6000);

                    inputStream = new BufferedInputStream(socket.getInputStream());
                    outputStream = new BufferedOutputStream(socket.getOutputStream());

                    outputStream.write(finalTcpData);
                    outputStream.flush();

                    Logger.logDebug(CloudMsgPushService.class.getName(), "loginToPushServer");

                    // read may return 0 bytes, 1 byte or -1 at end of stream. Anything other than
                    // 2 is treated as a network failure in the else branch.
                    int len = inputStream.read(readBuffer, 0, 2);
                    if (len == 2) {
                        // Decodes the big-endian length: header bytes 0x01 0x2C give 256 + 44 =
                        // 300.
                        len = (readBuffer[0] << 8) & 0xff00 | (readBuffer[1] & 0xff);
                        // Rejects payloads over 4094 bytes, because readFully writes from offset 2
                        // into the 4096-byte buffer.
                        if (len > readBuffer.length - 2) {
                            handleNetworkError(null);
                            return;
                        }

                        // The new DataInputStream wraps the same buffered stream, so no bytes are
                        // lost. readFully blocks until len bytes arrive, the timeout fires or the
                        // stream ends.
                        new DataInputStream(inputStream).readFully(readBuffer, 2, len);
                        // Decoded with the platform default charset, the same one getBytes uses on
                        // the sending side.
                        String jsonString = new String(readBuffer, 2, len);

                        ErrorCodeRsp errorRsp = GsonUtil.parseErrorCodeRsp(jsonString);
                        Logger.logDebug(CloudMsgPushService.class.getName(), "loginToPushServer errorCode " + errorRsp.error_code);

                        // 0 goes on to posting app info. -20000 closes the connection and retries
                        // login after two minutes, as a network failure does. -20671 and -20672
                        // stop the service for good. Any other code is handled like a network
                        // failure.
                        if (errorRsp.error_code == 0) {
                            handler.sendEmptyMessage(MAKE_POST_APP_INFO);
                        } else if (errorRsp.error_code == -20000) {// retry
                            handleNetworkError(null);
                        } else if (errorRsp.error_code == -20671 || errorRsp.error_code == -20672) {// stop
                            stopPushService();
                        } else {
                            handleNetworkError(null);
                        }
                    } else {
                        Logger.logDebug(CloudMsgPushService.class.getName(), "wait for len " + len);
                        handleNetworkError(null);
                    }
                } catch (SocketTimeoutException e1) {
                    e1.printStackTrace();
                    handleNetworkError(null);
                    Logger.logDebug(CloudMsgPushService.class.getName(), "SocketTimeoutException");

                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                    handleNetworkError(null);
                    Logger.logDebug(CloudMsgPushService.class.getName(), "UnsupportedEncodingException");
                } catch (IOException e1) {
                    handleNetworkError(null);
                    e1.printStackTrace();
                    Logger.logDebug(CloudMsgPushService.class.getName(), "IOException ");
                } catch (ParseException e1) {
                    e1.printStackTrace();
                    handleNetworkError(null);
                    Logger.logDebug(CloudMsgPushService.class.getName(), "ParseException");
                } catch (Exception e1) {
                    Logger.logDebug(CloudMsgPushService.class.getName(), "Exception ");
                    handleNetworkError(null);
                    e1.printStackTrace();
                }
            }
        });

    }

    /**
     * Sends postAppInfo with device details over the connection that is already logged in, and
     * reads one reply frame. Code 0 schedules the heartbeat alarm and -20000 posts the same report
     * again after two minutes without reconnecting. Any other code stops the service. A short
     * header or any exception counts as a network failure.
     */
    private void reportAppInfo() {
        LazyCachedExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                CloudRequstHashMap data = new CloudRequstHashMap();
                HashMap<String, Object> params = new CloudRequstHashMap();

                int id = (int) (Math.random() * 65535.0);

                params.put("appDeviceType", "0");
                params.put("versionCode", AppUtil.getVersionCode(MainApplication.getContext()));
                params.put("packageName", getPackageName());
                params.put("model", Build.MODEL);
                // These helpers read /proc files and filesystem statistics; running here keeps
                // that file I/O off the main thread.
                params.put("processor", getCpuInfo());
                params.put("memory", getMemoryInfo());
                params.put("storage", getStorageSize());
                params.put("resolution", getScreenResolution());
                params.put("androidVersion", Build.VERSION.RELEASE);
                params.put("systemVersion", Build.DISPLAY);
                params.put("kernelVersion", getKernelVersion());

                data.put("id", id);
                data.put("method", "postAppInfo");
                data.put("params", params);

                // The map is serialized twice, once for the log and once for sending.
                Logger.logDebug(CloudMsgPushService.class.getName(), "postAppInfo " + GsonUtil.toJson(data));
                String dataString = GsonUtil.toJson(data);
                byte[] originData = dataString.getBytes();
                byte[] finalTcpData = new byte[originData.length + 2];
                System.arraycopy(originData, 0, finalTcpData, 2, originData.length);

                finalTcpData[1] = (byte) (originData.length & 0xff);
                finalTcpData[0] = (byte) ((originData.length & 0xff00) >> 8);

                try {
                    outputStream.write(finalTcpData);
                    outputStream.flush();

                    int len = inputStream.read(readBuffer, 0, 2);
                    if (len == 2) {
                        len = (readBuffer[0] << 8) & 0xff00 | (readBuffer[1] & 0xff);
                        if (len > readBuffer.length - 2) {
                            handleNetworkError(null);
                            return;
                        }
                        new DataInputStream(inputStream).readFully(readBuffer, 2, len);

                        String jsonString = new String(readBuffer, 2, len);

                        ErrorCodeRsp errorRsp = GsonUtil.parseErrorCodeRsp(jsonString);

                        Logger.logDebug(CloudMsgPushService.class.getName(), "postAppInfo error code " + errorRsp.error_code);

                        if (errorRsp.error_code == 0) {
                            handler.sendEmptyMessage(SCHEDULE_HEART_BEAT_ALARM);
                        } else if (errorRsp.error_code == -20000) {// retry
                            // Only the report is retried; the connection stays open and the
                            // heartbeat alarm is not scheduled until a 0 reply arrives.
                            handler.sendEmptyMessageDelayed(MAKE_POST_APP_INFO, 2 * 60 * 1000);
                        } else {
                            stopPushService();
                        }
                    } else {
                        handleNetworkError(null);
                    }

                } catch (Exception e) {
                    handleNetworkError(null);
                }
            }
        });
    }

    /**
     * Sends the three-byte frame 0x00 0x01 'H', whose length is what the log prints, then posts
     * RECEIVE_PUSH so that replies and pushes are read.
     */
    private void sendHeartbeat() {
        LazyCachedExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String content = "H";
                byte[] originData = content.getBytes();
                byte[] finalTcpData = new byte[originData.length + 2];
                System.arraycopy(originData, 0, finalTcpData, 2, originData.length);

                finalTcpData[1] = (byte) (originData.length & 0xff);
                finalTcpData[0] = (byte) ((originData.length & 0xff00) >> 8);
                Logger.logDebug(CloudMsgPushService.class.getName(), "sendHeartBeat H" + finalTcpData.length);

                try {
                    outputStream.write(finalTcpData);
                    outputStream.flush();

                    // receiveLoop reads only until the 6 s socket timeout, so incoming frames are
                    // read in bursts that each heartbeat starts.
                    handler.sendEmptyMessage(RECEIVE_PUSH);
                } catch (Exception e) {
                    handleNetworkError(e);
                }
            }
        });
    }

    /**
     * Posts a broadcast through a PendingIntent with request code 0. The first one is due
     * immediately and the rest follow every 30000 ms. RTC does not wake a sleeping device, and
     * since API 19 repeating alarms are inexact.
     */
    private void scheduleAlarm() {
        Intent pushIntent = new Intent();
        pushIntent.setAction("com.fast.cloudmsgpush.broadcast");

        // getBroadcast returns a matching PendingIntent if one already exists, so a later schedule
        // replaces the same alarm rather than adding a second one.
        alarmIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, pushIntent, 0);

        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), 30 * 1000, alarmIntent);

        // The receiver is registered each time the alarm is scheduled, which happens after every
        // successful app-info post, and unregistered wherever the alarm is cancelled.
        registerReceiver(pushReceiver, new IntentFilter("com.fast.cloudmsgpush.broadcast"));
    }

    /**
     * Each alarm broadcast it receives sends one heartbeat. It is registered at run time, so it
     * gets broadcasts only while the alarm is active.
     */
    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logDebug(CloudMsgPushService.class.getName(), "onReceive alarm broadcast");
            sendHeartbeat();
        }
    };

    /**
     * Queues a login and marks the service running only if it is not running yet and both
     * credentials are non-null; otherwise it does nothing. Repeated start commands therefore never
     * open a second connection. Empty strings pass this null check.
     */
    private synchronized void startService() {
        lock.lock();
        if (!running) {
            Logger.logDebug(CloudMsgPushService.class.getName(), "startService cloudpush service");
            if (token != null && username != null) {
                handler.sendEmptyMessage(MAKE_LOGIN);
                running = true;
            }
        }
        lock.unlock();
    }

    /**
     * Sends a sample newApp pushEvent with fixed account and version values over a new plain TCP
     * connection to port 50554. The frame is a 0xA1B2 magic short, a two-byte length and the JSON.
     * Nothing is read back, and every error is ignored.
     */
    private void sendNewAppEvent() {
        LazyCachedExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                CloudRequstHashMap data = new CloudRequstHashMap();
                HashMap<String, Object> params = new CloudRequstHashMap();
                HashMap<String, Object> attribute = new CloudRequstHashMap();

                int id = (int) (Math.random() * 65535.0);

                data.put("id", id);
                data.put("method", "pushEvent");

                params.put("event", "newApp");
                params.put("accountId", 2001);
                params.put("packageName", getPackageName());
                params.put("versionCode", 10);

                attribute.put("displayType", 0);
                attribute.put("retainedMessageBar", 1);
                attribute.put("content", "new App feature");

                long timestamp = System.currentTimeMillis();
                // msgId is "1_" followed by the current time in milliseconds, so events built in
                // the same millisecond share an id.
                String msgId = "1_" + timestamp;
                attribute.put("msgId", msgId);
                attribute.put("time", "" + timestamp);

                params.put("attribute", attribute);
                data.put("params", params);

                Logger.logDebug(CloudMsgPushService.class.getName(), "testPushApp " + GsonUtil.toJson(data));

                String dataString = GsonUtil.toJson(data);
                byte[] sendBuffer = dataString.getBytes();

                Socket pushEventSocket = null;
                OutputStream socketStream;

                try {
                    pushEventSocket =new Socket("https://app-conn.pushserver.example", 50554);
                    socketStream = pushEventSocket.getOutputStream();
                    DataOutputStream myOutputStream = new DataOutputStream(socketStream);
                    int data_length = sendBuffer.length;
                    int uType = 0xA1B2;
                    myOutputStream.writeShort(uType); // Sock Magic
                    // writeShort sends the low 16 bits big-endian, the same length encoding as the
                    // main connection but placed after the magic.
                    myOutputStream.writeShort(data_length); // Data Length
                    myOutputStream.write(sendBuffer);
                    myOutputStream.flush();
                    myOutputStream.close();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * send new firmware event to server
     */
    private void sendNewFirmwareEvent() {
        // Same framing and port as sendNewAppEvent, but for a newFirmware event with fixed device
        // identifiers and firmware fields.
        LazyCachedExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                CloudRequstHashMap data = new CloudRequstHashMap();
                HashMap<String, Object> params = new CloudRequstHashMap();
                HashMap<String, Object> attribute = new CloudRequstHashMap();

                int id = (int) (Math.random() * 65535.0);

                data.put("id", id);
                data.put("method", "pushEvent");

                params.put("event", "newFirmware");
                params.put("accountId", 2001);
                params.put("deviceId", "3C444A474B2247C12D4FB35C81E24AE60EFAF7ED");

                attribute.put("fwUpdateType", 0);
                attribute.put("mac", "50BD5FED1B82");
                attribute.put("displayType", 0);
                attribute.put("retainedMessageBar", 0);
                attribute.put("content", "new Firmware feature");
                attribute.put("eventType", "newFirmware");

                long timestamp = System.currentTimeMillis();
                String msgId = "1_" + timestamp;
                attribute.put("msgId", msgId);
                attribute.put("time", "" + timestamp);

                params.put("attribute", attribute);
                data.put("params", params);

                String dataString = GsonUtil.toJson(data);
                byte[] sendBuffer = dataString.getBytes();

                Socket pushEventSocket = null;
                OutputStream socketStream;

                try {
                    pushEventSocket = new Socket("https://app-conn.pushserver.example", 50554);
                    socketStream = pushEventSocket.getOutputStream();
                    DataOutputStream myOutputStream = new DataOutputStream(socketStream);
                    int data_length = sendBuffer.length;
                    int uType = 0xA1B2;
                    myOutputStream.writeShort(uType); // Sock Magic
                    myOutputStream.writeShort(data_length); // Data Length
                    myOutputStream.write(sendBuffer);
                    myOutputStream.flush();
                    myOutputStream.close();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Same framing and port as sendNewAppEvent, but for a newPlugIn event with fixed device
     * identifiers.
     */
    private void sendNewPlugInEvent() {
        LazyCachedExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                CloudRequstHashMap data = new CloudRequstHashMap();
                HashMap<String, Object> params = new CloudRequstHashMap();
                HashMap<String, Object> attribute = new CloudRequstHashMap();

                int id = (int) (Math.random() * 65535.0);

                data.put("id", id);
                data.put("method", "pushEvent");

                params.put("event", "newPlugIn");
                params.put("accountId", 2001);
                params.put("deviceId", "3C444A474B2247C12D4FB35C81E24AE60EFAF7ED");

                attribute.put("mac", "50BD5FED1B82");
                attribute.put("displayType", 0);
                attribute.put("retainedMessageBar", 0);
                attribute.put("content", "new PlugIn feature");
                attribute.put("eventType", "newPlugIn");

                long timestamp = System.currentTimeMillis();
                String msgId = "1_" + timestamp;
                attribute.put("msgId", msgId);
                attribute.put("time", "" + timestamp);

                params.put("attribute", attribute);
                data.put("params", params);

                String dataString = GsonUtil.toJson(data);
                byte[] sendBuffer = dataString.getBytes();

                Socket pushEventSocket = null;
                OutputStream socketStream;

                try {
                    pushEventSocket =new Socket("https://app-conn.pushserver.example", 50554);
                    socketStream = pushEventSocket.getOutputStream();
                    DataOutputStream myOutputStream = new DataOutputStream(socketStream);
                    int data_length = sendBuffer.length;
                    int uType = 0xA1B2;
                    myOutputStream.writeShort(uType); // Sock Magic
                    myOutputStream.writeShort(data_length); // Data Length
                    myOutputStream.write(sendBuffer);
                    myOutputStream.flush();
                    myOutputStream.close();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Reads frames until a timeout or error. Code 0 frames are skipped. Code -1 frames carry a
     * push, which goes to handleCloudPush and is then acknowledged with the push's own id. Any
     * other code, a short header or an oversized length is a network failure. A timeout just ends
     * the loop and leaves the connection open.
     */
    private void receiveLoop() {
        LazyCachedExecutorHolder.getExecutor().execute(new Runnable() {
            @SuppressWarnings("unused")
            @Override
            public void run() {
                int len;
                int pushLen;

                while (true) {
                    try {
                        Logger.logDebug("wait for push");
                        len = inputStream.read(readBuffer, 0, 2);
                        if (len == 2) {// two
                            pushLen = (readBuffer[0] << 8) & 0xff00 | (readBuffer[1] & 0xff);
                            // Same 4094-byte bound as in login; larger payloads would not fit
                            // behind the two header bytes.
                            if (pushLen > readBuffer.length - 2) {
                                handleNetworkError(null);
                                break;
                            }
                            new DataInputStream(inputStream).readFully(readBuffer, 2, pushLen);

                            Logger.logDebug(HttpManager.class.getName(), new String(readBuffer, 2, pushLen));

                            ErrorCodeRsp errorRsp = GsonUtil.parseErrorCodeRsp(new String(readBuffer, 2, pushLen));
                            Logger.logDebug(CloudMsgPushService.class.getName(), "error code " + errorRsp.error_code);
                            Logger.logDebug(CloudMsgPushService.class.getName(), "msg " + new String(readBuffer, 2, pushLen));
                            if (errorRsp.error_code == 0) {
                                continue;
                            } else if (errorRsp.error_code == -1) {
                                // now have push
                                try {
                                    // A push that fails to parse or to be handled is only logged;
                                    // it gets no ack and the loop goes on.
                                    CloudPushEvent pushEvent = GsonUtil.parseCloudPushEvent(new String(readBuffer, 2, pushLen));

                                    if (pushEvent.method != null && pushEvent.method.compareTo("pushEvent") == 0) {// push
                                        handleCloudPush(pushEvent.params);

                                        // The ack is sent after handleCloudPush returns, so a push
                                        // is acknowledged only if handling did not throw.
                                        sendAck(pushEvent.id);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                handleNetworkError(null);
                                break;
                            }
                        } else {
                            Logger.logDebug("wait for len " + len);
                            handleNetworkError(null);
                            break;
                        }
                    } catch (SocketTimeoutException e) {
                        Logger.logDebug(CloudMsgPushService.class.getName(), "wait for push time out" + e.toString());
                        break;
                    } catch (Exception e) {
                        Logger.logDebug(CloudMsgPushService.class.getName(), "wait for push error " + e.toString());
                        handleNetworkError(e);
                        break;
                    }
                }

                Logger.logDebug("jump out wait ");
            }
        });
    }

    /**
     * Does the same teardown as handleNetworkError but queues no reconnect and clears running. A
     * LOGIN_DELAY that is already pending then finds running false and does nothing.
     */
    @Override
    protected void stopPushService() {
        lock.lock();
        if (running) {
            Logger.logDebug(CloudMsgPushService.class.getName(), "stopService cloudpush service");

            if (alarmIntent != null) {
                alarmManager.cancel(alarmIntent);
                unregisterReceiver(pushReceiver);
                alarmIntent = null;
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
                if (outputStream != null) {
                    outputStream.close();
                    outputStream = null;
                }
                if (socket != null) {
                    socket.close();
                    socket = null;
                }
            } catch (Exception ex) {
            }
            running = false;
        }

        lock.unlock();
    }


    /**
     * Total size of the data partition in whole megabytes: 6,000,000 blocks of 4096 bytes is
     * 24,576,000,000 bytes, which divides to 23437 after truncation.
     */
    public String getStorageSize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        long totalBlocks = stat.getBlockCount();
        return Integer.toString((int) ((totalBlocks * blockSize / 1024) / 1024)) + "MB";
    }

    /**
     * Android calls onCreate before any onStartCommand, so lock and alarmManager exist before
     * startService or the handler use them.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        lock = new ReentrantLock();
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * The intent is null when the system restarts the service without redelivering it; the
     * credentials from an earlier start then stay as they were.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != intent) {
            token = intent.getStringExtra("extra_token");
            username = intent.getStringExtra("extra_username");
        }
        // If either value is missing or empty, both are taken from SharedPrefs, so an intent with
        // only one extra still uses the stored pair.
        if (token == null || token.length() == 0 ||
                username == null || username.length() == 0) {
            token = SharedPrefs.getCloudAccessToken();
            username = SharedPrefs.getUserEmail();
        }
        // Has no effect while a connection is already running, so only the first start with valid
        // credentials logs in.
        startService();
        Logger.logDebug(CloudMsgPushService.class.getName(), "CloudMsgPushService onStartCommand service start");
        return super.onStartCommand(intent, flags, startId);
    }
}
