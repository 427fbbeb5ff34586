/*
 * Lists uploaded but not yet verified transfer records of type 0, showing one row per receipt
 * number under sticky headers. The database query runs on the calling thread, removing duplicate
 * receipts runs on a worker thread, and the results go back to the UI thread through the handler.
 * The handler first swaps in the new lists and then refreshes the adapter. Other code reads the
 * current items and receipt numbers through the getters.
 */
package com.jalnevel.sale.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.jalnevel.sale.adapter.TransferItemAdapter;
import com.jalnevel.sale.base.BaseFragment;
import com.jalnevel.sale.bean.TransferItem;
import com.jalnevel.sale.dao.TransferItemDao;
import com.jalnevel.tianmei.R;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@SuppressLint("ValidFragment")
public class UploadedFragment extends BaseFragment implements OnClickListener, OnItemClickListener {
	
	private StickyListHeadersListView listView;
	private TransferItemAdapter adapter = null;
	
	private TransferItemDao transferItemDao;
	
	private QueryBuilder<TransferItem> queryBuilder;
	private List<TransferItem> transferItems = new ArrayList<TransferItem>();
	/**
	 * Receipt numbers of the listed items; loadItems replaces this list object rather than
	 * refilling it.
	 */
	ArrayList<String> receiptNos = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_sheet, null);
		listView = (StickyListHeadersListView)view.findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		listView.setDrawingListUnderStickyHeader(true);
        listView.setAreHeadersSticky(true);
        listView.setStickyHeaderTopOffset(-20);
		
        transferItemDao = daoSession.getTransferItemDao();
        
        // Kept so that refresh() can run the same filter again.
        queryBuilder = transferItemDao.queryBuilder()
        		.where(TransferItemDao.Properties.Type.eq(0),
        				TransferItemDao.Properties.IsUpload.eq(true),
        				TransferItemDao.Properties.IsVerify.eq(false));
        loadItems(queryBuilder.list());
        		
		return view;
	}
	
	
	/**
	 * Example: items with receipts A, A, B give newItems [first A, B] and receipt numbers [A, B];
	 * checking contains on a list costs linear time per item.
	 */
	private void loadItems(final List<TransferItem> items) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final List<TransferItem> newItems = new ArrayList<TransferItem>();
				final ArrayList<String> newReceiptNos = new ArrayList<String>();
				// 每个单号只保留一条记录
				for (TransferItem item : items) {
					if (newReceiptNos.contains(item.getReceiptNO())) {
						continue;
					}
					newReceiptNos.add(item.getReceiptNO());
					newItems.add(item);
				}
				// The posted swap and message 1 are handled in the order sent, so transferItems is
				// filled before refreshAdapter runs on the UI thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						transferItems.clear();
						transferItems.addAll(newItems);
						receiptNos = newReceiptNos;
					}
				});
				handler.sendEmptyMessage(1);
			}
		}).start();
	}

	
	/**
	 * The adapter is created on the first load with transferItems, which later loads refill in
	 * place, so afterwards a change notification is enough.
	 */
	private void refreshAdapter() {
		if (adapter == null) {
			adapter = new TransferItemAdapter(getActivity(), transferItems);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
	public List<TransferItem> getTransferItems() {
		return transferItems;
	}
	
	public List<String> getReceiptNos() {
		return receiptNos;
	}

	/** Called once the listed receipts are verified: none of them is pending any more. */
	public void resetReceiptNos() {
		receiptNos.clear();
	}
	
	public void refresh() {
		transferItems.clear();
		receiptNos.clear();
		// The query runs on the calling thread; only removing duplicate receipts is moved to the
		// worker thread.
		loadItems(queryBuilder.list());
	}

	@Override
	public void onClick(View v) {
		
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        switch (msg.what) {
	        case 1: // 数据整理完成
	        	dismissProgressDialog();
	        	refreshAdapter();
	            break;
	            default:
	            	break;
	        }
	    }
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Clears the session's cached entities so later queries read fresh rows.
		if (daoSession != null) {
    		daoSession.clear();
    	}
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
}
