/*
 * Runs the reader in background mode: it starts a no-display activity and a service in the reader
 * package and reports each card read or error to an IDReaderListenerEx. getInstance reuses one
 * instance, clears isReadComplete, and replaces the listener and context. startIDReaderService
 * reuses any existing receiver, registers it, and then starts the activity and the service.
 * stopIDReaderService only broadcasts a stop request. The receiver is removed, and isReadComplete
 * set, only when a "destroy" broadcast arrives. Card-data broadcasts with a non-zero "errMsg" go
 * to onReadCardErr; all others are parsed into an IDReadResult and go to onReadCardSucc.
 */
package com.pax.api.idreader;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.util.List;

public class IDreaderManagerEx {

	private static final String TAG = "IDreaderManagerEx";

	/**
	 * Differs from the action IDreaderManager listens for, so each manager receives only its own
	 * replies.
	 */
	private static final String CARDREADER_RECEIVE_ACTION = "com.pax.idreader.receiver.service";

	/**
	 * Sent by stopIDReaderService; this class does not register for it.
	 */
	private static final String CARDREADER_STOP_ACTION = "com.pax.idreader.receiver.stop";

	private Context mContext;

	private BroadcastReceiver cardReaderReciver = null;

	private IDReaderListenerEx mIDReaderListener;

	private IDReadResult mIDReadResult = null;

	/**
	 * Callers can poll this flag: it is false after getInstance and becomes true once a "destroy"
	 * broadcast is handled.
	 */
	public boolean isReadComplete = false;

	private static IDreaderManagerEx instance;

	private IDreaderManagerEx() {

	}

	/**
	 *
	 * @param context
	 *            上下文
	 * @param listener
	 *            识别回调监听
	 * @return 单例
	 */

	public static IDreaderManagerEx getInstance(Context context, IDReaderListenerEx listener) {
		if (instance == null) {
			instance = new IDreaderManagerEx();
		}
		instance.isReadComplete = false;
		instance.mIDReaderListener = listener;
		instance.mContext = context;
		return instance;
	}

	public void startIDReaderService() {
		// The receiver is kept across starts and recreated only after a "destroy" broadcast has
		// nulled it.
		if (cardReaderReciver == null) {
			cardReaderReciver = new CardReaderReciver();
		}
		registerCardReaderReceiver(cardReaderReciver);
		startNoDisplayActivity();
		startIDService();
	}

	public void stopIDReaderService() {
		// Stopping is asynchronous: the receiver stays registered until the reader answers with a
		// "destroy" action.
		Intent intent = new Intent(CARDREADER_STOP_ACTION);
		mContext.sendBroadcast(intent);
	}

	private void startNoDisplayActivity() {
		// Both launch steps check the installed packages separately; if the package is absent,
		// nothing starts and no listener method is called.
		if (checkIDReaderExit()) {
			Intent idIntent = new Intent();
			idIntent.setAction("com.pax.idreader.nodisplayactivity");
			idIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
					| Intent.FLAG_ACTIVITY_NO_ANIMATION);
			// A missing activity is only logged, so startIDService still runs afterwards.
			try {
				mContext.startActivity(idIntent);
			} catch (ActivityNotFoundException e) {
				Log.e(TAG, "Activity Not Found!");
			}
		}
	}

	private void startIDService() {
		if (checkIDReaderExit()) {
			Intent serviceIntent = new Intent();
			serviceIntent.setAction("com.pax.idreader.idreaderservice");
			// Setting the package makes the service intent explicit, which Android requires for
			// startService on newer API levels.
			serviceIntent.setPackage("com.pax.idreader");
			mContext.startService(serviceIntent);
		}
	}

	/**
	 * Returns null when the file is absent or undecodable; a decoded file is deleted so the next
	 * read starts without it.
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
		// The card-number string doubles as the extra key for the avatar bitmap.
		mIDReadResult.setAvatar((Bitmap) intent.getParcelableExtra(intent.getStringExtra("cardNo")));
		mIDReadResult.setOnImage(getOnAndOffImage("/tmp/on.jpg"));
		mIDReadResult.setOffImage(getOnAndOffImage("/tmp/off.jpg"));
	}

	/**
	 * 检测读取二代证服务是否存在
	 *
	 * @return 存在则true,否则false
	 */
	private boolean checkIDReaderExit() {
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
	private void registerCardReaderReceiver(BroadcastReceiver receiver) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(CARDREADER_RECEIVE_ACTION);
		mContext.registerReceiver(receiver, intentFilter);

	}

	/**
	 * 注销识别王广播接收
	 */
	private void unRegisterCardReaderReciver() {
		// Nulling the field makes repeat calls harmless; unregister errors are printed and
		// swallowed.
		if (mContext != null && cardReaderReciver != null) {
			try {
				mContext.unregisterReceiver(cardReaderReciver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			cardReaderReciver = null;
		}
	}

	/**
	 * 识别王广播接收类
	 */
	class CardReaderReciver extends BroadcastReceiver {

		/**
		 * Although private, this constructor is reachable from the enclosing class, which creates
		 * instances in startIDReaderService.
		 */
		private CardReaderReciver() {

		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String action = intent.getStringExtra("action");
			// A missing "errMsg" reads as 0, which the branch below treats as success.
			int errMsg = intent.getIntExtra("errMsg", 0);
			if (action != null) {
				// Action values other than "destroy" are ignored.
				if (action.equals("destroy")) {
					unRegisterCardReaderReciver();
					isReadComplete = true;
				}
			} else {
				// For example, errMsg 3 calls onReadCardErr(3) and builds no result; errMsg 0
				// parses the card fields.
				if (errMsg != 0) {
					mIDReaderListener.onReadCardErr(errMsg);
				} else {
					setIDReadResult(intent);
					mIDReaderListener.onReadCardSucc(mIDReadResult);
				}

			}
		}
	}

}
