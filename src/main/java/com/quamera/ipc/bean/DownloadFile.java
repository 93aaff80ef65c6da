package com.quamera.ipc.bean;

/** A download's state for one file: status 1 queued, 2 downloading (progress in percent), 4 not downloaded. */
public class DownloadFile {
	public String filename;
	public int progress;
	public int status;
}
