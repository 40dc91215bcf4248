/*
 * Downloads one slice of a file over HTTP and writes it at that slice's offset in a shared file,
 * resuming from the bytes already saved. Slices are numbered from 1 and each spans block bytes, so
 * slice n covers bytes block*(n-1) to block*n-1. After each chunk is written, the thread reports
 * its running total to AutoUpdate.update and the chunk size to AutoUpdate.append. It stops early
 * once AutoUpdate.isRun turns false. Failures are logged and end the thread without a retry.
 */
package com.renratix.yiliao.utils;

import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.utils.update.AutoUpdate;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 分块下载线程：第 threadId 块（从 1 开始，每块 block 字节）从已下载的 downLength 处继续，
 * 用 Range 请求写进文件的对应位置；进度交给 AutoUpdate 记录，AutoUpdate 停止时退出。
 */
public class DownloadThread extends Thread {

    private static final String TAG = "DownloadThread";
    private static final int BUFFER_SIZE = 8 * 1024;

    private AutoUpdate autoUpdate;
    private String downloadUrl;
    private URL url;
    private File saveFile;
    private long block;
    private long downLength;
    private int threadId;

    public DownloadThread(AutoUpdate autoUpdate, String downloadUrl, URL url, File saveFile, long block,
                          Long downLength, int threadId) {
        this.autoUpdate = autoUpdate;
        this.downloadUrl = downloadUrl;
        this.url = url;
        this.saveFile = saveFile;
        this.block = block;
        // A null saved length means none of this slice is on disk yet.
        this.downLength = downLength == null ? 0 : downLength;
        this.threadId = threadId;
    }

    @Override
    public void run() {
        // The slice is already complete from an earlier run, so no request is made.
        if (downLength >= block) {
            return;
        }
        // Example: block 1000, threadId 3 and downLength 250 give startPos 2250 and endPos 2999.
        long startPos = block * (threadId - 1) + downLength;
        long endPos = block * threadId - 1;
        HttpURLConnection http = null;
        InputStream in = null;
        RandomAccessFile out = null;
        try {
            http = (HttpURLConnection) url.openConnection();
            http.setConnectTimeout(5 * 1000);
            http.setReadTimeout(30 * 1000);
            http.setRequestMethod("GET");
            http.setRequestProperty("Accept", "*/*");
            http.setRequestProperty("Connection", "Keep-Alive");
            // Asks only for the unfinished part of the slice; the end byte is inclusive.
            http.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
            in = http.getInputStream();
            // A 206 answer already starts at startPos; only a 200 answer starts at byte 0.
            if (http.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // The server ignored the range and sends the whole file: skip to this block.
                skipFully(in, startPos);
            }
            // Each thread opens its own handle on the same file and seeks to its own offset, and
            // the ranges don't overlap, so slices can be written in parallel.
            out = new RandomAccessFile(saveFile, "rw");
            out.seek(startPos);
            byte[] buffer = new byte[BUFFER_SIZE];
            // remaining caps the reads so a server that sends more than the range cannot write
            // into the next slice; in the example above it is 750.
            long remaining = endPos - startPos + 1;
            int len;
            // isRun is checked before every read, so a stop takes effect after at most one more
            // buffer.
            while (autoUpdate.isRun() && remaining > 0
                    && (len = in.read(buffer, 0, (int) Math.min(BUFFER_SIZE, remaining))) != -1) {
                out.write(buffer, 0, len);
                // downLength counts bytes of this slice only, and that is the value update records
                // for resuming.
                downLength += len;
                remaining -= len;
                autoUpdate.update(threadId, downLength, downloadUrl);
                autoUpdate.append(len, downloadUrl);
            }
            YLog.e(TAG, "Thread " + threadId + " stopped at " + downLength + "/" + block);
        } catch (Exception e) {
            YLog.e(TAG, "Thread " + threadId + ":" + e);
        } finally {
            closeQuietly(in);
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            if (http != null) {
                http.disconnect();
            }
        }
    }

    /**
     * InputStream.skip may skip fewer bytes than asked, or return 0 before the end, so this loops
     * and falls back to single-byte reads to tell a stall from the end of the stream.
     */
    private static void skipFully(InputStream in, long count) throws IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            if (skipped <= 0) {
                if (in.read() == -1) {
                    throw new IOException("unexpected end of stream");
                }
                skipped = 1;
            }
            count -= skipped;
        }
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }
}
