/*
 * Mutable row state for one recording, shared by the caller's list and the adapter. name is the
 * key that rows are found by. size is in bytes, as passed to formatFileSize. progress is a
 * percent, shown only while downStatus is 2. select backs the row's checkbox in select mode.
 */
package com.quamera.ipc.util;

/** One recording in the list. downStatus: 1 queued, 2 downloading, 3 downloaded, 4 not downloaded. */
public class VideoEntity {
	private String name;
	/**
	 * As an int, the size can hold at most Integer.MAX_VALUE bytes, about 2 GB.
	 */
	private int size;
	private String filepath;
	private int downStatus;
	private int progress;
	private boolean alarm;
	private boolean download;
	private boolean select;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getSize() { return size; }
	public void setSize(int size) { this.size = size; }
	public void setFilepath(String filepath) { this.filepath = filepath; }
	public int getDownStatus() { return downStatus; }
	public void setDownStatus(int downStatus) { this.downStatus = downStatus; }
	public int getProgress() { return progress; }
	public void setProgress(int progress) { this.progress = progress; }
	public boolean isAlarm() { return alarm; }
	public void setAlarm(boolean alarm) { this.alarm = alarm; }
	public void setDownload(boolean download) { this.download = download; }
	public boolean isSelect() { return select; }
	public void setSelect(boolean select) { this.select = select; }
}
