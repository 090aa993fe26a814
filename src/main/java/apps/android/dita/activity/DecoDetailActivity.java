/*
 * Shows one decoration item from a paged catalog and lets the user browse and buy it. Two
 * horizontal carousels each rest on a middle slot: packScroll holds items and sampleScroll holds
 * the item's sample images. A drag, fling or button sets a sliding flag and scrollBusy, then
 * starts a slow scroll to a side slot; the end listener moves the index, redraws through
 * refreshView and recentres. refreshView finds decoId in currentPack, styles the buy button from
 * purchase state and sale dates, and starts a DecoLoadTask whose completion clears scrollBusy.
 * Purchase and point answers arrive in ApiResultListener and become dialog ids posted to handler.
 */
package apps.android.dita.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import apps.android.common.util.HScroll;
import apps.android.common.util.DecoItem;
import apps.android.common.util.DecoPageParser;
import apps.android.common.util.ImageFileUtil;
import apps.android.common.util.StorageUtil;
import apps.android.dita.R;
import apps.android.dita.model.SessionInfo;
import apps.android.dita.data.store.BillingPreferences;
import apps.android.dita.data.store.DecoCatalogStore;

import com.cf.linno.android.LinnoJsBridge;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;

/**
 * Serves as the click listener for the buy button, the purchase image, both neighbour buttons and
 * the sample link, so all of them pass through the shared click lock in onClick.
 */
public class DecoDetailActivity extends DitaCommonActivity implements View.OnClickListener {
    //*********************************************************************************
    // インスタンス変数
    //*********************************************************************************
    private static DecoCatalogStore decoCatalogStore;
    /**
     * Static like decoCatalogStore, so each onCreate replaces the instance seen by every live
     * activity of this class.
     */
    static BillingPreferences decoLocalStore;
    /**
     * Address of the sample server: a setting (system property decoshop.server.url), else the
     * server_url string.
     */
    static String serverUrl = System.getProperty("decoshop.server.url");

    /**
     * Context for AlertDialog.Builder in onCreateDialog; set to the activity in onCreate and
     * cleared in onDestroy.
     */
    Context dialogContext;

    private ImageButton backButton;
    private ImageButton coinButton;

    /**
     * Item carousel with three slots, each one purchaseImageButton width wide: offset 0 shows the
     * previous item, one width the current item and two widths the next item.
     */
    HScroll packScroll;
    /**
     * Sample carousel laid out the same way, with sampleLayout's width as the slot size.
     */
    HScroll sampleScroll;

    // アイテム詳細情報の表示コントロール
    private TextView nameView;
    private TextView descriptionView;
    private TextView sampleLinkView;
    private Button buyButton;
    Button pointButton;
    ImageButton prevPackButton;
    ImageButton purchaseImageButton;
    ImageButton nextPackButton;

    /**
     * Id of the item on screen; refreshView locates it in currentPack, and movePrevPack and
     * moveNextPack change it before redrawing.
     */
    String decoId;

    /**
     * The shown item is packPages.get(pageIndex).get(itemIndex).
     */
    int itemIndex;
    int pageIndex;
    /**
     * Set by refreshView to the neighbour's index within the page, or to -1 when that neighbour is
     * on another page or does not exist.
     */
    int prevItemIndex;
    int nextItemIndex;

    private com.cf.linno.android.LinnoListener apiListener;
    com.cf.linno.android.m userManager;
    com.cf.linno.android.v postManager;

    /**
     * Pages parsed from the catalog in onCreate, each an ArrayList of DecoItem; currentPack is the
     * page at pageIndex.
     */
    ArrayList packPages;
    ArrayList currentPack;
    /**
     * Bitmaps of the current item's samples in sample order, filled lazily; a null entry marks a
     * sample that could not be fetched. Cleared by refreshView, recycled in onDestroy and then set
     * to null, which DecoLoadTask checks before touching views.
     */
    ArrayList sampleBitmaps;
    /**
     * Names with a leading dot, compared in getPurchaseState against "." + decoId.
     */
    ArrayList excludedIds;

    LinearLayout sampleLayout;
    ImageView sampleImage;
    ImageView placeholderImage;

    /**
     * Number of comma-separated names in the item's samples string; sampleIndex runs from 0 to
     * sampleCount - 1.
     */
    int sampleCount;
    int sampleIndex;

    GestureDetector packGesture;
    GestureDetector sampleGesture;

    ProgressBar packProgress;
    /**
     * These three spinners show while a sample slide runs; SampleScrollEndListener and
     * DecoLoadTask hide them.
     */
    ProgressBar samplePackProgress;
    ProgressBar sampleProgressTwo;
    ProgressBar sampleProgressThree;

    /**
     * Starts true, so touches and slide buttons are ignored until the first DecoLoadTask, launched
     * by onResume's refreshView, settles both carousels and clears it.
     */
    boolean scrollBusy = true;
    /**
     * Whether a neighbour item or sample exists, counting across page boundaries for items; these
     * flags gate drags, flings and release snaps.
     */
    boolean hasPrevPack;
    boolean hasNextPack;
    boolean hasPrevSample;
    boolean hasNextSample;
    /**
     * Set just before a slow scroll to a side slot, then read and cleared by the scroll end
     * listeners to choose which move to apply.
     */
    boolean slidingToPrevPack;
    boolean slidingToNextPack;
    boolean slidingToPrevSample;
    boolean slidingToNextSample;
    /**
     * Set by button navigation and cleared when a slide settles.
     */
    boolean navigating;
    /**
     * Set by LoginRequiredCallback; onResume then calls postManager.b instead of refreshView, and
     * the STATUS answer clears it.
     */
    boolean returnedFromLogin;
    boolean pendingFlag;

    ImageView prevPackArrow;
    ImageView nextPackArrow;
    ImageView prevSampleArrow;
    ImageView nextSampleArrow;

    TextView infoViewOne;
    TextView infoViewTwo;
    TextView infoViewThree;
    TextView sampleLoadingLabel;
    String couponCode;

    /**
     * Chosen in onClick (2, 3 or -1) and read when the purchase answer arrives: 3 shows dialog 13
     * and any other value dialog 16. itemId and itemCode are kept for RetryDialogListener.
     */
    int purchaseType;
    String itemId;
    String itemCode;
    /**
     * Appended to dialog 16's message only when non-zero.
     */
    int shortageAmount = 0;
    View.OnClickListener coinManageListener;

    Timer clickTimer;
    /**
     * Shared by onClick and the sign-in point button, so while either holds it both ignore taps. A
     * TimerTask on clickTimer's thread clears it after 300 ms or 1000 ms.
     */
    boolean clickLocked;

    /**
     * Created for dialog id 6 and kept so onDestroy can dismiss it.
     */
    ProgressDialog progressDialog;

    boolean busyFlag;

    //*********************************************************************************
    // インスタンスメソッド
    //*********************************************************************************
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.deco_detail);

        dialogContext = this;

        Context appContext = getApplicationContext();
        // Each onCreate rebinds the static stores to the application context.
        decoCatalogStore = new DecoCatalogStore(appContext);

        appContext = getApplicationContext();
        decoLocalStore = new BillingPreferences(appContext);
        // The property is read once when the class loads; if it is absent, the string resource
        // fills serverUrl on the first onCreate and later instances keep that value.
        if (serverUrl == null) {
            serverUrl = getString(R.string.server_url);
        }

        // 戻るボタンのバインド処理を行う
        backButton = (ImageButton) findViewById(R.id.backbuttondeco);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                backToList();
            }
        });

        coinButton = (ImageButton) findViewById(R.id.coinbuttondeco);
        coinButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // When linno.f() is false, linno.a gets a CoinLoginSampleCallback holding this
                // listener, and that callback's success reruns this click; otherwise the coin
                // screen opens.
                if (!linno.f()) {
                    linno.a(new CoinLoginSampleCallback(this));
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), CoinManageActivity.class);
                    startActivity(intent);
                }
            }
        });

        packScroll = (HScroll) findViewById(R.id.decoPackScroll);
        packScroll.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                boolean flag = true;

                // Touching the pack carousel recentres the sample carousel, so only one carousel
                // is off its middle slot at a time.
                sampleScroll.smoothScrollTo(sampleLayout.getWidth(), 0);

                // On release the gesture detector sees the event first, so a fling can set a
                // sliding flag; the snap below runs only when no fling did.
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    packGesture.onTouchEvent(event);

                    if (!slidingToPrevPack && !slidingToNextPack) {

                        // Snaps by release offset. With a button width of 150, a release below 100
                        // slides to the previous item, above 225 to the next item, and otherwise
                        // the carousel returns to 150.
                        if (hasPrevPack && packScroll.getScrollX() < purchaseImageButton.getWidth() * 2 / 3) {
                            slidingToPrevPack = true;
                            scrollBusy = true;
                            packScroll.slowScrollTo(0, 0, 0, 0);
                        } else if (hasNextPack && packScroll.getScrollX() > purchaseImageButton.getWidth() * 3 / 2) {
                            slidingToNextPack = true;
                            scrollBusy = true;
                            packScroll.slowScrollTo(purchaseImageButton.getWidth() * 2, 0, 0, 0);
                        } else {
                            packScroll.slowScrollTo(purchaseImageButton.getWidth(), 0, 0, 0);
                        }
                    }

                } else {

                    // Other actions go to packGestureListener, whose onScroll drags the carousel.
                    flag = packGesture.onTouchEvent(event);

                }

                return flag;
            }
        });
        // When a slow scroll ends, PackScrollEndListener turns the sliding flag into a move.
        packScroll.setHScrollAnimationEndEventListener(new PackScrollEndListener(this));

        sampleScroll = (HScroll) findViewById(R.id.decoSampleScroll);
        sampleScroll.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                boolean flag = true;

                // Mirrors the pack handler: touching the samples recentres the pack carousel.
                packScroll.smoothScrollTo(purchaseImageButton.getWidth(), 0);

                if (event.getAction() == MotionEvent.ACTION_UP) {

                    sampleGesture.onTouchEvent(event);

                    if (!slidingToPrevSample && !slidingToNextSample) {

                        // With a layout width of 400, a release below 200 goes to the previous
                        // sample, above 600 to the next, and otherwise back to 400. The spinners
                        // on all three sample slots show while the slide runs.
                        if (hasPrevSample && sampleScroll.getScrollX() < sampleLayout.getWidth() / 2) {
                            samplePackProgress.setVisibility(View.VISIBLE);
                            sampleProgressTwo.setVisibility(View.VISIBLE);
                            sampleProgressThree.setVisibility(View.VISIBLE);
                            slidingToPrevSample = true;
                            scrollBusy = true;
                            sampleScroll.slowScrollTo(0, 0, 0, 0);
                        } else if (hasNextSample && sampleScroll.getScrollX() > sampleLayout.getWidth() * 3 / 2) {
                            samplePackProgress.setVisibility(View.VISIBLE);
                            sampleProgressTwo.setVisibility(View.VISIBLE);
                            sampleProgressThree.setVisibility(View.VISIBLE);
                            slidingToNextSample = true;
                            scrollBusy = true;
                            sampleScroll.slowScrollTo(sampleLayout.getWidth() * 2, 0, 0, 0);
                        } else {
                            sampleScroll.slowScrollTo(sampleLayout.getWidth(), 0, 0, 0);
                        }
                    }

                } else {

                    flag = sampleGesture.onTouchEvent(event);

                }

                return flag;
            }
        });
        sampleScroll.setHScrollAnimationEndEventListener(new SampleScrollEndListener(this));

        sampleLayout = (LinearLayout) findViewById(R.id.sampleLayout);

        prevPackButton = (ImageButton) findViewById(R.id.prevButton);
        prevPackButton.setOnClickListener(this);
        purchaseImageButton = (ImageButton) findViewById(R.id.purchaseImageButton);
        purchaseImageButton.setOnClickListener(this);
        nextPackButton = (ImageButton) findViewById(R.id.nextButton);
        nextPackButton.setOnClickListener(this);

        // pixel径を調節する
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Square size for the three pack buttons and both dummy views. Example: screenWidth 320
        // and density 1.5 give 320 / 3.3 * 1.5 + 0.5, about 145.95, which is truncated to 145.
        int width = (int) (screenWidth / 3.3F * displayMetrics.density + 0.5F);

        ViewGroup.LayoutParams btLayout = prevPackButton.getLayoutParams();
        btLayout.width = width;
        btLayout.height = width;
        prevPackButton.setLayoutParams(btLayout);

        btLayout = purchaseImageButton.getLayoutParams();
        btLayout.width = width;
        btLayout.height = width;
        purchaseImageButton.setLayoutParams(btLayout);

        btLayout = nextPackButton.getLayoutParams();
        btLayout.width = width;
        btLayout.height = width;
        nextPackButton.setLayoutParams(btLayout);

        // dummyViewOne and dummyViewTwo flank the buttons; they get the same square size here, and
        // onWindowFocusChanged later resizes them to centre the row.
        View dummyView = findViewById(R.id.dummyViewOne);
        ViewGroup.LayoutParams vLayout = dummyView.getLayoutParams();
        vLayout.width = width;
        vLayout.height = width;
        dummyView.setLayoutParams(vLayout);

        dummyView = findViewById(R.id.dummyViewTwo);
        vLayout = dummyView.getLayoutParams();
        vLayout.width = width;
        vLayout.height = width;
        dummyView.setLayoutParams(vLayout);

        infoViewOne = (TextView) findViewById(R.id.packInfoOne);
        infoViewTwo = (TextView) findViewById(R.id.packInfoTwo);
        infoViewThree = (TextView) findViewById(R.id.packInfoThree);

        packProgress = (ProgressBar) findViewById(R.id.packProgress);
        prevPackArrow = (ImageView) findViewById(R.id.prevPackArrow);
        nextPackArrow = (ImageView) findViewById(R.id.nextPackArrow);
        // The arrows start animated and visible; refreshView hides the arrow on a side with no
        // neighbour.
        animateArrowRight(prevPackArrow);
        animateArrowLeft(nextPackArrow);

        pointButton = (Button) findViewById(R.id.pointInfoButton);

        // The point button uses this listener once it shows points; ApiResultListener attaches it
        // after a successful POINT answer.
        coinManageListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!linno.f()) {
                    linno.a(new CoinLoginCallback(this));
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), CoinManageActivity.class);
                    startActivity(intent);
                }
            }
        };

        // jsBridge and linno are inherited fields. apiListener is registered through linno.a, and
        // userManager and postManager come from linno; onDestroy calls d() on both managers.
        jsBridge = new LinnoJsBridge(this);
        apiListener = new ApiResultListener(this);
        linno.a(apiListener);
        userManager = linno.j();
        postManager = linno.o();

        // パラメータの取得
        Intent intent = getIntent();

        // Extras from the list screen: DECO_ID picks the item, POINT is the point button's label,
        // EXLIST holds the names for getPurchaseState and PAGE is the page index, defaulting to 0.
        decoId = intent.getStringExtra("DECO_ID");
        pointButton.setText(intent.getStringExtra("POINT"));

        excludedIds = (ArrayList) intent.getSerializableExtra("EXLIST");

        // The whole catalog is parsed into pages. currentPack stays null when PAGE is beyond the
        // last page, and the scroll end listeners then return at once.
        String decoPath = DecoCatalogStore.readCatalog();
        DecoPageParser decoParser = new DecoPageParser(decoPath);
        packPages = decoParser.parsePages();

        pageIndex = intent.getIntExtra("PAGE", 0);

        if (packPages.size() > pageIndex) {
            currentPack = (ArrayList) packPages.get(pageIndex);
        }

        // The label decides the listener. The sign-in text gets a tap that takes clickLocked for
        // 1000 ms and calls postManager.a("@me"); any other label opens the coin screen.
        if (pointButton.getText().equals(getString(R.string.signin))) {
            pointButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (!clickLocked) {
                        clickLocked = true;

                        clickTimer = new Timer(true);
                        clickTimer.schedule(
                                new LongClickLockReleaseTask(this),
                                1000L);

                        postManager.a("@me");
                    }
                }
            });
        } else {
            pointButton.setOnClickListener(coinManageListener);
        }

        //各種コントロールのバインド処理を行う
        nameView = (TextView) findViewById(R.id.nameDeco);

        descriptionView = (TextView) findViewById(R.id.descriptionDeco);

        buyButton = (Button) findViewById(R.id.buyButton);
        buyButton.setOnClickListener(this);

        sampleLinkView = (TextView) findViewById(R.id.linkText);
        sampleLinkView.setOnClickListener(this);

        // These views live inside sampleLayout; the second and third sample slots each hold their
        // own progress bar with the id samplePackProgress.
        placeholderImage = (ImageView) sampleLayout.findViewById(R.id.sampleDummyImage);
        sampleImage = (ImageView) sampleLayout.findViewById(R.id.sampleImage);

        samplePackProgress = (ProgressBar) sampleLayout.findViewById(R.id.samplePackProgress);
        sampleProgressTwo = (ProgressBar) findViewById(R.id.sampleLayoutTwo).findViewById(R.id.samplePackProgress);
        sampleProgressThree = (ProgressBar) findViewById(R.id.sampleLayoutThree).findViewById(R.id.samplePackProgress);

        sampleLoadingLabel = (TextView) sampleLayout.findViewById(R.id.sampleLoadingLabel);

        prevSampleArrow = (ImageView) sampleLayout.findViewById(R.id.prevSample);
        animateArrowRight(prevSampleArrow);
        nextSampleArrow = (ImageView) sampleLayout.findViewById(R.id.nextSample);

        // A new item starts on sample 0, so there is no previous sample; DecoLoadTask hides the
        // next arrow when the item has only one sample.
        hasPrevSample = false;
        hasNextSample = true;

        // The detectors use listener fields declared further down, which are assigned by their
        // initializers during construction, before onCreate runs.
        packGesture = new GestureDetector(this, packGestureListener);
        sampleGesture = new GestureDetector(this, sampleGestureListener);
        sampleBitmaps = new ArrayList();
        // Positions the pack carousel on its middle slot, whose offset equals one button width,
        // once the layout has given the button its width.
        packScroll.post(new Runnable() {
            public void run() {
                packScroll.scrollTo(purchaseImageButton.getWidth(), 0);
            }
        });
    }

    //[START] モーダルダイアログの出力処理
    @Override
    protected Dialog onCreateDialog(int id) {

        // Builds dialogs by the ids passed to showDialog from onClick and DetailMessageHandler. An
        // id not handled below gets an empty dialog from the bare builder.
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);

        switch (id) {
            case 1:
                builder.setTitle(getString(R.string.apps_error));
                builder.setMessage(getString(R.string.apps_msg33));
                // Dialog 1 reports a failed purchase; its button resends the purchase with the
                // saved itemId and itemCode.
                builder.setPositiveButton(getString(R.string.apps_retry), new RetryDialogListener(this));
                break;

            case 2:
                builder.setTitle(getString(R.string.apps_error));
                builder.setMessage(getString(R.string.apps_msg35));
                builder.setPositiveButton(getString(R.string.apps_msgB3), new CoinPurchaseListener(this));
                builder.setNegativeButton(getString(R.string.apps_msgB4), null);
                break;

            case 3:
                builder.setTitle(getString(R.string.apps_error));
                builder.setMessage(getString(R.string.apps_msg35));
                builder.setPositiveButton(getString(R.string.apps_msgB3), new PointPurchaseListener(this));
                builder.setNegativeButton(getString(R.string.apps_msgB4), null);
                break;

            case 4:
                builder.setTitle(getString(R.string.apps_error));
                builder.setMessage(getString(R.string.timelimit_error));
                builder.setPositiveButton(getString(R.string.apps_msgB3), new ExpiredDialogListener(this));
                break;

            case 5:
                builder.setTitle(getString(R.string.apps_quit_title));
                builder.setMessage(getString(R.string.apps_quit_msg));
                builder.setPositiveButton(getString(R.string.apps_quit_yes), new ExitDialogYesListener(this));
                builder.setNegativeButton(getString(R.string.apps_quit_no), new ExitDialogNoListener(this));
                break;

            case 6:
                // Id 6 returns a spinner instead of an AlertDialog.
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.apps_loading_02));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                return progressDialog;

            case 7:
                builder.setMessage(getString(R.string.apps_msg49));
                builder.setPositiveButton(getString(R.string.apps_OK), new SimpleDismissListener(this));
                break;

            case 9:
                builder.setTitle(getString(R.string.apps_msgO1));
                builder.setMessage(getString(R.string.apps_msgO2));
                builder.setPositiveButton(getString(R.string.apps_quit_yes), new PageConfirmListener(this));
                builder.setNegativeButton(getString(R.string.apps_quit_no), new PageCancelListener(this));
                break;

            case 13:
                builder.setMessage(getString(R.string.apps_msg16));
                builder.setPositiveButton(getString(R.string.apps_OK), null);
                break;

            case 15:
                builder.setTitle(getString(R.string.apps_shortage_amount9));
                builder.setMessage(getString(R.string.apps_msg32));
                builder.setPositiveButton(getString(R.string.apps_OK), null);
                break;

            case 16:

                //結果
                String successMessage = getString(R.string.apps_msg31);
                // Example: with shortageAmount 3 the message is apps_msg31 followed by apps_msg34
                // formatted with "3".
                StringBuilder msg = new StringBuilder();
                msg.append(successMessage);

                if (shortageAmount != 0) {
                    String shortageMessage = getString(R.string.apps_msg34, String.valueOf(shortageAmount));
                    msg.append(shortageMessage);
                }
                builder.setTitle(getString(R.string.apps_shortage_amount9));
                builder.setMessage(new String(msg));
                builder.setPositiveButton(getString(R.string.apps_OK), null);
                break;
        }

        return builder.create();
    }

    //インスタンスメソッド
    @Override
    public void onDestroy() {

        super.onDestroy();

        // The spinner is dismissed before its reference is dropped, so it does not outlive the
        // window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        //インスタンス変数の解放
        progressDialog = null;
        dialogContext = null;

        backButton = null;
        coinButton = null;

        packScroll = null;
        sampleScroll = null;

        sampleLayout = null;
        nameView = null;
        descriptionView = null;
        sampleLinkView = null;
        buyButton = null;
        pointButton = null;
        prevPackButton = null;
        purchaseImageButton = null;
        nextPackButton = null;

        apiListener = null;

        // Each manager gets d() before it is dropped.
        if (userManager != null) {
            userManager.d();
        }

        if (postManager != null) {
            postManager.d();
        }

        userManager = null;
        postManager = null;

        sampleImage = null;
        placeholderImage = null;

        packGesture = null;
        sampleGesture = null;
        packGestureListener = null;
        sampleGestureListener = null;

        packProgress = null;
        samplePackProgress = null;
        sampleProgressTwo = null;
        sampleProgressThree = null;

        prevPackArrow = null;
        nextPackArrow = null;
        prevSampleArrow = null;
        nextSampleArrow = null;

        infoViewOne = null;
        infoViewTwo = null;
        infoViewThree = null;

        sampleLoadingLabel = null;

        coinManageListener = null;

        clickTimer = null;

        if (currentPack != null) {
            currentPack.clear();
        }

        if (packPages != null) {
            packPages.clear();
        }

        if (excludedIds != null) {
            excludedIds.clear();
        }

        // Bitmaps are recycled one by one, skipping the null entries left by failed samples and
        // any already recycled.
        if (sampleBitmaps != null) {

            Iterator itr = sampleBitmaps.iterator();

            while (itr.hasNext()) {
                Bitmap bitmap = (Bitmap) itr.next();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }

            }
            //ArrayList内の全要素を削除
            sampleBitmaps.clear();

        }

        currentPack = null;
        packPages = null;
        excludedIds = null;
        // Once sampleBitmaps is null, a DecoLoadTask that finishes later returns without touching
        // views.
        sampleBitmaps = null;

        decoId = null;
        // With handler null, ApiResultListener drops answers that arrive after destruction.
        handler = null;

        View layout = findViewById(R.id.detailLayout);
        releaseViews(layout);

        System.gc();
    }

    @Override
    public void onResume() {
        super.onResume();

        // When LoginRequiredCallback has set returnedFromLogin and linno.e() holds, postManager.b
        // runs and the STATUS answer redraws later. Otherwise the item is redrawn here, which also
        // starts the first DecoLoadTask.
        if (returnedFromLogin && linno.e()) {

            postManager.b("@me");

        } else {

            // refreshView loops over currentPack, which is null when PAGE was out of range; the
            // NullPointerException is caught and nothing is drawn.
            try {
                refreshView();
            } catch (NullPointerException npe) {

            }

        }

    }

    @Override
    public void onStart() {

        super.onStart();

        // An analytics session spans each start and onStop. The ShopDetail event, carrying the
        // ISO3 country code, is logged only when the session has a non-empty userId.
        FlurryAgent.onStartSession(this, getString(R.string.flurry_id));

        SessionInfo sessionInfo = sessionHolder.getSessionInfo();
        if (sessionInfo.userId != null && !sessionInfo.userId.equals("")) {
            Map parameters = new HashMap();
            String langage = Locale.getDefault().getISO3Country();
            parameters.put("Langage", langage);
            FlurryAgent.setUserId(sessionInfo.userId);
            FlurryAgent.logEvent("ShopDetail", parameters);
            FlurryAgent.onPageView();
            FlurryAgent.setReportLocation(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);

    }

    //[START] 戻るボタン用のリスナー
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Back on key down leaves for the list and passes PAGE; the event still reaches the
        // superclass afterwards.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            backToList();
        }

        return super.dispatchKeyEvent(event);
    }
    //[END]戻るボタン用のリスナー

    public boolean onTouchEvent(MotionEvent event) {

        // Routes touches by height: the upper half goes to sampleScroll and the lower half to
        // packScroll. While scrollBusy, touches are reported as handled and dropped.
        boolean semi = true;

        if (scrollBusy) {
            semi = true;
        } else if (event.getY() < screenHeight / 2) {
            semi = sampleScroll.onTouchEvent(event);
        } else {
            semi = packScroll.onTouchEvent(event);
        }

        return semi;
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Runs once the layout has real heights; width is recomputed as in onCreate.
        int width = (int) (screenWidth / 3.3F * displayMetrics.density + 0.5F);

        ViewGroup.LayoutParams btLayout = prevPackButton.getLayoutParams();

        // A button shorter than width has its width cut to its height, which keeps it square.
        if (prevPackButton.getHeight() < width) {
            btLayout.width = prevPackButton.getHeight();
        }

        prevPackButton.setLayoutParams(btLayout);

        btLayout = purchaseImageButton.getLayoutParams();
        if (purchaseImageButton.getHeight() < width) {
            // ボタン3つ分が画面幅を超える場合は両脇の幅を詰める
            View dummyView = findViewById(R.id.dummyViewOne);
            ViewGroup.LayoutParams vLayout = dummyView.getLayoutParams();
            // Each dummy view's width centres three buttons of height h in display width W.
            // Example: with W 480 and h 120, 360 fits, so each dummy view is 120 + (480 - 360) / 2
            // = 180. If 3h exceeds W, each is (W - width) / 2.
            if ((purchaseImageButton.getHeight() * 3) > this.getWindowManager().getDefaultDisplay().getWidth()) {
                vLayout.width = ((this.getWindowManager().getDefaultDisplay().getWidth()) - width) / 2;
            } else {
                vLayout.width = purchaseImageButton.getHeight() + ((this.getWindowManager().getDefaultDisplay().getWidth()) - (purchaseImageButton.getHeight() * 3)) / 2;
            }
            dummyView.setLayoutParams(vLayout);

            dummyView = findViewById(R.id.dummyViewTwo);
            vLayout = dummyView.getLayoutParams();
            if ((purchaseImageButton.getHeight() * 3) > this.getWindowManager().getDefaultDisplay().getWidth()) {
                vLayout.width = ((this.getWindowManager().getDefaultDisplay().getWidth()) - width) / 2;
            } else {
                vLayout.width = purchaseImageButton.getHeight() + ((this.getWindowManager().getDefaultDisplay().getWidth()) - (purchaseImageButton.getHeight() * 3)) / 2;
            }
            dummyView.setLayoutParams(vLayout);

            btLayout.width = purchaseImageButton.getHeight();

        } else {
            // When the button is tall enough, each dummy view is (W - width) / 2; with W 480 and
            // width 145 that is 167.
            View dummyView = findViewById(R.id.dummyViewOne);
            ViewGroup.LayoutParams vLayout = dummyView.getLayoutParams();
            vLayout.width = ((this.getWindowManager().getDefaultDisplay().getWidth()) - width) / 2;
            dummyView.setLayoutParams(vLayout);

            dummyView = findViewById(R.id.dummyViewTwo);
            vLayout = dummyView.getLayoutParams();
            vLayout.width = ((this.getWindowManager().getDefaultDisplay().getWidth()) - width) / 2;
            dummyView.setLayoutParams(vLayout);

        }

        purchaseImageButton.setLayoutParams(btLayout);

        btLayout = nextPackButton.getLayoutParams();
        if (nextPackButton.getHeight() < width) {
            btLayout.width = nextPackButton.getHeight();
        }
        nextPackButton.setLayoutParams(btLayout);

    }

    /*** 各無名クラスの定義 ここから ***/

    private GestureDetector.SimpleOnGestureListener packGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // A fling must travel at least 20 px horizontally to slide one item. A negative
            // velocityX (leftward) goes to the next item and a positive one to the previous item,
            // each only if that neighbour exists; both velocities are passed to slowScrollTo.
            boolean semi = false;

            int minMove = 20;

            int actualXMove = 0;

            // If computing the distance throws, the fling is reported as handled and nothing
            // moves.
            try {

                actualXMove = Math.abs((int) (e2.getX() - e1.getX()));

            } catch (Exception e) {

                return true;
            }

            if (actualXMove >= minMove) {
                if (velocityX < 0) {
                    if (hasNextPack) {
                        slidingToNextPack = true;
                        scrollBusy = true;
                        packScroll.slowScrollTo(purchaseImageButton.getWidth() * 2, 0, velocityX, velocityY);
                        semi = false;
                    }
                } else {
                    if (hasPrevPack) {
                        slidingToPrevPack = true;
                        scrollBusy = true;
                        packScroll.slowScrollTo(0, 0, velocityX, velocityY);
                        semi = false;
                    }
                }
            }

            return semi;

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            // Drags follow the finger only when no slide is running and a neighbour exists on the
            // side being shown; the clamps stop the drag at the middle slot toward a missing
            // neighbour. Example: width 150, only a previous item, scrollX 140 and distanceX 30
            // give 170, which passes 150, so distanceX becomes 10.
            if (!scrollBusy && ((hasPrevPack && packScroll.getScrollX() <= purchaseImageButton.getWidth()) || (hasNextPack && packScroll.getScrollX() >= purchaseImageButton.getWidth()))) {

                if (!hasNextPack && hasPrevPack && packScroll.getScrollX() + distanceX >= purchaseImageButton.getWidth()) {
                    distanceX = purchaseImageButton.getWidth() - packScroll.getScrollX();
                } else if (!hasPrevPack && hasNextPack && packScroll.getScrollX() + distanceX < purchaseImageButton.getWidth()) {
                    distanceX = purchaseImageButton.getWidth() - packScroll.getScrollX();
                }
                packScroll.smoothScrollBy((int) distanceX, 0);
            }

            return false;
        }

    };

    private GestureDetector.SimpleOnGestureListener sampleGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            boolean semi = false;

            // Works like the pack fling but needs at least 50 px. Shorter flings go to the default
            // handler and return false. The spinners on all three sample slots show during the
            // slide.
            int minMove = 50;

            int actualXMove = 0;

            try {
                actualXMove = Math.abs((int) (e2.getX() - e1.getX()));
            } catch (Exception e) {
                return true;
            }

            if (actualXMove < minMove) {
                super.onFling(e1, e2, velocityX, velocityY);
                return semi;
            }

            if (velocityX < 0) {
                if (hasNextSample) {
                    //サンプルの読み込みを待つ
                    samplePackProgress.setVisibility(View.VISIBLE);
                    sampleProgressTwo.setVisibility(View.VISIBLE);
                    sampleProgressThree.setVisibility(View.VISIBLE);

                    slidingToNextSample = true;
                    scrollBusy = true;
                    sampleScroll.slowScrollTo(sampleLayout.getWidth() * 2, 0, velocityX, velocityY);
                }
            } else {
                if (hasPrevSample) {
                    //サンプルの読み込みを待つ
                    samplePackProgress.setVisibility(View.VISIBLE);
                    sampleProgressTwo.setVisibility(View.VISIBLE);
                    sampleProgressThree.setVisibility(View.VISIBLE);

                    slidingToPrevSample = true;
                    scrollBusy = true;
                    sampleScroll.slowScrollTo(0, 0, velocityX, velocityY);
                }
            }
            return semi;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Clamps the same way as the pack drag, with sampleLayout's width as the middle
            // offset.
            if (!scrollBusy && ((hasPrevSample && sampleScroll.getScrollX() <= sampleLayout.getWidth()) || (hasNextSample && sampleScroll.getScrollX() >= sampleLayout.getWidth()))) {
                if (!hasNextSample && hasPrevSample && sampleScroll.getScrollX() + distanceX >= sampleLayout.getWidth()) {
                    distanceX = sampleLayout.getWidth() - sampleScroll.getScrollX();
                } else if (!hasPrevSample && hasNextSample && sampleScroll.getScrollX() + distanceX < sampleLayout.getWidth()) {
                    distanceX = sampleLayout.getWidth() - sampleScroll.getScrollX();
                }
                sampleScroll.smoothScrollBy((int) distanceX, 0);
            }
            return false;
        }

    };

    /**
     * Turns message ids into dialogs on the main thread. ApiResultListener posts through it, and
     * onDestroy sets it to null.
     */
    Handler handler = new DetailMessageHandler(this);
    /*** 各無名クラスの定義 ここまで ***/

    /*** 各OnClickListenerの処理 ここから ***/
    public void onClick(View view) {

        // A tap takes clickLocked, and a daemon Timer frees it after 300 ms; further taps on any
        // view routed here are ignored until then.
        if (!clickLocked) {
            clickLocked = true;

            clickTimer = new Timer(true);
            clickTimer.schedule(
                    new ClickLockReleaseTask(this),
                    300L);

            if (view == buyButton || view == purchaseImageButton) {

                // When linno.f() is false, linno.a gets a LoginRequiredCallback instead of a
                // purchase starting.
                if (linno.f() == false) {
                    linno.a(new LoginRequiredCallback(this));
                } else {

                    // Branches by item type, then purchase state. Type 2 clears couponCode and
                    // shows dialog 2. Type 3 sends with purchaseType 2. When
                    // getPurchaseState(decoId) is 2 it sends with purchaseType 3, and anything
                    // else sends with -1. Each sending branch passes the item's id and code to
                    // postManager.a.
                    if (((DecoItem) currentPack.get(itemIndex)).type == 2) {
                        couponCode = "";
                        showDialog(2);

                    } else if (((DecoItem) currentPack.get(itemIndex)).type == 3) {
                        purchaseType = 2;
                        itemCode = ((DecoItem) currentPack.get(itemIndex)).code;
                        itemId = ((DecoItem) currentPack.get(itemIndex)).id;
                        postManager.a("@me", itemId, itemCode);
                    } else if (getPurchaseState(decoId) == 2) {
                        purchaseType = 3;
                        itemCode = ((DecoItem) currentPack.get(itemIndex)).code;
                        itemId = ((DecoItem) currentPack.get(itemIndex)).id;
                        postManager.a("@me", itemId, itemCode);
                    } else {
                        purchaseType = -1;
                        itemCode = ((DecoItem) currentPack.get(itemIndex)).code;
                        itemId = ((DecoItem) currentPack.get(itemIndex)).id;
                        postManager.a("@me", itemId, itemCode);
                        //購入処理を行う
                    }
                }
            } else if (view == prevPackButton) {
                // The neighbour buttons use the same slide as drags and do nothing while
                // scrollBusy.
                navigating = true;
                onClickPrevPack(null);
            } else if (view == nextPackButton) {
                navigating = true;
                onClickNextPack(null);
            } else if (view == sampleLinkView) {
                // The sample link jumps to the item named by the current item's parentId.
                jumpToDeco(((DecoItem) currentPack.get(itemIndex)).parentId);
            }

        }
    }

    public void onClickNextPack(View view) {
        // Slides to the right-hand slot, two button widths in, with an x velocity of 10;
        // PackScrollEndListener then calls moveNextPack.
        if (!scrollBusy) {
            slidingToNextPack = true;
            scrollBusy = true;
            packScroll.slowScrollTo(purchaseImageButton.getWidth() * 2, 0, 10, 0);
        }
    }

    public void onClickNextSample(View view) {
        // Slides the samples to the right-hand slot; SampleScrollEndListener then calls
        // moveNextSample and hides the spinners.
        if (!scrollBusy) {
            //サンプルの読み込みを待つ
            samplePackProgress.setVisibility(View.VISIBLE);
            sampleProgressTwo.setVisibility(View.VISIBLE);
            sampleProgressThree.setVisibility(View.VISIBLE);

            navigating = true;
            slidingToNextSample = true;
            scrollBusy = true;
            sampleScroll.slowScrollTo(sampleLayout.getWidth() * 2, 0, 0, 0);
        }
    }

    public void onClickPrevPack(View view) {
        // Slides to offset 0; PackScrollEndListener then calls movePrevPack.
        if (!scrollBusy) {
            slidingToPrevPack = true;
            scrollBusy = true;
            packScroll.slowScrollTo(0, 0, 0, 0);
        }
    }

    public void onClickPrevSample(View view) {
        // Slides the samples to offset 0; SampleScrollEndListener then calls movePrevSample.
        if (!scrollBusy) {
            //サンプルの読み込みを待つ
            samplePackProgress.setVisibility(View.VISIBLE);
            sampleProgressTwo.setVisibility(View.VISIBLE);
            sampleProgressThree.setVisibility(View.VISIBLE);

            navigating = true;
            slidingToPrevSample = true;
            scrollBusy = true;
            sampleScroll.slowScrollTo(0, 0, 0, 0);
        }

    }

    /*** 各OnClickListenerの処理 ここまで ***/
    private void jumpToDeco(String link) {
        Log.e("parents", link);
        // Linear search across all pages; the first item whose id equals link wins. If nothing
        // matches, or a slide is running, nothing changes.
        if (scrollBusy) {
            return;
        }
        for (int i = 0; i < packPages.size(); i++) {
            //ページ検索
            ArrayList pack = (ArrayList) packPages.get(i);

            for (int j = 0; j < pack.size(); j++) {
                //item検索
                if (((DecoItem) pack.get(j)).id.equals(link)) {
                    pageIndex = i;
                    // itemIndex is set one before the match so that the slide's moveNextPack lands
                    // on it. Example: a match at j 0 gives -1, and the increment brings it back to
                    // 0.
                    itemIndex = (j - 1);
                    currentPack = (ArrayList) packPages.get(pageIndex);
                    onClickNextPack(null);
                    return;
                }
            }
        }
    }

    // 前のデコへ移動する（ページをまたぐ場合は前のページの最後のデコ）
    void movePrevPack() {
        // Steps back one item, crossing to the last item of the previous page. On the very first
        // item it resets itemIndex to 0 and returns without redrawing; PackScrollEndListener then
        // sees decoId unchanged and recentres.
        if (--itemIndex < 0) {
            if (pageIndex == 0) {
                itemIndex = 0;
                return;
            }
            pageIndex--;
            currentPack = (ArrayList) packPages.get(pageIndex);
            itemIndex = currentPack.size() - 1;
        }

        // Arrows and buttons change here; refreshView, called at the end, recomputes the neighbour
        // flags.
        if (itemIndex == 0 && pageIndex == 0) {
            hideArrow(prevPackArrow);
            prevPackButton.setClickable(false);
            hasPrevPack = false;
        }

        if (itemIndex == currentPack.size() - 1 && pageIndex == packPages.size() - 1) {
            hideArrow(nextPackArrow);
            nextPackButton.setClickable(false);
            hasNextPack = false;
        } else {
            animateArrowLeft(nextPackArrow);
            nextPackArrow.setVisibility(View.VISIBLE);
            nextPackButton.setClickable(true);
            hasNextPack = true;
        }

        // A new decoId makes refreshView pick this item and start loading it.
        decoId = ((DecoItem) currentPack.get(itemIndex)).id;
        refreshView();
    }

    // 次のデコへ移動する（ページをまたぐ場合は次のページの最初のデコ）
    void moveNextPack() {
        // Steps forward, crossing to the first item of the next page. On the last item of the last
        // page it stays put and returns without redrawing.
        if (++itemIndex >= currentPack.size()) {
            if (pageIndex == packPages.size() - 1) {
                itemIndex = currentPack.size() - 1;
                return;
            }
            pageIndex++;
            currentPack = (ArrayList) packPages.get(pageIndex);
            itemIndex = 0;
        }

        // On the last item the next button stops being clickable and hasNextPack is cleared;
        // refreshView then hides the arrow.
        if (itemIndex == currentPack.size() - 1 && pageIndex == packPages.size() - 1) {
            animateArrowLeft(nextPackArrow);
            nextPackButton.setClickable(false);
            hasNextPack = false;
        }

        if (itemIndex == 0 && pageIndex == 0) {
            hideArrow(prevPackArrow);
            prevPackButton.setClickable(false);
            hasPrevPack = false;
        } else {
            animateArrowRight(prevPackArrow);
            prevPackButton.setClickable(true);
            hasPrevPack = true;
        }

        decoId = ((DecoItem) currentPack.get(itemIndex)).id;
        refreshView();
    }

    // 前のサンプル画像を表示する
    void movePrevSample() {
        // On sample 0 the index stays 0 and nothing else changes; SampleScrollEndListener still
        // clears scrollBusy.
        if (--sampleIndex < 0) {
            sampleIndex = 0;
        } else {
            if (sampleIndex == 0) {
                hideArrow(prevSampleArrow);
                hasPrevSample = false;
            } else {
                animateArrowRight(prevSampleArrow);
                hasPrevSample = true;
            }

            if (sampleIndex == sampleCount - 1) {
                hideArrow(nextSampleArrow);
                hasNextSample = false;
            } else {
                animateArrowLeft(nextSampleArrow);
                hasNextSample = true;
            }

            // A sample index never cached is fetched the same way as in moveNextSample.
            if (sampleBitmaps.size() <= sampleIndex) {
                String[] samples = ((DecoItem) currentPack.get(itemIndex)).samples.split(",");
                String sampleUrl = serverUrl + "/static/decoshop/contents/android/" + samples[sampleIndex];
                String sampleName = samples[sampleIndex];
                // 取得に失敗した場合は一度だけ再取得する
                if (!ImageFileUtil.exists(sampleName) && !ImageFileUtil.download(sampleUrl, sampleName, this)) {
                    ImageFileUtil.download(sampleUrl, sampleName, this);
                }
                if (ImageFileUtil.exists(sampleName)) {
                    sampleBitmaps.add(ImageFileUtil.loadBitmap(this, sampleName));
                } else {
                    sampleBitmaps.add(null);
                }
            }

            if (sampleBitmaps.get(sampleIndex) == null) {
                sampleLoadingLabel.setVisibility(View.VISIBLE);
            } else {
                sampleLoadingLabel.setVisibility(View.INVISIBLE);
            }
            sampleImage.setImageBitmap((Bitmap) sampleBitmaps.get(sampleIndex));

            // The placeholder shows only for items with a parentId; its drawable follows the
            // sample index, using free for sample 0 and all for the others.
            if (placeholderImage.getVisibility() == View.VISIBLE) {
                showLocalizedPlaceholder(sampleIndex);
            }

            scrollBusy = false;
        }
    }

    // 次のサンプル画像を表示する
    void moveNextSample() {
        // On the last sample the index stays at sampleCount - 1 and the rest is skipped.
        if (++sampleIndex >= sampleCount) {
            sampleIndex = sampleCount - 1;
        } else {
            if (sampleIndex == sampleCount - 1) {
                hideArrow(nextSampleArrow);
                hasNextSample = false;
            } else {
                animateArrowLeft(nextSampleArrow);
                hasNextSample = true;
            }

            if (sampleIndex != 0) {
                animateArrowRight(prevSampleArrow);
                hasPrevSample = true;
            } else {
                hideArrow(prevSampleArrow);
                prevSampleArrow.setVisibility(View.INVISIBLE);
                hasPrevSample = false;
            }

            // Samples are cached in order from index 0, so an index equal to the list size is
            // fetched here. A missing file is downloaded, and a failed download is tried once
            // more. A null entry keeps the list aligned with the indexes and brings up the loading
            // label.
            if (sampleBitmaps.size() <= sampleIndex) {
                String[] samples = ((DecoItem) currentPack.get(itemIndex)).samples.split(",");
                // Example: samples "a.png,b.png" with sampleIndex 1 give the name b.png and the
                // URL serverUrl + "/static/decoshop/contents/android/b.png".
                String sampleUrl = serverUrl + "/static/decoshop/contents/android/" + samples[sampleIndex];
                String sampleName = samples[sampleIndex];
                // 取得に失敗した場合は一度だけ再取得する
                if (!ImageFileUtil.exists(sampleName) && !ImageFileUtil.download(sampleUrl, sampleName, this)) {
                    ImageFileUtil.download(sampleUrl, sampleName, this);
                }
                if (ImageFileUtil.exists(sampleName)) {
                    sampleBitmaps.add(ImageFileUtil.loadBitmap(this, sampleName));
                } else {
                    sampleBitmaps.add(null);
                }
            }

            if (sampleBitmaps.get(sampleIndex) == null) {
                sampleLoadingLabel.setVisibility(View.VISIBLE);
            } else {
                sampleLoadingLabel.setVisibility(View.INVISIBLE);
            }
            sampleImage.setImageBitmap((Bitmap) sampleBitmaps.get(sampleIndex));

            if (placeholderImage.getVisibility() == View.VISIBLE) {
                showLocalizedPlaceholder(sampleIndex);
            }

            scrollBusy = false;
        }
    }

    private void setPlaceholderVisible(boolean visible) {
        // Hiding uses GONE, so the placeholder takes no space; the other code checks for VISIBLE
        // before changing its drawable.
        if (visible) {
            placeholderImage.setVisibility(View.VISIBLE);
        } else {
            placeholderImage.setVisibility(View.GONE);
        }
    }

    final void backToList() {
        // Starts the list screen with isLoad false and the current page, then finishes this one.
        // The back key, the back button and dialogs 4 and 9 all lead here.
        Intent returnIntent = new Intent();
        returnIntent.setClass(getApplicationContext(), DecoListActivity.class);
        returnIntent.putExtra("isLoad", false);
        returnIntent.putExtra("PAGE", pageIndex);
        startActivity(returnIntent);
        this.finish();
    }

    private void showLocalizedPlaceholder(int index) {
        // Builds the drawable name from the index and the country. Index 0 in Japan gives
        // shop_plate_free_ja, and index 2 in any country not listed gives shop_plate_all_en.
        // getIdentifier returns 0 when no drawable has that name.
        String phBase = "shop_plate_";
        if (index == 0) {
            phBase += "free_";
        } else {
            phBase += "all_";
        }

        String countryID = Locale.getDefault().getISO3Country();
        if ("JPN".equals(countryID)) {
            phBase += "ja";
        } else if ("KOR".equals(countryID)) {
            phBase += "korea";
        } else if ("CHN".equals(countryID)) {
            phBase += "han";
        } else if ("TWN".equals(countryID)) {
            phBase += "kan";
        } else {
            phBase += "en";
        }
        int ph = getResources().getIdentifier(phBase, "drawable", getPackageName());
        placeholderImage.setImageResource(ph);
    }

    private int getPurchaseState(String decoId) {
        // Returns 1 when the file "." + decoId exists under StorageUtil.basePath, 2 when that
        // dotted name is in excludedIds, and 0 otherwise; the file check comes first. Example:
        // decoId d12 looks for .d12.
        int state = 0;
        String actualFilename = "." + decoId;
        String finalPath = StorageUtil.basePath + actualFilename;
        if (new File(finalPath).exists()) {
            state = 1;
        } else if (excludedIds != null) {

            Iterator itr = excludedIds.iterator();

            while (itr.hasNext()) {

                String id = (String) itr.next();

                if (id.equals(actualFilename)) {
                    state = 2;
                    break;
                }

            }

        }
        return state;
    }

    final void refreshView() {

        //選択中のデコの詳細表示を更新する
        for (int j = 0; j < currentPack.size(); j++) {
            DecoItem currentDeco = (DecoItem) currentPack.get(j);

            if (currentDeco.id.equals(decoId)) {

                nameView.setText(currentDeco.name);
                descriptionView.setText(currentDeco.description);

                itemIndex = j;

                // Example: samples "a.png,b.png,c.png" give sampleCount 3.
                sampleCount = currentDeco.samples.split(",").length;

                sampleIndex = 0;

                hasPrevSample = false;
                hasNextSample = true;

                hideArrow(prevSampleArrow);
                animateArrowLeft(nextSampleArrow);

                // Clearing the cache lets DecoLoadTask put the first sample at index 0.
                sampleBitmaps.clear();

                // Dates are parsed as yyyy-MM-dd at local midnight and compared with the current
                // time, so an end date equal to today's date already counts as past.
                Date today = new Date(System.currentTimeMillis());
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                // State 1, the purchased file, disables both buy controls before the dates are
                // read.
                if (getPurchaseState(decoId) == 1) {
                    buyButton.setBackgroundResource(R.drawable.discontinued);
                    buyButton.setText(getString(R.string.status_purchased));
                    buyButton.setTextColor(Color.rgb(205, 173, 160));
                    buyButton.setShadowLayer(1, 0, 1, Color.rgb(205, 173, 160));
                    buyButton.setClickable(false);
                    purchaseImageButton.setClickable(false);
                } else {
                    try {
                        // A sale end or expiry before now disables buying, and a sale start after
                        // now shows the not-yet label.
                        if ((sdf.parse(currentDeco.saleEndDate).getTime() < today.getTime()) || (sdf.parse(currentDeco.expireDate).getTime() < today.getTime())) {
                            buyButton.setBackgroundResource(R.drawable.discontinued);
                            buyButton.setText(getString(R.string.status_discontinued));
                            buyButton.setTextColor(Color.rgb(205, 173, 160));
                            buyButton.setShadowLayer(1, 0, 1, Color.rgb(205, 173, 160));
                            buyButton.setClickable(false);
                            purchaseImageButton.setClickable(false);

                        } else if (sdf.parse(currentDeco.saleStartDate).getTime() > today.getTime()) {//まだ販売期間ではない
                            buyButton.setBackgroundResource(R.drawable.discontinued);
                            buyButton.setText(getString(R.string.status_noneYet));
                            buyButton.setTextColor(Color.rgb(205, 173, 160));
                            buyButton.setShadowLayer(1, 0, 1, Color.rgb(205, 173, 160));
                            buyButton.setClickable(false);
                            purchaseImageButton.setClickable(false);

                        } else {
                            // Inside the sale window both controls become clickable and the label
                            // depends on the type; a type outside 1 to 4 keeps the previous
                            // background and text.
                            buyButton.setClickable(true);
                            purchaseImageButton.setClickable(true);
                            switch (currentDeco.type) {

                                case 1:
                                    // Type 1 shows the price in coins when the state is 0; state 2
                                    // shows the purchase label instead.
                                    if (getPurchaseState(decoId) == 0) {
                                        buyButton.setBackgroundResource(R.drawable.jewel_gold);
                                        buyButton.setText(currentDeco.price + "coin");
                                        buyButton.setTextColor(Color.rgb(197, 133, 145));
                                        buyButton.setShadowLayer(1, 0, 1, Color.rgb(197, 133, 145));
                                    } else {
                                        buyButton.setBackgroundResource(R.drawable.jewel_gold);
                                        buyButton.setText(getString(R.string.status_purchase));
                                        buyButton.setTextColor(Color.rgb(197, 133, 145));
                                        buyButton.setShadowLayer(1, 0, 1, Color.rgb(197, 133, 145));
                                    }
                                    break;

                                case 2:
                                    buyButton.setBackgroundResource(R.drawable.jewel_stamp);
                                    buyButton.setText(getString(R.string.status_purchase));
                                    buyButton.setTextColor(Color.rgb(197, 133, 145));
                                    buyButton.setShadowLayer(1, 0, 1, Color.rgb(197, 133, 145));
                                    break;

                                case 3:
                                    buyButton.setBackgroundResource(R.drawable.jewel_gold);
                                    buyButton.setText(getString(R.string.status_purchase));
                                    buyButton.setTextColor(Color.rgb(197, 133, 145));
                                    buyButton.setShadowLayer(1, 0, 1, Color.rgb(197, 133, 145));
                                    break;

                                case 4:
                                    buyButton.setBackgroundResource(R.drawable.jewel_gold);
                                    buyButton.setText(currentDeco.price);
                                    buyButton.setTextColor(Color.rgb(197, 133, 145));
                                    buyButton.setShadowLayer(1, 0, 1, Color.rgb(197, 133, 145));
                                    break;
                            }
                        }

                    } catch (ParseException pex) {
                        //無視
                    }
                }

                // A non-empty parentId shows the link to the parent item and the placeholder over
                // the sample.
                if (!currentDeco.parentId.equals("")) {
                    sampleLinkView.setVisibility(View.VISIBLE);
                    sampleLinkView.setClickable(true);
                    setPlaceholderVisible(true);
                } else {
                    sampleLinkView.setVisibility(View.INVISIBLE);
                    sampleLinkView.setClickable(false);
                    setPlaceholderVisible(false);
                }
                
                break;
            }
        }

        // At index 0 of a later page, the previous neighbour is the last item of the previous
        // page, so hasPrevPack stays true while prevItemIndex is -1.
        if (itemIndex == 0 && pageIndex == 0) {
            //最初のページ、ページの中の最初のデコ
            prevItemIndex = -1;
            hasPrevPack = false;
            hideArrow(prevPackArrow);
            prevPackButton.setClickable(false);
        } else if (itemIndex == 0) {
            //前のページの一番最後のデコ
            prevItemIndex = -1;
            hasPrevPack = true;
        } else {
            prevItemIndex = itemIndex - 1;
            hasPrevPack = true;
        }

        // Likewise, at the end of a page the next neighbour is the first item of the following
        // page.
        if (itemIndex == currentPack.size() - 1 && pageIndex == packPages.size() - 1) {
            //最後のデコ、最後のページの一番最後のデコ
            nextItemIndex = -1;
            hasNextPack = false;
            hideArrow(nextPackArrow);
            nextPackButton.setClickable(false);
        } else if (itemIndex == currentPack.size() - 1) {
            //次のページ
            nextItemIndex = -1;
            hasNextPack = true;
        } else {
            nextItemIndex = itemIndex + 1;
            hasNextPack = true;
        }

        // The task reads itemIndex, currentPack and pageIndex in its constructor, so they must
        // already hold this item when it is created.
        DecoLoadTask decoTask = new DecoLoadTask(this, this);
        decoTask.execute((DecoItem) currentPack.get(itemIndex));

    }

    /*矢印のアニメーション*/
    static void animateArrowRight(View view) {
        // Moves the view 10 px right and back, one second each way, repeating forever;
        // animateArrowLeft does the same leftward.
        TranslateAnimation anim = new TranslateAnimation(0, 10, 0, 0);
        anim.setDuration(1000);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        view.startAnimation(anim);
        view.setVisibility(View.VISIBLE);
    }

    static void animateArrowLeft(View view) {
        TranslateAnimation anim = new TranslateAnimation(0, -10, 0, 0);
        anim.setDuration(1000);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        view.startAnimation(anim);
        view.setVisibility(View.VISIBLE);
    }

    /*矢印のアニメーションの停止と非表示*/
    static void hideArrow(View view) {
        // A repeating animation is replaced by an empty zero-length one to stop it, and then the
        // view becomes invisible. A view with no animation, or with a one-shot one, is only
        // hidden.
        Animation anim = view.getAnimation();
        if (anim != null && anim.getRepeatCount() != 0) {
            anim = new TranslateAnimation(0, 0, 0, 0);
            anim.setDuration(0);
            anim.setInterpolator(new CycleInterpolator(0f));
            anim.setRepeatCount(0);
            view.startAnimation(anim);
        }

        view.setVisibility(View.INVISIBLE);
    }

    /**
     * Sign-in callback of the coin button: once signed in, the button's click runs again and opens
     * the coin screen.
     */
    static class CoinLoginSampleCallback implements com.cf.linno.android.LinnoCallback {
        final View.OnClickListener clickListener;

        CoinLoginSampleCallback(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public void onResult(boolean success, String message, Object result) {
            if (success) {
                // onClick receives null as its view; the listeners passed in never read the view.
                clickListener.onClick(null);
            }
        }
    }

    /**
     * Sign-in callback of the point button's coin listener; same as CoinLoginSampleCallback.
     */
    static class CoinLoginCallback extends CoinLoginSampleCallback {
        CoinLoginCallback(View.OnClickListener clickListener) {
            super(clickListener);
        }
    }

    /**
     * Sign-in callback of the buy button. Once signed in, the user's status is asked for again; its
     * answer redraws the item, and the next tap buys.
     */
    static class LoginRequiredCallback implements com.cf.linno.android.LinnoCallback {
        final DecoDetailActivity activity;

        LoginRequiredCallback(DecoDetailActivity activity) {
            this.activity = activity;
        }

        public void onResult(boolean success, String message, Object result) {
            // Nothing happens on failure, or once onDestroy has dropped postManager.
            if (success && activity.postManager != null) {
                activity.returnedFromLogin = true;
                activity.postManager.b("@me");
            }
        }
    }

    /**
     * Releases clickLocked 300 ms after onClick took it.
     */
    static class ClickLockReleaseTask extends java.util.TimerTask {
        final DecoDetailActivity activity;

        ClickLockReleaseTask(DecoDetailActivity activity) {
            this.activity = activity;
        }

        public void run() {
            // Runs on the Timer's own thread rather than the main thread.
            activity.clickLocked = false;
        }
    }

    /**
     * Releases clickLocked 1000 ms after the sign-in button took it. It is made inside that
     * button's listener, which it receives.
     */
    class LongClickLockReleaseTask extends java.util.TimerTask {
        final View.OnClickListener clickListener;

        LongClickLockReleaseTask(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public void run() {
            clickLocked = false;
        }
    }

    /**
     * Receives the platform's answers: the points after sign-in (v.POINT), the user's status after
     * a sign-in (v.STATUS) and the answer to a purchase (v.PURCHASE).
     */
    static class ApiResultListener implements com.cf.linno.android.LinnoListener {
        final DecoDetailActivity activity;

        ApiResultListener(DecoDetailActivity activity) {
            this.activity = activity;
        }

        public void onResult(boolean success, int type, HashMap<String, Object> result) {
            // After onDestroy sets handler to null, every answer is dropped here.
            if (activity.handler == null) {
                return;
            }
            switch (type) {
                case com.cf.linno.android.v.POINT:
                    if (success) {
                        // Example: a point value of 120 gives "120 " followed by the text_point
                        // string, and the button then opens the coin screen.
                        activity.pointButton.setText(result.get("point") + " " + activity.getString(R.string.text_point));
                        activity.pointButton.setOnClickListener(activity.coinManageListener);
                    } else {
                        activity.handler.sendEmptyMessage(7);
                    }
                    break;
                case com.cf.linno.android.v.STATUS:
                    // Clears the flag set after sign-in and redraws, so the buy button reflects
                    // the current state.
                    activity.returnedFromLogin = false;
                    activity.refreshView();
                    break;
                case com.cf.linno.android.v.PURCHASE:
                    if (success) {
                        // The platform granted the item: it is marked as stored, the way
                        // getPurchaseState reads it.
                        String hiddenName = "." + activity.itemId;
                        try {
                            new File(StorageUtil.basePath + hiddenName).createNewFile();
                        } catch (java.io.IOException e) {
                            activity.handler.sendEmptyMessage(1);
                            return;
                        }
                        if (activity.excludedIds != null) {
                            // The dotted name also leaves excludedIds, so the list no longer
                            // yields state 2.
                            activity.excludedIds.remove(hiddenName);
                        }
                        activity.refreshView();
                        // purchaseType 3, a purchase made in state 2, shows dialog 13, and any
                        // other value shows dialog 16.
                        activity.handler.sendEmptyMessage(activity.purchaseType == 3 ? 13 : 16);
                    } else if ("unpaid".equals(result.get("error"))) {
                        activity.handler.sendEmptyMessage(3);
                    } else if ("expired".equals(result.get("error"))) {
                        activity.handler.sendEmptyMessage(4);
                    } else {
                        activity.handler.sendEmptyMessage(1);
                    }
                    break;
                default:
            }
        }
    }

    /**
     * Shows the dialog whose id is the message.
     */
    static class DetailMessageHandler extends Handler {
        final DecoDetailActivity activity;

        DetailMessageHandler(DecoDetailActivity activity) {
            this.activity = activity;
        }

        public void handleMessage(android.os.Message message) {
            // No dialog is shown while the activity is finishing.
            if (!activity.isFinishing()) {
                activity.showDialog(message.what);
            }
        }
    }

    /**
     * End of a slide of the pack carousel: it moves to the neighbour item, or back to the middle
     * when there is none.
     */
    static class PackScrollEndListener implements apps.android.common.util.ScrollAnimationEndListener {
        final DecoDetailActivity activity;

        PackScrollEndListener(DecoDetailActivity activity) {
            this.activity = activity;
        }

        public void onScrollAnimationEnd() {
            // currentPack is null when PAGE was out of range.
            if (activity.currentPack == null) {
                return;
            }
            // The id is captured before the move so a change can be detected.
            String shown = activity.decoId;
            if (activity.slidingToNextPack) {
                activity.slidingToNextPack = false;
                activity.moveNextPack();
            } else if (activity.slidingToPrevPack) {
                activity.slidingToPrevPack = false;
                activity.movePrevPack();
            }
            // If decoId changed, refreshView's DecoLoadTask recentres and clears scrollBusy when
            // it finishes. If it did not change, the carousel snaps back here and input is
            // released at once.
            if (shown.equals(activity.decoId)) {
                activity.packScroll.scrollTo(activity.purchaseImageButton.getWidth(), 0);
                activity.scrollBusy = false;
                activity.navigating = false;
            }
        }
    }

    /**
     * End of a slide of the sample carousel: it shows the neighbour sample and moves back to the
     * middle.
     */
    static class SampleScrollEndListener implements apps.android.common.util.ScrollAnimationEndListener {
        final DecoDetailActivity activity;

        SampleScrollEndListener(DecoDetailActivity activity) {
            this.activity = activity;
        }

        public void onScrollAnimationEnd() {
            if (activity.currentPack == null) {
                return;
            }
            if (activity.slidingToNextSample) {
                activity.slidingToNextSample = false;
                activity.moveNextSample();
            } else if (activity.slidingToPrevSample) {
                activity.slidingToPrevSample = false;
                activity.movePrevSample();
            }
            // Recentres every time, because the new sample is already on sampleImage; then the
            // spinners hide and input resumes.
            activity.sampleScroll.scrollTo(activity.sampleLayout.getWidth(), 0);
            activity.samplePackProgress.setVisibility(View.GONE);
            activity.sampleProgressTwo.setVisibility(View.GONE);
            activity.sampleProgressThree.setVisibility(View.GONE);
            activity.scrollBusy = false;
            activity.navigating = false;
        }
    }

    /**
     * Loads one item for the carousels: the first sample of the previous, current and next item
     * (across pages) for the pack carousel, and the item's first sample for the sample carousel,
     * fetched from the sample server when not stored yet. At the end both carousels rest on their
     * middle slot and scrollBusy is cleared.
     */
    static class DecoLoadTask extends android.os.AsyncTask<DecoItem, Void, Bitmap[]> {
        final Context context;
        final DecoDetailActivity activity;
        private DecoItem[] shown;

        DecoLoadTask(Context context, DecoDetailActivity activity) {
            // The application context, not the activity, is used for file work in the background.
            this.context = context.getApplicationContext();
            this.activity = activity;
            // Neighbours are picked on the calling thread from the activity's indexes at
            // construction time. Example: index 0 on page 2 takes the last item of page 1 as
            // previous, and the last item of the last page has no next.
            int index = activity.itemIndex;
            ArrayList pack = activity.currentPack;
            DecoItem prev = null;
            DecoItem next = null;
            if (index > 0) {
                prev = (DecoItem) pack.get(index - 1);
            } else if (activity.pageIndex > 0) {
                ArrayList page = (ArrayList) activity.packPages.get(activity.pageIndex - 1);
                prev = (DecoItem) page.get(page.size() - 1);
            }
            if (index < pack.size() - 1) {
                next = (DecoItem) pack.get(index + 1);
            } else if (activity.pageIndex < activity.packPages.size() - 1) {
                next = (DecoItem) ((ArrayList) activity.packPages.get(activity.pageIndex + 1)).get(0);
            }
            shown = new DecoItem[] { prev, null, next };
        }

        @Override
        protected Bitmap[] doInBackground(DecoItem... items) {
            // The middle slot is the item passed to execute.
            shown[1] = items[0];
            Bitmap[] bitmaps = new Bitmap[3];
            for (int i = 0; i < 3; i++) {
                if (shown[i] != null) {
                    // Only each item's first sample name is used for the pack buttons.
                    bitmaps[i] = load(shown[i].samples.split(",")[0]);
                }
            }
            return bitmaps;
        }

        private Bitmap load(String sampleName) {
            String sampleUrl = serverUrl + "/static/decoshop/contents/android/" + sampleName;
            // 取得に失敗した場合は一度だけ再取得する
            if (!ImageFileUtil.exists(sampleName) && !ImageFileUtil.download(sampleUrl, sampleName, context)) {
                ImageFileUtil.download(sampleUrl, sampleName, context);
            }
            return ImageFileUtil.exists(sampleName) ? ImageFileUtil.loadBitmap(context, sampleName) : null;
        }

        @Override
        protected void onPostExecute(Bitmap[] bitmaps) {
            DecoDetailActivity act = activity;
            // sampleBitmaps is null after onDestroy, and then no view is touched.
            if (act.sampleBitmaps == null) {
                return;
            }
            act.prevPackButton.setImageBitmap(bitmaps[0]);
            act.purchaseImageButton.setImageBitmap(bitmaps[1]);
            act.nextPackButton.setImageBitmap(bitmaps[2]);
            // The side labels stay empty when there is no neighbour.
            act.infoViewOne.setText(shown[0] == null ? "" : shown[0].name);
            act.infoViewTwo.setText(shown[1].name);
            act.infoViewThree.setText(shown[2] == null ? "" : shown[2].name);
            act.packProgress.setVisibility(View.GONE);

            // refreshView cleared the cache, so the middle item's first sample becomes entry 0 and
            // also serves the sample carousel.
            if (act.sampleBitmaps.isEmpty()) {
                act.sampleBitmaps.add(bitmaps[1]);
            }
            act.sampleImage.setImageBitmap((Bitmap) act.sampleBitmaps.get(act.sampleIndex));
            act.sampleLoadingLabel.setVisibility(act.sampleBitmaps.get(act.sampleIndex) == null ? View.VISIBLE : View.INVISIBLE);
            if (act.placeholderImage.getVisibility() == View.VISIBLE) {
                act.showLocalizedPlaceholder(act.sampleIndex);
            }
            // With a single sample there is nothing to the right.
            if (act.sampleCount <= 1) {
                hideArrow(act.nextSampleArrow);
                act.hasNextSample = false;
            }
            act.samplePackProgress.setVisibility(View.GONE);
            act.sampleProgressTwo.setVisibility(View.GONE);
            act.sampleProgressThree.setVisibility(View.GONE);

            // Both carousels return to their middle slot and input resumes.
            act.packScroll.scrollTo(act.purchaseImageButton.getWidth(), 0);
            act.sampleScroll.scrollTo(act.sampleLayout.getWidth(), 0);
            act.scrollBusy = false;
            act.navigating = false;
        }
    }

    /**
     * Dialog 1, retry: sends the last purchase again.
     */
    static class RetryDialogListener implements android.content.DialogInterface.OnClickListener {
        final DecoDetailActivity activity;

        RetryDialogListener(DecoDetailActivity activity) {
            this.activity = activity;
        }

        public void onClick(android.content.DialogInterface dialog, int which) {
            // Nothing is sent if no purchase was started.
            if (activity.itemId != null) {
                activity.postManager.a("@me", activity.itemId, activity.itemCode);
            }
        }
    }

    /**
     * Dialog 2: opens the coin screen to buy coins.
     */
    static class CoinPurchaseListener extends RetryDialogListener {
        CoinPurchaseListener(DecoDetailActivity activity) {
            super(activity);
        }

        public void onClick(android.content.DialogInterface dialog, int which) {
            Intent intent = new Intent();
            intent.setClass(activity.getApplicationContext(), CoinManageActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Dialog 3 (points short): opens the coin screen to buy points.
     */
    static class PointPurchaseListener extends CoinPurchaseListener {
        PointPurchaseListener(DecoDetailActivity activity) {
            super(activity);
        }
    }

    /**
     * Dialog 4 (sale over): back to the list.
     */
    static class ExpiredDialogListener extends RetryDialogListener {
        ExpiredDialogListener(DecoDetailActivity activity) {
            super(activity);
        }

        public void onClick(android.content.DialogInterface dialog, int which) {
            activity.backToList();
        }
    }

    /**
     * Dialog 5, yes: closes the detail.
     */
    static class ExitDialogYesListener extends RetryDialogListener {
        ExitDialogYesListener(DecoDetailActivity activity) {
            super(activity);
        }

        public void onClick(android.content.DialogInterface dialog, int which) {
            activity.finish();
        }
    }

    /**
     * Dialog 5, no; dialog 7; dialog 9, cancel: the dialog closes and the screen stays.
     */
    static class ExitDialogNoListener extends RetryDialogListener {
        ExitDialogNoListener(DecoDetailActivity activity) {
            super(activity);
        }

        public void onClick(android.content.DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Dialog 7's OK button; it inherits the dismiss from ExitDialogNoListener.
     */
    static class SimpleDismissListener extends ExitDialogNoListener {
        SimpleDismissListener(DecoDetailActivity activity) {
            super(activity);
        }
    }

    /**
     * Dialog 9's cancel button; it inherits the dismiss from ExitDialogNoListener.
     */
    static class PageCancelListener extends ExitDialogNoListener {
        PageCancelListener(DecoDetailActivity activity) {
            super(activity);
        }
    }

    /**
     * Dialog 9, yes: back to the list on the item's page.
     */
    static class PageConfirmListener extends ExpiredDialogListener {
        PageConfirmListener(DecoDetailActivity activity) {
            super(activity);
        }
    }

}
