/*
 * AsyncTask that runs TwitterAuthorizeActivity.authorize with a PIN off the UI thread and shows
 * the DIALOG_AUTH progress dialog while it runs. doInBackground stores any Throwable in a field
 * instead of letting it escape. On the UI thread, onPostExecute then calls onSuccess or onFailure.
 * Both finish the activity, and failure also shows a toast.
 */
package jp.melvoza.amebasp.common.android.twitter;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import twitter4j.TwitterException;

class TwitterAuthorizeTask extends AsyncTask<Void, Integer, Object>
{
	final TwitterAuthorizeActivity activity;
	protected final Context context;
	/**
	 * Set on the background thread and read in onPostExecute; AsyncTask runs these steps in that
	 * order.
	 */
	private Throwable throwable = null;

	private String pin = null;
	public TwitterAuthorizeTask(TwitterAuthorizeActivity activity, Context context, String pin)
	{
		this.activity = activity;
		this.context = context;

		this.pin = pin;
	}

	@Override
	protected final Object doInBackground(Void... params)
	{
		Object result = null;

		try
		{
			result = executeBackground();
		}
		catch (Throwable e)
		{
			throwable = e;
		}

		return result;
	}

	@Override
	public final void onPreExecute()
	{
		try
		{
			// Failures while showing the dialog are ignored so the task still runs.
			activity.showDialog(TwitterAuthorizeActivity.DIALOG_AUTH);
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public final void onPostExecute(Object result)
	{
		if (throwable == null)
		{
			onSuccess(result);
		}
		else
		{
			onFailure(throwable);
		}

		try
		{
			// Dismissed after the outcome handlers; errors such as an already finished activity
			// are ignored.
			activity.dismissDialog(TwitterAuthorizeActivity.DIALOG_AUTH);
		}
		catch (Exception e)
		{
		}
	}

	protected Object executeBackground() throws TwitterException
	{
		activity.authorize(pin);
		return null;
	}

	protected void onSuccess(Object result)
	{
		activity.finish();
	}

	protected void onFailure(Throwable t)
	{
		activity.finish();

		Toast.makeText(
			activity,
			"トークンが取得出来ませんでした。",
			Toast.LENGTH_LONG)
			.show();

	}
}
