// Stand-in for the Baidu auto-update SDK's BDAutoUpdateSDK: checks for a newer version against the
// JSON descriptor at the address in the system property "dc.update.url"
// ({"versionCode":..,"versionName":..,"changeLog":..,"url":..}), downloads its file and starts the
// package installer. Network work runs on a thread; callbacks come on the main thread.
package com.baidu.autoupdatesdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BDAutoUpdateSDK {

    public static final String UPDATE_URL_PROPERTY = "dc.update.url";

    public static void cpUpdateCheck(final Context context, final CPCheckUpdateCallback callback) {
        final Context app = context.getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppUpdateInfo info = null;
                AppUpdateInfoForInstall infoForInstall = null;
                try {
                    String address = System.getProperty(UPDATE_URL_PROPERTY);
                    if (address != null && address.length() > 0) {
                        JSONObject json = new JSONObject(new String(get(address), "UTF-8"));
                        int versionCode = json.getInt("versionCode");
                        int installed = app.getPackageManager()
                                .getPackageInfo(app.getPackageName(), 0).versionCode;
                        if (versionCode > installed) {
                            File file = apkFile(app, versionCode);
                            if (file.exists()) {
                                infoForInstall = new AppUpdateInfoForInstall(file.getAbsolutePath());
                            } else {
                                info = new AppUpdateInfo(versionCode, json.optString("versionName"),
                                        json.optString("changeLog"), json.optString("url"));
                            }
                        }
                    }
                } catch (Exception e) {
                    // No setting, no answer or a bad descriptor: reported as "no update".
                }
                final AppUpdateInfo foundInfo = info;
                final AppUpdateInfoForInstall foundInstall = infoForInstall;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCheckUpdateCallback(foundInfo, foundInstall);
                    }
                });
            }
        }).start();
    }

    public static void cpUpdateDownload(final Context context, final AppUpdateInfo info,
            final CPUpdateDownloadCallback callback) {
        final Context app = context.getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = apkFile(app, info.getAppVersionCode());
                    File part = new File(file.getPath() + ".part");
                    HttpURLConnection conn = (HttpURLConnection) new URL(info.getAppUrl()).openConnection();
                    try {
                        InputStream in = conn.getInputStream();
                        final long total = conn.getContentLengthLong();
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onStart();
                            }
                        });
                        OutputStream out = new FileOutputStream(part);
                        try {
                            byte[] buffer = new byte[8192];
                            long current = 0;
                            int lastPercent = -1;
                            int n;
                            while ((n = in.read(buffer)) != -1) {
                                out.write(buffer, 0, n);
                                current += n;
                                final int percent = total > 0 ? (int) (current * 100 / total) : 0;
                                if (percent != lastPercent) {
                                    lastPercent = percent;
                                    final long done = current;
                                    main.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onPercent(percent, done, total);
                                        }
                                    });
                                }
                            }
                        } finally {
                            out.close();
                            in.close();
                        }
                    } finally {
                        conn.disconnect();
                    }
                    if (!part.renameTo(file)) {
                        throw new IOException("cannot move download to " + file);
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onDownloadComplete(file.getAbsolutePath());
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail(e, e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    /** Opens the package installer on the downloaded file. */
    public static void cpUpdateInstall(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Where the file of the given version code is (or will be) downloaded. */
    private static File apkFile(Context context, int versionCode) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return new File(dir, "update_" + versionCode + ".apk");
    }

    private static byte[] get(String address) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        try {
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
                return body.toByteArray();
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
