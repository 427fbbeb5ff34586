/*
 * Shows a searchable list of either customers (supplyType "C") or suppliers ("S"), drawn from the
 * local greenDAO table or from a remote database through LoadSupcustsTask. Local queries run
 * directly and feed the adapter. Remote results come back asynchronously as Result events on the
 * event bus: "SQL_SUCCESS" reports the connection attempt and "SQL_SUPCUST" delivers the rows.
 * supplyType is kept across recreation through the saved instance state. When the "SP_USER_RIGHT"
 * setting is on, both searching and incoming results are blocked unless the user has browse
 * permission for the current list kind.
 */
package com.jalnevel.sale.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnevel.sale.adapter.SupcustAdapter;
import com.jalnevel.sale.base.BaseFragment;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.bean.Supcust;
import com.jalnevel.sale.dao.SupcustDao;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.task.LoadSupcustsTask;
import com.jalnevel.sale.ui.BaseApplication;
import com.jalnevel.sale.util.GoodsDialogUtil;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.sale.util.UserRightHelper;
import com.jalnevel.tianmei.R;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

@SuppressLint("ValidFragment")
public class SupplyCustomerListFragment extends BaseFragment{

	/**
	 * Backed by supcustList, which later searches and event results clear or append to in place.
	 */
	private SupcustAdapter adapter = null;
	
	private EditText searchEditText;
	private Button searchButton;
	private QueryBuilder<Supcust> queryBuilder;
	private String supplyType;
	
	/**
	 * Row store shared by the adapter, search() and the event handler; every change is followed by
	 * an adapter refresh.
	 */
	private ArrayList<Supcust> supcustList = new ArrayList<Supcust>();
	
	private SupcustDao supcustDao;
    
	
	/**
	 * The system recreates the fragment through this constructor, which leaves supplyType null
	 * until onCreate restores it from saved state.
	 */
	public SupplyCustomerListFragment() {
	}

	public SupplyCustomerListFragment(String supplyType){
		this.supplyType = supplyType;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only fills supplyType when it was not passed in, so a value given to the constructor
		// wins over a saved one.
		if (supplyType == null && savedInstanceState != null) {
			supplyType = savedInstanceState.getString("supplyType");
		}
		
		UserRightHelper.applyUserRights(BaseApplication.getInstance().getCurrentUser().getUser_no());
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("supplyType", supplyType);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_sc_list, null);
		// Registered before any query so that a connection or load result arriving early still
		// reaches the handler.
		EventBusHelper.register(this, eventListener);
		
		searchEditText = (EditText) view.findViewById(R.id.et_text);
		searchButton = (Button) view.findViewById(R.id.btn_search);
		ListView listView = (ListView) view.findViewById(R.id.lv_goods);
		
		supcustDao = daoSession.getSupcustDao();
	    
		adapter = new SupcustAdapter(getActivity(), supcustList);
        listView.setAdapter(adapter);
        List<Supcust> list = new ArrayList<Supcust>();
        // Online, non-trial sessions start with an empty list and wait for the "SQL_SUCCESS" event
        // to start the remote load.
        if (!NetworkUtils.isNetworkAvailable(getActivity()) || BaseApplication.getInstance().isProbational()) {
        	buildQuery();
        	list=queryBuilder.list();
        }
        adapter.addSupcusts(list);
        setListeners();
		return view;
	}
	
	private void setListeners(){
		
        searchButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				search();
			}
		});
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
                // Only the keyboard's search action triggers a search; other editor actions are
                // returned as unhandled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                	search();
                    handled = true;
                }
                return handled;
			}
		});
	}
	
	private void search(){
		// Permission checks apply only when the "SP_USER_RIGHT" setting is true; otherwise every
		// user may search.
		if(BaseApplication.getInstance().getSettings().getBoolean("SP_USER_RIGHT",false)){
			if(supplyType.equals("C")){
				if(!BaseApplication.getInstance().getPermission().isCustomer_look()){
					showToast("当前用户无浏览客户权限");
					return;
				}
			}else{
				if(!BaseApplication.getInstance().getPermission().isSupply_look()){
					showToast("当前用户无浏览供应商权限");
					return;
				}
			}
		}
		// SQL LIKE pattern matching the text anywhere in a field: "ab" becomes "%ab%", and empty
		// input becomes "%%", which matches every row up to the 200-row limit.
		String searchText = "%"+searchEditText.getText().toString()+"%";
		supcustList.clear();
		GoodsDialogUtil.hideKeyboard(getActivity());
		List<Supcust> list = new ArrayList<Supcust>();
		searchEditText.clearFocus();
		
		// 无网络、试用版或尚未建立数据库连接时查询本地数据
		if (!NetworkUtils.isNetworkAvailable(getActivity()) || BaseApplication.getInstance().isProbational() || dbConnection == null) {
			buildQuery();
			queryBuilder.whereOr(SupcustDao.Properties.Supcust_name.like(searchText), 
					SupcustDao.Properties.Supcust_linkman.like(searchText),
					SupcustDao.Properties.Supcust_phone.like(searchText),
					SupcustDao.Properties.Supcust_no.like(searchText),
					SupcustDao.Properties.Remark.like(searchText));
			list = queryBuilder.list();
		} else {
			// Rows from the remote task arrive later through the "SQL_SUPCUST" event, which also
			// dismisses this dialog.
			progressDialog.show();
			new LoadSupcustsTask(dbConnection, searchText, supplyType).execute();
		}
        adapter.addSupcusts(list);
        
	}
	
	private void buildQuery(){
		// A fresh builder each call keeps earlier whereOr conditions from piling up on the next
		// search.
		queryBuilder = supcustDao.queryBuilder();
		queryBuilder.where(SupcustDao.Properties.Type.eq(supplyType)).limit(200);
	}
	
	/**
	 * 增加单个客户
	 */
	public void addSupcust(Supcust supcust){
		supcustList.add(supcust);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Reacts to bus results: a connection report either starts a full remote load (empty search
	 * text) or falls back to the local table, and a row delivery is appended only if it matches
	 * this list's kind.
	 */
	private EventSubscriber eventListener = new EventSubscriber(){
		@Subscribe 
		public void onEvent(Result result) {
			if(BaseApplication.getInstance().getSettings().getBoolean("SP_USER_RIGHT",false)){
				if(supplyType.equals("C")){
					if(!BaseApplication.getInstance().getPermission().isCustomer_look()){
						showToast("当前用户无浏览客户权限");
						return;
					}
				}else{
					if(!BaseApplication.getInstance().getPermission().isSupply_look()){
						showToast("当前用户无浏览供应商权限");
						return;
					}
				}
			}
			if("SQL_SUCCESS".equals(result.getCode())){
				if (result.isSuccess()) {
					dbConnection = result.getConn();
					(new LoadSupcustsTask(dbConnection, "", supplyType)).execute();
				} else {
					buildQuery();
        	    	supcustList.clear();
        	    	supcustList.addAll(queryBuilder.list());
        	    	adapter.notifyDataSetChanged();
				}
			}
			if ("SQL_SUPCUST".equals(result.getCode())) {
				dismissProgressDialog();
				// Type 1 results are customer rows and type 2 supplier rows, so a result for the
				// other list kind is ignored.
				if(supplyType.equals("C") && result.getType() == 1){ //当前活动列表为客户
					supcustList.addAll(result.getSupcustList());
        	    	adapter.notifyDataSetChanged();
				}
				if(supplyType.equals("S") && result.getType() == 2){ //当前活动列表为供应商
					supcustList.addAll(result.getSupcustList());
        	    	adapter.notifyDataSetChanged();
				}
			}
		}
	};
	
}
