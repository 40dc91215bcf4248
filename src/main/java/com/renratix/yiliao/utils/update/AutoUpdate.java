/*
 * Downloads a file into a "download" folder under the app cache directory by creating one
 * DownloadThread per block, with per-thread byte offsets kept in a map that is reloaded from and
 * saved to YiLiaoDBManager so an interrupted download can restart from stored positions. download
 * starts a network thread that connects, requires status 200, reads the content length, picks the
 * file name, restores saved offsets and computes the block size, then posts a message to handler.
 * handler sizes the target file and starts the workers. Progress arrives through append and
 * update, and finishHandler receives codes: 0 once downloadSize reaches fileSize, -1 for other
 * progress, 1 on an exception, 2 for a non-200 status.
 */
package com.renratix.yiliao.utils.update;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.renratix.yiliao.Constant;
import com.renratix.yiliao.YiLiaoApplication;
import com.renratix.yiliao.db.YiLiaoDBManager;
import com.renratix.yiliao.utils.DownloadThread;
import com.renratix.yiliao.utils.log.YLog;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AutoUpdate {
	/**
	 * Keys are 1-based thread ids, values are the byte offsets saved for each thread;
	 * ConcurrentHashMap lets several threads put into it concurrently.
	 */
	private Map<Integer, Long> data = new ConcurrentHashMap<Integer, Long>();
	/**
	 * Bytes per thread, rounded up so threadNum blocks cover the whole file.
	 */
	private long block;
	private long downloadSize = 0;
	private long fileSize = 0;
	private int threadNum = 1;
	private DownloadThread[] threads;
	private File saveFile;
	private String fileName;
	/**
	 * Exposed through isRun/setRun; initData sets it back to true only when the URL equals
	 * Constant.updateURL.
	 */
	private boolean isRun = true;
	private YiLiaoDBManager sqlite;
	private Handler finishHandler;
	private File fileSaveDir;
	/**
	 * Inside the anonymous Handler, this refers to the Handler, so this field is what passes the
	 * outer instance to each DownloadThread.
	 */
	private AutoUpdate autoUpdate = this;

	/**
	 * The no-arg constructor binds to the Looper of the thread that builds AutoUpdate, so file
	 * setup and worker start run there rather than on initData's network thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.arg1 == 1) {
				try {
					String downloadUrl = msg.getData().getString("downloadUrl");
					// A previously completed or overrun file is deleted before the file is
					// reopened and sized to fileSize.
					if (downloadSize >= fileSize)
						saveFile.delete();
					RandomAccessFile randOut = new RandomAccessFile(saveFile, "rw");
					if (fileSize > 0)
						randOut.setLength(fileSize);
					randOut.close();
					URL url = new URL(downloadUrl);
					// Saved offsets that do not have exactly one entry per thread are discarded
					// and every thread restarts at 0.
					if (data.size() != threads.length) {
						data.clear();
						for (int i = 0; i < threads.length; i++) {
							data.put(i + 1, 0L);
						}
					}

					// Thread i uses id i + 1. It resumes from its stored offset while that offset
					// is below block and the overall download is unfinished; otherwise its counted
					// bytes are removed from downloadSize and it restarts at 0.
					for (int i = 0; i < threads.length; i++) {
						long downLength = data.get(i + 1);
						
						// 未下载完的分块继续下载，否则从头重新下载该分块
							if (downLength < block && downloadSize < fileSize) {
								threads[i] = new DownloadThread(autoUpdate, downloadUrl, url, saveFile, block, data.get(i + 1), i + 1);

								threads[i].start();
							} else {
								downloadSize -= downLength;
								data.put(i + 1, 0L);
								threads[i] = new DownloadThread(autoUpdate, downloadUrl, url, saveFile, block, 0L, i + 1);
								threads[i].start();
							}  

					}
					// Persists the starting offsets under the URL so a later initData call can
					// restore them.
					sqlite.save(downloadUrl, data);

				} catch (Exception e) {
					// Any failure while preparing the file or starting workers is reported to
					// finishHandler as code 1.
					YLog.e("AutoUpdate", "AutoUpdate==>>download err:" + e.getMessage());
					finishHandler.sendEmptyMessage(1);

				}
			}
		}
	};

	public AutoUpdate(Context context, YiLiaoDBManager sqlite, Handler finishHandler, int threadNum) {
		this.sqlite = sqlite;
		this.finishHandler = finishHandler;
		this.fileSaveDir = getFileSaveDir(context);
		this.threadNum = threadNum;

	}

	/**
	 * Takes the status from whichever header list contains "HTTP". For a value printed as
	 * "[HTTP/1.1 200 OK]", characters 9 to 13 are " 200", trimmed to "200". If no list contains
	 * "HTTP", code stays empty and parseInt throws NumberFormatException.
	 */
	public static int getResponseCode(URLConnection http) {
		Map<String, List<String>> map = http.getHeaderFields();
		String code = "";
		for (String key : map.keySet()) {
			if (map.get(key).toString().contains("HTTP")) {
				code = map.get(key).toString().substring(9, 13).trim();
			}
			YLog.e("AutoUpdate", "ResponseHeader:" + key + "==>>" + String.valueOf(map.get(key)));
		}

		return Integer.parseInt(code);
	}

	public File getFileSaveDir(Context context) {
		File saveDir = context.getCacheDir(); // 保存到app的内部目录中，别的应用换不了安装包
		File downloadFile = new File(saveDir, "download");
		return downloadFile;
	}

	/**
	 * Adds size to the running total and sends one message per call: 0 when the total has reached
	 * fileSize, otherwise -1.
	 */
	public void append(int size, String downloadUrl) {
		downloadSize += size;
		if (downloadSize >= fileSize) {
			finishHandler.sendEmptyMessage(0);
		} else {
			finishHandler.sendEmptyMessage(-1);
		}
	}

	/**
	 * initData only starts a thread, so failures inside that thread reach finishHandler as code 1
	 * instead of being thrown here.
	 */
	public void download(String downloadUrl, YiLiaoDBManager sqlite) throws Exception {
		try {
			initData(downloadUrl, sqlite);
		} catch (Exception e) {
			throw e;
		}
	}

	private void initData(final String downloadUrl, final YiLiaoDBManager sqlit) throws Exception {
		new Thread(new Runnable() { // 开启线程用于联网
					@Override
					public void run() {
						try {
							// Reset before restored offsets are summed below, so repeated calls do
							// not double count.
							downloadSize = 0;
							if (downloadUrl.equals(Constant.updateURL))
								isRun = true;
							AutoUpdate.this.sqlite = sqlit;
							URL url = new URL(downloadUrl);

							if (!fileSaveDir.exists())
								fileSaveDir.mkdirs();
							// The array is sized from the constructor's threadNum; its length
							// drives block size and offset checks.
							threads = new DownloadThread[threadNum];

							URLConnection conn = url.openConnection();

							conn.setConnectTimeout(5 * 1000);
							conn.setRequestProperty("accept", "*/*");
							conn.setRequestProperty("connection", "Keep-Alive");
							conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");

							conn.connect(); // 和文件建立连接
							int responseCode = getResponseCode(conn);
							YLog.e("AutoUpdate", "initData==>>ResponseCode:" + responseCode);
							if (responseCode == 200) {
								// getContentLength returns -1 when the server sends no length,
								// which is rejected below and ends as code 1.
								fileSize = conn.getContentLength();
								YLog.e("AutoUpdate", "initData==>>fileSize:" + fileSize);
								if (fileSize <= 0)
									throw new RuntimeException("Unkown file size ");

								if (fileName != null && !"".equals(fileName)) {
									saveFile = new File(fileSaveDir, fileName);
								} else {
									String filename = getFileName(conn, downloadUrl);
									saveFile = new File(fileSaveDir, filename);
								}
								// Saved offsets overwrite matching map entries; downloadSize is
								// rebuilt from them only when there is one entry per thread.
								Map<Integer, Long> logdata = sqlite.getData(downloadUrl); // 从数据库中得到原来下载过的大小
								if (logdata != null && logdata.size() > 0) {
									for (Map.Entry<Integer, Long> entry : logdata.entrySet()) {
										data.put(entry.getKey(), entry.getValue());
										YLog.e("AutoUpdate", "已经下载的长度" + String.valueOf((entry.getValue())));
									}
								}
								if (data.size() == threads.length) {
									for (int i = 0; i < threads.length; i++) {
										downloadSize += data.get(i + 1);
									}
								}

								// For a 10-byte file and 3 threads, 10 % 3 is 1, so block is 10 /
								// 3 + 1 = 4.
								block = (fileSize % threads.length == 0) ? fileSize / threads.length : fileSize / threads.length + 1;
								Message msg = new Message();
								msg.arg1 = 1;
								// This local Bundle named data hides the offsets map field inside
								// this block.
								Bundle data = new Bundle();
								data.putString("downloadUrl", downloadUrl);
								msg.setData(data);
								handler.sendMessage(msg);

							} else {
								YLog.e("AutoUpdate", "server no response ");
								Message msg = new Message();
								msg.what = 2;
								finishHandler.sendMessage(msg);
							}
						} catch (Exception e) {
							YLog.e("AutoUpdate", e.getMessage());
							Message msg = new Message();
							msg.what = 1;
							finishHandler.sendMessage(msg);

						}
					};
				}).start();
	}

	private String getFileName(URLConnection conn, String downloadUrl) {

		// The name is built from a literal prefix plus APP_VERSION and ".apk".
		String filename = new StringBuffer("NCI-Surrender_").append(YiLiaoApplication.APP_VERSION).append(".apk").toString();

		// The fallback scans headers by index until none remain and then uses a random UUID with
		// ".tmp". A lowercased content-disposition value "attachment; filename=app.apk" yields
		// "app.apk".
		if (filename == null || "".equals(filename.trim())) {
			// 从响应头 content-disposition 中取文件名，取不到则用随机名
			for (int i = 0;; i++) {
				String mine = conn.getHeaderField(i);
				if (mine == null) {
					filename = UUID.randomUUID() + ".tmp";
					break;
				}
				if ("content-disposition".equals(conn.getHeaderFieldKey(i).toLowerCase())) {
					Matcher m = Pattern.compile(".*filename=(.*)").matcher(mine.toLowerCase());
					if (m.find()) {
						filename = m.group(1);
						return filename;
					}
				}
			}
		}
		YLog.e("AutoUpdate", "getFileName==>>" + filename);
		return filename;
	}

	/**
	 * Integer division: 512 of 2048 bytes gives 25. While fileSize is still 0 the long division
	 * throws ArithmeticException.
	 */
	public int getDownloadPercent() {
		YLog.e("AutoUpdate", "percent==>>" + (int) (downloadSize * 100 / fileSize));
		return (int) (downloadSize * 100 / fileSize);
	}

	/**
	 * Records one thread's position under its id, then saves the whole map for the URL.
	 */
	public void update(int threadId, long pos, String downloadUrl) {
		YLog.e("AutoUpdate", "update==>>threadId=" + threadId + "pos=" + pos + "downloadUrl" + downloadUrl);
		data.put(threadId, pos);
		sqlite.update(downloadUrl, data);
	}

	public Handler getFinishHandler() {
		return finishHandler;
	}

	public File getSaveFile() {
		return saveFile;
	}

	public boolean isRun() {
		return isRun;
	}

	public void setRun(boolean isRun) {
		this.isRun = isRun;
	}

}
