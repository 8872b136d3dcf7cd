/*
 * Runs server requests on Android AsyncTask and reports each outcome through an AsyncTaskListener.
 * Callers get the shared manager from getInstance and call executeTask with a task type, which
 * first drops the call if the Activity is finishing, then fails fast without network, then starts
 * the matching task subclass. The news task posts a url to the server off the main thread and
 * parses the JSON into a Result. onPostExecute then uses isSuccess to choose between the success
 * and fail callbacks.
 */
package com.valravia.sku.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.valravia.sku.R;
import com.valravia.sku.entity.News;
import com.valravia.sku.enums.ResultEnum;
import com.valravia.sku.util.OKHttpUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

public class ServerAsyncTaskManager {

	private static ServerAsyncTaskManager mAsyncTaskManager;

	/**
	 * The manager is created on the first call and the same instance is returned afterwards.
	 */
	public static ServerAsyncTaskManager getInstance() {
		if (mAsyncTaskManager == null) {
			mAsyncTaskManager = new ServerAsyncTaskManager();
		}
		return mAsyncTaskManager;
	}

	public class Task {

		public static final int GET_VALRAVIA_NEWS = 100;
	}

	private void onSuccessListener(AsyncTaskListener listener, Result result) {
		if (listener != null) {
			listener.onSuccessListener(result);
		}
	}

	private void onFailListener(AsyncTaskListener listener, Result result) {
		if (listener != null) {
			listener.onFailListener(result);
		}
	}

	public static boolean isSuccess(Result result) {
		// A null Result counts as failure, so the null passed on a missing network also lands in
		// onFailListener.
		return result != null &&  result.getCode().intValue() == Result.CODE_SUCCESS;
	}

	public void executeTask(int type, Context context, AsyncTaskListener listener, Object... params) {

		// A finishing Activity gets neither callback, so callers must not wait for one in that
		// case.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }

        if (!NetworkUtils.isConnected()) {
        	// The toast is wrapped so a toast error cannot stop the fail callback below from
        	// running.
        	try {
				ToastUtils.showShort(R.string.no_network_connect);
			} catch (Exception e) {}
        	onFailListener(listener, null);
        	return;
        }

		// An unknown type starts no task and calls no listener.
		switch (type) {
			case Task.GET_VALRAVIA_NEWS : {
				// The cast forwards the varargs array as the task's own argument list, so
				// doInBackground sees the caller's first argument at param[0], which must be a
				// News or null.
				new GetValraviaNews(context, listener).execute((Object[]) params);
				break;
			}
		}
	}

	private void dismissDialog(Context context, Dialog dialog) {
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	//获取公司新闻列表
	private class GetValraviaNews extends AsyncTask<Object, Void, Result> {

		private Context context;
        private AsyncTaskListener listener;

        public GetValraviaNews(Context context, AsyncTaskListener listener) {
            this.context = context;
            this.listener = listener;
        }

		@Override
		protected Result doInBackground(Object... param) {
			News news = (News) param[0];
			HashMap<String, String> map = new HashMap<String, String>();
			// A null News sends an empty form map.
			if (news != null) {
				map.put("url", news.getUrl());
			}
            // Stays UNKOWN_ERROR when the response is empty or not JSON (an error page), so
            // onPostExecute routes it to onFailListener.
            Result result = ResultUtil.error(ResultEnum.UNKOWN_ERROR);
			String json = OKHttpUtil.post("https://api.example/sku/getNews", map);
			if (!TextUtils.isEmpty(json)) {
				Log.d("获取公司新闻", json);
				try {
					// The TypeToken makes Gson build a typed List of News for the result data.
					result = new Gson().fromJson(json, new TypeToken<Result<List<News>>>(){}.getType());
				} catch (JsonParseException e) {
					// result stays UNKOWN_ERROR
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (isSuccess(result)) {
				onSuccessListener(listener, result);
			} else {
				onFailListener(listener, result);
			}
		}

	}

	public interface AsyncTaskListener {
		
		public void onSuccessListener(Result result);
		
		public void onFailListener(Result result);
		
	}
	
}
