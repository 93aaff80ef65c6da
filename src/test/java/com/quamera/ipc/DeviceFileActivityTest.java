/*
 * Robolectric tests for the recordings screen, run against device folders under a temporary
 * directory. Each test puts two alarm recordings and two ordinary recordings on device cam01,
 * opens the screen, and drives it through clicks, dialogs and touch events. Loading, deleting and
 * recounting finish through main looper messages, so tests use waitFor before asserting. The tests
 * cover list order and storage, record type filters, day picking, local and remote playback,
 * select mode, batch delete, pull to refresh, and the back button.
 */
package com.quamera.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.libdoyog.sdk.FileItem;
import com.quamera.ipc.activity.DeviceFileActivity;
import com.quamera.ipc.activity.PlayBackActivity_H;
import com.quamera.ipc.activity.PlayerBackActivity;
import com.quamera.ipc.util.TableDownloadFileInfoUtil;
import com.quamera.ipc.util.TableSDCardFileInfoUtil;
import com.quamera.ipc.util.Utils;
import com.quamera.ipc.view.TitleBarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceFileActivityTest extends AppTest {
	/**
	 * The names follow a yyyyMMdd-HHmmss pattern, which the order assertions rely on. A2 (the 4th)
	 * is newer than A1 (the 2nd), and C2 (the 3rd) is newer than C1 (the 1st).
	 */
	private static final String A1 = "20261202-021500.mp4", A2 = "20261204-220000.mp4";
	private static final String C1 = "20261201-080000.mp4", C2 = "20261203-193000.mp4";

	@Before
	public void fillDevice() throws Exception {
		// Each file has a different size, so the stored filesize can be matched to its own file.
		record("cam01", "alarm/" + A1, 60000);
		record("cam01", "alarm/" + A2, 70000);
		record("cam01", C1, 120000);
		record("cam01", C2, 90000);
	}

	private static TextView title(DeviceFileActivity activity) {
		return activity.findViewById(R.id.title_text);
	}

	private static TitleBarView titleBar(DeviceFileActivity activity) {
		return activity.findViewById(R.id.sept_title_bar);
	}

	/**
	 * performItemClick with a null view runs the list's item listener, with the position passed as
	 * both position and id.
	 */
	private static void tapRow(DeviceFileActivity activity, int position) {
		list(activity).performItemClick(null, position, position);
	}

	@Test
	public void openListsAlarmsFirstNewestFirstAndLaterOpensReadTheStore() throws Exception {
		DeviceFileActivity activity = open("cam01");
		// Alarms come first, then ordinary recordings, each group newest first.
		assertEquals(Arrays.asList(A2, A1, C2, C1), names(activity));
		assertEquals(View.GONE, activity.findViewById(R.id.empty_devicefile).getVisibility());

		// The first open has already saved the device's list into sdcard_file.
		List<FileItem> stored = new TableSDCardFileInfoUtil(activity).query("cam01");
		assertEquals(4, stored.size());
		for (FileItem item : stored) {
			File f = new File(item.full_filename);
			assertEquals(f.getName(), item.filename);
			assertEquals(f.length(), item.filesize);
			// Files under the alarm folder are stored with filetype 3, and ordinary files with
			// filetype 1.
			assertEquals(f.getParentFile().getName().equals("alarm") ? 3 : 1, item.filetype);
		}
		// A file added after the first open is missing on reopen, because later opens read the
		// stored list instead of the device.
		record("cam01", "20261205-090000.mp4", 1000);
		assertEquals(Arrays.asList(A2, A1, C2, C1), names(open("cam01")));
	}

	@Test
	public void deviceWithNoRecordingsKeepsTheEmptyView() throws Exception {
		DeviceFileActivity activity = open("cam02");
		// A device with no recordings gives zero rows, and the empty view stays visible.
		assertEquals(0, list(activity).getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_devicefile).getVisibility());
	}

	@Test
	public void recordTypeMenuFiltersAndTheShadowClosesIt() throws Exception {
		DeviceFileActivity activity = open("cam01");
		View menu = activity.findViewById(R.id.select_recordType), shadow = activity.findViewById(R.id.shadownmLayout);
		// The menu and its shadow overlay open together, and a tap on the shadow closes both.
		activity.findViewById(R.id.record_btn).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertEquals(View.VISIBLE, shadow.getVisibility());
		shadow.performClick();
		assertEquals(View.GONE, menu.getVisibility());
		assertEquals(View.GONE, shadow.getVisibility());

		activity.findViewById(R.id.record_btn).performClick();
		// rtype2 shows only alarms, rtype3 only ordinary recordings, and rtype1 all of them. Each
		// choice closes the menu, and the alarm choice also relabels the record text.
		activity.findViewById(R.id.rtype2).performClick();
		assertEquals(Arrays.asList(A2, A1), names(activity));
		assertEquals(activity.getString(R.string.record_alarm), activity.<TextView>findViewById(R.id.record_Text).getText());
		assertEquals(View.GONE, menu.getVisibility());
		activity.findViewById(R.id.rtype3).performClick();
		assertEquals(Arrays.asList(C2, C1), names(activity));
		activity.findViewById(R.id.rtype1).performClick();
		assertEquals(Arrays.asList(A2, A1, C2, C1), names(activity));

		// A second tap on record_btn toggles the menu closed again.
		activity.findViewById(R.id.record_btn).performClick();
		activity.findViewById(R.id.record_btn).performClick();
		assertEquals(View.GONE, menu.getVisibility());
	}

	@Test
	public void pickingADayAsksTheDeviceForThatDay() throws Exception {
		DeviceFileActivity activity = open("cam01");
		// Files from the 4th, 5th and 6th are added after the screen opened. Only the two dated
		// the 5th should arrive, including those at exactly 00:00:00 and 23:59:59.
		record("cam01", "20261205-000000.mp4", 1000);
		record("cam01", "alarm/20261205-235959.mp4", 1000);
		record("cam01", "20261206-000000.mp4", 1000);
		record("cam01", "20261204-235959.mp4", 1000);
		pickDay(activity, 5);
		// The day's files arrive asynchronously, so the test waits until one of them is listed.
		waitFor(() -> names(activity).contains("20261205-000000.mp4"));
		assertEquals("2026-12-05", activity.<TextView>findViewById(R.id.time_Text).getText().toString());
		// The day's files join the existing list in its order. The 5th's alarm at 23:59:59 leads
		// the alarms, the 5th's ordinary file leads its group, and the files from the 4th and 6th
		// stay out.
		assertEquals(Arrays.asList("20261205-235959.mp4", A2, A1, "20261205-000000.mp4", C2, C1), names(activity));
	}

	private static void pickDay(DeviceFileActivity activity, int day) {
		activity.findViewById(R.id.time_btn).performClick();
		activity.findViewById(R.id.ttype2).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so 11 is December, which matches the recordings'
		// names.
		dialog.updateDate(2026, 11, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void dayPickedUnderTheAlarmFilterKeepsTheFilterAndTheOrdinaryRecordings() throws Exception {
		DeviceFileActivity activity = open("cam01");
		record("cam01", "alarm/20261205-120000.mp4", 1000);
		record("cam01", "20261205-130000.mp4", 1000);
		activity.findViewById(R.id.record_btn).performClick();
		activity.findViewById(R.id.rtype2).performClick();
		// The alarm filter stays on after a day is picked, so only the day's alarm is shown.
		pickDay(activity, 5);
		waitFor(() -> names(activity).contains("20261205-120000.mp4"));
		assertEquals(Arrays.asList("20261205-120000.mp4", A2, A1), names(activity));
		activity.findViewById(R.id.record_btn).performClick();
		activity.findViewById(R.id.rtype1).performClick();
		// Switching back to all reveals the day's ordinary file, which was fetched but hidden by
		// the filter.
		assertEquals(Arrays.asList("20261205-120000.mp4", A2, A1, "20261205-130000.mp4", C2, C1), names(activity));
	}

	@Test
	public void tapOnARecordingOnTheDeviceOpensRemotePlaybackWithItsLength() throws Exception {
		DeviceFileActivity activity = open("cam01");
		// Row 2 is C2 in the default order. The flength of 2 asserted below is the length the
		// screen gives for this 90000-byte file.
		tapRow(activity, 2);
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayerBackActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("cam01", intent.getStringExtra("deviceId"));
		assertEquals(C2, intent.getStringExtra("filename"));
		assertEquals(2, intent.getIntExtra("flength", 0));
	}

	@Test
	public void tapOnADownloadedRecordingPlaysTheLocalCopyOrToastsWhenItIsGone() throws Exception {
		DeviceFileActivity activity = open("cam01");
		// Marking C1 as downloaded and creating its file under LOCAL_DATA_PATH makes a tap on row
		// 3 (C1) play the local copy.
		new TableDownloadFileInfoUtil(activity).insert(C1);
		File copy = new File(Utils.LOCAL_DATA_PATH + C1);
		copy.createNewFile();
		tapRow(activity, 3);
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayBackActivity_H.class.getName(), intent.getComponent().getClassName());
		assertEquals(copy.getPath(), intent.getStringExtra("vedioPath"));

		// C1 is still marked downloaded but its file is gone, so the tap shows localFile_error
		// instead of starting playback.
		copy.delete();
		tapRow(activity, 3);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(activity.getString(R.string.localFile_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void selectModeCountsSelectsAllAndCancels() throws Exception {
		DeviceFileActivity activity = open("cam01");
		// The right button enters select mode, and the title then reads selected over total, here
		// 0/4.
		titleBar(activity).getBtnRight().performClick();
		waitFor(() -> "0/4".equals(title(activity).getText().toString()));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.batchDelete).getVisibility());
		tapRow(activity, 1);
		waitFor(() -> "1/4".equals(title(activity).getText().toString()));
		// A row tap toggles its selection, so tapping row 1 twice returns the count to 0/4.
		tapRow(activity, 1);
		waitFor(() -> "0/4".equals(title(activity).getText().toString()));

		// At 0/4, the right button selects every row, giving 4/4, and its text becomes
		// cancel_select. Pressing it again clears the selection.
		titleBar(activity).getBtnRight().performClick();
		waitFor(() -> "4/4".equals(title(activity).getText().toString()));
		assertEquals(activity.getString(R.string.cancel_select), titleBar(activity).getBtnRight().getText().toString());
		titleBar(activity).getBtnRight().performClick();
		waitFor(() -> "0/4".equals(title(activity).getText().toString()));

		// In select mode the left button leaves the mode instead of closing the screen. The title
		// returns to backPlay, and a row tap opens playback again.
		titleBar(activity).getBtnLeft().performClick();
		waitFor(() -> activity.getString(R.string.backPlay).equals(title(activity).getText().toString()));
		assertFalse(DeviceFileActivity.isSelectModel);
		assertEquals(View.GONE, activity.findViewById(R.id.batchDelete).getVisibility());
		tapRow(activity, 0);
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
	}

	/** Enters select mode, selects the rows and answers the delete dialog with the button. */
	private static void deleteRows(DeviceFileActivity activity, int button, int... rows) throws Exception {
		titleBar(activity).getBtnRight().performClick();
		waitFor(() -> DeviceFileActivity.isSelectModel);
		for (int row : rows) {
			tapRow(activity, row);
		}
		// Runs the recount messages from the row taps before delete is pressed.
		shadowOf(getMainLooper()).idle();
		activity.findViewById(R.id.batchDelete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
	}

	@Test
	public void batchDeleteRemovesTheSelectedRecordingsFromDeviceAndList() throws Exception {
		DeviceFileActivity activity = open("cam01");
		// Rows 0 and 3 are A2 and C1 in the default order.
		deleteRows(activity, DialogInterface.BUTTON_POSITIVE, 0, 3);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && !DeviceFileActivity.isSelectModel);
		assertEquals(activity.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(A1, C2), names(activity));
		// Both files are gone from the device folder too.
		assertFalse(new File(devices, "cam01/alarm/" + A2).exists());
		assertFalse(new File(devices, "cam01/" + C1).exists());
		activity.findViewById(R.id.record_btn).performClick();
		activity.findViewById(R.id.rtype2).performClick();
		assertEquals(Arrays.asList(A1), names(activity));
		activity.findViewById(R.id.record_btn).performClick();
		activity.findViewById(R.id.rtype1).performClick();
		// A fresh open reads sdcard_file, so this checks that the deleted rows also left the
		// stored list.
		assertEquals(Arrays.asList(A1, C2), names(open("cam01")));

		// Answering with the negative button deletes nothing: the dialog is still the latest one,
		// two rows remain, and A1's file still exists.
		deleteRows(activity, DialogInterface.BUTTON_NEGATIVE, 0);
		assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertEquals(2, list(activity).getCount());
		assertTrue(new File(devices, "cam01/alarm/" + A1).exists());
	}

	@Test
	public void batchDeleteThatTheDeviceRefusesKeepsTheRows() throws Exception {
		DeviceFileActivity activity = open("cam01");
		// Deleting C2's file beforehand makes the device refuse the delete, so the toast shows
		// delete_fail and all four rows stay.
		new File(devices, "cam01/" + C2).delete();
		deleteRows(activity, DialogInterface.BUTTON_POSITIVE, 2);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(activity.getString(R.string.delete_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(4, list(activity).getCount());
	}

	@Test
	public void pullToRefreshEndsAfterASecondWithTheLastUpdatedLabel() throws Exception {
		DeviceFileActivity activity = open("cam01");
		PullToRefreshScrollView refresh = activity.findViewById(R.id.filescrollview);
		// A drag from y 10 down to 600 in 30-pixel steps pulls the view far enough that releasing
		// it starts a refresh.
		long t = SystemClock.uptimeMillis();
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 30; y <= 600; y += 30) {
			refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 600, 0));
		assertTrue(refresh.isRefreshing());
		// The refresh ends by itself, and the sub label then shows the time in mdSdf's MM-dd HH:mm
		// form. The comparison is to the minute, so a minute boundary crossed between refresh and
		// assert makes it fail.
		waitFor(() -> !refresh.isRefreshing());
		TextView label = refresh.findViewById(com.handmark.pulltorefresh.library.R.id.pull_to_refresh_sub_text);
		assertEquals(Utils.mdSdf.format(new java.util.Date()), label.getText().toString());
	}

	@Test
	public void backButtonClosesTheScreen() throws Exception {
		DeviceFileActivity activity = open("cam01");
		// Outside select mode, the left button finishes the activity.
		titleBar(activity).getBtnLeft().performClick();
		assertTrue(activity.isFinishing());
	}
}
