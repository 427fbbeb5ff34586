package com.jalnevel.hy.export.fragment;

import android.widget.BaseAdapter;

import com.jalnevel.hy.export.adapter.ExportAdapter;
import com.jalnevel.hy.export.model.ExportField;
import com.jalnevel.sale.bean.FileFormat;

/**
 * The export tab: the same rows with their export columns, whose order (nexportno) is the column
 * order of the exported files.
 */
public class FormatOutFragment extends FormatInFragment {

	@Override
	protected BaseAdapter createAdapter() {
		return new ExportAdapter(getActivity(), fields, false);
	}

	@Override
	protected void saveField(FileFormat row, ExportField field, ExportField old) {
		if (changed(field.getExportFlag(), old.getExportFlag())) row.setBexportflag(field.getExportFlag());
		if (changed(field.getExportNo(), old.getExportNo())) row.setNexportno(field.getExportNo());
		if (changed(field.getExportLen(), old.getExportLen())) row.setNexportLen(field.getExportLen());
	}
}
