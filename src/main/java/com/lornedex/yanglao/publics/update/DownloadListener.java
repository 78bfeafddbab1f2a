/*
 * Receives download events: start, byte progress, completed file path, error, and cancellation.
 */
package com.lornedex.yanglao.publics.update;

/**
 * 下载监听接口
 */
public interface DownloadListener {
    void onStart();
    void onProgress(int total, int completed);
    void onComplete(String path);
    void onError();
    void onCancel();
}
