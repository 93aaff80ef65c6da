/*
 * Stand-in for the camera SDK (the SDK and the camera can't be had). It simulates cameras on this
 * machine's folders: the root, the system property doyog.devices (default stubs/devices), holds a
 * folder per device named by its id; its files are the device's recordings, named by their start
 * time yyyyMMdd-HHmmss, those in its alarm subfolder being alarm recordings. A recording plays at
 * BYTES_PER_SECOND, which gives its length. Downloads copy the file in chunks on a thread; live
 * view sends a moving 640x360 RGB_565 test pattern a few times a second.
 */
package com.libdoyog.sdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DoyogAPI {
	public static final int BYTES_PER_SECOND = 50000;
	private static final int CHUNK = 32 * 1024;
	private static final DoyogAPI instance = new DoyogAPI();
	private volatile DoyogSDKCallBack callBack;
	private final Set<String> downloads = ConcurrentHashMap.newKeySet();
	private final Set<String> liveDevices = ConcurrentHashMap.newKeySet();

	public interface DoyogSDKCallBack {
		void RespDeviceItem(String devId, String devAlias);
		void RespDeviceNetworkStatus(String devId, int status);
		void RespDeviceNotifyStatus(String devId, int name, int status);
		void RespDevicePushNotify(String devId, int type, String alert);
		void GetAudioStreamData(String devId, byte[] audiobuffer, int size);
		void GetVideoStreamData(String devId, byte[] videobuffer, int size, int size_type, int data_type, int timestamp);
		void RespCurrentDownloadFileBytes(String devId, String filename, int totalbytes, int sentbytes);
	}

	public static DoyogAPI getInstance() {
		return instance;
	}

	private static File root() {
		return new File(System.getProperty("doyog.devices", "stubs/devices"));
	}

	/** The recording's file on the device, or null. */
	private static File find(String devId, String name) {
		for (File f : new File[] { new File(root(), devId + "/" + name), new File(root(), devId + "/alarm/" + name) }) {
			if (f.isFile()) return f;
		}
		return null;
	}

	/** Keeps the one callback and reports every device folder online from the SDK's thread. */
	public void setSDKCallBak(final DoyogSDKCallBack cb) {
		callBack = cb;
		if (cb == null) return;
		new Thread() {
			public void run() {
				File[] devices = root().listFiles();
				for (File d : devices == null ? new File[0] : devices) {
					if (d.isDirectory()) cb.RespDeviceNetworkStatus(d.getName(), 1);
				}
			}
		}.start();
	}

	/** Fills out with the recordings whose name time lies in [start, end] (null: unbounded); returns their count. */
	public int DoyogLibGetAllFiles(String start, String end, int type, FileItem[] out, String devId) {
		List<FileItem> items = new ArrayList<FileItem>();
		for (String dir : new String[] { "", "alarm" }) {
			File[] files = new File(root(), devId + "/" + dir).listFiles();
			for (File f : files == null ? new File[0] : files) {
				String time = f.getName().length() >= 15 ? f.getName().substring(0, 15) : f.getName();
				if (!f.isFile() || start != null && time.compareTo(start) < 0 || end != null && time.compareTo(end) > 0) continue;
				FileItem item = new FileItem();
				item.filename = f.getName();
				item.filesize = (int) f.length();
				item.full_filename = f.getPath();
				item.filetype = dir.isEmpty() ? 1 : 3;
				items.add(item);
			}
		}
		int n = Math.min(items.size(), out.length);
		for (int i = 0; i < n; i++) out[i] = items.get(i);
		return n;
	}

	public int DoyogLibDeleteOneFile(String name, String devId) {
		File f = find(devId, name);
		return f != null && f.delete() ? 1 : 0;
	}

	/** "n=name,s=size,t=seconds", or "" when the device has no such recording. */
	public String DoyogLibGetRecordFileInfoS(String name, String devId) {
		File f = find(devId, name);
		if (f == null) return "";
		return "n=" + name + ",s=" + f.length() + ",t=" + (f.length() + BYTES_PER_SECOND - 1) / BYTES_PER_SECOND;
	}

	/** Copies the recording to savePath + name on a thread, reporting its bytes; (0, 1) when it can't be sent. */
	public int DoyogLibStartDownload(final String devId, final String name, final String savePath) {
		final String key = devId + "/" + name;
		downloads.add(key);
		new Thread() {
			public void run() {
				File f = find(devId, name);
				int total = f == null ? 0 : (int) f.length(), sent = 0;
				new File(savePath).mkdirs();
				try (InputStream in = new FileInputStream(f); OutputStream out = new FileOutputStream(savePath + name)) {
					report(devId, name, total, 0);
					byte[] buf = new byte[CHUNK];
					for (int n; downloads.contains(key) && (n = in.read(buf)) > 0; sent += n) {
						out.write(buf, 0, n);
						report(devId, name, total, sent + n);
						Thread.sleep(25);
					}
				} catch (Exception e) {
					report(devId, name, 0, 1);
				}
				downloads.remove(key);
			}
		}.start();
		return 1;
	}

	private void report(String devId, String name, int total, int sent) {
		DoyogSDKCallBack cb = callBack;
		if (cb != null) cb.RespCurrentDownloadFileBytes(devId, name, total, sent);
	}

	/** 1 when a running transfer was stopped, else 0. */
	public int DoyogLibStopDownload(String devId, String name) {
		return downloads.remove(devId + "/" + name) ? 1 : 0;
	}

	public int DoyogLibStartDecVideo(int channels) {
		return 1;
	}

	/** 1 turns live view on for the device (1 returned), 0 turns it off; an unknown device gives 0. */
	public int DoyogLibStartLiveViewOnOff(int onoff, final String devId) {
		if (onoff == 0) return liveDevices.remove(devId) ? 1 : 0;
		if (devId == null || !new File(root(), devId).isDirectory()) return 0;
		if (liveDevices.add(devId)) {
			new Thread() {
				public void run() {
					byte[] frame = new byte[640 * 360 * 2];
					for (int t = 0; liveDevices.contains(devId); t++) {
						for (int i = 0; i < frame.length; i += 2) {
							// Vertical bars, red and blue, moving 8 pixels a frame (little-endian RGB_565).
							int color = ((i / 2 % 640 + t * 8) / 80 % 2 == 0) ? 0xF800 : 0x001F;
							frame[i] = (byte) color;
							frame[i + 1] = (byte) (color >> 8);
						}
						DoyogSDKCallBack cb = callBack;
						if (cb != null) cb.GetVideoStreamData(devId, frame, frame.length, 0, 0, t);
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			}.start();
		}
		return 1;
	}
}
