/*
 * Downloads the build for Util.netversion on a daemon thread into a .part file beside the target,
 * then renames it on completion. onStartCommand either sets the stop flag or starts a new worker.
 * Each new worker first joins the previous one, and a worker that has been replaced sees it is no
 * longer current and quits without posting. Resuming sends a Range header for the bytes already
 * saved: a 206 reply appends to the file, while a 200 reply rewrites it from zero. lastProgress
 * keeps the last posted percentage so that stop and failure events can repeat it.
 */
package com.LanmeLia.alainmall2;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.mall.model.MessageEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version (Util.getdownloadurl(Util.netversion)) into the app's files dir.
 * Extra "downloadtype": "start" (resumes a stopped download), "stop", "restart" (from the
 * beginning). Progress goes out on EventBus as MessageEvent: "下载中" with the percentage,
 * "停止下载", "下载失败", and "下载完成" at 100.
 */
public class DownloadService extends Service {
	/**
	 * Volatile so the worker thread sees a stop set from onStartCommand on the main thread.
	 */
	private volatile boolean stopRequested;
	private volatile Thread worker;
	private int lastProgress;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String type = intent == null ? null : intent.getStringExtra("downloadtype");
		if ("stop".equals(type)) {
			stopRequested = true;
		} else if ("start".equals(type) || "restart".equals(type)) {
			// A live worker that has not been stopped is left alone on start, so repeated taps do
			// not open parallel downloads; restart always replaces the worker.
			if (worker == null || !worker.isAlive() || stopRequested || "restart".equals(type)) {
				start("restart".equals(type));
			}
		}
		// Not sticky, so the service is not recreated after the process is killed; the .part file
		// stays on disk for a later start.
		return START_NOT_STICKY;
	}

	/** The file the version is saved to. */
	public static File target(android.content.Context context, String version) {
		return new File(context.getFilesDir(), "alainmall2_" + version + ".apk");
	}

	private void start(final boolean fromStart) {
		stopRequested = false;
		final String version = Util.netversion;
		final File file = target(this, version);
		final File part = new File(file.getPath() + ".part");
		// Captured before worker is reassigned, so the new thread can wait for the old one to
		// close its file.
		final Thread previous = worker;
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				if (previous != null) {
					try {
						// If the wait is interrupted, the new worker gives up without downloading.
						previous.join();
					} catch (InterruptedException e) {
						return;
					}
				}
				if (fromStart) {
					// Restart deletes the partial file only after the old worker has finished, so
					// the old worker cannot write into a file that is starting over.
					part.delete();
				}
				download(Util.getdownloadurl(version), file, part);
			}
		});
		worker.setDaemon(true);
		worker.start();
	}

	private void download(String address, File file, File part) {
		HttpURLConnection con = null;
		try {
			long have = part.exists() ? part.length() : 0;
			con = (HttpURLConnection) new URL(Web.map(address)).openConnection();
			con.setConnectTimeout(15000);
			con.setReadTimeout(15000);
			if (have > 0) {
				con.setRequestProperty("Range", "bytes=" + have + "-");
			}
			int code = con.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				throw new java.io.IOException("HTTP " + code);
			}
			// A 200 reply means the server ignored the range, so the file is rewritten and the
			// byte count restarts at zero.
			boolean append = code == HttpURLConnection.HTTP_PARTIAL;
			if (!append) {
				have = 0;
			}
			// The total is the saved bytes plus the remaining length: 4 000 000 saved and 6 000
			// 000 sent gives 10 000 000. An unknown length gives -1, which shows as 0 percent
			// throughout.
			long total = con.getContentLength() < 0 ? -1 : have + con.getContentLength();
			InputStream in = con.getInputStream();
			FileOutputStream out = new FileOutputStream(part, append);
			byte[] buf = new byte[8192];
			int n;
			long done = have;
			post("下载中", percent(done, total));
			try {
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					done += n;
					int p = percent(done, total);
					// 100 is held back here and posted only with 下载完成 after the rename.
					if (p != lastProgress && p < 100) {
						post("下载中", p);
					}
					// A worker replaced by a newer one also stops here, but only the current
					// worker posts 停止下载.
					if (stopRequested || Thread.currentThread() != worker) {
						out.close();
						in.close();
						if (Thread.currentThread() == worker) {
							post("停止下载", lastProgress);
						}
						return;
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// Any existing file of that name is removed first so the rename can take its place.
			file.delete();
			part.renameTo(file);
			post("下载完成", 100);
		} catch (Exception e) {
			if (Thread.currentThread() == worker) {
				post("下载失败", lastProgress);
			}
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	private static int percent(long done, long total) {
		if (total <= 0) {
			return 0;
		}
		// Rounds down and caps at 100: 2 500 000 of 10 000 000 gives 25.
		return (int) Math.min(100, done * 100 / total);
	}

	private void post(String state, int progress) {
		lastProgress = progress;
		EventBus.getDefault().post(new MessageEvent(state, progress));
	}
}
