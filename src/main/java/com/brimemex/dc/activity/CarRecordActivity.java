/*
 * Shows the user's trip records in a pull-to-refresh list, fetched 10 records at a time. onCreate
 * builds the list and starts a refresh, pulling down calls onRefresh and pulling up calls
 * onLoadMore, and each of these starts a RecordLoader tagged 1 or 2. The loader picks the page in
 * the background. Back on the main thread it replaces or extends the shared records list and
 * updates currentPage, totalPages and hasMore. It then shows or hides the load-more footer
 * according to hasMore, so pulling up stays off until a response says another page exists.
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
import com.brimemex.dc.adapter.CarRecordAdapter;
import com.brimemex.dc.core.AppManager;
import com.brimemex.dc.model.ApiResponse;
import com.brimemex.dc.model.BikeRentRecord;
import com.brimemex.dc.net.ApiService;
import com.brimemex.dc.widget.LoadingTask;
import com.brimemex.dc.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 用车记录
 * 
 */
public class CarRecordActivity extends ExActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        XListView.RefreshListener {

    private XListView listView;

    private CarRecordAdapter adapter;
    /**
     * The adapter gets this same list through setItems, so changes made here appear after
     * notifyDataSetChanged without giving the adapter a new list.
     */
    private List<Object> records;

    /**
     * Set only from a successful response, and it gates both onLoadMore and the pull-up footer.
     */
    private boolean hasMore = false;

    /**
     * Index of the last page loaded; a refresh sets it back to 0.
     */
    private int currentPage = 0;
    private int totalPages = 0;

    private void initViews() {
        ((ImageView) findViewById(R.id.btnLeft)).setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.cra_title));

        records = new ArrayList<Object>();

        listView = (XListView) findViewById(R.id.xlCarRecord);
        // Load-more starts disabled, and finishLoading turns it on once hasMore becomes true.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        listView.setVerticalScrollBarEnabled(false);
        adapter = new CarRecordAdapter(this);
        listView.setAdapter(adapter);
        adapter.setItems(records);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onRefresh() {
        new RecordLoader(this, R.string.loading, R.string.load_fail).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
    }

    @Override
    public void onLoadMore() {
        // Without this guard, a pull-up after the last page would still request currentPage + 1.
        if (hasMore) {
            new RecordLoader(this, R.string.loading, R.string.load_fail).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
        }
    }

    class RecordLoader extends LoadingTask {
        /**
         * 1 for a refresh and 2 for a next-page load, taken from the first execute argument;
         * finishLoading uses it to stop the matching list indicator.
         */
        private int loadType;
        private int pageDirection;// -1 when loading the next page, 1 when refreshing

        public RecordLoader(Context context, int loadingStringId, int errorStringId) {
            super(context, loadingStringId, errorStringId);
        }

        public void applyResult(ApiResponse response) {
            if (response.getErrorCode() == 0){
                // A next-page load moves the counter forward by one, and a refresh resets it; for
                // example, currentPage 1 becomes 2 after a load-more.
                currentPage = pageDirection == -1 ? ++currentPage : 0;
                if (pageDirection == 1) {
                    records.clear(); // on the main thread, with the notify below
                }
                // The response total is used as a count of pages, not of records.
                totalPages = response.getTotal();
                records.addAll(response.getList());
                // Example: with a total of 3 and currentPage 1, hasMore is true; after the next
                // load currentPage is 2 and hasMore turns false.
                hasMore = currentPage < totalPages - 1;
                adapter.notifyDataSetChanged();
            }else{
                // On failure, records, currentPage and hasMore keep their values, so the list
                // still shows what it had.
                AppManager.INSTANCE.showToast(getString(R.string.load_fail));
            }
        }

        public void finishLoading(ApiResponse response) {
            // Runs LoadingTask's own post-execute handling before the list indicators are updated.
            super.onPostExecute(response);
            if (loadType == 1) {
                listView.stopRefresh();
            } else if (loadType == 2) {
                listView.stopLoadMore();
            }

            // Also runs after a failed load, using the hasMore value left by the last successful
            // one.
            if (hasMore) {
                listView.showLoadMoreFooter();
                listView.setPullLoadEnable(true);
            } else {
                listView.showNoMoreFooter();
                listView.setPullLoadEnable(false);
            }
        }

        public ApiResponse loadInBackground(Integer... params) {
            loadType = params[0];
            int page;
            // Runs on the background thread and sets pageDirection here, so that applyResult can
            // later tell whether to reset the list or append to it.
            if (loadType == 1) {
                page = 0;
                pageDirection = 1;
            } else {
                // Asks for the page after the last one loaded; right after the first refresh that
                // is page 1.
                page = currentPage + 1;
                pageDirection = -1;
            }
            // the id of the last loaded record, 0 on refresh or when nothing is loaded yet
            return ApiService.getTradeRecord(page, 10,
                    loadType != 1 && records.size() != 0 ? ((BikeRentRecord) records.get(records.size() - 1)).getId() : 0);
        }

        @Override
        public void onResult(Object result) {
            applyResult((ApiResponse) result);
        }

        @Override
        public Object doInBackground(Object[] params) {
            // AsyncTask passes on the Integer[] given to executeOnExecutor, and every caller here
            // passes a single element.
            return loadInBackground((Integer[]) params);
        }

        @Override
        public void onPostExecute(Object result) {
            finishLoading((ApiResponse) result);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                // The back arrow in the title bar closes this screen.
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carrecord);

        initViews();
        // The first load uses type 1, the same path as a pull-to-refresh.
        new RecordLoader(this, R.string.loading, R.string.load_fail).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
