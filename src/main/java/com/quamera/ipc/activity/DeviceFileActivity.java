/*
 * Lists the recordings stored on a camera device and lets the user filter them by record type and
 * by day, play one back, download or cancel it, and batch-delete a selection. GetFileThread loads
 * file records from a local SQLite cache or from the device through DoyogAPI and turns them into
 * VideoEntity objects. It then merges them on the main thread into alarmList and commList, and
 * rebuilds dataList, which the adapter shows, from those two groups. Blocking SDK and database
 * work runs in small Runnables on new threads, and each one reports back through UiHandler message
 * codes that change the views. SDK download callbacks reach the adapter through the shared
 * downloadFile object, and DownloadManager queues the transfers.
 */
package com.quamera.ipc.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.libdoyog.sdk.DoyogAPI;
import com.libdoyog.sdk.FileItem;
import com.quamera.ipc.R;
import com.quamera.ipc.adapter.DeviceFileListAdapter;
import com.quamera.ipc.bean.DownloadFile;
import com.quamera.ipc.listener.TitleLBtnOnclickListener;
import com.quamera.ipc.util.DownloadManager;
import com.quamera.ipc.util.ScreenUtil;
import com.quamera.ipc.util.TableDownloadFileInfoUtil;
import com.quamera.ipc.util.TableSDCardFileInfoUtil;
import com.quamera.ipc.util.Utils;
import com.quamera.ipc.util.VideoEntity;
import com.quamera.ipc.view.LoadingDialog;
import com.quamera.ipc.view.NoScrollListView;
import com.quamera.ipc.view.TitleBarView;
import com.quamera.ipc.widget.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class DeviceFileActivity extends BaseActivity implements View.OnClickListener ,DoyogAPI.DoyogSDKCallBack{

	/**
	 * Set by handler message 5 and cleared by message 6; being public and static, other classes
	 * can read select mode without a reference to this activity.
	 */
	public static boolean isSelectModel = false;
	private Context context;
	private String deviceId;
	private RelativeLayout record_btn, time_btn,batchDelete;
	private TextView ttype1, ttype2, rtype1, rtype2, rtype3, record_Text,time_Text;
	private LinearLayout select_recordType, select_recordtime;
	private TitleBarView sept_title_bar;
	private View shadownmLayout;
	/**
	 * dataList is the list handed to the adapter; alarmList and commList keep every loaded file
	 * split by its alarm flag, so a record-type filter can rebuild dataList from them without
	 * asking the device again.
	 */
	private ArrayList<VideoEntity> dataList = new ArrayList<VideoEntity>();
	private List<VideoEntity> alarmList = new ArrayList<VideoEntity>();
	private List<VideoEntity> commList = new ArrayList<VideoEntity>();
	/**
	 * Record whether the last click opened the matching menu, so a second click on the same button
	 * leaves it closed.
	 */
	private boolean showRecordType = false;
	private boolean showTimeType = false;
	private DeviceFileListAdapter listAdapter;
	private UiHandler uiHandler;
	private NoScrollListView filelistview;
	// 下拉组件
	private PullToRefreshScrollView mPullRefreshScrollView;
	private LoadingDialog LoadingDlg;
	/**
	 * Written before a playback thread starts and read later by handler cases 15 and 23;
	 * downloadOneFile also overwrites it.
	 */
	private String backPlayFilename;
	private DoyogAPI doyogAPI;
	/**
	 * A single object reused for every download status update: each update overwrites its name,
	 * progress and status fields before passing it to the adapter.
	 */
	public DownloadFile downloadFile = new DownloadFile();
	/**
	 * Last whole percentage passed to the adapter; callbacks that round to the same percentage are
	 * dropped.
	 */
	private long currDownloadProgress = 0;
	/**
	 * Tracks the select-all toggle in select mode; message 5 resets it to false.
	 */
	private boolean selectAll = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_file);
		// Created on the main thread, so the no-argument Handler constructor binds it to the main
		// looper and every handleMessage case runs there.
		uiHandler = new UiHandler();
		context = this;
		deviceId = getIntent().getStringExtra("deviceId");
		doyogAPI = DoyogAPI.getInstance();
		doyogAPI.setSDKCallBak(this);
		initToolBarView();
		initView();
		initRefreshScrollView();
		// The adapter receives dataList itself together with uiHandler, so changes made to
		// dataList show up once adapterNotify or notifyDataSetChanged is called.
		listAdapter = new DeviceFileListAdapter(dataList, context, filelistview, uiHandler);
		filelistview.setAdapter(listAdapter);
		// 获取记录文件列表
		
		new Thread(new GetFileThread(null, null,false)).start();
		
		// Normal-mode row click: shows the loading dialog and resolves the chosen file on a
		// thread; case 6 installs the same listener again after select mode ends.
		filelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				LoadingDlg.showDialog();
				VideoEntity entity = dataList.get(position);
				backPlayFilename = entity.getName();
				new Thread(new playBackThread()).start();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registration is repeated here because onPause clears the callback; the registration from
		// onCreate alone would not survive the first pause.
		doyogAPI.setSDKCallBak(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		doyogAPI.setSDKCallBak(null);
	}

	protected void initToolBarView() {
		sept_title_bar = findViewById(R.id.sept_title_bar);
		sept_title_bar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.VISIBLE);
		sept_title_bar.setTitleText(R.string.backPlay);
		sept_title_bar.setBtnLeftImage(R.drawable.back);
		sept_title_bar.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(
				this));
		sept_title_bar.setBtnRightImage(R.drawable.edit_icon);
		sept_title_bar.getBtnRight().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uiHandler.sendEmptyMessage(5);
			}
		});
		// With a translucent status bar the layout starts under it, so the title bar is moved down
		// by the status bar height.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  
		    // 透明状态栏  
		    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
		    int height= ScreenUtil.getStatusBarHeight(getBaseContext());
		    sept_title_bar.setTitleTopMaging(height);
		  } 
	}


	public void initView() {
		LoadingDlg = new LoadingDialog(this, R.layout.dialog_loading);
		record_btn = findViewById(R.id.record_btn);
		record_btn.setOnClickListener(this);
		time_btn = findViewById(R.id.time_btn);
		time_btn.setOnClickListener(this);
		record_Text = findTextView(R.id.record_Text);
		time_Text = findTextView(R.id.time_Text);
		rtype1 = findTextView(R.id.rtype1);
		rtype2 = findTextView(R.id.rtype2);
		rtype3 = findTextView(R.id.rtype3);
		ttype1 = findTextView(R.id.ttype1);
		ttype2 = findTextView(R.id.ttype2);
		rtype1.setOnClickListener(this);
		rtype2.setOnClickListener(this);
		rtype3.setOnClickListener(this);
		ttype1.setOnClickListener(this);
		ttype2.setOnClickListener(this);
		shadownmLayout = findViewById(R.id.shadownmLayout);
		shadownmLayout.setOnClickListener(this);
		select_recordType = findViewById(R.id.select_recordType);
		select_recordtime = findViewById(R.id.select_recordtime);
		filelistview = findViewById(R.id.filelistview);
		batchDelete=findViewById(R.id.batchDelete);
		batchDelete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both menus and the shade are hidden before any case runs, so a toggle that only clears
		// its flag leaves the menu closed.
		hiddenSelect();
		switch (v.getId()) {
		case R.id.record_btn: {
			if (showRecordType) {
				showRecordType = false;
			} else {
				showRecordType = true;
				select_recordType.setVisibility(View.VISIBLE);
				shadownmLayout.setVisibility(View.VISIBLE);
			}
			break;
		}
		case R.id.time_btn: {
			if (showTimeType) {
				showTimeType = false;
			} else {
				showTimeType = true;
				select_recordtime.setVisibility(View.VISIBLE);
				shadownmLayout.setVisibility(View.VISIBLE);
			}
			break;
		}
		case R.id.shadownmLayout: {
			showRecordType = false;
			showTimeType = false;
			break;
		}
		case R.id.rtype1: {
			showRecordType = false;
			// Choosing the filter already shown does nothing; otherwise the highlight moves and
			// dataList is rebuilt from the groups.
			if (!record_Text.getText().equals(rtype1.getText())) {
				rtype1.setTextColor(Color.parseColor("#09C277"));
				rtype2.setTextColor(Color.parseColor("#000000"));
				rtype3.setTextColor(Color.parseColor("#000000"));
				record_Text.setText(rtype1.getText());
				dataList.clear();
				// Alarm files come first, the same order GetFileThread uses when it shows both
				// groups.
				dataList.addAll(alarmList);
				dataList.addAll(commList);
				listAdapter.adapterNotify();
			}
			hiddenSelect();
			break;
		}
		case R.id.rtype2: {
			showRecordType = false;
			if (!record_Text.getText().equals(rtype2.getText())) {
				rtype1.setTextColor(Color.parseColor("#000000"));
				rtype2.setTextColor(Color.parseColor("#09C277"));
				rtype3.setTextColor(Color.parseColor("#000000"));
				record_Text.setText(rtype2.getText());
				dataList.clear();
				dataList.addAll(alarmList);
				listAdapter.adapterNotify();
			}
			hiddenSelect();
			break;
		}
		case R.id.rtype3: {
			showRecordType = false;
			if (!record_Text.getText().equals(rtype3.getText())) {
				rtype1.setTextColor(Color.parseColor("#000000"));
				rtype2.setTextColor(Color.parseColor("#000000"));
				rtype3.setTextColor(Color.parseColor("#09C277"));
				record_Text.setText(rtype3.getText());
				dataList.clear();
				dataList.addAll(commList);
				listAdapter.adapterNotify();
			}
			hiddenSelect();
			break;
		}
		// Only the label and highlight change here; the list is not reloaded.
		case R.id.ttype1: {
			showTimeType = false;
			ttype1.setTextColor(Color.parseColor("#09C277"));
			ttype2.setTextColor(Color.parseColor("#000000"));
			time_Text.setText(ttype1.getText());
			hiddenSelect();
			break;
		}
		case R.id.ttype2: {
			showTimeType = false;
			hiddenSelect();
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			// Calendar months are zero-based, the same as the month DatePickerDialog takes and
			// returns.
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int day) {
					// month + 1 turns the picker's zero-based month into a calendar month, and the
					// label becomes yyyy-MM-dd.
					time_Text.setText(String.format("%d-%02d-%02d", year, month + 1, day));
					ttype1.setTextColor(Color.parseColor("#000000"));
					ttype2.setTextColor(Color.parseColor("#09C277"));
					String selectDay=time_Text.getText().toString().replace("-", "");
					// Removing the dashes gives yyyyMMdd, so the request covers that whole day
					// from 000000 to 235959, and isFresh true skips the cache and asks the device.
					new Thread(new GetFileThread(selectDay+"-000000",selectDay+"-235959",true)).start();
				}
			};
			DatePickerDialog dialog = new DatePickerDialog(this, 0, listener, year, month, day);
			dialog.show();
			break;
		}
		case R.id.batchDelete:{
			new AlertDialog(this).builder().setTitle(getResources().getString(R.string.notice)).setMsg(getResources().getString(R.string.album_confirm_delete)).
			setPositiveButton(getResources().getString(R.string.confirm), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LoadingDlg.showDialog();
					// The deletion runs on a thread, and message 9 closes the dialog and applies
					// the result.
					new Thread(new deleteFileThread()).start();
				}
			}).setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}).show();
			break;
		}
		}
	}

	// 隐藏子菜单
	public void hiddenSelect() {
		select_recordType.setVisibility(View.GONE);
		select_recordtime.setVisibility(View.GONE);
		shadownmLayout.setVisibility(View.GONE);
	}
	
	@Override
	public void RespDeviceItem(String devId, String devAlias) {}

	@Override
	public void RespDeviceNetworkStatus(String devId, int status) {}

	@Override
	public void RespDeviceNotifyStatus(String devid, int name, int status) {}

	@Override
	public void RespDevicePushNotify(String devid, int type, String alert) {}

	@Override
	public void GetAudioStreamData(String devId, byte[] audiobuffer, int size) {}

	@Override
	public void GetVideoStreamData(String devId, byte[] videobuffer,
			int size, int size_type, int data_type, int timestamp) {}

	@Override
	public void RespCurrentDownloadFileBytes(String devId, String filename,
			int totalbytes, int sentbytes) {
		// Callbacks without a file name are ignored.
		if(filename==null||"".equals(filename)){return;}
		if(totalbytes!=0){
			// The 100L makes the multiplication use long, so large byte counts do not overflow
			// int; for example 512 of 2048 bytes gives 25.
			long progress=sentbytes*100L/totalbytes;
			// Only a change in whole percentage reaches the adapter, so one file produces at most
			// about a hundred updates.
			if(progress!=currDownloadProgress){
				currDownloadProgress=progress;
				Log.i("DoyogAPI", "Downloading filename:"+filename+",currDownloadProgress:"+currDownloadProgress+"%");
				downloadFile.filename=filename;
				downloadFile.progress=(int) currDownloadProgress;
				downloadFile.status = 2;
				listAdapter.sendHandlerMsg(downloadFile);
			}
			// Once every byte has arrived, DownloadManager is told that this file has finished.
			if(totalbytes==sentbytes){
				DownloadManager.getInstance().downloadDone(filename,devId);
			}
		}else{
			// A total of zero means the transfer ended without progress data; sentbytes is passed
			// on as stopType, and case 20 treats any non-zero value as a failure.
			Log.i("DoyogAPI", "RespCurrentDownloadFileBytes---filename:"+filename+",totalbytes:"+totalbytes+",sentbytes:"+sentbytes);
			Message msg=new Message();
			msg.what=20;
			Bundle bundle=new Bundle();
			bundle.putString("filename", filename);
			bundle.putInt("stopType", sentbytes);
			msg.setData(bundle);
			uiHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Cancels one download in the background; status is the entity's download status when the
	 * cancel was requested.
	 */
	class cancelDownloadOneFile implements Runnable{
		private String fileName;
		private int status;
		private int position;
		
		private cancelDownloadOneFile(String fileName,int status){
			this.fileName=fileName;
			this.status=status;
		}
		
		@Override
		public void run() {
			// The handler's cases 18 and 19 act on the file name the message carries.
			// A queued file has not reached the device yet, so it is only removed from the queue;
			// otherwise the device transfer is stopped and the partial local file is deleted.
			if(status==1){//排队中
				uiHandler.obtainMessage(19, fileName).sendToTarget();
			}else{
				// A result of 1 means the device stopped the transfer, and case 18 updates the row
				// only in that case.
				int downResult=doyogAPI.DoyogLibStopDownload(deviceId, fileName);
				Log.i("DoyogAPI", "取消下载"+fileName+" result："+(downResult==1?"成功":"失败"));
				Message mesg = new Message();
				mesg.what = 18;
				mesg.arg1=downResult;
				mesg.obj=fileName;
				uiHandler.sendMessage(mesg);
				// The partial file is deleted whatever the stop result was.
				File f=new File(Utils.LOCAL_DATA_PATH+fileName);
				if(f.exists()){f.delete();}
			}
		}
	}
	
	class downloadOneFile implements Runnable{
		private String fileName;
		private downloadOneFile(String fileName){
			this.fileName=fileName;
		}
		
		@Override
		public void run() {
			// Sets the shared name before queueing; DownloadManager then handles the transfer for
			// this device.
			backPlayFilename=fileName;
			DownloadManager.getInstance().addDownload(fileName, deviceId);
		}
	}
	
	class deleteFileThread implements Runnable{

		@Override
		public void run() {
			// Stays 0 when nothing was selected or every deletion failed, and case 9 then shows
			// the failure toast.
			int apiResult=0;
			List<VideoEntity> deleted=new ArrayList<VideoEntity>();
			// Each selected file costs one blocking device call; unselected entries are skipped.
			Iterator<VideoEntity> it=dataList.iterator();  
			while(it.hasNext()){
			    VideoEntity entity=it.next();  
			    if(entity.isSelect()){
			    	int deleteResult=doyogAPI.DoyogLibDeleteOneFile(entity.getName(), deviceId);
					Log.i("DoyogAPI","删除文件"+entity.getName()+" result："+(deleteResult==1?"成功":"失败"));
					// Only files the device confirms as deleted leave the list and the store, and
					// apiResult becomes 1 when at least one deletion succeeds.
					if(deleteResult==1){apiResult=1;deleted.add(entity);new TableSDCardFileInfoUtil(context).delete(entity.getName(),deviceId);} 
			    }
			}
			// The short pause delays the result message, so the loading dialog stays up a little
			// longer before case 9 closes it.
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Message msg=new Message();
			msg.what=9;
			msg.arg1 = apiResult;
			// Only confirmed deletions travel in obj, and case 9 removes exactly these entities
			// from the shown list and both groups.
			msg.obj = deleted;
			uiHandler.sendMessage(msg);
		}

	}
	
	class playBackThread implements Runnable {
		@Override
		public void run() {
			// A file recorded as downloaded is played from local storage through case 23, without
			// asking the device.
			boolean isDownload=new TableDownloadFileInfoUtil(context).checkFileDownload(backPlayFilename);
			if(isDownload){//本地回放
				uiHandler.sendEmptyMessage(23);
			}else{
				// The device answers with comma-separated fields, and only a field starting with
				// t= is used as the length; a reply containing t=37 gives 37.
				String apiResultStr=doyogAPI.DoyogLibGetRecordFileInfoS(backPlayFilename, deviceId);
				int timeLength=0;
				if(apiResultStr!=null&&!"".equals(apiResultStr)){
					String []strs=apiResultStr.split(",");
					for(String str:strs){
						if(str.startsWith("t=")){
							String s=str.replace("t=", "");
							// A non-numeric value leaves the length at 0, and if t= appears more
							// than once, the last one wins.
							timeLength=0;
							try{
								timeLength=Integer.valueOf(s);
							}catch(Exception e){}
						}
					}
				}

				Log.i("DoyogAPI", "获取回放文件时长："+timeLength);
				Message mesg = new Message();
				mesg.what = 15;
				// The length goes out in arg1 and case 15 passes it to the player as flength; it
				// is 0 when the device gave no usable answer.
				mesg.arg1 = timeLength;
				uiHandler.sendMessage(mesg);
			}
		}
	}

	class UiHandler extends Handler {

		public UiHandler(){ }
		
		public UiHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// 文件列表获取完毕
				// The dialog may not be showing, so a failure to close it is ignored.
				try {
					LoadingDlg.closeDialog();
				} catch (Exception e) {
				}
				listAdapter.adapterNotify();
				// The empty view is hidden once files exist; no case here shows it again.
				if (dataList.size() > 0) {
					LinearLayout empty = findViewById(R.id.empty_devicefile);
					empty.setVisibility(View.GONE);
				}
				break;
			case 2:// 显示加载框
				LoadingDlg.showDialog();
				break;
			case 4:
				LoadingDlg.showDialog();
				// arg1 holds a row position, and the name and current download status are read
				// from dataList at that position before the cancel thread starts.
				int position = msg.arg1;
				new Thread(new cancelDownloadOneFile(dataList.get(position).getName(),
						dataList.get(position).getDownStatus())).start();
				break;
			case 5:{//批量选择
				// Entering select mode clears any old marks, swaps the title buttons to cancel and
				// select-all, and retargets row clicks to toggle a check.
				isSelectModel = true;
				selectAll = false;
				for (VideoEntity entity : dataList) {
					entity.setSelect(false);
				}
				listAdapter.notifyDataSetChanged();
				batchDelete.setVisibility(View.VISIBLE);
				sept_title_bar.setBtnRightEmpty();
				sept_title_bar.setBtnRight(R.string.photo_select_all);
				sept_title_bar.setBtnLeftImageGone();
				sept_title_bar.setBtnLeft(R.string.cancel);
				sept_title_bar.getBtnLeft().setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								uiHandler.sendEmptyMessage(6);
							}
						});
				sept_title_bar.getBtnRight().setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								uiHandler.sendEmptyMessage(7);
							}
						});
				
				// The title shows selected count over total and starts at zero, because every mark
				// was just cleared.
				sept_title_bar.setTitleTextStr("0/"+ dataList.size());
				filelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						VideoEntity entity = dataList.get(position);
						// In select mode a row click only forwards the file name to the adapter,
						// and playback does not start.
						listAdapter.sendItemCheckClick(entity.getName());
					}
				});
				break;
			}
			case 6:{//批量取消
				// Leaving select mode restores the back and edit buttons, clears every mark, and
				// reinstalls the playback row click.
				isSelectModel = false;
				batchDelete.setVisibility(View.GONE);
				sept_title_bar.setBtnLeft("");
				sept_title_bar.setBtnRightEmpty();
				sept_title_bar.setBtnLeftImage(R.drawable.back);
				sept_title_bar.setBtnLeftOnclickListener(
						new TitleLBtnOnclickListener(DeviceFileActivity.this));
				sept_title_bar.setBtnRightImage(R.drawable.edit_icon);
				sept_title_bar.setTitleText(R.string.backPlay);
				sept_title_bar.getBtnRight().setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								uiHandler.sendEmptyMessage(5);
							}
						});
				for (VideoEntity entity : dataList) {
					entity.setSelect(false);
				}
				listAdapter.notifyDataSetChanged();
				filelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						LoadingDlg.showDialog();
						VideoEntity entity = dataList.get(position);
						backPlayFilename = entity.getName();
						new Thread(new playBackThread()).start();
					}
				});
				break;
			}
			case 7:{//全选
				// The toggle marks or unmarks every row in dataList and sets the title to the
				// matching count, either 0 or the full size.
				if(selectAll){
					selectAll=false;
					sept_title_bar.getBtnRight().setText(R.string.photo_select_all);
					for (VideoEntity entity : dataList) {
						entity.setSelect(false);
					}
					listAdapter.notifyDataSetChanged();
					sept_title_bar.setTitleTextStr("0/" + dataList.size());
					
				}else{
					selectAll=true;
					sept_title_bar.getBtnRight().setText(R.string.cancel_select);
					for (VideoEntity entity : dataList) {
						entity.setSelect(true);
					}
					listAdapter.notifyDataSetChanged();
					sept_title_bar.setTitleTextStr(dataList.size()+"/"+ dataList.size());
				}
				break;	
			}
			case 8:{//更新选中文件个数
				// Recounts the marks from scratch each time, so the title stays right however they
				// changed.
				int selectNums=0;
				for(VideoEntity entity:dataList){
					if(entity.isSelect()){
						selectNums++;
					}
				}
				sept_title_bar.setTitleTextStr(""+selectNums+"/"+dataList.size());
				break;	
			}
			case 9:{//批量删除回调
				LoadingDlg.closeDialog();
				// The deleted files leave the shown list and both groups, so no filter brings them back.
				List<?> deleted = (List<?>) msg.obj;
				dataList.removeAll(deleted);
				alarmList.removeAll(deleted);
				commList.removeAll(deleted);
				listAdapter.adapterNotify();
				// After a deletion select mode is left through the same path as the cancel button.
				uiHandler.sendEmptyMessage(6);
				if(msg.arg1==1){
					Toast.makeText(context, getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(context, getResources().getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case 15:
				LoadingDlg.closeDialog();
				int flength = msg.arg1;
				// Remote playback receives the device, the file name, a resolution value of 0 and
				// the length from playBackThread.
				Intent intent = new Intent(DeviceFileActivity.this,PlayerBackActivity.class);
				intent.putExtra("deviceId", deviceId);
				intent.putExtra("filename", backPlayFilename);
				intent.putExtra("videoReselution", 0);
				intent.putExtra("flength", flength);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				break;
			case 17: {
				int position1 = msg.arg1;
				downloadFile.filename = dataList.get(position1).getName();
	    		// Progress -1 with status 1 marks the row as queued, before any byte count
	    		// arrives.
	    		downloadFile.progress = -1;
	    		downloadFile.status = 1;
	    		listAdapter.sendHandlerMsg(downloadFile);
				// Queueing runs on a thread, and the dialog is closed right away without waiting
				// for it.
				new Thread(new downloadOneFile(dataList.get(position1).getName())).start();
				LoadingDlg.closeDialog();
				break;
			}
			case 18: {
				int cancelDownResult=msg.arg1;
				// The row is reset to status 4 only when the device confirmed the stop, and a
				// running transfer is removed through removeDownloadNext, while case 19 uses
				// removeDownload for a queued one.
				if(cancelDownResult==1){
					downloadFile.filename = (String) msg.obj;
					downloadFile.progress = 0;
					downloadFile.status = 4;
		    		listAdapter.sendHandlerMsg(downloadFile);
		    		DownloadManager.getInstance().removeDownloadNext((String) msg.obj,deviceId);
				}
				LoadingDlg.closeDialog();
				break;
			}
			case 19: {//将要下载的stop
				LoadingDlg.closeDialog();
				downloadFile.filename = (String) msg.obj;
				downloadFile.progress = 0;
				downloadFile.status = 4;
	    		listAdapter.sendHandlerMsg(downloadFile);
	    		DownloadManager.getInstance().removeDownload((String) msg.obj,deviceId);
				break;
			}
			case 20:{//下载回调
				String filename=msg.getData().getString("filename");
				int stopType=msg.getData().getInt("stopType");
				// A non-zero stopType shows a failure toast, but the row is reset and the download
				// marked done in both cases.
				if(stopType!=0){Toast.makeText(getApplicationContext(), filename+"下载失败!", Toast.LENGTH_SHORT).show();}
				downloadFile.filename=filename;
				downloadFile.progress=0;
				downloadFile.status=4;
				listAdapter.sendHandlerMsg(downloadFile);
				DownloadManager.getInstance().downloadDone(filename, deviceId);
				break;
			}
			case 23: {// 本地回放
				LoadingDlg.closeDialog();
				String filePath = Utils.LOCAL_DATA_PATH + backPlayFilename;
				// The database can list a file that no longer exists on disk, so the file is
				// checked before the player opens it.
				if (new File(filePath).exists()) {
					Intent localPlayIntent = new Intent();
					// The same full path is passed under three extra names.
					localPlayIntent.putExtra("vedioPath", filePath);
					localPlayIntent.putExtra("vedioName", filePath);
					localPlayIntent.putExtra("Filename", filePath);
					localPlayIntent.setClass(context, PlayBackActivity_H.class);
					startActivity(localPlayIntent);
				} else {
					ToastMessage(R.string.localFile_error);
				}
				break;
			}

			}
		}
	}
	
	class GetFileThread implements Runnable {
		private String startTime;
		private String endTime;
		private boolean isFresh=false;

		public GetFileThread(String startTime, String endTime,boolean isFresh) {
			this.startTime = startTime;
			this.endTime = endTime;
			this.isFresh=isFresh;
		}

		@Override
		public void run() {
			// Message 2 shows the loading dialog, and the short sleep gives it time to appear
			// before the blocking query.
			uiHandler.sendEmptyMessage(2);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			int fileSize=0;
			// The SDK fills a preallocated array; 3000 slots is the most a single query can return
			// here.
			FileItem[] fileitemT = new FileItem[3000];
			final List<VideoEntity> fileList = new ArrayList<VideoEntity>();
			boolean readFromDevice=false;//文件是否从设备读取
			// When not refreshing, cached rows are used if there are any; only when the cache is
			// empty does the device get queried, and readFromDevice makes that result get stored.
			if(!isFresh){
				List<FileItem> dblist=new TableSDCardFileInfoUtil(context).query(deviceId);
				if(dblist.size()>0){
					fileSize=dblist.size();
					Log.i("DoyogAPI", "数据库文件数量："+fileSize);
					dblist.toArray(fileitemT);
				}else{
					readFromDevice=true;
					fileSize = doyogAPI.DoyogLibGetAllFiles(startTime, endTime,1, fileitemT, deviceId);
					Log.i("DoyogAPI", "获取文件数量："+fileSize);
				}
			}else{
				fileSize = doyogAPI.DoyogLibGetAllFiles(startTime, endTime,1, fileitemT, deviceId);
				Log.i("DoyogAPI", "获取文件数量："+fileSize);
			}
			if (fileSize > 0) {
				// Trimmed to the returned count, so the unused slots of the 3000 are dropped.
				FileItem[] fileitem=new FileItem[fileSize];
				System.arraycopy(fileitemT, 0, fileitem, 0, fileSize);
				
				if(readFromDevice){//从设备读取数据，需要更新到数据库
					new TableSDCardFileInfoUtil(context).insert(fileitem,deviceId);
				}
				
				//下载文件从sqlite获取
				TableDownloadFileInfoUtil dbUtil=new TableDownloadFileInfoUtil(context);
				ArrayList<String> existFile=dbUtil.query();
				// Names DownloadManager reports as in progress; their rows get status 1 below.
				ArrayList<String> ingFile=DownloadManager.getInstance().getIngFilename();
				for (int i = 0; i < fileitem.length; i++) {
					FileItem fileItem = fileitem[i];
					if (fileItem != null) {
						VideoEntity entity = new VideoEntity();
						entity.setName(fileItem.filename);
						entity.setSize(fileItem.filesize);
						entity.setFilepath(fileItem.full_filename);
						// Status starts at 4, becomes 3 for a file recorded as downloaded, and the
						// in-progress check comes last so status 1 wins over 3.
						entity.setDownStatus(4);
						// A filetype of 3 marks an alarm recording, which puts the entity in
						// alarmList.
						if (fileItem.filetype == 3) {// 警报
							entity.setAlarm(true);
						}
						if (existFile.contains(fileItem.filename)) {
							entity.setDownload(true);
							entity.setDownStatus(3);
						} 
						if(ingFile.contains(fileItem.filename)){//文件下载中
							entity.setDownStatus(1);
						}
						fileList.add(entity);
					}
				}
			}
			// The lists the adapter shows are only changed on the main thread.
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					// The groups hold every file whatever the filter shows, so the merge starts from them.
					dataList.clear();
					dataList.addAll(alarmList);
					dataList.addAll(commList);
					dataList.addAll(fileList);
					// Keying by name removes duplicates, and because fileList is added last, a
					// freshly loaded entity replaces an older one with the same name; the keys
					// come out in ascending name order.
					TreeMap<String, VideoEntity> filesByName = new TreeMap<String, VideoEntity>();
					for (int i = 0; i < dataList.size(); i++) {
						filesByName.put(dataList.get(i).getName(), dataList.get(i));
					}
					alarmList.clear();
					commList.clear();
					Iterator<String> it = filesByName.keySet().iterator();
					while (it.hasNext()) {
						String treeMapKey = it.next();
						VideoEntity en = filesByName.get(treeMapKey);
						if (en.isAlarm()) {
							alarmList.add(en);
						} else {
							commList.add(en);
						}
					}
					// Each group is reversed into descending name order, and alarm files always come
					// before ordinary ones; the list keeps to the record type the filter label shows.
					dataList.clear();
					// Reversing the ascending groups gives descending name order, for example a,
					// b, c becomes c, b, a.
					Collections.reverse(alarmList);
					Collections.reverse(commList);
					// The rtype3 label shows only common files and the rtype2 label only alarm
					// files; any other label shows both, alarm files first.
					if (!record_Text.getText().equals(rtype3.getText())) {
						dataList.addAll(alarmList);
					}
					if (!record_Text.getText().equals(rtype2.getText())) {
						dataList.addAll(commList);
					}
					// Message 1 tells the adapter to redraw and closes the loading dialog.
					uiHandler.sendEmptyMessage(1);
				}
			});
		}
	}

	private void initRefreshScrollView() {
		mPullRefreshScrollView = findViewById(R.id.filescrollview);
		mPullRefreshScrollView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.refresh_pulltofresh));
		mPullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.refresh_freshing));
		mPullRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.refresh_releasetofresh));
		// Pulling is allowed only from the top of the list.
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// A pull runs GetDataTask, which only waits and then ends the refresh; the file
				// list is not reloaded.
				new GetDataTask().execute();
			}
		});
	}

	/**
	 * Sleeps one second in the background so the refresh indicator stays visible, then stamps the
	 * last-updated label on the main thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Log.e("msg", "GetDataTask:" + e.getMessage());
				return null;
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// The label shows the current time formatted with Utils.mdSdf, and onRefreshComplete
			// hides the indicator.
			mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(Utils.mdSdf.format(new Date()));
			mPullRefreshScrollView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

}
