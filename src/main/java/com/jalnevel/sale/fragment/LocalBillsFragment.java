package com.jalnevel.sale.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalnevel.sale.base.BaseFragment;
import com.jalnevel.sale.bean.ScanInfo;
import com.jalnevel.sale.dao.ScanInfoDao;
import com.jalnevel.tianmei.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bills kept on the terminal and not uploaded yet: the local ScanInfo rows, one row per sheet.
 */
public class LocalBillsFragment extends BaseFragment {

    private ArrayList<String> bills = new ArrayList<String>();

    private ArrayAdapter<String> billAdapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_local_bills, null);
        billAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, bills);
        ((ListView) view.findViewById(R.id.list)).setAdapter(billAdapter);
        reloadBills();
        return view;
    }

    /**
     * All local scans, ordered by sheet so that the lines of one sheet follow each other (the
     * upload closes each sheet once per run of equal sheet numbers).
     */
    public List<ScanInfo> queryAllScanInfos() {
        return daoSession.getScanInfoDao().queryBuilder().orderAsc(ScanInfoDao.Properties.Sheet_no, ScanInfoDao.Properties.NID).list();
    }

    public void reloadBills() {
        bills.clear();
        String sheetNo = null;
        int lines = 0;
        for (ScanInfo scanInfo : queryAllScanInfos()) {
            if (bills.isEmpty() || !TextUtils.equals(sheetNo, scanInfo.getSheet_no())) {
                sheetNo = scanInfo.getSheet_no();
                lines = 0;
                bills.add("");
            }
            lines++;
            String supcust = TextUtils.isEmpty(scanInfo.getSupcust_name()) ? "" : scanInfo.getSupcust_name();
            bills.set(bills.size() - 1, sheetNo + "\n" + supcust + "  共" + lines + "条");
        }
        if (billAdapter != null) {
            billAdapter.notifyDataSetChanged();
        }
    }
}
