/*
 * Downloads cached files one at a time on a single background thread shared by the whole process
 * through a lazily created singleton. addDownloadUrl and addTask enqueue ready tasks and start the
 * worker when none is running. The worker polls the queue and fetches each file with an HTTP GET
 * into a temp file, then renames it. It exits once the queue has stayed empty for the auto-stop
 * delay. isRunning, changed only while holding the instance lock, keeps at most one worker alive;
 * shouldStop lets stopAllDownloads end the current transfer, and each new start resets it.
 */
package com.getcapacitor.cachefile;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class FileDownloadQueue {
    private static final String TAG = "FileDownloadQueue";
    /**
     * Created on the first getInstance call; that method is synchronized, so only one instance is
     * ever made.
     */
    private static FileDownloadQueue instance;

    /**
     * Unbounded, so offer always succeeds, and poll never blocks the worker.
     */
    private final BlockingQueue<DownloadTask> downloadQueue = new LinkedBlockingQueue<>();
    /**
     * True from startDownloadThread until the worker's exit block; the add methods and the exit
     * block read and change it only while holding the lock.
     */
    private final AtomicBoolean isRunning = new AtomicBoolean(false);
    /**
     * Checked between tasks and after every buffer read; set by stopAllDownloads and cleared by
     * each new thread start.
     */
    private final AtomicBoolean shouldStop = new AtomicBoolean(false);
    private Thread downloadThread;

    // 3秒后自动停止的延迟时间
    private static final long AUTO_STOP_DELAY = 3000; // 3秒
    /**
     * Bytes read per loop pass, so a stop request is noticed within one 8192-byte chunk.
     */
    private static final int BUFFER_SIZE = 8192;
    /**
     * Both timeouts are in milliseconds, as HttpURLConnection expects.
     */
    private static final int CONNECT_TIMEOUT = 10000; // 10秒
    private static final int READ_TIMEOUT = 30000;    // 30秒

    private FileDownloadQueue() {}

    public static synchronized FileDownloadQueue getInstance() {
        if (instance == null) {
            instance = new FileDownloadQueue();
        }
        return instance;
    }

    /**
     * 添加下载任务到队列
     * @param url 下载链接
     * @param saveDirectory 保存目录
     */
    public synchronized void addDownloadUrl(String url, String saveDirectory) {
        // A null or blank URL is only logged; it neither enqueues a task nor starts the worker.
        if (url == null || url.trim().isEmpty()) {
            Log.w(TAG, "URL is empty, skipping");
            return;
        }

        // 创建下载任务
        DownloadTask task = new DownloadTask(url,saveDirectory);
        // A task that fails its path checks is dropped here, yet the worker is still started; with
        // nothing queued it waits out the delay and exits.
        if(task.isReady()) {
            downloadQueue.offer(task);
        }
        // 添加到队列
        Log.d(TAG, "Added download task: " + url + " -> " + saveDirectory);
        Log.d(TAG, "Queue size: " + downloadQueue.size());

        // 如果下载线程未运行，启动它
        if (!isRunning.get()) {
            startDownloadThread();
        }
    }

    /**
     * The task must not be null, since isReady is called on it unchecked.
     */
    public synchronized void addTask(DownloadTask task){
        if(task.isReady()) {
            downloadQueue.offer(task);
        }

        Log.d(TAG, "Queue size: " + downloadQueue.size());

        // 如果下载线程未运行，启动它
        if (!isRunning.get()) {
            startDownloadThread();
        }
    }

    /**
     * Called under the lock from the add methods and from the worker's exit block; checking before
     * setting isRunning keeps a second worker from starting.
     */
    private synchronized void startDownloadThread() {
        if (isRunning.get()) {
            Log.d(TAG, "Download thread is already running");
            return;
        }

        // Clears a stop left by stopAllDownloads so the new worker does not end at once.
        shouldStop.set(false);
        isRunning.set(true);

        downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Download thread started");
                processDownloadQueue();
            }
        }, "FileDownloadThread");

        downloadThread.start();
    }

    private void processDownloadQueue() {
        while (!shouldStop.get()) {
            try {
                // 从队列中取出下载任务
                DownloadTask task = downloadQueue.poll();

                // poll returns null right away on an empty queue instead of waiting.
                if (task != null) {
                    downloadFile(task);
                } else {
                    // 队列为空，等待3秒后自动停止
                    Log.d(TAG, "Queue is empty, waiting for auto stop...");
                    // stopAllDownloads interrupts this sleep, which lands in the
                    // InterruptedException branch and ends the loop. A task added during the sleep
                    // keeps the loop going.
                    Thread.sleep(AUTO_STOP_DELAY);

                    // 再次检查队列是否为空
                    if (downloadQueue.isEmpty()) {
                        Log.d(TAG, "Queue still empty after delay, stopping thread");
                        break;
                    }
                }
            } catch (InterruptedException e) {
                Log.d(TAG, "Download thread interrupted");
                break;
            } catch (Exception e) {
                // Logs the error and keeps looping, so one bad task does not end the worker.
                Log.e(TAG, "Error in download thread", e);
            }
        }

        // Cleared on every exit so the next add starts a fresh thread. A task added while this
        // worker was leaving, even right after stopAllDownloads, starts the next one here.
        synchronized (this) {
            // An add holding the same lock either sees the worker still running, and its task is
            // caught by the check below, or sees it stopped and starts a new one, so a queued task
            // is never stranded.
            isRunning.set(false);
            if (!downloadQueue.isEmpty()) {
                startDownloadThread();
            }
        }
        Log.d(TAG, "Download thread stopped");
    }

    /**
     * Moves the task to DOWNLOADING, then to CANCELLED, COMPLETED or FAILED. Every error is caught
     * here, so processDownloadQueue goes on to the next task.
     */
    private void downloadFile(DownloadTask task) {
        String urlStr = task.getUrl();
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            Log.d(TAG, "Starting download: " + urlStr);
            Log.d(TAG, "Save path: " + task.getFullFilePathWithName());
            task.setStatus(DownloadTask.DownloadStatus.DOWNLOADING);

            // 确保保存目录存在
            if(!task.createSaveDirectory()) {
                // Thrown into the catch below, which marks the task FAILED before any connection
                // is opened.
                throw new IOException("Failed to create save directory: " + task.getFullSavePath());
            }

            // 创建输出文件
            File outputFile = new File(task.getTempFullFilePathWithName());

            // 建立连接
            URL url = new URL(urlStr);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", "Android FileDownloader");

            int responseCode = connection.getResponseCode();
            // Only 200 is accepted; any other code, e.g. 304 or 404, marks the task FAILED before
            // the temp file is created.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP response code: " + responseCode);
            }

            // 获取输入流
            inputStream = connection.getInputStream();
            outputStream = new FileOutputStream(outputFile);


            // 下载文件，收到停止请求时中断
            byte[] buffer = new byte[BUFFER_SIZE];
            int bytesRead;
            // A chunk read just before a stop request is seen is discarded, not written.
            while ((bytesRead = inputStream.read(buffer)) != -1 && !shouldStop.get()) {
                outputStream.write(buffer, 0, bytesRead);
            }

            outputStream.flush();
            // A stopped transfer deletes its temp file, so nothing partial is left to be renamed
            // later.
            if (shouldStop.get()) {
                task.setStatus(DownloadTask.DownloadStatus.CANCELLED);
                outputFile.delete(); // 删除未完成的文件
                Log.d(TAG, "Download cancelled: " + urlStr);
            } else {
                File finalFile = new File(task.getFullFilePathWithName());
                // On a failed rename the temp file is removed and the throw marks the task FAILED.
                if (!outputFile.renameTo(finalFile)) {
                    outputFile.delete();
                    throw new IOException("Failed to rename to: " + finalFile.getAbsolutePath());
                }
                task.setStatus(DownloadTask.DownloadStatus.COMPLETED);
                Log.d(TAG, "Download completed: " + urlStr);
                Log.d(TAG, "File saved to: " + finalFile.getAbsolutePath());
            }

        } catch (Exception e) {
            Log.e(TAG, "Download failed: " + urlStr, e);
            task.setStatus(DownloadTask.DownloadStatus.FAILED);

        } finally {
            // 关闭资源
            try {
                // Runs on every outcome so the file handle and socket are released even after a
                // failure.
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (IOException e) {
                Log.e(TAG, "Error closing resources", e);
            }
        }
    }

    /**
     * 停止所有下载任务
     */
    public synchronized void stopAllDownloads() {
        // Ends the current transfer after its next read, empties the queue, and wakes a sleeping
        // worker so it exits. A later add starts a fresh worker with shouldStop reset.
        Log.d(TAG, "Stopping all downloads");
        shouldStop.set(true);
        downloadQueue.clear();

        if (downloadThread != null && downloadThread.isAlive()) {
            downloadThread.interrupt();
        }
    }

    /**
     * 获取当前待下载任务数量
     */
    public int getPendingTaskCount() {
        // Reads the queue's own thread-safe size without taking the instance lock.
        return downloadQueue.size();
    }

    /**
     * 检查是否正在下载
     */
    public boolean isRunning() {
        return isRunning.get();
    }

    /**
     * 清空下载队列
     */
    public synchronized void clearQueue() {
        // Leaves the current download and the worker running; the worker exits on its own once the
        // idle delay passes.
        downloadQueue.clear();
        Log.d(TAG, "Download queue cleared");
    }
}
