package com.quamera.ipc.util;

import com.libdoyog.sdk.DoyogAPI;

import java.util.ArrayList;

/** The app's download queue: one file downloads from the device at a time, the rest wait in order. */
public class DownloadManager {
	private static final DownloadManager instance = new DownloadManager();
	private final ArrayList<String> queue = new ArrayList<String>();
	private String running;

	public static DownloadManager getInstance() {
		return instance;
	}

	/** Queues the file and starts it when nothing is downloading. */
	public synchronized void addDownload(String filename, String devId) {
		if (!queue.contains(filename)) {
			queue.add(filename);
		}
		startNext(devId);
	}

	/** The queued and running files. */
	public synchronized ArrayList<String> getIngFilename() {
		return new ArrayList<String>(queue);
	}

	/** The file is finished, downloaded or failed: its slot is freed and the next queued file starts. */
	public synchronized void downloadDone(String filename, String devId) {
		queue.remove(filename);
		if (filename.equals(running)) {
			running = null;
		}
		startNext(devId);
	}

	/** Takes a queued file out of the queue. */
	public synchronized void removeDownload(String filename, String devId) {
		queue.remove(filename);
	}

	/** Takes the stopped running file out and starts the next. */
	public synchronized void removeDownloadNext(String filename, String devId) {
		downloadDone(filename, devId);
	}

	private void startNext(String devId) {
		if (running == null && !queue.isEmpty()) {
			running = queue.get(0);
			DoyogAPI.getInstance().DoyogLibStartDownload(devId, running, Utils.LOCAL_DATA_PATH);
		}
	}
}
