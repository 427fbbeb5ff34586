package com.jalnevel.hy.export.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.jalnevel.hy.export.ResourceIds;
import com.jalnevel.hy.export.adapter.ImportAdapter;
import com.jalnevel.hy.export.model.ExportField;
import com.jalnevel.sale.bean.FileFormat;
import com.jalnevel.sale.dao.FileFormatDao;
import com.jalnevel.sale.ui.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The import tab: the stored FileFormat rows with their import columns. Leaving the screen saves
 * what was changed here since the rows were loaded, so the two tabs don't undo each other's edits
 * of the columns they share (title, format).
 */
public class FormatInFragment extends Fragment {

	private List<Long> ids = new ArrayList<Long>();
	protected List<ExportField> fields = new ArrayList<ExportField>();
	private List<ExportField> loaded = new ArrayList<ExportField>();
	private BaseAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourceIds.Layouts.fragment_format, container, false);
		adapter = createAdapter();
		((ListView) view.findViewById(ResourceIds.Ids.lv_format)).setAdapter(adapter);
		resetSettings();
		return view;
	}

	protected BaseAdapter createAdapter() {
		return new ImportAdapter(getActivity(), fields, false);
	}

	/** Shows the stored rows again. */
	public void resetSettings() {
		ids.clear();
		fields.clear();
		loaded.clear();
		for (FileFormat row : getDao().queryBuilder().orderAsc(FileFormatDao.Properties.Nseqno).list()) {
			ids.add(row.getId());
			fields.add(toField(row));
			loaded.add(toField(row));
		}
		adapter.notifyDataSetChanged();
	}

	private ExportField toField(FileFormat row) {
		return new ExportField(row.getNseqno(), row.getCfieldName(), row.getCdisplayName(),
				row.getCtitle(), row.getCFormatStr(), row.getBimportflag(), row.getNimportno(),
				row.getNimportLen(), row.getBexportflag(), row.getNexportno(), row.getNexportLen());
	}

	/** Copies this tab's own columns where they were changed. */
	protected void saveField(FileFormat row, ExportField field, ExportField old) {
		if (changed(field.getImportFlag(), old.getImportFlag())) row.setBimportflag(field.getImportFlag());
		if (changed(field.getImportNo(), old.getImportNo())) row.setNimportno(field.getImportNo());
		if (changed(field.getImportLen(), old.getImportLen())) row.setNimportLen(field.getImportLen());
	}

	protected static boolean changed(Object value, Object old) {
		return value == null ? old != null : !value.equals(old);
	}

	@Override
	public void onPause() {
		super.onPause();
		// a field still being edited hands its text to the list when it loses focus
		View focused = getActivity().getCurrentFocus();
		if (focused != null) {
			focused.clearFocus();
		}
		List<FileFormat> rows = new ArrayList<FileFormat>();
		for (int i = 0; i < ids.size(); i++) {
			FileFormat row = getDao().load(ids.get(i));
			ExportField field = fields.get(i);
			ExportField old = loaded.get(i);
			if (!TextUtils.equals(field.getTitle(), old.getTitle())) row.setCtitle(field.getTitle());
			if (!TextUtils.equals(field.getFormatStr(), old.getFormatStr())) row.setCFormatStr(field.getFormatStr());
			saveField(row, field, old);
			rows.add(row);
		}
		getDao().updateInTx(rows);
		resetSettings();
	}

	private FileFormatDao getDao() {
		return BaseApplication.getInstance().getDaoSession().getFileFormatDao();
	}
}
