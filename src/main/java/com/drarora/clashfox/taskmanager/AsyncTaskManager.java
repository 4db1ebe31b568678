/*
 * Runs HTTP calls and local database reads off the main thread and hands the results to listeners.
 * An HTTP call goes from performHttpRequest to AsyncHttpQuery, whose worker thread calls
 * performQuery. performQuery tries GET or POST up to three times until it gets a non-null body,
 * and AsyncHttpQuery can then parse that body into the database before onPostExecute gives the raw
 * string to the listener. For database reads, performDatabaseQuery picks one of four AsyncTask
 * subclasses by query type. Each one reads a list from DatabaseBackend on a worker thread and
 * delivers it, with its query type, on the main thread.
 */
package com.drarora.clashfox.taskmanager;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.drarora.clashfox.listener.OnHttpTaskCompleteListener;
import com.drarora.clashfox.listener.OnTaskCompleteListener;
import com.drarora.clashfox.model.ClashNotification;
import com.drarora.clashfox.model.Feed;
import com.drarora.clashfox.model.RecentActivity;
import com.drarora.clashfox.model.Recruitment;
import com.drarora.clashfox.persistence.DatabaseBackend;
import com.drarora.clashfox.utils.DatabaseUtils.DBQueryType;
import com.drarora.clashfox.utils.HttpUtils.HttpQueryMethod;
import com.drarora.clashfox.utils.HttpUtils.HttpQueryType;
import com.drarora.clashfox.utils.JSONUtils;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class AsyncTaskManager {
	
	private static final String TAG = AsyncTaskManager.class.getSimpleName();
	
    private static AsyncTaskManager instance = null;
    public AsyncTaskManager() {
    }

    /**
     * Creates the shared instance on the first call and returns that same one afterwards. Other
     * instances can still be made through the public constructor.
     */
    public static AsyncTaskManager getInstance() {
        if(instance == null) {
            instance  = new AsyncTaskManager();
        }
        return instance;
    }
    
   
    /*********************************** Network Query ***********************************/
    
	private String performPostRequest(String url, JSONObject json,
			Map<String, String> headers) {
		// json must be non-null: it is read here, outside the try, so a null would throw instead
		// of returning null.
		Log.d(TAG, "URL : " + url + "    JSON:: " + json.toString());
        try {
			MediaType JSON = MediaType
					.parse("application/json; charset=utf-8");
			// The default client made here is replaced by the builder's client below, so only the
			// 30-second timeouts and the no-retry setting apply.
			OkHttpClient client = new OkHttpClient();
			OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
			clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
		    clientBuilder.readTimeout(30, TimeUnit.SECONDS);
		    clientBuilder.writeTimeout(30, TimeUnit.SECONDS);
		    // OkHttp's own connection retry is off, so retrying comes only from performQuery's
		    // loop of at most three attempts.
		    clientBuilder.retryOnConnectionFailure(false);
		    client = clientBuilder.build();

			RequestBody body = RequestBody.create(JSON, json.toString());

			// The loop uses header(), which replaces an earlier value with the same name, so a
			// caller's Accept entry overrides the default one. headers must be non-null because
			// its entries are iterated; a null map throws inside the try and the method returns
			// null.
			Request.Builder requestBuilder = new Request.Builder().url(url)
					.post(body)
					.addHeader("Accept", "application/json; charset=utf-8");
			// Can be Authorization,API-Key,x-session-cookie etc.
			for (Entry<String, String> entry : headers.entrySet()) {
				requestBuilder.header(entry.getKey(), entry.getValue());
			}

			Request request = requestBuilder.build();

			// execute() blocks the calling thread, so this must run off the main thread, as
			// AsyncHttpQuery does. Any status code, including 4xx or 5xx, still returns its body;
			// only an exception such as a timeout gives null.
			Response response = client.newCall(request).execute();
			Log.i(TAG, "RES CODE: " + response.code());
			if (response.body() != null) {
				return response.body().string();
			} else
				return null;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	/**
	 * Only null counts as failure. For example, two timeouts followed by a 500 response return the
	 * 500's body on the third attempt. If all three attempts fail, the result is null.
	 */
	private String performQuery(HttpQueryMethod queryMthod, String url, JSONObject json,
			Map<String, String> headers){
		
		int numOfRetryGetRequest = 1;
		int numOfRetryPostRequest = 1;
		String response = null;
		
		switch (queryMthod) {
		case GET:
			Log.i(TAG, "performQuery : GET method called!!");
			while(numOfRetryGetRequest <= 3){
				Log.e(TAG, "numOfRetryGetRequest : " + numOfRetryGetRequest);
				response = performGetRequest(url, headers);
				if(response != null)
					return response;
				numOfRetryGetRequest += 1;
			}
			break;
		case POST:
			Log.i(TAG, "performQuery : POST method called!!");
			while(numOfRetryPostRequest <= 3){
				Log.e(TAG, "numOfRetryPostRequest : " + numOfRetryPostRequest);
				response = performPostRequest(url, json, headers);
				if(response != null)
					return response;
				numOfRetryPostRequest += 1;
			}
			break;
		default:
			break;
		}
		return response;
	}
	
	/**
	 * Starts the task for queryType and returns at once; the result reaches mListener later on the
	 * main thread. QueryUserActivity and any type not listed start nothing, so the listener is
	 * never called for them.
	 */
	public void performDatabaseQuery(Context context, String whereClause,  String[] whereArgs,  DBQueryType queryType, OnTaskCompleteListener mListener) {
		
		try {
			switch (queryType) {
			case QueryUserActivity:
				break;

			case QueryRecentActivity:
				RecentActivityDBTask mRecentActviityDBTask = new RecentActivityDBTask(context,queryType,mListener);
				// Recent activity runs on the thread pool and can overlap other work. The other
				// three types use execute(), which by default queues tasks to run one at a time.
				mRecentActviityDBTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,whereClause,whereArgs);
				break;

			case QueryClanFeed:
				ClanFeedDBTask mClanFeedDBTask = new ClanFeedDBTask(context,queryType,mListener);
				mClanFeedDBTask.execute(whereClause,whereArgs);
				break;
			case QueryNotification:
				NotificationDBTask mNotificationDBTask = new NotificationDBTask(context,queryType,mListener);
				mNotificationDBTask.execute(whereClause,whereArgs);
				break;
			case QueryCurrentRecruitments:
				RecruitmentDBTask mRecruitmentDBTask = new RecruitmentDBTask(context,queryType,mListener);
				mRecruitmentDBTask.execute(whereClause,whereArgs);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the same client settings and error handling as performPostRequest, without a body. It
	 * has no retries when called directly and must be called from a background thread.
	 */
	public String performGetRequest(String url, Map<String, String> headers) {
		Log.d(TAG, "URL : " + url);
		try {
			OkHttpClient client = new OkHttpClient();
			OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
			clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
		    clientBuilder.readTimeout(30, TimeUnit.SECONDS);
		    clientBuilder.writeTimeout(30, TimeUnit.SECONDS);
		    clientBuilder.retryOnConnectionFailure(false);
		    client = clientBuilder.build();

			Request.Builder requestBuilder = new Request.Builder().url(url)
					.addHeader("Accept", "application/json; charset=utf-8");
			// Can be Authorization,API-Key,x-session-cookie etc.
			for (Entry<String, String> entry : headers.entrySet()) {
				requestBuilder.header(entry.getKey(), entry.getValue());
			}

			Request request = requestBuilder.build();

			Response response = client.newCall(request).execute();
			Log.i(TAG, "RES CODE: " + response.code());
			if (response.body() != null) {
				return response.body().string();
			} else
				return null;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}
	
	/**
	 * Returns immediately. The arguments are packed in the order AsyncHttpQuery.doInBackground
	 * unpacks them: method, url, json, headers. Exceptions thrown while starting the task are only
	 * printed, so the listener then gets no callback.
	 */
	public void performHttpRequest(Context context, OnHttpTaskCompleteListener listener, HttpQueryMethod method, String url, JSONObject json,
			Map<String, String> headers, HttpQueryType queryType, boolean parseResponse) {
		try {
			new AsyncHttpQuery(context, listener, queryType, parseResponse).execute(method, url, json, headers);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/***************************************************** DB Fetch ************************************************/
	
	
	public class RecentActivityDBTask extends AsyncTask<Object, Void, List<RecentActivity>>{
		
		private OnTaskCompleteListener mListener;
		private DBQueryType queryType;
		private Context mContext;
		
		public RecentActivityDBTask(Context context, DBQueryType queryType, OnTaskCompleteListener listener){
			mContext = context;
			mListener = listener;
			this.queryType = queryType;
		}
		
		@Override
		protected List<RecentActivity> doInBackground(Object... params) {

			// params must be laid out as performDatabaseQuery passes them: index 0 is the where
			// clause and index 1 is its argument array. Any other layout fails the casts.
			String whereClause = (String) params[0];
			String[] whereArgs = (String[]) params[1];
			return DatabaseBackend.getInstance(mContext).getRecentActivities(whereClause, whereArgs);
		}

		@Override
		protected void onPostExecute(List<RecentActivity> result) {
			// A null listener is allowed; the query still runs, but its result is discarded.
			if (mListener != null) {
				mListener.onRecentActivityTaskCompleted(queryType, result);
			}

		}

	}
	
	public class NotificationDBTask extends AsyncTask<Object, Void, List<ClashNotification>>{
		
		private OnTaskCompleteListener mListener;
		private DBQueryType queryType;
		private Context mContext;
		
		public NotificationDBTask(Context context, DBQueryType queryType, OnTaskCompleteListener listener){
			mContext = context;
			mListener = listener;
			this.queryType = queryType;
		}
		
		@Override
		protected List<ClashNotification> doInBackground(Object... params) {

			// Uses the same parameter layout as RecentActivityDBTask.
			String whereClause = (String) params[0];
			String[] whereArgs = (String[]) params[1];
			return DatabaseBackend.getInstance(mContext).getNotifications(whereClause, whereArgs);
		}

		@Override
		protected void onPostExecute(List<ClashNotification> result) {
			if (mListener != null) {
				mListener.onNotificationTaskCompleted(queryType, result);
			}

		}

	}
	
	public class ClanFeedDBTask extends AsyncTask<Object, Void, List<Feed>>{
		
		private OnTaskCompleteListener mListener;
		private DBQueryType queryType;
		private Context mContext;
		
		public ClanFeedDBTask(Context context, DBQueryType queryType, OnTaskCompleteListener listener){
			mContext = context;
			mListener = listener;
			this.queryType = queryType;
		}
		
		@Override
		protected List<Feed> doInBackground(Object... params) {

			// Uses the same parameter layout as RecentActivityDBTask.
			String whereClause = (String) params[0];
			String[] whereArgs = (String[]) params[1];
			return DatabaseBackend.getInstance(mContext).getClanFeeds(whereClause, whereArgs);
		}

		@Override
		protected void onPostExecute(List<Feed> result) {
			if (mListener != null) {
				mListener.onFeedTaskCompleted(queryType, result);
			}

		}

	}
	
	public class RecruitmentDBTask extends AsyncTask<Object, Void, List<Recruitment>>{
		
		private OnTaskCompleteListener mListener;
		private DBQueryType queryType;
		private Context mContext;
		
		public RecruitmentDBTask(Context context, DBQueryType queryType, OnTaskCompleteListener listener){
			mContext = context;
			mListener = listener;
			this.queryType = queryType;
		}
		
		@Override
		protected List<Recruitment> doInBackground(Object... params) {

			// Uses the same parameter layout as RecentActivityDBTask.
			String whereClause = (String) params[0];
			String[] whereArgs = (String[]) params[1];
			return DatabaseBackend.getInstance(mContext).getRecruitments(whereClause, whereArgs);
		}

		@Override
		protected void onPostExecute(List<Recruitment> result) {
			if (mListener != null) {
				mListener.onRecruitmentTaskCompleted(queryType, result);
			}

		}

	}
	
	/****************************************** Async Http Task **************************************************************/
	
	
	class AsyncHttpQuery extends AsyncTask<Object, Void, String> {

		private OnHttpTaskCompleteListener listener;
		private Context context;
		private HttpQueryType queryType;
		private boolean parseResponse = false;

		public AsyncHttpQuery(Context context, OnHttpTaskCompleteListener listener, HttpQueryType queryType, boolean parseResponse) {
			this.context = context;
			this.listener = listener;
			this.queryType = queryType;
			this.parseResponse = parseResponse;

		}

		@Override
		protected String doInBackground(Object... data) {
			String result = null;
			try {
				// These unchecked casts depend on the order performHttpRequest uses: method, url,
				// json, headers.
				result = performQuery((HttpQueryMethod) data[0], (String) data[1], (JSONObject) data[2],
						(Map<String, String>) data[3]);

				// Parsing runs on the worker thread before onPostExecute, so the parsed rows are
				// already saved when the listener fires; the listener still receives the raw
				// string. Other query types are fetched but not parsed.
				if (result != null && parseResponse) {
					Log.e(TAG, "parseResponse : " + parseResponse);
					switch (queryType) {

					case QueryClanFeed:
						// parse clan feed data and save everything to db
						JSONUtils.parseClanFeedJsonResponse(context, result);
						break;
					case QueryRecentActivity:
						// parse recent activities data and save everything to db
						JSONUtils.parseRecentActivityJsonResponse(context, result);
						break;
					case QueryOwnRecruitments:
						JSONUtils.parseRecruitmentsResponse(context, result);
						break;
					default:
						break;
					}
				}

			} catch (Throwable t) {
				t.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onCancelled() {
			// After cancellation AsyncTask skips onPostExecute, so the listener gets no callback.
			super.onCancelled();
			Log.i(TAG, "onCancelled called!!!");
		}

		@Override
		protected void onPostExecute(String result) {
			// result is null when all three attempts failed, and the listener receives that null.
			Log.i(TAG, "onPostExecute called!!! result : " + result);
			if (listener != null) {
				listener.onHttpTaskCompleted(queryType, result);
			}
		}
	}

}
