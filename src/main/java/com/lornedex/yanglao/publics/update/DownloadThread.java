/*
 * Downloads one share of a file into a RandomAccessFile on its own thread, starting at startOffset
 * and taking at most totalLength bytes. It requests an open-ended Range from startOffset and stops
 * after totalLength bytes, on cancellation, or at end of stream. Each chunk is reported to the
 * Downloader through addProgress. Its public fields show other threads how far it got:
 * downloadedBytes and finished, plus cancelled, which stops the loop when set.
 */
package com.lornedex.yanglao.publics.update;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread extends Thread {
    private URL url;
    private RandomAccessFile file;
    private int startOffset;
    private int totalLength;
    private Downloader downloader;

    /**
     * Grows only by bytes actually written, so it stays between 0 and totalLength unless an
     * exception sets it to -1.
     */
    public int downloadedBytes;
    public boolean finished = false;
    /**
     * Volatile so that a write from another thread is seen by the read loop, which checks it
     * before every read.
     */
    public volatile boolean cancelled = false;

    /**新建下载线程
     * @param downloader 下载器实例
     * @param url  下载地址
     * @param file 下载目标
     * @param totalLength  文件总长度
     * @param startOffset 开始下载偏移
     */
    public DownloadThread(Downloader downloader, URL url, RandomAccessFile file, int totalLength, int startOffset) {
        this.url = url;
        // Writes go to the file's current position and the thread never seeks, so the file must
        // already point at startOffset.
        this.file = file;
        this.totalLength = totalLength;
        this.downloader = downloader;
        this.startOffset = startOffset;
    }

    @Override
    public void run() {
        //当前线程未完成的下载任务
        if (downloadedBytes < totalLength) {
            HttpURLConnection conn = null;
            InputStream inStream = null;
            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);

                conn.setRequestProperty(
                        "Accept",
                        "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
                conn.setRequestProperty("Accept-Language", "zh-CN");
                conn.setRequestProperty("Referer", url.toString());
                conn.setRequestProperty("Charset", "UTF-8");
                // The range is open-ended from startOffset; the loop below, not the server, limits
                // this thread to totalLength bytes.
                conn.setRequestProperty("Range", "bytes=" + startOffset + "-");
                conn.setRequestProperty( "User-Agent",
                        "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
                conn.setRequestProperty("Connection", "Keep-Alive");

                inStream = conn.getInputStream();
                int bufferSize = 0;
                // The buffer shrinks for small shares: more than 1024 bytes uses 1024, 11 to 1024
                // uses 10, and 10 or fewer uses 1.
                if (totalLength > 1024) {
                    bufferSize = 1024;
                } else if (totalLength > 10) {
                    bufferSize = 10;
                } else {
                    bufferSize = 1;
                }

                byte[] buffer = new byte[bufferSize];
                int offset = 0;
                int remain = 0;
                int length = bufferSize;
                // The order of the tests matters. The byte check runs before read, so no read is
                // made once the share is complete, and a cancel stops the loop before the next
                // read.
                while (!cancelled
                        && downloadedBytes < totalLength
                        && (offset = inStream.read(buffer, 0, length)) != -1) {
                    file.write(buffer, 0, offset);
                    downloadedBytes += offset;

                    downloader.addProgress(offset);

                    // Capping the read length keeps the thread from writing past its share. With
                    // totalLength 2500, two 1024-byte reads leave 452, so the next read asks for
                    // at most 452 bytes.
                    remain = totalLength - downloadedBytes;

                    // 不读超过剩余长度的数据
                    if (remain < length)
                        length = remain;
                }
                // Set whenever the loop exits normally, including on cancellation or an early end
                // of stream, so finished alone does not mean the share is complete.
                finished = true;
                interrupt();
            } catch (Exception e) {
                e.printStackTrace();
                // -1 cannot come from the byte count itself, which only grows from 0.
                downloadedBytes = -1;
            } finally {
                // The file handle is closed here whether the transfer succeeded or threw.
                try {
                    file.close();
                    if (inStream != null)
                        inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
