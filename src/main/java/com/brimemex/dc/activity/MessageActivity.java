/*
 * Lists notifications page by page in a pull-to-refresh XListView. Opening the screen and
 * pull-to-refresh start LoadMessagesTask with request type 1, which fetches page 0 and replaces
 * the list. Load-more uses type 2, which fetches the next page after the last held ID and appends
 * it. currentPage, totalPages and hasMore are activity state that each task reads in the
 * background and updates after the response. hasMore decides whether the load-more footer and
 * pull-up stay enabled.
 */
package com.brimemex.dc.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimemex.dc.R;
import com.brimemex.dc.adapter.MessageAdapter;
import com.brimemex.dc.core.AppManager;
import com.brimemex.dc.model.ApiResponse;
import com.brimemex.dc.model.PicRecord;
import com.brimemex.dc.net.ApiService;
import com.brimemex.dc.widget.LoadingTask;
import com.brimemex.dc.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends ExActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		XListView.RefreshListener {
	
	private List<Object> messages;
	private MessageAdapter adapter;
	private XListView listView;
	
	private void initViews() {
		ImageView left = (ImageView) findViewById(R.id.btnLeft);
		left.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.tvTitle);
		title.setText(getString(R.string.msg_notification));
		messages = new ArrayList<Object>();
		listView = (XListView) findViewById(R.id.xlMessage);
		// Pull-up loading starts disabled and is turned on only once a response shows more pages.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setVerticalScrollBarEnabled(false);
		adapter = new MessageAdapter(this);
		listView.setAdapter(adapter);
		adapter.setItems(messages);
		listView.setOnItemClickListener(this);
	}
	
	@Override
	public void onRefresh() {
		new LoadMessagesTask(MessageActivity.this, R.string.loading, R.string.load_fail)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
	}
	
	@Override
	public void onLoadMore() {
		// Skips a load-more request when the last response left no pages beyond currentPage.
		if (hasMore) {
			new LoadMessagesTask(MessageActivity.this, R.string.loading, R.string.load_fail)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);
		initViews();
		new LoadMessagesTask(MessageActivity.this, R.string.loading, R.string.load_fail)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
	}
	
	/**
	 * Paging state shared by all tasks; currentPage is 0-based.
	 */
	private boolean hasMore = false;
	private int currentPage = 0;
	private int totalPages = 0;
	
	class LoadMessagesTask extends LoadingTask {
		/**
		 * requestType 1 is a refresh and anything else loads more. loadMode mirrors it as 1 or -1
		 * for the result step.
		 */
		private int requestType;
		private int loadMode;
		
		public LoadMessagesTask(Context context, int loadingResId,
				int loadFailureResId) {
			super(context, loadingResId, loadFailureResId);
		}

		public ApiResponse loadMessages(Integer... params) {
			requestType = params[0];
			int page = 0;
			if (requestType == 1) {
				loadMode = 1;
				page = 0;
			} else {
				// Load-more asks for the page after currentPage, with 10 items per page.
				page = currentPage + 1;
				loadMode = -1;
			}
			// lastId is the ID of the last item held, or 0 on refresh or when the list is empty.
			int lastId = 0;
			if (requestType != 1 && messages.size() != 0) {
				lastId = ((PicRecord) messages.get(messages.size() - 1)).getID();
			} 
			return ApiService.getNotice(page, 10, lastId);
		}

		public void onMessagesLoaded(ApiResponse result) {
			// The superclass post-execute step runs before the footer is updated from hasMore.
			super.onPostExecute(result);
			if (requestType == 1) {
				//刷新完成
				listView.stopRefresh();
			} else if (requestType == 2){
				listView.stopLoadMore();
			}
			// With hasMore, the footer offers loading more; otherwise it shows the end of the list
			// and pull-up is disabled.
			if (hasMore) {
				listView.showLoadMoreFooter();
				listView.setPullLoadEnable(true);
			} else {
				listView.showNoMoreFooter();
				listView.setPullLoadEnable(false);
			}
		}

		@Override
		public void onResult(Object result) {
			handleMessagesResult((ApiResponse) result);
		}

		public void handleMessagesResult(ApiResponse result) {
			if (result.getErrorCode() == 0) {
				if (loadMode == -1) {
					// currentPage advances only on success, so a failed load-more asks for the
					// same page again.
					currentPage ++;
				} else{
					currentPage = 0;
					messages.clear(); // on the main thread, with the notify below
				}
				
				totalPages = result.getTotal();
				messages.addAll(result.getList());
				// hasMore holds while pages remain after currentPage. With a total of 3, pages 0
				// and 1 leave more, and page 2 does not.
				if (currentPage < totalPages - 1) {
					hasMore = true;
				} else {
					hasMore = false;
				}
				adapter.notifyDataSetChanged();
			} else {
				// On failure, the list and the paging state stay as they were.
				AppManager.INSTANCE.showToast(getString(R.string.load_fail));
			}
		}

		@Override
		public Object doInBackground(Object[] params) {
			return loadMessages((Integer[]) params);
		}

		@Override
		public void onPostExecute(Object result) {
			onMessagesLoaded((ApiResponse) result);
		}
		
	}
}
