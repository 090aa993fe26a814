/*
 * Shows the details of one app and can open its market page. onCreate takes the AppInfo passed in
 * the intent, sends a click and starts loadTask on a new thread; onRestart and onResume start it
 * again. loadTask replaces appInfo with the loaded record and posts either showDetail or an error
 * dialog through handler to the UI thread. jumpMarket sends tap tracking on a worker thread, then
 * opens the market URL. pendingAction is shared by these paths: onWallClosed acts only while it is
 * 0.
 */
package net.cyvenor.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;
import java.io.InterruptedIOException;

import net.cyvenor.util.ErrorDialogTask;
import net.cyvenor.util.LoadingDialog;
import net.cyvenor.util.MaintenanceException;
import net.cyvenor.util.WallCloseListener;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;

public class AppDetailActivity extends Activity implements WallCloseListener {
	/**
	 * Set at the end of onCreate; loadTask's posted code shows nothing while it is null or its
	 * isActive is false.
	 */
	AppDetailActivity		activeInstance;
	/**
	 * Copy of AppApi.activity; error dialogs from loadTask are built on it rather than on this
	 * activity.
	 */
	Activity				hostActivity;
	/**
	 * Starts as the intent's copy and is replaced by loadTask with the loaded record, which
	 * jumpMarket then reads.
	 */
	AppInfo					appInfo			= null;
	/** Posts load results to the UI thread */
	final Handler			handler			= new Handler();
	/** current Activity status */
	boolean					isActive		= true;
	/** 0 = loading, 1 = jumping to the market */
	private int				pendingAction	= 0;

	/**
	 * Held by each jumpMarket worker, so repeated taps run tracking and the market launch one at a
	 * time.
	 */
	Object					jumpLock		= new Object();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// If the layout lookup throws, the activity finishes before any loading or click is
			// sent.
			setContentView(Const.getProperLayoutId("cyvenor_detail"));
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return;
		}
		// Both AppApi fields must be set before this screen starts; otherwise it finishes at once.
		if (AppApi.config != null && AppApi.activity != null) {
			hostActivity = AppApi.activity;

			Bundle extras = getIntent().getExtras();
			// The list screen puts the tapped row's AppInfo under this key.
			appInfo = (AppInfo) extras.getSerializable("httpDataList");

			pendingAction = 0;
			LoadingDialog.start(this, true);
			new Thread(loadTask).start();
			DebugLog.debug("AppDetailActivity", appInfo.getAppId());
			// A failed click send is ignored so the detail still loads.
			try {
				// send click
				AppApi.sendClick(appInfo.getAppId());
			} catch (Exception e) {
			}
			activeInstance = this;
		} else {
			finish();
		}
	}

	@Override
	protected void onPause() {
		// Ends the loading dialog so it does not outlive the screen.
		LoadingDialog.end();
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Each return to the screen reloads the detail and clears a pending market jump, so wall
		// closes act again.
		pendingAction = 0;
		LoadingDialog.start(this, true);
		new Thread(loadTask).start();
		DebugLog.debug("AppDetailActivity", appInfo.getAppId());
	}

	@Override
	protected void onResume() {
		super.onResume();
		pendingAction = 0;
		LoadingDialog.start(this, true);
		new Thread(loadTask).start();
		DebugLog.debug("AppDetailActivity", appInfo.getAppId());
	}

	/**
	 * Sends the download tap and opens the market page of the app.
	 * 
	 * @param view
	 */
	public void jumpMarket(View view) {
		// Set before the dialog and thread so onWallClosed ignores wall closes while the jump
		// runs.
		pendingAction = 1;
		LoadingDialog.start(this);
		new Thread() {
			@Override
			public void run() {
				synchronized (jumpLock) {
					String url = null;
					try {
						// If tap tracking throws, the outer catch ends the dialog, lets wall closes act
						// again and shows the server error toast; the market is never opened.
						AppApi.sendTapTracking(appInfo);
						try {
							url = appInfo.getMarketUrl();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The dialog ends before the URL check; if getMarketUrl threw or returned
						// null, the method returns and nothing opens.
						LoadingDialog.end();
						Intent intent;
						if (url != null) {
							DebugLog.debug("AppListActivity.jumpMarket", "url=" + url);
							intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							// NEW_TASK is set because the market is launched as a separate task.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						} else {
							return;
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// startActivity runs on the UI thread; if no activity handles the
								// URL, a toast shows and pendingAction goes back to 0.
								try {
									startActivity(intent);
								} catch (Exception e) {
									DebugLog.error("AppDetailActivity.jumpMarket", "market intent " + e.getClass().getName() + " " + e.getMessage());
									showToast("Can not access market " + (e.getMessage() != null ? e.getMessage() : ""));
									pendingAction = 0;
								}
							}
						});
					} catch (Exception e) {
						DebugLog.error("AppDetailActivity.jumpMarket", "sendDownloadTap " + e.getClass().getName() + " " + e.getMessage());
						LoadingDialog.end();
						pendingAction = 0;
						try {
							showToast(AppApi.activity.getString(Const.getProperStringId("cyvenorMessageServerError"))
									+ (e.getMessage() != null ? e.getMessage() : ""));
						} catch (Exception e2) {
							e2.printStackTrace();
						}
						return;
					}
				}
			}
		}.start();
	}

	/**
	 * Posts to the UI thread, so worker threads such as jumpMarket's may call it.
	 */
	final void showToast(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private Runnable	loadTask	= new Runnable() {
										@Override
										public void run() {
											ErrorDialogTask errorDialog = null;
											try {
												// The id is read before the field is replaced by the
												// loaded record.
												String appid = appInfo.getAppId();
												DebugLog.debug("AppDetailActivity", "app id : " + appInfo.getAppId());
												appInfo = AppApi.loadApp(appid);
												DebugLog.debug("AppDetailActivity", "Loaded app = " + appInfo.getAppId() + " campaign id : " + appInfo.getCampaignId());
												// handler was created with the activity on the UI
												// thread, so the posted code runs there.
												handler.post(new Runnable() {
													@Override
													public void run() {
														if (activeInstance != null && activeInstance.isActive) {
															appInfo.showDetail(activeInstance);
															LoadingDialog.end();
														}
													}
												});
											} catch (MaintenanceException e) {
												errorDialog = new ErrorDialogTask(hostActivity, "Server is under maintenance. Sorry for the inconvenience.", "ERROR");
											} catch (ConnectionPoolTimeoutException e) {
												// Catches run most specific first: a pool timeout is
												// a connect timeout, which is an interrupted IO
												// exception, which is an IOException; the first
												// match picks the message.
												errorDialog = new ErrorDialogTask(hostActivity, "Fail to connect internet, because timeout.", "ERROR", true);
											} catch (ConnectTimeoutException e) {
												errorDialog = new ErrorDialogTask(hostActivity, "Fail to connect internet, timeout.", "ERROR", true);
											} catch (InterruptedIOException e) {
												errorDialog = new ErrorDialogTask(hostActivity, "Fail to connect internet, interrupted io exception.", "ERROR", true);
											} catch (IOException e) {
												errorDialog = new ErrorDialogTask(hostActivity, "Fail to connect internet! io exception.", "ERROR", true);
											} catch (Exception ex) {
												ex.printStackTrace();
												String message = ex.getMessage() != null ? ex.getMessage() : "";
												errorDialog = new ErrorDialogTask(hostActivity, "Sorry, an error occurred " + message, "ERROR", true);
											}
											// The error dialog is posted only while this screen is
											// still set and active.
											if (errorDialog != null && activeInstance != null && activeInstance.isActive) {
												handler.post(errorDialog);
											}
										}
									};

	/**
	 * The back key is forwarded to the parent activity when there is one.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Inside a host activity the back key goes to the parent, which decides what closing
			// means.
			return getParent() != null ? getParent().onKeyDown(keyCode, event) : super.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onWallClosed() {
		// While a market jump is pending (1), the close is ignored.
		if (pendingAction == 0) {
			LoadingDialog.end();
			if (getParent() instanceof WallActivity) {
				// Clearing isActive first makes any load result still in flight skip showing
				// itself after the wall goes back to the list.
				isActive = false;
				((WallActivity) getParent()).backToList();
			} else {
				finish();
			}
		}
	}
}
