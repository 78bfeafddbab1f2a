package com.lornedex.yanglao.publics.update;

import com.lornedex.yanglao.publics.common.http.ApiHost;
import com.lornedex.yanglao.publics.util.Logger;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads a file in parts, one DownloadThread a part, and reports the progress to a
 * DownloadListener. The length is asked for when the downloader is made; 0 or less means the file
 * can't be had.
 */
public class Downloader {
    private static final String TAG = Logger.tag(Downloader.class);

    private URL url;
    private final File file;
    private final int threadCount;
    private int downloaded = 0;
    public int totalLength = 0;
    public boolean cancelled = false;

    public Downloader(String downloadUrl, File file, int threadCount) {
        this.file = file;
        this.threadCount = threadCount;
        HttpURLConnection conn = null;
        try {
            url = new URL(ApiHost.resolve(downloadUrl));
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                totalLength = conn.getContentLength();
            }
        } catch (Exception e) {
            Logger.error(TAG, "", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public synchronized void addProgress(int bytes) {
        downloaded += bytes;
    }

    private synchronized int progress() {
        return downloaded;
    }

    /** Runs the parts to their end on the calling thread, reporting as it goes. */
    public void start(DownloadListener listener) throws Exception {
        listener.onStart();
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        RandomAccessFile sizing = new RandomAccessFile(file, "rw");
        sizing.setLength(totalLength);
        sizing.close();

        int partLength = (totalLength + threadCount - 1) / threadCount;
        List<DownloadThread> threads = new ArrayList<>();
        for (int start = 0; start < totalLength; start += partLength) {
            RandomAccessFile part = new RandomAccessFile(file, "rw");
            part.seek(start);
            DownloadThread thread = new DownloadThread(this, url, part, Math.min(partLength, totalLength - start), start);
            threads.add(thread);
            thread.start();
        }

        boolean running = true;
        while (running) {
            Thread.sleep(200);
            running = false;
            for (DownloadThread thread : threads) {
                thread.cancelled = cancelled;
                running |= thread.isAlive();
            }
            listener.onProgress(totalLength, progress());
        }
        if (cancelled) {
            listener.onCancel();
        } else if (progress() < totalLength) {
            listener.onError();
        } else {
            listener.onComplete(file.getAbsolutePath());
        }
    }
}
