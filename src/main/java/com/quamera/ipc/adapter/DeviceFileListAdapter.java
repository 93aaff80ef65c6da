/*
 * Binds VideoEntity items to list rows and turns row actions into Handler messages, so the screen
 * does the actual work. Rows are matched by name through find, and the adapter changes the same
 * entity objects the caller holds. Any change shows only after notifyDataSetChanged redraws the
 * rows. Download progress is applied in a Runnable posted to the handler, so the entities change
 * only on the handler's thread.
 */
package com.quamera.ipc.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.quamera.ipc.R;
import com.quamera.ipc.activity.DeviceFileActivity;
import com.quamera.ipc.bean.DownloadFile;
import com.quamera.ipc.util.TableDownloadFileInfoUtil;
import com.quamera.ipc.util.VideoEntity;

import java.util.List;

/**
 * The recordings list. A row's button sends the screen's handler message 17 (download) or 4
 * (cancel) with the row's position; a row tap in select mode sends message 8 (recount).
 */
public class DeviceFileListAdapter extends BaseAdapter {
	private final List<VideoEntity> list;
	private final Context context;
	private final Handler handler;

	public DeviceFileListAdapter(List<VideoEntity> list, Context context, ListView listView, Handler handler) {
		this.list = list;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when one is passed in. Every field is set again below, because
		// a reused row still shows the previous item's state.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_device_file, parent, false);
		}
		final VideoEntity entity = list.get(position);
		CheckBox check = convertView.findViewById(R.id.item_check);
		// Visibility follows the static flag DeviceFileActivity.isSelectModel, so a change of mode
		// appears only after the list is redrawn.
		check.setVisibility(DeviceFileActivity.isSelectModel ? View.VISIBLE : View.GONE);
		check.setChecked(entity.isSelect());
		((TextView) convertView.findViewById(R.id.item_name)).setText(entity.getName());
		// Status 4, and any value not listed here, leaves the state text empty. A status of 2 with
		// progress 40 shows "40%".
		String state = "";
		switch (entity.getDownStatus()) {
		case 1: state = context.getString(R.string.queued); break;
		case 2: state = entity.getProgress() + "%"; break;
		case 3: state = context.getString(R.string.downloaded); break;
		}
		((TextView) convertView.findViewById(R.id.item_info))
				.setText(Formatter.formatFileSize(context, entity.getSize()) + "  " + state);
		Button button = convertView.findViewById(R.id.item_download);
		// Downloaded rows (3) hide the button. Status 4 offers download; queued (1) and
		// downloading (2) rows offer cancel.
		button.setVisibility(entity.getDownStatus() == 3 ? View.GONE : View.VISIBLE);
		button.setText(entity.getDownStatus() == 4 ? R.string.download : R.string.cancel);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The status is read when the button is clicked, not when the row was bound, so a
				// row whose status changed since binding still sends the matching message. The
				// position goes in arg1.
				handler.sendMessage(Message.obtain(handler, entity.getDownStatus() == 4 ? 17 : 4, position, 0));
			}
		});
		return convertView;
	}

	public void adapterNotify() {
		notifyDataSetChanged();
	}

	/** Toggles the row's selection and has the screen recount. */
	public void sendItemCheckClick(String filename) {
		VideoEntity entity = find(filename);
		if (entity != null) {
			entity.setSelect(!entity.isSelect());
			notifyDataSetChanged();
		}
		// Sent even when no row has that name, so the screen recounts in every case.
		handler.sendEmptyMessage(8);
	}

	/**
	 * Takes the download's values now, as the caller reuses the object, and updates the row on the
	 * main thread; 100 percent marks it downloaded and records it.
	 */
	public void sendHandlerMsg(DownloadFile downloadFile) {
		final String filename = downloadFile.filename;
		final int progress = downloadFile.progress;
		final int status = downloadFile.status;
		handler.post(new Runnable() {
			@Override
			public void run() {
				VideoEntity entity = find(filename);
				if (entity == null) {
					return;
				}
				entity.setProgress(progress);
				entity.setDownStatus(status);
				// Only status 2 at 100 percent is promoted to downloaded (3). The name is then
				// inserted into download_file, where a repeat insert is ignored.
				if (status == 2 && progress == 100) {
					entity.setDownStatus(3);
					entity.setDownload(true);
					new TableDownloadFileInfoUtil(context).insert(filename);
				}
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * Linear search by exact name. When names repeat, the first match wins; when none matches, it
	 * returns null.
	 */
	private VideoEntity find(String filename) {
		for (VideoEntity entity : list) {
			if (entity.getName().equals(filename)) {
				return entity;
			}
		}
		return null;
	}
}
