/*
 * Stand-in for the Linno platform SDK's community JS bridge ("nativeback" in the community pages).
 * Native side: it opens community pages through the page cache of LinnoCommunityWebViewClient,
 * goes back, asks the gallery for a photo (after the not-member confirm for a guest) and hands the
 * picked photo to the upload page. Page side: webviewCallNative(code, json) passes a page's call
 * to the screen's listener as result code and values (the JSON's members, plus "jsonText").
 */
package com.cf.linno.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge {
    /** Result code for the not-member confirm (values: type = the request code). */
    public static final int CONFIRM_AUTH = 16;
    /** Result code for a picked image that cannot be used. */
    public static final int IMAGE_UNUSABLE = 21;

    /** Set when the screen closes: downloads for the pages stop. */
    public boolean mIsDownloadStopped = false;
    /** 1 when the pages' static images are cached, -1 when not. */
    public int mIsStaticCached = -1;

    private final Activity mActivity;
    private final CacheRecord mLinno;
    private LinnoCommunityWebViewClient mWebView;
    private LinnoBridgeListener mListener;

    public JsBridge(Activity activity, CacheRecord linno) {
        mActivity = activity;
        mLinno = linno;
    }

    public void setWebView(LinnoCommunityWebViewClient webView) {
        mWebView = webView;
    }

    public void setBridgeListener(LinnoBridgeListener listener) {
        mListener = listener;
    }

    /** Opens a community page ("./name.html", a name or a full address). */
    public void callInnterWebViewPage(String page, boolean jumpToTop) {
        mWebView.locationHref(pageUrl(page));
        if (jumpToTop) {
            mWebView.scrollTo(0, 0);
        }
    }

    public void callInnerWebViewCallButtonBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        }
    }

    public void callInnterWebViewNotif() {
        callInnterWebViewPage("./notification.html", true);
    }

    /** Asks the upload page to post its photo. */
    public void callInnerWebViewPhotoUpload() {
        mWebView.loadUrl("javascript:callbackPhotoUpload()");
    }

    /** Opens the gallery for requestCode; a guest gets the not-member confirm first. */
    public void webviewCallGallaryWithAuth(int requestCode, String nowPage) {
        if (mLinno.isGuest()) {
            HashMap<String, String> values = new HashMap<String, String>();
            values.put("type", Integer.toString(requestCode));
            notify(CONFIRM_AUTH, values);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        mActivity.startActivityForResult(intent, requestCode);
    }

    /** Keeps the picked photo for posting and opens page with its path. */
    public void callbackFromGallary(Intent data, int requestCode, boolean jumpToTop, String page) {
        try {
            Bitmap image = MediaStore.Images.Media.getBitmap(mActivity.getContentResolver(), data.getData());
            File file = new File(LinnoCommunityWebViewClient.mTmpStoragePath + LinnoCommunityWebViewClient.mTmpPostImageStorageName,
                    "post" + requestCode + ".png");
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            callInnterWebViewPage(page + "?image=" + Uri.encode("file://" + file.getPath()), jumpToTop);
        } catch (Exception e) {
            notify(IMAGE_UNUSABLE, null);
        }
    }

    @JavascriptInterface
    public int isStaticCached() {
        return mIsStaticCached;
    }

    @JavascriptInterface
    public void webviewCallNative(int code, String jsonText) {
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("jsonText", jsonText);
        try {
            JSONObject object = new JSONObject(jsonText);
            for (Iterator<String> it = object.keys(); it.hasNext();) {
                String key = it.next();
                values.put(key, object.getString(key));
            }
        } catch (JSONException e) {
            // Not an object: only jsonText is passed on.
        }
        notify(code, values);
    }

    private String pageUrl(String page) {
        if (page.startsWith("http")) {
            return page;
        }
        if (page.startsWith("./")) {
            page = page.substring(2);
        }
        return LinnoCommunityWebViewClient.mStaticUrl + "/html/" + mWebView.getLangCode() + "/" + page;
    }

    private void notify(int code, HashMap<String, String> values) {
        if (mListener != null) {
            mListener.onResult(true, code, values);
        }
    }
}
