/*
 * Launches an external ID-reader activity and passes the card data it broadcasts back to a
 * caller-supplied listener. getInstance keeps one shared instance but replaces its listener and
 * context on every call, so only the most recent caller receives callbacks. startIDReader
 * registers a new receiver for the reply action and only then starts the activity, so replies sent
 * as soon as the reader opens are caught. Broadcasts without an "action" extra are parsed into an
 * IDReadResult and given to IDReaderOnRead. A "destroy" action unregisters the receiver and calls
 * IDReaderOnComplete.
 */
package com.pax.api.idreader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import java.io.File;
import java.util.List;

public class IDreaderManager {

	private static final String TAG = "IDReaderTest";

	private static final String IDREADER_RECEIVE_ACTION = "com.pax.idreader.receiver";

	private Context mContext;

	private BroadcastReceiver idReaderReciver = null;

	private IDReaderListener mIDReaderListener;

	private IDReadResult mIDReadResult = null;

	public boolean isReadComplete = false;

	/**
	 * Created lazily by the first getInstance call and reused afterwards.
	 */
	static IDreaderManager instance;

	private IDreaderManager() {

	}

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param listener
	 *            识别回调监听
	 * @return 单例
	 */

	public static IDreaderManager getInstance(Context context, IDReaderListener listener) {
		if (instance == null) {
			instance = new IDreaderManager();
		}
		// These are overwritten even when the instance already exists, so callbacks from an
		// earlier start reach whichever listener was set last.
		instance.mIDReaderListener = listener;
		instance.mContext = context;
		return instance;
	}

	public void startIDReader() {
		isReadComplete = false;
		idReaderReciver = new IDReaderReciver();
		registerIDReaderReceiver(idReaderReciver);
		startIDReaderActivity();
	}

	/**
	 * Decodes an image file left by the reader and then deletes it, so a later read cannot pick up
	 * a stale image; returns null when the file is absent or cannot be decoded.
	 */
	private Bitmap getOnAndOffImage(String path) {
		Bitmap bitmap = null;
		File fileOn = new File(path);
		if (fileOn.exists()) {
			bitmap = BitmapFactory.decodeFile(path);
			fileOn.delete();
		}
		return bitmap;
	}

	private void setIDReadResult(Intent intent) {
		mIDReadResult = new IDReadResult();
		mIDReadResult.setName(intent.getStringExtra("name"));
		mIDReadResult.setSex(intent.getStringExtra("sex"));
		mIDReadResult.setEthnicity(intent.getStringExtra("ethnicity"));
		mIDReadResult.setBirth(intent.getStringExtra("birth"));
		mIDReadResult.setAddress(intent.getStringExtra("address"));
		mIDReadResult.setCardNo(intent.getStringExtra("cardNo"));
		mIDReadResult.setAuthority(intent.getStringExtra("authority"));
		mIDReadResult.setPeriod(intent.getStringExtra("period"));
		mIDReadResult.setDn(intent.getStringExtra("dn"));
		// The avatar extra is keyed by the card-number string itself, e.g. cardNo "X" reads the
		// parcelable stored under key "X".
		mIDReadResult.setAvatar((Bitmap) intent.getParcelableExtra(intent.getStringExtra("cardNo")));
		mIDReadResult.setOnImage(getOnAndOffImage("/tmp/on.jpg"));
		mIDReadResult.setOffImage(getOnAndOffImage("/tmp/off.jpg"));
	}

	/**
	 * 启动识别王界面
	 */
	private void startIDReaderActivity() {
		// If the reader package is not installed, only a toast is shown, no listener method is
		// called, and the receiver registered by startIDReader stays registered.
		if (checkIDReaderExit()) {
			Intent idIntent = new Intent();
			idIntent.setAction("com.pax.idreader");
			// NEW_TASK lets the activity be started from a non-activity context; the other flags
			// keep it out of recents and skip the transition animation.
			idIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
					| Intent.FLAG_ACTIVITY_NO_ANIMATION);
			mContext.startActivity(idIntent);
		} else {
			Toast.makeText(mContext, "身份证应用不存在", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 检测识别王是否存在
	 * 
	 * @return 存在则true,否则false
	 */
	private boolean checkIDReaderExit() {
		// Scans every installed package and compares names case-insensitively, returning at the
		// first match.
		List<PackageInfo> pinfo = mContext.getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < pinfo.size(); i++) {
			if (pinfo.get(i).packageName.equalsIgnoreCase("com.pax.idreader")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 注册识别王message接收
	 * 
	 * @param receiver
	 *            广播接收者
	 */
	private void registerIDReaderReceiver(BroadcastReceiver receiver) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(IDREADER_RECEIVE_ACTION);
		mContext.registerReceiver(receiver, intentFilter);

	}

	/**
	 * 注销识别王广播接收
	 */
	private void unRegisterIDReaderReciver() {
		// Because the field is nulled afterwards, repeat calls do nothing; errors such as
		// unregistering a receiver that is not registered are printed and swallowed.
		if (mContext != null && idReaderReciver != null) {
			try {
				mContext.unregisterReceiver(idReaderReciver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			idReaderReciver = null;
		}
	}

	/**
	 * 识别王广播接收类
	 */
	class IDReaderReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			// A broadcast carries either an "action" extra for a lifecycle event or card data with
			// no action.
			String action = intent.getStringExtra("action");
			if (action != null) {

				if (action.equals("cancel")) {

				} else if (action.equals("destroy")) {
					// Unregistering before the callback means a startIDReader call made inside
					// IDReaderOnComplete registers a receiver that this step will not remove.
					unRegisterIDReaderReciver();
					mIDReaderListener.IDReaderOnComplete();
				} else if (action.equals("resume")) {

				}
			} else {

				// A new result object is built for each read, so a listener may keep the one it
				// was given.
				setIDReadResult(intent);
				mIDReaderListener.IDReaderOnRead(mIDReadResult);
			}
		}
	}

}
