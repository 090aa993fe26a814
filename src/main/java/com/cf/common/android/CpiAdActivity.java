/*
 * Shows one app-install ad in a dialog and reports the outcome through the activity result code.
 * onCreate reads the servicename, hostname, optional xmlupdate and appid extras and hands them to
 * the shared AdManager. onLoaded then posts work to the main thread, where AdFetcher entries are
 * scanned for the first package that is not installed and whose API level the device meets. That
 * entry's service picks a bundled banner, which is scaled to the screen. The banner, install,
 * cancel and close views each log a Flurry event and finish the activity. Result codes set here
 * are -1 for missing extras, -2 for a load, image or landscape failure, 4 for no eligible ad, 3
 * when the market opens, 2 for cancel and 1 for close or back.
 */
package com.cf.common.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class CpiAdActivity extends Activity {

    /**
     * Flurry parameter key and event names, used only when appId is non-null.
     */
    private final String paramPkgName           = "FLURRY_EVENT_PARAM_PKGNAME";
    private final String eventDialogShow        = "EVENT_CPI_DIALOG_SHOW";
    private final String eventInstButton        = "EVENT_CPI_INST_BUTTON";
    private final String eventImageTap          = "EVENT_CPI_IMAGE_TAP";
    private final String eventCloseButton       = "EVENT_CPI_CLOSE_BUTTON";
    private final String eventCancelButton      = "EVENT_CPI_CANCEL_BUTTON";

	/**
	 * Replaced in onCreate by the appid extra, which may be null; null turns off every Flurry
	 * session and event in this class.
	 */
	String appId = "";

	/**
	 * Cleared in onDestroy; the callbacks check activity for null so that load results arriving
	 * after destruction do nothing.
	 */
	Activity activity = null;
	Handler  handler  = null;
	AlertDialog dialog = null;

	public CpiAdActivity() {
		super();
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Bound to the main looper so the ad listener, whatever thread calls it, can post UI work.
        handler = new Handler(Looper.getMainLooper());

        activity = this;

		// Parameter取得
		Bundle bundle = getIntent().getExtras();
		// Without extras, a service name or a host name, the activity ends at once with result -1
		// and no load starts.
		if(bundle == null) {
			setResult(-1);
			finish();
			return;
		}

		// Service name取得
		String service = bundle.getString("servicename");
		if(service == null) {
			setResult(-1);
			finish();
			return;
		}

		// HostId取得
		String hostId = bundle.getString("hostname");
		if(hostId == null) {
			setResult(-1);
			finish();
			return;
		}

		// xmlupdate
		boolean xmlupdate = true;
		// xmlupdate defaults to true and is passed unchanged to AdManager.load.
		if(bundle.containsKey("xmlupdate")) {
			xmlupdate = bundle.getBoolean("xmlupdate");
		}

		// appid(Flurry適用のappId)
		appId = bundle.getString("appid");

		// 広告情報取得
		startAdLoad(service, hostId, xmlupdate);
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the ad dialog again if one was built but is not on screen.
		if(dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
        // Session start and end use the same appId check, so they stay paired.
        if(appId != null) {
        	FlurryAgent.onStartSession(this, appId);
        }
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismissing fires the dismiss listener set in onLoaded, which finishes the activity
		// unless it is already finishing.
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
        if(appId != null) {
        	FlurryAgent.onEndSession(this);
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(dialog != null) {
			// Detaches the layout from the dialog before the references are dropped.
			dialog.setView(null);
		}

		activity = null;
		dialog = null;
		handler = null;
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// A back press while no dialog is on screen sets result 1, the same code as the close
    	// button; the default back handling then runs.
    	if(keyCode == KeyEvent.KEYCODE_BACK && activity != null && !activity.isFinishing()) {
    		if(dialog == null || (dialog != null && !dialog.isShowing())) {
    			activity.setResult(1);
    		}
    	}
    	return super.onKeyDown(keyCode, event);
    }

    private void startAdLoad(String service, String hostId, boolean xmlupdate) {

        // The service and host names are set on the shared AdManager instance before load, which
        // reports back through this listener.
        AdManager manager = AdManager.getInstance();
        manager.setServiceName(service);
        manager.setHostName(hostId);

        manager.load(activity, new AdListener() {

			@Override
			public void onLoaded(final AdData adData) {
				// A null activity means onDestroy already ran, so the loaded data is ignored.
				if(activity == null) {
					return;
				}

				if(handler == null) {
					activity.setResult(-2);
					activity.finish();
				}

				handler.post(new Runnable() {
					public void run() {
						if(activity == null) {
							return;
						}

						ImageView bannerBtn = null;
				        Bitmap bitmap = null;

				        AdFetcher fetcher = new AdFetcher(activity, adData);	// fetcherを取得
						// No ad entries at all ends with result 4.
						if(fetcher.getCount() == 0){
							activity.setResult(4);
							activity.finish();

							return;
						}

						View layout = LayoutInflater.from(activity).inflate(CpiLayoutIds.cpi_dialog_01, null);

						PackageManager pkgman = activity.getPackageManager();

						int cntViewed = 0;
						HashMap<String, String> map = null;
						ArrayList<String> viewed = new ArrayList<String>();

						boolean enablePackage = false;
						// Reads at most getCount entries and never more than 20, and also stops
						// once viewed holds getMaxCount distinct names. An installed package is
						// noted in viewed and skipped. The first uninstalled package whose API
						// level fits ends the scan, leaving map holding it. Example: A is
						// installed, B is not installed but needs a higher level, and C is not
						// installed with no level. A and B go into viewed, and C is chosen on the
						// third pass.
						while(viewed.size() < fetcher.getMaxCount() && cntViewed < fetcher.getCount() && cntViewed < 20) {	// ダメなパッケージが無くなるまで

							map = fetcher.next();	// 次のデータを取得

							String pkgname = map.get("pkgname");
							try {
								pkgman.getApplicationInfo(pkgname, 0);

								// 既に表示済みでないか chk.
								if(!(viewed.contains(pkgname))) {
									viewed.add(pkgname);
								}
							} catch(PackageManager.NameNotFoundException e) {
								if(isApiLevelSupported(map.get("apilevel"))) {
									enablePackage = true;
									break;
								}

								// 既に表示済みでないか chk.
								if(!(viewed.contains(pkgname))) {
									viewed.add(pkgname);
								}
							}
							cntViewed++;
						}

						// Nothing eligible was found, including when the loop limits run out
						// first, so the result is 4.
						if(!enablePackage) {
							activity.setResult(4);
							activity.finish();
							return;
						}

						final String service = map.get("service");
						final String pkgName = map.get("pkgname");

						// Each known service value maps to its bundled banner; any other value,
						// null included, uses the default image.
						int defRsc = AdProductIds.decopic;		// デフォルト
						int imgRsc = 0;
						if("decopic".equals(service)) {
							imgRsc = AdProductIds.decopic;
						} else if("kokoro".equals(service)) {
							imgRsc = AdProductIds.kokoro;
						} else if("piqup".equals(service)) {
							imgRsc = AdProductIds.piqup;
						} else if("kentei".equals(service)) {
							imgRsc = AdProductIds.keitei;
						} else if("petacal".equals(service)) {
							imgRsc = AdProductIds.petacal;
						} else if("petapic".equals(service)) {
							imgRsc = AdProductIds.petapic;
						} else if("kakeibo".equals(service)) {
							imgRsc = AdProductIds.kakeibo;
						} else if("widgely".equals(service)) {
							imgRsc = AdProductIds.widgely;
						} else if("nyancoin".equals(service)) {
							imgRsc = AdProductIds.nyancoin;
						} else if("mirror".equals(service)) {
							imgRsc = AdProductIds.mirror;
						} else if("kasegunyan".equals(service)) {
							imgRsc = AdProductIds.kasegunyan;
						} else if("homee".equals(service)) {
							imgRsc = AdProductIds.homee;
						} else if("memora".equals(service)) {
							imgRsc = AdProductIds.memora;
						} else if("icoron".equals(service)) {
							imgRsc = AdProductIds.icoron;
						} else if("coletto".equals(service)) {
							imgRsc = AdProductIds.coletto;
						} else if("pochireco".equals(service)) {
							imgRsc = AdProductIds.pochireco;
						} else if("cunpic".equals(service)) {
							imgRsc = AdProductIds.cunpic;
						} else {
							imgRsc = defRsc;
						}

						// A decode that runs out of memory ends with result -2.
						try {
							bitmap = BitmapFactory.decodeResource(activity.getResources(), imgRsc);
						} catch(OutOfMemoryError e) {
							activity.setResult(-2);
							activity.finish();
						}

						if(bitmap == null) {
							activity.setResult(-2);
							activity.finish();
						}

						try {
							// 画面サイズから適切な大きさにbitmapを変換
							DisplayMetrics metrics = new DisplayMetrics();
							activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

							int width, height;
							// A screen wider than it is tall is rejected with result -2.
							if(metrics.widthPixels > metrics.heightPixels) {	// 横スクリーンは許可しない
								activity.setResult(-2);
								activity.finish();
								return;
							}
							width = metrics.widthPixels;
							height = metrics.heightPixels;

							// 20 dp and 200 dp, converted to pixels through the display density.
							int padding = (int)Math.floor(20 * metrics.density);	// four corners

							int padding2 = (int)Math.floor(200 * metrics.density);	// button horizontal

							float coeff = (float)height / width;	// aspect ratio

							int scaledHeight = (int)Math.floor((width - padding) * coeff);

							int newScaledWidth;
							// Starts at the screen width minus padding and shrinks in 10-pixel
							// steps until newScaledWidth plus padding2 is no more than
							// scaledHeight. Example: 1080x1200 at density 3 gives padding 60,
							// padding2 600 and scaledHeight 1133, so the width drops from 1020 to
							// 530. At 720x1280 and density 2, scaledHeight is 1208 and 680 is kept
							// as is.
							for(newScaledWidth = (width - padding); scaledHeight < (newScaledWidth + padding2); newScaledWidth -= 10) ;

							// A uniform factor so the banner ends up newScaledWidth pixels wide: a
							// 340-pixel bitmap with a 680 target is scaled by 2.0 both ways,
							// keeping its proportions.
							coeff = (float)newScaledWidth / bitmap.getWidth();	// expan/reduc coeff.

							Matrix matrix = new Matrix();
							matrix.postScale(coeff, coeff);

							// With the matrix and filtering on, createBitmap returns the scaled
							// copy that the banner shows.
							bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

						} catch(OutOfMemoryError e) {
							activity.setResult(-2);
							activity.finish();
						} catch(NullPointerException e) {
							activity.setResult(-2);
							activity.finish();
						}

						if(bitmap == null) {
							activity.setResult(-2);
							activity.finish();
							return;
						}

						// An optional referrer from the ad data; when non-empty it is appended to
						// the market address as the referrer parameter.
						final String referrer = (String)adData.getParams().get("referrer");

						// button各protoの設定
						bannerBtn = (ImageView)layout.findViewById(CpiViewIds.cpiad_main_banner);
						bannerBtn.setImageBitmap(bitmap);
						// The banner and the install button differ only in event name. Each logs,
						// opens the market details page for pkgName in a new task, and sets result
						// 3 only if that start succeeds. The activity finishes either way, so with
						// no market app the result keeps its earlier value.
						bannerBtn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

						        if(appId != null) {
						        	HashMap<String, String> params = new HashMap<String, String>();
						        	params.put(paramPkgName, pkgName);
						        	FlurryAgent.logEvent(eventImageTap, params);
						        }

								// Gplayアクセス
								Intent intent = new Intent(Intent.ACTION_VIEW);
								if(referrer != null && !referrer.equals("")) {
									intent.setData(Uri.parse("market://details?id=" + pkgName + "&referrer=" + referrer));
								} else {
									intent.setData(Uri.parse("market://details?id=" + pkgName));
								}

								try{
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									activity.startActivity(intent);
									activity.setResult(3);
								} catch (ActivityNotFoundException e){
									e.printStackTrace();
								}

								//finish
								activity.finish();
							}

						});

						View instBtn = layout.findViewById(CpiViewIds.cpiad_install_btn);
						// Same flow as the banner tap, logged as the install-button event.
						instBtn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								if(appId != null) {
									HashMap<String, String> params = new HashMap<String, String>();
									params.put(paramPkgName, pkgName);
									FlurryAgent.logEvent(eventInstButton, params);
								}

								// Gplayアクセス
								Intent intent = new Intent(Intent.ACTION_VIEW);
								if(referrer != null && !referrer.equals("")) {
									intent.setData(Uri.parse("market://details?id=" + pkgName + "&referrer=" + referrer));
								} else {
									intent.setData(Uri.parse("market://details?id=" + pkgName));
								}

								try{
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									activity.startActivity(intent);
									activity.setResult(3);
								} catch (ActivityNotFoundException e){
									e.printStackTrace();
								}

								//finish
								activity.finish();
							}

						});

						View cancelBtn = layout.findViewById(CpiViewIds.cpiad_cancell_btn);
						// Cancel ends with result 2; the close button below ends with result 1.
						cancelBtn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								if(appId != null) {
									HashMap<String, String> params = new HashMap<String, String>();
									params.put(paramPkgName, pkgName);
									FlurryAgent.logEvent(eventCancelButton, params);
								}

								//finish
								activity.setResult(2);
								activity.finish();
							}

						});

						View closeBtn = layout.findViewById(CpiViewIds.cpiad_close_btn);
						closeBtn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								if (appId != null) {
									HashMap<String, String> params = new HashMap<String, String>();
									params.put(paramPkgName, pkgName);
									FlurryAgent.logEvent(eventCloseButton, params);
								}

								//finish
								activity.setResult(1);
								activity.finish();
							}

						});

						dialog = (new AlertDialog.Builder(activity)).create();
						dialog.setView(layout);
						// Any dismissal, including back or a tap outside, finishes the activity
						// unless it is already finishing, so closing the dialog by any means ends
						// the activity.
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialogInterface) {
								if(activity != null && !activity.isFinishing()) {
									activity.finish();
								}
							}

						});

						// Skips showing when a step above has already started finishing the
						// activity.
						if(!activity.isFinishing()) {
							if(dialog != null) {
								dialog.show();
							}
						}

						// Logged after show is attempted, with the chosen package name.
						if(appId != null) {
							HashMap<String, String> params = new HashMap<String, String>();
							params.put(paramPkgName, pkgName);
							FlurryAgent.logEvent(eventDialogShow, params);
						}
					}
				});

			}

			@Override
			public void onFailure() {
				// Failure, abort and every error code all end with result -2 unless the activity
				// is already destroyed.
				if(activity != null) {
					activity.setResult(-2);
					activity.finish();
				}
			}

			@Override
			public void onAborted() {
                if(activity != null) {
                    activity.setResult(-2);
                    activity.finish();
                }

			}

			@Override
			public void onError(int code) {
				if(activity != null) {
					activity.setResult(-2);
					activity.finish();
				}
			}

        }, xmlupdate);

	}

	/**
	 * Compares the device SDK level with the required level. Null, empty or unparsable text counts
	 * as 0 and so always passes, while "21" on a level-19 device fails.
	 */
	final boolean isApiLevelSupported(String level){
	    final int API_LEVEL = Build.VERSION.SDK_INT;

	    int needLvl = 0;
	    if(level != null && !level.equals("")) {
	    	try {
		    	needLvl = Integer.valueOf(level);
	    	} catch(Exception e) {
	    	}
	    }
	    return (API_LEVEL >= needLvl);
	}
}
