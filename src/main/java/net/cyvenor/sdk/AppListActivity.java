/*
 * Shows the app list of the wall and handles row taps. onCreate reads listType, directMarket and
 * minimumPoints from the extras and builds an AppListAdapter over appList; each onResume reloads
 * the items on loadThread, and onPause interrupts it. A tap either loads the app and opens its
 * market page on a worker thread, or starts AppDetailActivity inside WallActivity's local activity
 * manager with the row's AppInfo. pendingAction is 1 while a market jump runs, and onWallClosed
 * acts only when it is 0.
 */
package net.cyvenor.sdk;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import net.cyvenor.util.LoadingDialog;
import net.cyvenor.util.WallCloseListener;

/**
 * Choice application from that list and show the detail
 * 
 */
public class AppListActivity extends ListActivity implements WallCloseListener {
	/**
	 * Also the lock that serializes market-jump threads started from row taps.
	 */
	AppListAdapter				adapter;
	/** open the market directly instead of the detail page if the flag is true */
	private boolean				directMarket	= false;
	private int					minimumPoints;
	private List<AppInfo>	appList;
	/**
	 * The latest load thread; stopLoading interrupts it.
	 */
	private Thread				loadThread		= null;
	/** 0 = loading, 1 = jumping to the market */
	private int					pendingAction	= 0;

	/**
	 * Defaults that the extras in onCreate override when present.
	 */
	public AppListActivity() {
		appList = new ArrayList<AppInfo>();
		directMarket = false;
		minimumPoints = 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No fading edge, no divider height and no scrolling cache on the list view.
		getListView().setFadingEdgeLength(0);
		getListView().setDividerHeight(0);
		getListView().setScrollingCacheEnabled(false);
		int listType = 0;
		Bundle extras = getIntent().getExtras();
		// Without extras the list type is 0, directMarket false and minimumPoints 0.
		if (extras != null) {
			listType = extras.getInt("listType");
			directMarket = extras.getBoolean("directMarket");
			minimumPoints = extras.getInt("minimumPoints");
		}
		int layoutId = 0;
		// If the layout lookup throws, layoutId stays 0 and the list type is not set in AppApi.
		try {
			layoutId = Const.getProperLayoutId("cyvenor_row");
			// Stored in AppApi so the tap path can read it back for the detail intent.
			AppApi.setListType(listType);
		} catch (Exception e) {
		}
		adapter = new AppListAdapter(getApplicationContext(), layoutId, this, AppApi.config, listType, minimumPoints, directMarket, appList);
		setListAdapter(adapter);
	}

	@Override
	protected void onResume() {
		// Ends any leftover dialog before loadApps starts a new one.
		LoadingDialog.end();
		loadApps();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Interrupts the load so a finished thread does not end a dialog after the screen is gone.
		stopLoading();
		LoadingDialog.end();
		super.onPause();
	}

	@Override
	public ListAdapter getListAdapter() {
		return super.getListAdapter();
	}

	@Override
	public ListView getListView() {
		return super.getListView();
	}

	@Override
	public long getSelectedItemId() {
		return super.getSelectedItemId();
	}

	@Override
	public int getSelectedItemPosition() {
		return super.getSelectedItemPosition();
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		final AppInfo item = adapter.getItem(position);
		boolean directAppListWall = false;
		// && binds before ||, so this reads (!directMarket && flag "0") || flag "". Example:
		// directMarket false and flag "0" gives true; flag "" gives true even with directMarket
		// true; flag "1" gives false.
		if (!directMarket && item.getDetailFlag().equalsIgnoreCase("0") || item.getDetailFlag().equalsIgnoreCase("")) {
			directAppListWall = true;
		}
		if (directMarket || directAppListWall) {
			// Marks the jump pending so wall closes are ignored until it succeeds or fails.
			pendingAction = 1;
			LoadingDialog.start(this);
			new Thread() {
				@Override
				public void run() {
					synchronized (adapter) {
						try {
							AppInfo appInfo = AppApi.loadApp(item.getAppId());
							// On success openMarket ends the dialog itself.
							openMarket(appInfo);
						} catch (Exception e) {
							try {
								e.printStackTrace();
								String message = "";
								// An unknown host gets the network message; any other error gets
								// the server message plus the exception's own text, if any.
								if (e instanceof UnknownHostException) {
									message = AppApi.activity.getString(Const.getProperStringId("cyvenorMessageNetworkError"));
								} else {
									message = (e.getMessage() != null ? " " + e.getMessage() : "");
									message = AppApi.activity.getString(Const.getProperStringId("cyvenorMessageServerError")) + message;
								}
								final String finalMessage = message;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getApplicationContext(), finalMessage, Toast.LENGTH_SHORT).show();
									}
								});
							} catch (Exception e2) {
								e2.printStackTrace();
							}
							// Only the failure path ends the dialog here; on success openMarket
							// ends it. Wall closes act again.
							LoadingDialog.end();
							pendingAction = 0;
						}
					}
				}
			}.start();
		} else {
			Intent intent = new Intent(this, AppDetailActivity.class);
			intent.putExtra("httpDataList", item);
			try {
				// If the list type can't be read, the intent goes without it and the error is only
				// logged.
				intent.putExtra("listType", AppApi.getListType());
			} catch (ListTypeException e) {
				Log.d("AcmeSDK", e.toString());
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The detail runs inside the wall's local activity manager under the id
			// "AppDetailActivity"; with CLEAR_TOP, a detail already under that id is replaced.
			Window window = WallActivity.instance.getLocalActivityManager().startActivity("AppDetailActivity", intent);
			Log.d("send_appid", item.getAppId());
			WallActivity.instance.showWindow(window);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
	}

	@Override
	public void setListAdapter(ListAdapter adapter) {
		super.setListAdapter(adapter);
	}

	@Override
	public void setSelection(int position) {
		super.setSelection(position);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("AcmeSDK", "AppListActivity.onKeyDown: back");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Inside a host the parent handles back.
			if (getParent() != null) {
				return getParent().onKeyDown(keyCode, event);
			}
			// Shown above the wall rather than inside it: back closes the wall with the list.
			onWallClosed();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Runs on the tap's worker thread. A tap-tracking failure is only logged here, so the market
	 * still opens, unlike the detail screen's jumpMarket.
	 */
	public void openMarket(AppInfo appInfo) {
		String url = null;
		try {
			Log.d("AcmeSDK", "sendTapTracking");
			AppApi.sendTapTracking(appInfo);
		} catch (Exception e) {
			DebugLog.error("AppListActivity.jumpMarket", "sendDownloadTap " + e.getClass().getName() + " " + e.getMessage());
		}
		try {
			url = appInfo.getMarketUrl();
			Log.d("AcmeTestApp", url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The dialog ends before the URL check; a null URL returns and opens nothing.
		LoadingDialog.end();
		if (url != null) {
			DebugLog.debug("AppListActivity.jumpMarket", "url=" + url);
		} else {
			return;
		}
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// On a failed launch only the log records it, and pendingAction goes back to 0
					// so wall closes act again.
					startActivity(intent);
				} catch (Exception e) {
					DebugLog.error("AppListActivity.jumpMarket", "market intent " + e.getClass().getName() + " " + e.getMessage());
					pendingAction = 0;
				}
			}
		});
	}

	/**
	 * do loading
	 */
	public void loadApps() {
		// adapter.loadItems runs off the UI thread.
		loadThread = new Thread() {
			@Override
			public void run() {
				if (adapter != null) {
					adapter.loadItems();
				}
				// An interrupted load leaves the dialog alone; onPause has already ended it.
				if (!isInterrupted()) {
					LoadingDialog.end();
				}
			}
		};
		// Reset so wall closes act during the load.
		pendingAction = 0;
		LoadingDialog.start(this, true);
		loadThread.start();
	}

	private void stopLoading() {
		try {
			if (loadThread != null) {
				// Only sets the interrupt flag; whether loadItems stops early depends on the
				// adapter.
				loadThread.interrupt();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onWallClosed() {
		if (pendingAction == 0) {
			// Closes the wall, stops loading and ends the dialog before finishing, so no load
			// result or dialog is left behind.
			WallActivity.closeWall();
			stopLoading();
			LoadingDialog.end();
			// finish this activity
			super.finish();
		}
	}
}
