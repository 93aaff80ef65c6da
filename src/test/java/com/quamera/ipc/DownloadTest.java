/*
 * Drives the download queue of DeviceFileActivity through its list rows and through
 * DownloadManager directly, checking that transfers run one at a time, in queue order, and that
 * cancelled or failed files drop out of the queue. In these assertions a row's download status 1
 * reads as queued, 2 as transferring, 3 as finished and 4 as cancelled or failed. The SDK copies
 * 32 KiB chunks every 25 ms, about 1.3 MB a second, so each file's recorded size sets how long its
 * transfer runs.
 */
package com.quamera.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListAdapter;

import com.quamera.ipc.activity.DeviceFileActivity;
import com.quamera.ipc.activity.PlayBackActivity_H;
import com.quamera.ipc.util.DownloadManager;
import com.quamera.ipc.util.TableDownloadFileInfoUtil;
import com.quamera.ipc.util.Utils;
import com.quamera.ipc.util.VideoEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends AppTest {
	/**
	 * The assertions treat row 0 as A, row 1 as B and row 2 as C, so the list shows names in
	 * descending order.
	 */
	private static final String A = "20261203-100000.mp4", B = "20261202-100000.mp4", C = "20261201-100000.mp4";

	/**
	 * sizeA sets how long A transfers: 1,000,000 bytes takes 31 chunks, under a second, while
	 * 5,000,000 bytes takes 153 chunks, nearly four seconds, which leaves time to cancel it
	 * mid-run.
	 */
	private DeviceFileActivity openWith(int sizeA) throws Exception {
		record("cam01", A, sizeA);
		record("cam01", B, 300000);
		record("cam01", C, 200000);
		return open("cam01");
	}

	/**
	 * Reads the adapter's item afresh on each call, so a waitFor condition built on it sees the
	 * current status and progress.
	 */
	private static VideoEntity row(DeviceFileActivity activity, int position) {
		return (VideoEntity) list(activity).getAdapter().getItem(position);
	}

	/** Presses the row's download or cancel button. */
	private static void press(DeviceFileActivity activity, int position) {
		// A null convertView makes the adapter build a new row view for this position, so the
		// click reaches that item's own button listener.
		ListAdapter adapter = list(activity).getAdapter();
		adapter.getView(position, null, list(activity)).findViewById(R.id.item_download).performClick();
	}

	/** Presses the row's download button and waits until its file is queued: each press queues on a thread of its own. */
	private static void download(DeviceFileActivity activity, int position) throws Exception {
		press(activity, position);
		waitFor(() -> row(activity, position).getDownStatus() == 1);
		// Polls for up to 500 × 10 ms, about five seconds, and returns without failing if the name
		// never reaches the queue.
		for (int i = 0; i < 500 && !DownloadManager.getInstance().getIngFilename().contains(row(activity, position).getName()); i++) {
			Thread.sleep(10);
		}
	}

	@Test
	public void queuedFilesDownloadOneAfterAnotherAndPlayLocally() throws Exception {
		DeviceFileActivity activity = openWith(1000000);
		download(activity, 0);
		download(activity, 1);
		// Row 1 must still be queued while row 0 shows progress, which proves the second file
		// waits for the first.
		waitFor(() -> row(activity, 0).getDownStatus() == 2 && row(activity, 0).getProgress() > 0
				&& row(activity, 1).getDownStatus() == 1);
		waitFor(() -> row(activity, 1).getDownStatus() == 3);
		assertEquals(3, row(activity, 0).getDownStatus());
		// 300,000 bytes arrive as nine full chunks plus 5,088 bytes, so a full-length copy shows
		// that every chunk was written.
		assertEquals(300000, new File(Utils.LOCAL_DATA_PATH + B).length());
		assertTrue(new TableDownloadFileInfoUtil(activity).checkFileDownload(A));
		assertEquals(Collections.emptyList(), DownloadManager.getInstance().getIngFilename());

		// Clicks row 1 (B), which is downloaded, so the activity opens local playback.
		list(activity).performItemClick(null, 1, 1);
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(PlayBackActivity_H.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cancelTakesAQueuedFileOutAndStopsTheRunningOne() throws Exception {
		DeviceFileActivity activity = openWith(5000000);
		download(activity, 0);
		download(activity, 1);
		download(activity, 2);
		waitFor(() -> row(activity, 0).getDownStatus() == 2 && row(activity, 1).getDownStatus() == 1);
		// Pressing a queued row cancels it: its status becomes 4 and the queue keeps the others in
		// their order.
		press(activity, 1);
		waitFor(() -> row(activity, 1).getDownStatus() == 4);
		assertEquals(Arrays.asList(A, C), DownloadManager.getInstance().getIngFilename());

		// Pressing the running row stops A mid-transfer, then C, still queued, runs to completion.
		press(activity, 0);
		waitFor(() -> row(activity, 0).getDownStatus() == 4 && row(activity, 2).getDownStatus() == 3);
		assertFalse(new File(Utils.LOCAL_DATA_PATH + A).exists());
		assertFalse(new File(Utils.LOCAL_DATA_PATH + B).exists());
	}

	@Test
	public void aFileTheDeviceCannotSendFailsAndTheNextStarts() throws Exception {
		DeviceFileActivity activity = openWith(1000000);
		// Removing B from the device folder makes the SDK's transfer throw and report (0, 1),
		// which the app treats as a failure.
		new File(devices, "cam01/" + B).delete();
		download(activity, 0);
		download(activity, 1);
		download(activity, 2);
		waitFor(() -> row(activity, 2).getDownStatus() == 3);
		assertEquals(B + "下载失败!", ShadowToast.getTextOfLatestToast());
		assertEquals(4, row(activity, 1).getDownStatus());
	}

	@Test
	public void queueKeepsOrderWithoutDuplicatesAndStartsTheNextWhenOneIsDone() throws Exception {
		// Only A and B are recorded; C is taken out before it could ever start.
		record("cam01", A, 5000000);
		record("cam01", B, 1000);
		DownloadManager manager = DownloadManager.getInstance();
		manager.addDownload(A, "cam01");
		manager.addDownload(B, "cam01");
		manager.addDownload(C, "cam01");
		manager.addDownload(A, "cam01");
		assertEquals(Arrays.asList(A, B, C), manager.getIngFilename());
		manager.removeDownload(C, "cam01");
		// After 300 ms, A (about four seconds long) still runs, so B must not have started.
		Thread.sleep(300);
		assertFalse(new File(Utils.LOCAL_DATA_PATH + B).exists());
		// Once A is removed this way, B's 1,000-byte transfer starts and completes.
		manager.removeDownloadNext(A, "cam01");
		waitFor(() -> new File(Utils.LOCAL_DATA_PATH + B).length() == 1000);
		manager.downloadDone(B, "cam01");
		assertEquals(Collections.emptyList(), manager.getIngFilename());
	}
}
