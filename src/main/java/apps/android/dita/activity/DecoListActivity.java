/*
 * Shows the deco pack shop as pages that fill six item slots, and runs buying, downloading and
 * token sending for those items. The catalog arrives in ShopLoginListener, loadPages splits it
 * into pages, and showPage hands the current page to a ShopRequestTask. The scroll view rests at
 * one page width. A swipe, fling or arrow slides it to 0 or to two widths, and then
 * ScrollEndListener moves currentPage. Each item action takes a 300 ms click lock, records the
 * chosen item in shared fields and sets actionType, and the v.PURCHASE answer then opens a dialog
 * whose listeners lead on to storePack. onDestroy nulls the lists, and the callbacks shown check
 * for this and return early.
 */
package apps.android.dita.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.android.common.util.DecoItem;
import apps.android.common.util.HScroll;
import apps.android.common.util.SampleImageLoader;
import apps.android.common.util.ShopItem;
import apps.android.common.util.StorageUtil;
import apps.android.dita.R;
import apps.android.dita.model.SessionInfo;
import apps.android.dita.application.DitaApplication;
import apps.android.dita.data.InviteCodeLoader;
import apps.android.dita.data.store.BillingPreferences;
import apps.android.dita.data.store.DecoCatalogStore;

import com.cf.linno.android.LinnoJsBridge;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;

public class DecoListActivity extends DitaCommonActivity implements View.OnClickListener
{
    /**
     * Read back in ShopLoginListener's v.PURCHASE branch, which tells a buy (0) apart from the
     * other two actions.
     */
    private final static int ACTION_TYPE_BUY = 0;
    private final static int ACTION_TYPE_DOWNLOAD = 1000;
    private final static int ACTION_TYPE_SENDTOKEN = 1001;
    
    /**
     * Ids passed to showDialog and built in onCreateDialog. Any id without a case gets a dialog
     * that shows the bare number.
     */
    private final static int DIALOG_BUY = 1;
    private final static int DIALOG_BUY_NOPOINT = 2;
    private final static int DIALOG_DOWNLOAD = 3;
    private final static int DIALOG_SENDTOKEN = 4; 
    private final static int DIALOG_DOWNLOAD_CONFIRM = 5;
    private final static int DIALOG_PROGRESS = 6;
    private final static int DIALOG_DOWNLOAD_FAILED = 7;
    private final static int DIALOG_BUYITEM_ERROR = 8;
    private final static int DIALOG_EXTSTORAGE_CONFIRM = 9;
    private final static int DIALOG_CONFIRM = 10;
    private final static int DIALOG_ALREADY_OWNED = 11;
    private final static int DIALOG_PRODUCT_ID_ERROR = 12;
    private final static int DIALOG_SDCARD_PRIOR = 900;
    private final static int DIALOG_BUY_SUCCESSFUL = 999;
    /**
     * Results of getDownloadState. A stored file wins over a listing, and STATE_NONE means
     * neither.
     */
    static int STATE_NONE = 0;
    static int STATE_FILE = 1;
    static int STATE_LISTED = 2;
    
    /**
     * Replaced on each onCreate. loadPages writes the minimum version and nation code to
     * decoCatalogStore, and onResume reads the version back.
     */
    static DecoCatalogStore decoCatalogStore;
    static BillingPreferences localStore;
    
    HScroll scrollView;
    RelativeLayout pageContainer;
    ImageView shopIcon;
    ImageView coinIcon;
    private Button buyButton1;
    private Button buyButton2;
    private Button buyButton3;
    private Button buyButton4;
    private Button buyButton5;
    private Button buyButton6;

    /**
     * Stays -1 until a catalog is loaded, then holds pages.size().
     */
    int pageCount = -1;

    /**
     * Filled by initViews in slot order 0 to 5, so the same index picks one slot's layout, image,
     * label and action button. The index in itemActionButtons is also the index of the item in the
     * current page's list.
     */
    ArrayList itemLayouts;
    ArrayList itemButtons;
    ArrayList itemLabels;
    ArrayList itemActionButtons;
    
    ImageView backgroundImage;
    
    private LinearLayout indicatorLayout;
    private ArrayList indicators;
    
    Button pointButton;
    private com.cf.linno.android.LinnoListener loginListener;
    
    /**
     * Taken from linno in onCreate. onDestroy calls d() on each before nulling them.
     */
    com.cf.linno.android.n shopManager;
    com.cf.linno.android.v requestManager;
    com.cf.linno.android.m userManager;
    
    /**
     * Index into pages. It starts from the "PAGE" extra, is clamped by loadPages, and is moved
     * only by showPrevPage and showNextPage.
     */
    int currentPage;
    int pageIndex;
    /**
     * Starts true, so onClickNext, onClickPrev and onTouchEvent do nothing until something clears
     * it. ScrollEndListener clears it when a slide ends without a page change.
     */
    boolean scrolling = true;
    /**
     * One ShopItem per distinct packId in the catalog, rebuilt by loadPages and searched by
     * showPage.
     */
    ArrayList shopItems;
    boolean pendingLogin;
    /**
     * Each element is the list of DecoItem shown on one page.
     */
    ArrayList pages;
    ArrayList purchasedItems;

    /**
     * Holds "." + deco id of each pack that was bought but not stored. BuyConfirmListener adds
     * entries, storePack removes them, getDownloadState reads them, and onClick passes the list on
     * as "EXLIST".
     */
    ArrayList excludedIds;
    /**
     * The selection fields are written by the action methods and read later by the dialogs and
     * their listeners, so only one action can be in progress at a time.
     */
    int selectedPoint;
    String selectedId;
    String selectedToken;
    String selectedName;
    String selectedDecoId;
    String pendingText;
    /**
     * One of the ACTION_TYPE_ values, set just before each requestManager.a call.
     */
    int actionType;

    ProgressDialog progressDialog = null;

    ProgressBar progressBar;

    private GestureDetector gestureDetector;
    /**
     * Whether a page exists on each side. They gate the arrow clicks, the flings, the snap in
     * onTouchEvent and the clamping in onScroll.
     */
    boolean hasPrevious;
    boolean hasNext;
    /**
     * Direction of the slide now running. ScrollEndListener reads both and clears them.
     */
    boolean scrollingToPrevious;
    boolean scrollingToNext;
    
    View.OnClickListener pointClickListener;
    Button pendingButton;
    /**
     * A debounce shared by buyItem, downloadItem, confirmDownload and sendToken. A click while
     * clickLocked is true is dropped, and a timer task clears it 300 ms later.
     */
    Timer clickTimer;
    boolean clickLocked;
    
    /**
     * Set by the storage check in onCreate. It is read and cleared in onWindowFocusChanged, so the
     * mismatch dialog appears once.
     */
    private boolean packageMismatch;
    private ImageButton backButton;private ImageButton coinButton;
    ImageView prevArrow;
    ImageView nextArrow;
    
    /**
     * Added to the DIALOG_BUYITEM_ERROR message when it is not zero.
     */
    int missingCount = 0;
    
    /**
     * Every lookup goes through pageContainer. The add order fixes the slot index that buyItem,
     * downloadItem and sendToken get from indexOf.
     */
    private void initViews()
    {
        this.coinIcon = (ImageView) this.pageContainer.findViewById(R.id.coinIcon);
        this.shopIcon = (ImageView) this.pageContainer.findViewById(R.id.shopIcon);
        
        this.buyButton1 = (Button) this.pageContainer.findViewById(R.id.buyButton1);
        this.buyButton2 = (Button) this.pageContainer.findViewById(R.id.buyButton2);
        this.buyButton3 = (Button) this.pageContainer.findViewById(R.id.buyButton3);
        this.buyButton4 = (Button) this.pageContainer.findViewById(R.id.buyButton4);
        this.buyButton5 = (Button) this.pageContainer.findViewById(R.id.buyButton5);
        this.buyButton6 = (Button) this.pageContainer.findViewById(R.id.buyButton6);
        
        this.itemLayouts = new ArrayList();
        this.itemActionButtons = new ArrayList();
        this.itemButtons = new ArrayList();
        this.itemLabels = new ArrayList();
        
        this.itemLayouts.add((LinearLayout) this.pageContainer.findViewById(R.id.itemLayout0));
        this.itemLayouts.add((LinearLayout) this.pageContainer.findViewById(R.id.itemLayout1));
        this.itemLayouts.add((LinearLayout) this.pageContainer.findViewById(R.id.itemLayout2));
        this.itemLayouts.add((LinearLayout) this.pageContainer.findViewById(R.id.itemLayout3));
        this.itemLayouts.add((LinearLayout) this.pageContainer.findViewById(R.id.itemLayout4));
        this.itemLayouts.add((LinearLayout) this.pageContainer.findViewById(R.id.itemLayout5));
        
        this.itemActionButtons.add(this.buyButton1);
        this.itemActionButtons.add(this.buyButton2);
        this.itemActionButtons.add(this.buyButton3);
        this.itemActionButtons.add(this.buyButton4);
        this.itemActionButtons.add(this.buyButton5);
        this.itemActionButtons.add(this.buyButton6);
        
        this.itemButtons.add((ImageButton) this.pageContainer.findViewById(R.id.itemButton0));
        this.itemButtons.add((ImageButton) this.pageContainer.findViewById(R.id.itemButton1));
        this.itemButtons.add((ImageButton) this.pageContainer.findViewById(R.id.itemButton2));
        this.itemButtons.add((ImageButton) this.pageContainer.findViewById(R.id.itemButton3));
        this.itemButtons.add((ImageButton) this.pageContainer.findViewById(R.id.itemButton4));
        this.itemButtons.add((ImageButton) this.pageContainer.findViewById(R.id.itemButton5));
        
        // The item images open the detail screen through onClick. The buy buttons get their
        // listeners elsewhere.
        for (ImageButton button : (ArrayList<ImageButton>) this.itemButtons)
        {
            button.setOnClickListener(this);
        }
        
        this.itemLabels.add((TextView) this.pageContainer.findViewById(R.id.itemLabel0));
        this.itemLabels.add((TextView) this.pageContainer.findViewById(R.id.itemLabel1));
        this.itemLabels.add((TextView) this.pageContainer.findViewById(R.id.itemLabel2));
        this.itemLabels.add((TextView) this.pageContainer.findViewById(R.id.itemLabel3));
        this.itemLabels.add((TextView) this.pageContainer.findViewById(R.id.itemLabel4));
        this.itemLabels.add((TextView) this.pageContainer.findViewById(R.id.itemLabel5));
    }

    final void stopSending()
    { this.shopManager.e(); }

    // Moves one page back and updates the arrows
    void showPrevPage()
    {
        // Decrements before the test. From page 0 the index would become -1, so it is put back to
        // 0 and no page is shown.
        if (--this.currentPage < 0)
        { this.currentPage = 0; }
        else
        {
            if (this.currentPage == 0)
            {
                this.prevArrow.setVisibility(View.INVISIBLE);
                this.hasPrevious = false;
            }
            // Example: with 3 pages, going from 2 to 1 leaves the page before the last, so the
            // next arrow animates again and hasNext becomes true.
            if (this.currentPage != this.pages.size() - 1)
            {
                startArrowAnimation(this.nextArrow);
                this.hasNext = true;
            }
            showPage(this.currentPage);
        }
    }

    // Moves one page forward and updates the arrows
    void showNextPage()
    {
        // Example: with 3 pages, going from 1 to 2 reaches the last page, which stops the next
        // arrow and clears hasNext. Going from 2 to 3 equals size, so the index is clamped back to
        // 2 and ScrollEndListener returns the view to the middle.
        if (++this.currentPage == this.pages.size())
        { this.currentPage = this.pages.size() - 1; }
        else
        {
            if (this.currentPage == this.pages.size() - 1)
            {
                stopArrowAnimation(this.nextArrow);
                this.hasNext = false;
            }
            if (this.prevArrow.getVisibility() == View.INVISIBLE)
            {
                this.prevArrow.setVisibility(View.VISIBLE);
                this.hasPrevious = true;
            }
            showPage(this.currentPage);
        }
    }

    /**
     * Used by the buy buttons. The view's tag is the deco id, and the view must be one of the six
     * entries in itemActionButtons, because its index picks the item from the current page.
     */
    void buyItem(View view)
    {
        if (!this.clickLocked)
        {
            this.clickLocked = true;
            // The timer is a daemon thread, and BuyClickTimerTask writes clickLocked from it.
            this.clickTimer = new Timer(true);
            this.clickTimer.schedule(new BuyClickTimerTask(this), 300L);
            // When linno.f() is false, the retry listener reruns buyItem with the same view after
            // a successful result, releasing the lock first.
            if (!this.linno.f())
            { this.linno.a(new BuyLoginListener(this, view)); }
            else
            {
                this.selectedDecoId = view.getTag().toString();
                DecoItem item = (DecoItem) ((ArrayList) this.pages.get(this.currentPage)).get(this.itemActionButtons.indexOf(view));
                // Point and name are kept for the DIALOG_BUY message. packId and token are sent in
                // the request below.
                this.selectedPoint = item.point;
                this.selectedId = item.packId;
                this.selectedToken = item.token;
                this.selectedName = item.name;
                this.actionType = ACTION_TYPE_BUY;
                // The outcome is handled in ShopLoginListener's v.PURCHASE branch, where
                // ACTION_TYPE_BUY picks between DIALOG_BUY, DIALOG_BUY_NOPOINT and
                // DIALOG_BUYITEM_ERROR.
                this.requestManager.a("@me", this.selectedToken, this.selectedId);
            }
        }
    }

    // Tells whether a pack is stored as a file, listed as excluded, or neither
    int getDownloadState(String fileName)
    {
        int state = STATE_NONE;
        String hiddenName = "." + fileName;
        if (new File(StorageUtil.basePath + hiddenName).exists())
        { state = STATE_FILE; }
        else if (this.excludedIds != null)
        {
            for (String excludedId : (ArrayList<String>) this.excludedIds)
            {
                if (excludedId.equals(hiddenName))
                {
                    state = STATE_LISTED;
                    break;
                }
            }
        }
        return state;
    }

    /**
     * Same flow as buyItem, but the name is not recorded and the point is 0. A successful answer
     * opens DIALOG_DOWNLOAD_CONFIRM.
     */
    void downloadItem(View view)
    {
        if (!this.clickLocked)
        {
            this.clickLocked = true;
            this.clickTimer = new Timer(true);
            this.clickTimer.schedule(new DownloadClickTimerTask(this), 300L);
            if (!this.linno.f())
            { this.linno.a(new DownloadLoginListener(this, view)); }
            else
            {
                this.selectedDecoId = view.getTag().toString();
                DecoItem item = (DecoItem) ((ArrayList) this.pages.get(this.currentPage)).get(this.itemActionButtons.indexOf(view));
                this.selectedId = item.packId;
                this.selectedToken = item.token;
                this.selectedPoint = 0;
                this.actionType = ACTION_TYPE_DOWNLOAD;
                this.requestManager.a("@me", this.selectedToken, this.selectedId);
            }
        }
    }

    /**
     * Reads only the view's tag, not the slot, so any view tagged with a deco id works.
     * DownloadConfirmListener later finds the item by that id.
     */
    void confirmDownload(View view)
    {
        if (!this.clickLocked)
        {
            this.clickLocked = true;
            this.clickTimer = new Timer(true);
            this.clickTimer.schedule(new ConfirmDownloadTimerTask(this), 300L);
            if (!this.linno.f())
            { this.linno.a(new ConfirmDownloadLoginListener(this, view)); }
            else
            {
                this.pendingText = "";
                this.selectedDecoId = view.getTag().toString();
                this.selectedPoint = 0;
                // No request is sent yet. The yes button of DIALOG_DOWNLOAD sends it.
                showDialog(DIALOG_DOWNLOAD);
            }
        }
    }

    /**
     * Same flow as downloadItem with ACTION_TYPE_SENDTOKEN. A successful answer opens
     * DIALOG_SENDTOKEN.
     */
    void sendToken(View view)
    {
        if (!this.clickLocked)
        {
            this.clickLocked = true;
            this.clickTimer = new Timer(true);
            this.clickTimer.schedule(new SendTokenClickTimerTask(this), 300L);
            if (!this.linno.f())
            { this.linno.a(new SendTokenLoginListener(this, view)); }
            else
            {
                this.selectedDecoId = view.getTag().toString();
                DecoItem item = (DecoItem) ((ArrayList) this.pages.get(this.currentPage)).get(this.itemActionButtons.indexOf(view));
                this.selectedId = item.packId;
                this.selectedToken = item.token;
                this.selectedPoint = 0;
                this.actionType = ACTION_TYPE_SENDTOKEN;
                this.requestManager.a("@me", this.selectedToken, this.selectedId);
            }
        }
    }

    /**
     * page must be a valid index, and the page must hold at least one item, because the first
     * item's packId picks the ShopItem. When no ShopItem matches, item stays null and is still
     * passed to the task.
     */
    public final void showPage(int page)
    { 
        ArrayList items = (ArrayList) this.pages.get(page);
        String decoId = ((DecoItem) items.get(0)).packId;
        
        ShopItem item = null;
        for (ShopItem shopItem : (ArrayList<ShopItem>) this.shopItems)
        {
            if (shopItem.id.equals(decoId))
            {
                item = shopItem;
                break;
            }
        }

        ShopRequestTask requestTask = new ShopRequestTask(this, this);        
        requestTask.execute(item, items);

        // Exactly one indicator, the one at index page, is white.
        for (int i = 0; i < this.indicators.size(); ++i)
        {
            ImageView indicator = (ImageView) this.indicators.get(i);
            
            if (i == page) { indicator.setImageResource(R.drawable.indicator_white); }
            else { indicator.setImageResource(R.drawable.indicator_dim); }
        }
    }
    
    /**
     * Rebuilds the dots from scratch, so calling it again after a new catalog leaves no old dots.
     * Dot 0 starts white until showPage picks one.
     */
    public final void createIndicators(int pageCount) 
    {     
        this.indicators.clear();
        this.indicatorLayout.removeAllViews();

        for (int i = 0; i < pageCount; ++i)
        {
            ImageView indicator = new ImageView(this);
            if (i == 0) { indicator.setImageResource(R.drawable.indicator_white); }
            else { indicator.setImageResource(R.drawable.indicator_dim); }

            final float scale = getResources().getDisplayMetrics().density;
            // Multiplies by density and truncates: density 2.0 gives 40 px, density 3.0 gives 60 px.
            // The margins are raw pixels.
            int size = (int) (20 * scale);
            
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
            layoutParams.setMargins(3, 3, 3, 0);
            indicator.setLayoutParams(layoutParams);
            
            this.indicators.add(indicator);
            this.indicatorLayout.addView(indicator);
        }
    }
    
    /**
     * Back finishes on key down only. The event is still passed to super in every case.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        switch (event.getKeyCode()) 
        {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                { finish(); }
                break;
            default:
        }
        return super.dispatchKeyEvent(event);
    }
    
    /**
     * Slides the arrow 10 px to the left over 1000 ms and back again, forever, and makes it
     * visible.
     */
    private static void startArrowAnimation(View arrow)
    {
        // Setup our little arrow
        TranslateAnimation arrowAnimation = new TranslateAnimation(0, -10, 0, 0);
        
        arrowAnimation.setDuration(1000);
        arrowAnimation.setRepeatMode(Animation.REVERSE);
        arrowAnimation.setRepeatCount(Animation.INFINITE);
        
        //Enable this animator
        arrow.startAnimation(arrowAnimation);    

        arrow.setVisibility(View.VISIBLE);    
    }

    /**
     * A repeating animation is replaced by one that does not move and lasts 0 ms, which ends the
     * loop. The arrow is then set to GONE, while prevArrow is only ever hidden with INVISIBLE.
     */
    static void stopArrowAnimation(View arrow)
    {    
        Animation arrowAnimation = arrow.getAnimation();       
        if ((arrowAnimation != null) && (arrowAnimation.getRepeatCount() != 0))
        {
            TranslateAnimation stopAnimation = new TranslateAnimation(0, 0, 0, 0);
            
            stopAnimation.setDuration(0);
            stopAnimation.setInterpolator(new CycleInterpolator(0));
            stopAnimation.setRepeatCount(0);
            
            arrow.startAnimation(stopAnimation);
        }
        
        // Hide the arrow
        arrow.setVisibility(View.GONE);
    }
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode)
        {
            case 500:
                switch(resultCode)
                {
                    case RESULT_OK:
                        data.getStringExtra("DOWNLOAD_DECOPACK_ID");
                        break;
                }
                break;
        }
    }
    
    /**
     * Strips the dots and compares as one integer: "1.2.3" becomes 123. The shorter of the two is
     * filled with zeros for its missing parts, so "1.5" against 141 compares 150 with 141. Any
     * failure, such as a non-numeric versionName, gives false.
     */
    private boolean isVersionAtLeast(int version) {
        boolean result = false;
        String packageName = this.getPackageName();
        try {
            String installed = getPackageManager().getPackageInfo(packageName, PackageManager.GET_INSTRUMENTATION).versionName.replace(".", "");
            String minimum = String.valueOf(version);
            while (installed.length() < minimum.length()) { installed += "0"; }
            while (minimum.length() < installed.length()) { minimum += "0"; }
            // Equal numbers count as met: "1.4" against 14 compares 14 with 14 and gives true.
            if (Integer.parseInt(minimum) <= Integer.parseInt(installed))
            { result = true; }
        } catch (Exception e) { e.printStackTrace(); }
        return result;
    }
    
    /**
     * Click on an item image. It passes the tag as DECO_ID, the page, the point text and the
     * excluded list to DecoDetailActivity. This activity then finishes, so coming back means a new
     * onCreate, which reads "PAGE".
     */
    public void onClick(View view) 
    {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), DecoDetailActivity.class);
        intent.putExtra("DECO_ID", view.getTag().toString());
        intent.putExtra("PAGE", this.currentPage);
        intent.putExtra("POINT", this.pointButton.getText().toString());        
        intent.putExtra("EXLIST", this.excludedIds);
        startActivity(intent);
        finish();
    }
    
    /**
     * Slides to two widths. When the slide ends, ScrollEndListener sees scrollingToNext and calls
     * showNextPage.
     */
    public void onClickNext(View view)
    {
        if (!this.scrolling) 
        {
            this.scrollingToNext = true;
            this.scrolling = true;

            this.scrollView.slowScrollTo(this.pageContainer.getWidth() * 2, 0, 0f, 0f);
        }
    }

    /**
     * Slides to x 0. When the slide ends, ScrollEndListener calls showPrevPage.
     */
    public void onClickPrev(View view)
    { 
        if (!this.scrolling) 
        {
            this.scrollingToPrevious = true;
            this.scrolling = true;

            this.scrollView.slowScrollTo(0, 0, 0f, 0f);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        // Set up the window layout
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopinfo);

        // The static stores are replaced here, before any callback can use them.
        decoCatalogStore = new DecoCatalogStore(getApplicationContext());
        localStore = new BillingPreferences(getApplicationContext());

        // Create the deco directory
        File directory = new File(StorageUtil.basePath);
        if (!directory.exists())
        { directory.mkdirs(); }

        // Write the package name to a marker file and read it back to check that the storage works
        File checkFile = new File(StorageUtil.basePath + ".sdchecker");
        // Deleting first means the read below can only see what this run wrote.
        if (checkFile.exists()) { checkFile.delete(); }
        
        try 
        {
            checkFile.createNewFile();
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(checkFile));
            outputStreamWriter.write(this.getPackageName());
            outputStreamWriter.close();
            
            InputStreamReader in = new InputStreamReader(new FileInputStream(checkFile));
            StringBuilder sb = new StringBuilder();
            
            int ch;
            while ((ch = in.read()) != -1) 
            {sb.append((char)ch);}
            
            // A different text, or any IOException in the write or read, sets packageMismatch. The
            // dialog waits for onWindowFocusChanged.
            if (!this.getPackageName().equals(sb.toString())) 
            { this.packageMismatch = true; }
            
            in.close();
            
        } catch (IOException e) { this.packageMismatch = true; }
        
        DitaApplication application = (DitaApplication) this.getApplication();
        InviteCodeLoader loader = new InviteCodeLoader(application.getDatabase());
        HashMap userInfo = loader.loadUserInfo();
        String userId = (String) userInfo.get("user_id");
        // An empty user_id empties the deco directory, which also removes the hidden files that
        // mark stored packs.
        if (userId.equals("")) { SampleImageLoader.clearDirectory(new File(StorageUtil.basePath)); }
        
        String nationCode = com.cf.linno.android.ap.d(this);
        
        // When the value differs from the one saved with the last catalog, the saved nation code
        // is blanked. loadPages saves the new one.
        if (!nationCode.equals(decoCatalogStore.getNationCode())) 
        { decoCatalogStore.setNationCode(""); }
        
        this.currentPage = this.getIntent().getIntExtra("PAGE", 0);
        this.progressBar = (ProgressBar) this.findViewById(R.id.shopContentsProgress);
        this.backButton = (ImageButton) this.findViewById(R.id.button_dita_logo);
        // The logo button only finishes the activity.
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                DecoListActivity.this.finish();
            }
        });
        
        this.coinButton = (ImageButton) this.findViewById(R.id.buttonPoint);
        this.coinButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                if (!DecoListActivity.this.linno.f()) {
                    // this here is the anonymous OnClickListener, so a successful result calls its
                    // onClick again with a null view, which it does not use.
                    DecoListActivity.this.linno.a(new CoinLoginListener(this));
                }
                else
                {
                    Intent intent = new Intent();
                    intent.setClass(DecoListActivity.this.getApplicationContext(), CoinManageActivity.class);
                    DecoListActivity.this.startActivity(intent);
                }
            }
        });

        this.prevArrow = (ImageView) this.findViewById(R.id.prevArrow);
            // Hidden at first whatever PAGE is. loadPages sets the real visibility once the
            // catalog has arrived.
            this.prevArrow.setVisibility(View.INVISIBLE);
        this.nextArrow = (ImageView) this.findViewById(R.id.nextArrow);

        this.backgroundImage = (ImageView) this.findViewById(R.id.backgroundImage);
        this.scrollView = (HScroll) this.findViewById(R.id.dsscrollview);
        // Every slide started through slowScrollTo ends in this listener, which moves the page.
        this.scrollView.setHScrollAnimationEndEventListener(new ScrollEndListener(this));
            
        this.pageContainer = (RelativeLayout) this.findViewById(R.id.dspageview);
        this.initViews();
    
        this.indicatorLayout = (LinearLayout) this.findViewById(R.id.indicatorLayout);
        this.indicators = new ArrayList();
            
        this.pointClickListener = new View.OnClickListener() {
            public void onClick(View v)
            { 
                if (!linno.f())
                {
                    // As with the coin button, this is the listener itself, so PointLoginListener
                    // repeats this onClick after a successful result.
                    linno.a(new PointLoginListener(this));
                    
                } else 
                {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), CoinManageActivity.class);
                    startActivity(intent);
                }   
            }
        }; 

        this.pointButton = (Button) this.findViewById(R.id.pointButton);
        this.pointButton.setOnClickListener(this.pointClickListener);
        
        this.loginListener = new ShopLoginListener(this);
        // All platform answers handled here (SHOP, STATUS, POINT, PURCHASE) come through this one
        // listener.
        this.linno.a(this.loginListener);
        
        jsBridge = new LinnoJsBridge(this);
            
        // These must be set before onResume, which calls requestManager.b.
        this.shopManager = linno.k();
        this.requestManager = linno.o();
        this.userManager = linno.j();
        
        // This text stays until a successful v.POINT answer replaces it.
        if (!this.linno.e())
        { this.pointButton.setText("0 " + getString(R.string.text_point)); }
        else { this.pointButton.setText("### " + getString(R.string.text_point)); }
        
        this.pageIndex = -1;
        // The lists are created here and set to null only in onDestroy. Callbacks test pages for
        // null to learn that the activity is gone.
        this.shopItems = new ArrayList();
        this.pages = new ArrayList();
        this.purchasedItems = new ArrayList();
        this.excludedIds = new ArrayList();
        this.hasPrevious = false;
        this.hasNext = true;
        this.gestureDetector = new GestureDetector(this, this.gestureListener);
        // Stays visible until the n.SHOP answer hides it, whether that answer succeeds or fails.
        this.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        switch (id)
        {
            case DIALOG_BUY:            
                builder.setTitle(getString(R.string.text_alert_title));
                // Android's managed dialogs call onCreateDialog only the first time an id is
                // shown, so this message keeps the point and name of the first buy, even when a
                // later buy picks a different item.
                builder.setMessage(String.format(getString(R.string.text_buy_message), this.selectedPoint, this.selectedName));
                
                builder.setPositiveButton(getString(R.string.text_yes), 
                        new BuyConfirmListener(this));
                builder.setNegativeButton(getString(R.string.text_no), null);   
                break;
            case DIALOG_BUY_NOPOINT:
                builder.setTitle(getString(R.string.text_alert_title));
                builder.setMessage(getString(R.string.text_buy_nopoint_message));
                
                builder.setPositiveButton(getString(R.string.text_buy_point), 
                        new BuyPointListener(this));      

                break;
            case DIALOG_DOWNLOAD:                   
                builder.setTitle(getString(R.string.text_alert_title));
                builder.setMessage(getString(R.string.text_download_message));
                
                builder.setPositiveButton(getString(R.string.text_yes),
                        new DownloadConfirmListener(this));
                
                builder.setNegativeButton(getString(R.string.text_no), null);   
                break;
            case DIALOG_SENDTOKEN:
                builder.setTitle(getString(R.string.text_alert_title));
                builder.setMessage(getString(R.string.text_download_message));
                builder.setPositiveButton(getString(R.string.text_yes),
                        new SendTokenConfirmListener(this));
                
                builder.setNegativeButton(getString(R.string.text_no), null);   
    
                break;
            case DIALOG_DOWNLOAD_CONFIRM:
                builder.setTitle(getString(R.string.text_download_confirm_title));
                builder.setMessage(getString(R.string.text_download_confirm));
                
                builder.setPositiveButton(getString(R.string.text_accept),
                        new DownloadPackListener(this));
                
                builder.setNegativeButton(getString(R.string.text_cancel), null);           
                break;
            case DIALOG_PROGRESS: 
                // Kept in a field so that onDestroy can dismiss it.
                progressDialog = new ProgressDialog(DecoListActivity.this);
                progressDialog.setMessage(getString(R.string.text_decopack_downloading));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                return progressDialog;
            case DIALOG_DOWNLOAD_FAILED:
                builder.setMessage(getString(R.string.text_download_failed));
                
                builder.setPositiveButton(getString(R.string.text_ok), 
                        new DownloadFailedListener(this));
                break;
            case DIALOG_BUYITEM_ERROR:
                StringBuilder errorMsg = new StringBuilder();
                errorMsg.append(getString(R.string.text_buy_product_issue));
                
                // The count is added only when it is not zero, and it is read when the dialog is
                // first built.
                if (missingCount != 0) 
                { errorMsg.append(getString(R.string.text_detected_not_purchased_packs, String.valueOf(missingCount))); }
                
                builder.setTitle(getString(R.string.text_store_title));
                builder.setMessage(new String(errorMsg));
                builder.setPositiveButton(getString(R.string.text_ok), null);
                break;            
            case DIALOG_EXTSTORAGE_CONFIRM:
                builder.setTitle(getString(R.string.label_memory_card_priority_title));
                builder.setMessage(getString(R.string.label_memory_card_priority_msg));
                
                builder.setPositiveButton(getString(R.string.text_accept),
                        new ExtStorageYesListener(this));
                
                builder.setNegativeButton(getString(R.string.text_cancel),
                        new ExtStorageNoListener(this));
                break;
            case DIALOG_CONFIRM:
                builder.setTitle(getString(R.string.text_confirm_title));
                builder.setMessage(getString(R.string.text_confirm_message));
                
                builder.setPositiveButton(getString(R.string.text_confirm_yes),
                        new ConfirmYesListener(this));
                
                builder.setNegativeButton(getString(R.string.text_confirm_no),
                        new ConfirmNoListener(this));
                break;
            case DIALOG_ALREADY_OWNED:           
                builder.setMessage(getString(R.string.text_decopack_already_downloaded));  
                builder.setPositiveButton(getString(R.string.text_ok), null);
                break;
            case DIALOG_PRODUCT_ID_ERROR:
                builder.setTitle(getString(R.string.text_store_title));
                builder.setMessage(getString(R.string.text_decopack_already_owned));
                builder.setPositiveButton(getString(R.string.text_ok), null);
                break;   
            case DIALOG_SDCARD_PRIOR:
                builder.setTitle(getString(R.string.text_store_title));
                builder.setMessage(getString(R.string.text_decopack_already_downloaded));
                break;
            case DIALOG_BUY_SUCCESSFUL:         
                builder.setTitle(getString(R.string.text_store_title));
                builder.setMessage(getString(R.string.text_get_token));   
                break;
            default:
                builder.setTitle(getString(R.string.text_store_title));
                builder.setMessage(String.valueOf(id));
                break;
        }

        return builder.create();
    }
    
    @Override
    public void onDestroy() 
    {
        // The managers get d() before they are nulled, and the lists are cleared and then nulled,
        // so a callback that arrives later finds pages or requestManager null and returns.
        super.onDestroy();
        
        if (this.progressDialog != null) { this.progressDialog.dismiss(); }
        this.progressDialog = null;
        
        this.backButton = null;
        this.coinButton = null;

        this.prevArrow = null;
        this.nextArrow = null;
    
        this.scrollView = null;
        this.pageContainer = null;

        this.coinIcon = null;
        this.shopIcon = null;       
        this.buyButton1 = null;
        this.buyButton2 = null;
        this.buyButton3 = null;
        this.buyButton4 = null;
        this.buyButton5 = null;
        this.buyButton6 = null;
       
        this.backgroundImage = null;
        this.indicatorLayout = null;
    
        this.pointButton = null;
        this.loginListener = null;
    
        this.shopManager.d();
        this.requestManager.d();
        this.userManager.d();
        
        this.shopManager = null;
        this.requestManager = null;
        this.userManager = null;
        
        this.progressBar = null;
        this.gestureDetector = null;
        this.pointClickListener = null;

        this.pendingButton = null;
        this.clickTimer = null;

        this.itemLayouts.clear();
        this.itemButtons.clear(); 
        this.itemLabels.clear(); 
        this.itemActionButtons.clear(); 
        this.indicators.clear();
        this.shopItems.clear(); 
        this.pages.clear();
        this.purchasedItems.clear();
        this.excludedIds.clear();
   
        this.itemLayouts = null; 
        this.itemButtons = null; 
        this.itemLabels = null; 
        this.itemActionButtons = null; 
        this.indicators = null; 
        this.shopItems = null; 
        this.pages = null; 
        this.purchasedItems = null; 
        this.excludedIds = null;
    
        // After this, onResume can no longer post message 15.
        this.handler = null;
        this.gestureListener = null;
    
        releaseViews(this.findViewById(R.id.shopRootLayout));
        System.gc();
    }

    @Override
    public void onPause() 
    {
        super.onPause();
    }
    
    @Override
    public void onResume() 
    {
        super.onResume();
        // The minimum version is the one saved by the last loadPages. When the installed version
        // meets it, requestManager.b is called; otherwise message 15 opens the update prompt.
        if (isVersionAtLeast(decoCatalogStore.getMinimumVersion())) 
        { this.requestManager.b("@me"); }
        else this.handler.sendEmptyMessage(15);
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        // The session always starts. The user id, the event and the page view are sent only when
        // the session has a non-empty userId.
        FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
        
        SessionInfo info = this.sessionHolder.getSessionInfo();
        if (info.userId != null && (!info.userId.equals(""))) {
            Map<String, String> flurryParam = new HashMap<String, String>();
            Locale locale = Locale.getDefault();
            // The country comes from the default locale as a three-letter ISO code and is sent
            // under the key "Langage".
            flurryParam.put("Langage", locale.getISO3Country());
            
            FlurryAgent.setUserId(info.userId);
            FlurryAgent.logEvent("ShopList", flurryParam);
            FlurryAgent.onPageView();
            FlurryAgent.setReportLocation(false);
        }
    }
    
    @Override
    public void onStop() 
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // While a slide runs, every touch is consumed and does nothing.
        boolean result = true;
        
        if (!this.scrolling) 
        {
            if (event.getAction() == MotionEvent.ACTION_UP) 
            {
                // The detector sees the lift first, so a fling can start a slide. The snap below
                // runs only when no fling started one.
                this.gestureDetector.onTouchEvent(event);
                
                if ((!this.scrollingToPrevious) && (!this.scrollingToNext)) 
                {
                    // Example with a page width of 480: a lift at x 200 (below 240) goes back when
                    // a previous page exists, at x 800 (above 720) goes on when a next page
                    // exists, and at x 500 returns to 480.
                    if ((this.hasPrevious) && (this.scrollView.getScrollX() < this.pageContainer.getWidth() / 2)) 
                    {
                        this.scrollingToPrevious = true;
                        this.scrolling = true;
    
                        this.scrollView.slowScrollTo(0, 0, 0f, 0f);
                    }
                    else if ((this.hasNext) && (this.scrollView.getScrollX() > this.pageContainer.getWidth() * 3 / 2)) 
                    {
                        this.scrollingToNext = true;
                        this.scrolling = true;
    
                        this.scrollView.slowScrollTo(this.pageContainer.getWidth() * 2, 0, 0f, 0f);
                    }
                    else { this.scrollView.slowScrollTo(this.pageContainer.getWidth(), 0, 0f, 0f); }
                }
            }
            else { result = gestureDetector.onTouchEvent(event); }
        }
        
        return result;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // The flag is cleared before the dialog is built, so later focus changes do not show it
        // again.
        if (this.packageMismatch)
        {
            this.packageMismatch = false;
            
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.license_package_mismatch_message);
            builder.setPositiveButton(R.string.text_ok, new PackageMismatchListener(this));        
            builder.show();
        }
    }


    /**
     * Scroll x 0 is the previous page, one width is the current page and two widths is the next
     * page. The fling and scroll handlers move between these positions.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener()
    {
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            try 
            {
                // Ignore short or mostly vertical flings
                if ((Math.abs((int) (e2.getX() - e1.getX())) < 50) || (Math.abs(velocityX) < Math.abs(velocityY))) 
                {
                    super.onFling(e1, e2, velocityX, velocityY);
                    return false;
                }
                
                // A finger moving right goes to the previous page, and only when hasPrevious is
                // true. A finger moving left goes to the next page when hasNext is true.
                if (e1.getX() < e2.getX()) 
                {
                    if (hasPrevious) 
                    {
                        scrollingToPrevious = true;
                        scrolling = true;
                        
                        scrollView.slowScrollTo(0, 0, velocityX, velocityY);
                    }
                } 
                else { if (hasNext) 
                {
                    scrollingToNext = true;
                    scrolling = true;
                    
                    scrollView.slowScrollTo(pageContainer.getWidth() * 2, 0, velocityX, velocityY);
                }}
            } catch (Exception e) { }
            
            return true;
        }

        // With both neighbours present the view follows the finger freely. With neither present
        // (one page) nothing moves. With only one present, dx is cut so the view cannot pass the
        // middle toward the missing side.
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) 
        {
            if (!hasPrevious || !hasNext) 
            {
                if ((hasPrevious) && (scrollView.getScrollX() <= pageContainer.getWidth())) 
                {
                    // Example with a width of 480 and only a previous page: at x 470 a dx of 30 is
                    // cut to 10, so the view stops at 480.
                    if (scrollView.getScrollX() + dx >= pageContainer.getWidth())
                    { dx = pageContainer.getWidth() - scrollView.getScrollX(); }
                }
                else if ((hasNext) && (scrollView.getScrollX() >= pageContainer.getWidth())) 
                {
                    if (scrollView.getScrollX() + dx < pageContainer.getWidth())
                    { dx = pageContainer.getWidth() - scrollView.getScrollX(); }
                }
                else { return true; }
            }
            
            scrollView.smoothScrollBy((int) dx, 0);    
            return true;
        }
    };
    
    /**
     * Built during construction, which runs on the main thread, so the plain Handler constructor
     * binds it to that thread's looper.
     */
    Handler handler = new ShopHandler(this);

    /**
     * Releases clickLocked 300 ms after buyItem took it.
     */
    static class BuyClickTimerTask extends java.util.TimerTask
    {
        final DecoListActivity activity;

        BuyClickTimerTask(DecoListActivity activity)
        { this.activity = activity; }

        public void run()
        { this.activity.clickLocked = false; }
    }

    /**
     * Releases clickLocked 300 ms after downloadItem took it.
     */
    static class DownloadClickTimerTask extends BuyClickTimerTask
    {
        DownloadClickTimerTask(DecoListActivity activity)
        { super(activity); }
    }

    /**
     * Releases clickLocked 300 ms after sendToken took it.
     */
    static class SendTokenClickTimerTask extends BuyClickTimerTask
    {
        SendTokenClickTimerTask(DecoListActivity activity)
        { super(activity); }
    }

    /**
     * Releases clickLocked 300 ms after confirmDownload took it.
     */
    static class ConfirmDownloadTimerTask extends BuyClickTimerTask
    {
        ConfirmDownloadTimerTask(DecoListActivity activity)
        { super(activity); }
    }

    /**
     * Sign-in callback of buyItem. Once the user is signed in, the buy runs again for the same view;
     * the click lock it still holds is released first, because this is the same click.
     */
    static class BuyLoginListener implements com.cf.linno.android.LinnoCallback
    {
        final DecoListActivity activity;
        final View view;

        BuyLoginListener(DecoListActivity activity, View view)
        {
            this.activity = activity;
            this.view = view;
        }

        public void onResult(boolean success, String message, Object result)
        {
            // A null requestManager means onDestroy has run, so nothing is rerun.
            if (success && this.activity.requestManager != null)
            {
                this.activity.clickLocked = false;
                rerun();
            }
        }

        /**
         * Subclasses override only this to pick which action repeats.
         */
        void rerun()
        { this.activity.buyItem(this.view); }
    }

    /**
     * Sign-in callback of downloadItem.
     */
    static class DownloadLoginListener extends BuyLoginListener
    {
        DownloadLoginListener(DecoListActivity activity, View view)
        { super(activity, view); }

        void rerun()
        { this.activity.downloadItem(this.view); }
    }

    /**
     * Sign-in callback of confirmDownload.
     */
    static class ConfirmDownloadLoginListener extends BuyLoginListener
    {
        ConfirmDownloadLoginListener(DecoListActivity activity, View view)
        { super(activity, view); }

        void rerun()
        { this.activity.confirmDownload(this.view); }
    }

    /**
     * Sign-in callback of sendToken.
     */
    static class SendTokenLoginListener extends BuyLoginListener
    {
        SendTokenLoginListener(DecoListActivity activity, View view)
        { super(activity, view); }

        void rerun()
        { this.activity.sendToken(this.view); }
    }

    /**
     * Sign-in callback of the coin button: once signed in, the button's click runs again and opens
     * the coin screen.
     */
    static class CoinLoginListener implements com.cf.linno.android.LinnoCallback
    {
        final View.OnClickListener clickListener;

        CoinLoginListener(View.OnClickListener clickListener)
        { this.clickListener = clickListener; }

        /**
         * onClick(null) is safe only because the coin and point listeners shown never read the
         * view.
         */
        public void onResult(boolean success, String message, Object result)
        {
            if (success)
            { this.clickListener.onClick(null); }
        }
    }

    /**
     * Sign-in callback of the point button; same as CoinLoginListener.
     */
    static class PointLoginListener extends CoinLoginListener
    {
        PointLoginListener(View.OnClickListener clickListener)
        { super(clickListener); }
    }

    /**
     * Receives the platform's answers: the shop catalog (n.SHOP), the user's status on resume
     * (v.STATUS), the points (v.POINT) and the answer to a buy, download or send token
     * (v.PURCHASE), told apart by actionType.
     */
    static class ShopLoginListener implements com.cf.linno.android.LinnoListener
    {
        final DecoListActivity activity;

        ShopLoginListener(DecoListActivity activity)
        { this.activity = activity; }

        /**
         * Returns at once after onDestroy, because pages is then null.
         */
        public void onResult(boolean success, int type, HashMap<String, Object> result)
        {
            DecoListActivity activity = this.activity;
            if (activity.pages == null) { return; }
            switch (type)
            {
                case com.cf.linno.android.n.SHOP:
                    activity.progressBar.setVisibility(View.GONE);
                    // A failed catalog load opens DIALOG_DOWNLOAD_FAILED. With no pages, its ok
                    // button closes the shop.
                    if (!success) 
                    {
                        activity.showDialog(DIALOG_DOWNLOAD_FAILED);
                        return;
                    }
                    // The catalog text is saved and then read back through the store before it is
                    // parsed.
                    DecoCatalogStore.writeCatalog((String) result.get("catalog"));
                    loadPages(DecoCatalogStore.readCatalog());
                    break;
                case com.cf.linno.android.v.STATUS:
                    // runOnUiThread makes the PointRequestTask run on the UI thread.
                    activity.runOnUiThread(new PointRequestTask(activity));
                    break;
                case com.cf.linno.android.v.POINT:
                    if (success)
                    {
                        activity.pointButton.setText(result.get("point") + " " + activity.getString(R.string.text_point));
                        // The point listener is set again together with the new text.
                        activity.pointButton.setOnClickListener(activity.pointClickListener);
                    }
                    break;
                case com.cf.linno.android.v.PURCHASE:
                    if (!success)
                    {
                        // Example: a failed buy with error "unpaid" opens DIALOG_BUY_NOPOINT, any
                        // other failed buy opens DIALOG_BUYITEM_ERROR, and a failed download or
                        // send token opens DIALOG_DOWNLOAD_FAILED. On success, buy opens
                        // DIALOG_BUY, send token opens DIALOG_SENDTOKEN and download opens
                        // DIALOG_DOWNLOAD_CONFIRM.
                        if (activity.actionType != ACTION_TYPE_BUY) { activity.showDialog(DIALOG_DOWNLOAD_FAILED); }
                        else if ("unpaid".equals(result.get("error"))) { activity.showDialog(DIALOG_BUY_NOPOINT); }
                        else { activity.showDialog(DIALOG_BUYITEM_ERROR); }
                    }
                    else if (activity.actionType == ACTION_TYPE_BUY) { activity.showDialog(DIALOG_BUY); }
                    else if (activity.actionType == ACTION_TYPE_SENDTOKEN) { activity.showDialog(DIALOG_SENDTOKEN); }
                    else { activity.showDialog(DIALOG_DOWNLOAD_CONFIRM); }
                    break;
                default:
            }
        }

        /**
         * Splits the catalog into pages, keeps its minimum version and the nation code it was
         * fetched for, and shows the current page.
         */
        private void loadPages(String catalog)
        {
            DecoListActivity activity = this.activity;
            apps.android.common.util.DecoPageParser parser = new apps.android.common.util.DecoPageParser(catalog);
            decoCatalogStore.setMinimumVersion(parser.parseMinimumVersion());
            decoCatalogStore.setNationCode(com.cf.linno.android.ap.d(activity));
            activity.pages.clear();
            activity.pages.addAll(parser.parsePages());
            activity.shopItems.clear();
            // Keeps the first occurrence of each packId. Example: pages [[A, A, B], [B, C]] give
            // shopItems A, B, C.
            for (ArrayList<DecoItem> page : (ArrayList<ArrayList<DecoItem>>) activity.pages)
            {
                for (DecoItem item : page)
                {
                    boolean listed = false;
                    for (ShopItem shopItem : (ArrayList<ShopItem>) activity.shopItems)
                    { listed |= shopItem.id.equals(item.packId); }
                    if (!listed) { activity.shopItems.add(new ShopItem(item.packId)); }
                }
            }
            activity.pageCount = activity.pages.size();
            // An empty catalog stops here, so no indicators are built and no page is shown.
            if (activity.pageCount == 0) { return; }
            // Example: a PAGE of 5 with 3 pages is clamped to 2. hasNext then becomes false, which
            // stops the next arrow.
            if (activity.currentPage >= activity.pageCount) { activity.currentPage = activity.pageCount - 1; }
            activity.hasPrevious = activity.currentPage > 0;
            activity.hasNext = activity.currentPage < activity.pageCount - 1;
            activity.prevArrow.setVisibility(activity.hasPrevious ? View.VISIBLE : View.INVISIBLE);
            if (activity.hasNext) { startArrowAnimation(activity.nextArrow); }
            else { stopArrowAnimation(activity.nextArrow); }
            activity.createIndicators(activity.pageCount);
            activity.showPage(activity.currentPage);
        }
    }

    /**
     * End of a slide of the scroll view: a slide to a neighbour changes the page, and the new page's
     * task moves the view back to the middle. When the page cannot change, the view goes back here.
     */
    static class ScrollEndListener implements apps.android.common.util.ScrollAnimationEndListener
    {
        final DecoListActivity activity;

        ScrollEndListener(DecoListActivity activity)
        { this.activity = activity; }

        /**
         * Example: on the last page with scrollingToNext, showNextPage clamps the index, the page
         * stays the same, and the view returns to the middle with scrolling cleared. When the page
         * does change, scrolling stays true here.
         */
        public void onScrollAnimationEnd()
        {
            DecoListActivity activity = this.activity;
            if (activity.pages == null) { return; }
            int page = activity.currentPage;
            if (activity.scrollingToNext) { activity.showNextPage(); }
            else if (activity.scrollingToPrevious) { activity.showPrevPage(); }
            activity.scrollingToNext = false;
            activity.scrollingToPrevious = false;
            if (page == activity.currentPage)
            {
                activity.scrollView.scrollTo(activity.pageContainer.getWidth(), 0);
                activity.scrolling = false;
            }
        }
    }

    /**
     * Message 15: the installed version is below the shop's minimum, so the update prompt opens.
     */
    static class ShopHandler extends Handler
    {
        final DecoListActivity activity;

        ShopHandler(DecoListActivity activity)
        { this.activity = activity; }

        public void handleMessage(android.os.Message message)
        {
            // Any other message is ignored.
            if (message.what == 15) { this.activity.showDialog(DIALOG_CONFIRM); }
        }
    }

    /**
     * The storage check failed: the shop closes.
     */
    static class PackageMismatchListener implements android.content.DialogInterface.OnClickListener
    {
        final DecoListActivity activity;

        PackageMismatchListener(DecoListActivity activity)
        { this.activity = activity; }

        public void onClick(android.content.DialogInterface dialog, int which)
        { this.activity.finish(); }
    }

    /**
     * Base of the dialog button listeners below.
     */
    abstract static class DialogListener implements android.content.DialogInterface.OnClickListener
    {
        final DecoListActivity activity;

        DialogListener(DecoListActivity activity)
        { this.activity = activity; }
    }

    /**
     * DIALOG_BUY, yes: the bought pack is kept as bought but not yet stored, and its download is
     * offered.
     */
    static class BuyConfirmListener extends DialogListener
    {
        BuyConfirmListener(DecoListActivity activity)
        { super(activity); }

        public void onClick(android.content.DialogInterface dialog, int which)
        {
            // Marks the pack as STATE_LISTED in getDownloadState until storePack removes the
            // entry.
            this.activity.excludedIds.add("." + this.activity.selectedDecoId);
            this.activity.showDialog(DIALOG_DOWNLOAD_CONFIRM);
        }
    }

    /**
     * DIALOG_BUY_NOPOINT: opens the coin screen to buy points.
     */
    static class BuyPointListener extends DialogListener
    {
        BuyPointListener(DecoListActivity activity)
        { super(activity); }

        public void onClick(android.content.DialogInterface dialog, int which)
        {
            Intent intent = new Intent();
            intent.setClass(this.activity.getApplicationContext(), CoinManageActivity.class);
            this.activity.startActivity(intent);
        }
    }

    /**
     * DIALOG_DOWNLOAD, yes: sends the download request for the item confirmDownload recorded.
     */
    static class DownloadConfirmListener extends DialogListener
    {
        DownloadConfirmListener(DecoListActivity activity)
        { super(activity); }

        public void onClick(android.content.DialogInterface dialog, int which)
        {
            DecoListActivity activity = this.activity;
            // Matches on item.id, not packId, against the tag recorded by confirmDownload. When
            // nothing on the current page matches, no request is sent.
            for (DecoItem item : (ArrayList<DecoItem>) activity.pages.get(activity.currentPage))
            {
                if (item.id.equals(activity.selectedDecoId))
                {
                    activity.selectedId = item.packId;
                    activity.selectedToken = item.token;
                    activity.actionType = ACTION_TYPE_DOWNLOAD;
                    activity.requestManager.a("@me", activity.selectedToken, activity.selectedId);
                    break;
                }
            }
        }
    }

    /**
     * DIALOG_SENDTOKEN, yes: the token was taken, so the pack's download is offered.
     */
    static class SendTokenConfirmListener extends DialogListener
    {
        SendTokenConfirmListener(DecoListActivity activity)
        { super(activity); }

        public void onClick(android.content.DialogInterface dialog, int which)
        { this.activity.showDialog(DIALOG_DOWNLOAD_CONFIRM); }
    }

    /**
     * DIALOG_DOWNLOAD_CONFIRM, accept: stores the pack granted by the platform. Without a mounted
     * memory card DIALOG_EXTSTORAGE_CONFIRM asks first. A stored pack is marked by the file
     * basePath + "." + id, which getDownloadState reads.
     */
    static class DownloadPackListener extends DialogListener
    {
        DownloadPackListener(DecoListActivity activity)
        { super(activity); }

        public void onClick(android.content.DialogInterface dialog, int which)
        { storePack(this.activity); }

        /**
         * The order is: check the mount, create the marker file, unlist the pack, redraw the page,
         * then report success. When the marker already exists, createNewFile returns false without
         * throwing, so the flow still succeeds.
         */
        static void storePack(DecoListActivity activity)
        {
            if (!android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState()))
            {
                // When the storage is still not mounted, accepting this dialog reaches storePack
                // again, which asks again.
                activity.showDialog(DIALOG_EXTSTORAGE_CONFIRM);
                return;
            }
            String hiddenName = "." + activity.selectedDecoId;
            try
            {
                new File(StorageUtil.basePath + hiddenName).createNewFile();
            } catch (IOException e)
            {
                activity.showDialog(DIALOG_DOWNLOAD_FAILED);
                return;
            }
            // Removes only one entry, so a pack listed twice stays listed once.
            activity.excludedIds.remove(hiddenName);
            activity.showPage(activity.currentPage);
            activity.showDialog(DIALOG_BUY_SUCCESSFUL);
        }
    }

    /**
     * DIALOG_DOWNLOAD_FAILED, ok: shows the current page again, or closes the shop when no page
     * could be loaded.
     */
    static class DownloadFailedListener extends DialogListener
    {
        DownloadFailedListener(DecoListActivity activity)
        { super(activity); }

        public void onClick(android.content.DialogInterface dialog, int which)
        {
            // An empty pages list means no catalog was loaded, so the shop closes instead of
            // redrawing.
            if (this.activity.pages.isEmpty()) { this.activity.finish(); }
            else { this.activity.showPage(this.activity.currentPage); }
        }
    }

    /**
     * DIALOG_EXTSTORAGE_CONFIRM, accept: tries to store the pack again.
     */
    static class ExtStorageYesListener extends DialogListener
    {
        ExtStorageYesListener(DecoListActivity activity)
        { super(activity); }

        public void onClick(android.content.DialogInterface dialog, int which)
        { DownloadPackListener.storePack(this.activity); }
    }

    /**
     * DIALOG_EXTSTORAGE_CONFIRM, cancel: the pack stays unstored.
     */
    static class ExtStorageNoListener extends DialogListener
    {
        ExtStorageNoListener(DecoListActivity activity)
        { super(activity); }

        public void onClick(android.content.DialogInterface dialog, int which)
        { dialog.dismiss(); }
    }

    /**
     * DIALOG_CONFIRM (update prompt), yes: opens this app's market page and closes the shop.
     */
    static class ConfirmYesListener extends DialogListener
    {
        ConfirmYesListener(DecoListActivity activity)
        { super(activity); }

        public void onClick(android.content.DialogInterface dialog, int which)
        {
            // Opens the market details page for this package name.
            Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=" + this.activity.getPackageName()));
            this.activity.startActivity(intent);
            this.activity.finish();
        }
    }

    /**
     * DIALOG_CONFIRM (update prompt), no: closes the shop.
     */
    static class ConfirmNoListener extends DialogListener
    {
        ConfirmNoListener(DecoListActivity activity)
        { super(activity); }

        public void onClick(android.content.DialogInterface dialog, int which)
        { this.activity.finish(); }
    }
}
