// Stand-in for the courseware player library's .cwp unzipper: unzips on a worker thread, reports on the main thread.
package com.xh.player.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnZipCwpUtil {
    private static final UnZipCwpUtil INSTANCE = new UnZipCwpUtil();

    public abstract static class UnZipCwpObserver {
        public abstract void onUnZipCwpComplete(String unzipPath);

        public abstract void onUnZipCwpError();

        public abstract void onUnZipCwpProcess(int percent);
    }

    public static UnZipCwpUtil getInstance() {
        return INSTANCE;
    }

    /** Extracts {@code zipPath} into {@code outDir}; entries that would land outside it count as an error. */
    public void unZip(String zipPath, String outDir, UnZipCwpObserver observer) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try (ZipFile zip = new ZipFile(zipPath)) {
                File out = new File(outDir);
                String root = out.getCanonicalPath() + File.separator;
                int total = Math.max(zip.size(), 1);
                int done = 0;
                int lastPercent = -1;
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    File target = new File(out, entry.getName());
                    if (!target.getCanonicalPath().startsWith(root)) {
                        throw new IOException("entry outside " + outDir + ": " + entry.getName());
                    }
                    File dir = entry.isDirectory() ? target : target.getParentFile();
                    if (!dir.isDirectory() && !dir.mkdirs()) {
                        throw new IOException("cannot create " + dir);
                    }
                    if (!entry.isDirectory()) {
                        try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(target)) {
                            byte[] buffer = new byte[8192];
                            for (int n; (n = in.read(buffer)) > 0; ) {
                                os.write(buffer, 0, n);
                            }
                        }
                    }
                    int percent = ++done * 100 / total;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        main.post(() -> observer.onUnZipCwpProcess(percent));
                    }
                }
                main.post(() -> observer.onUnZipCwpComplete(outDir));
            } catch (Exception e) {
                Log.e("UnZipCwpUtil", "unzip " + zipPath + " failed", e);
                main.post(observer::onUnZipCwpError);
            }
        }, "unzip-cwp").start();
    }
}
