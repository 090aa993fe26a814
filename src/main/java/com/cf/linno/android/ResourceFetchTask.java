/*
 * A Runnable that fetches one community file with the given HTTP method and posts the outcome to
 * the client's handler as a Message. The message's what code marks HEAD completion, GET completion
 * or an exception. Its data Bundle carries the request details plus a status code, and either the
 * Last-Modified value for HEAD or the UTF-8 body for GET. One message is sent per run, whatever
 * the outcome.
 */
package com.cf.linno.android;

import android.os.Bundle;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * コミュニティのファイルをHEAD(更新日の確認)またはGET(取得)で取り、結果をクライアントのハンドラーへ送る
 */
class ResourceFetchTask implements Runnable {
	/** 終了の種類(LinnoCommunityWebViewClient.END_*) */
	private static final int END_GET_HEAD = 1;
	private static final int END_GET_GET = 2;
	private static final int END_EXCEPTION = 3;
	/** 結果(LinnoCommunityWebViewClient.SUCCESS_* / ERR_*) */
	private static final int SUCCESS = 1;
	private static final int ERR_STATUS = -1;
	private static final int ERR_GET_MODDATE = -2;
	private static final int ERR_GET_RESPONSE = -4;

	private final LinnoCommunityWebViewClient mClient;
	private final String mUrl;
	private final String mMethod;
	private final String mSavePath;
	private final String mDate;
	private final int mType;

	ResourceFetchTask(LinnoCommunityWebViewClient client, String url, String method, Bundle params, String savePath, String date, int type) {
		mClient = client;
		mUrl = url;
		mMethod = method;
		mSavePath = savePath;
		mDate = date;
		mType = type;
	}

	@Override
	public void run() {
		boolean head = "HEAD".equals(mMethod);
		Bundle data = new Bundle();
		data.putString("target_url", mUrl);
		data.putInt("file_type", mType);
		data.putString("save_filepath", mSavePath);
		// mod_date starts as the caller's date. For a successful HEAD it is replaced by the
		// server's value, which may be null.
		data.putString("mod_date", mDate);
		int what = head ? END_GET_HEAD : END_GET_GET;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setRequestMethod(mMethod);
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			// Any status other than 200 gives ERR_STATUS, while what still marks HEAD or GET
			// completion.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				data.putInt("status", ERR_STATUS);
			} else if (head) {
				String modDate = conn.getHeaderField("last-modified");
				// A 200 HEAD response without a last-modified header reports ERR_GET_MODDATE.
				data.putInt("status", modDate == null ? ERR_GET_MODDATE : SUCCESS);
				data.putString("mod_date", modDate);
			} else {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				// Reads in 8 KB chunks until read returns -1 at end of stream.
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				in.close();
				// An empty 200 body reports ERR_GET_RESPONSE, but the empty response string is
				// still included.
				data.putInt("status", out.size() > 0 ? SUCCESS : ERR_GET_RESPONSE);
				data.putString("response", out.toString("UTF-8"));
			}
			conn.disconnect();
		} catch (Exception e) {
			// Any failure switches what to END_EXCEPTION. The Bundle then carries only the request
			// fields set so far, and no status when the failure comes before one is set.
			what = END_EXCEPTION;
		}
		// The message is built from the handler, so the client handles the result on the handler's
		// thread.
		Message msg = mClient.handler.obtainMessage(what);
		msg.setData(data);
		mClient.handler.sendMessage(msg);
	}
}
