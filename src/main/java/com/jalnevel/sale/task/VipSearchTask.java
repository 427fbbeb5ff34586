/*
 * Searches the view v_ZJJ_vips for at most 200 rows on a background thread, with a LIMIT clause
 * written for the database type reported by BaseApplication. A non-empty keyword is matched with
 * LIKE against vip_name, phone and vip_no. Rows are read into vipList by RecordMapper.readVips,
 * and onPostExecute posts that list on success or the errorMsg string on failure.
 */
package com.jalnevel.sale.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.bean.Vips;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.ui.BaseApplication;
import com.jalnevel.sale.util.ErrorLogger;
import com.jalnevel.sale.util.RecordMapper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class VipSearchTask extends AsyncTask<Void, Void, Boolean> {

    private String keyword = "";

    private String errorMsg = "\u6570\u636e\u83b7\u53d6\u5931\u8d25";

    List<Vips> vipList = new ArrayList<Vips>();

    private Connection connection;

    public VipSearchTask(Connection connection, String myKeyword) {
        this.connection = connection;
        keyword = myKeyword;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        // Oracle caps rows with ROWNUM, and its OR group is in parentheses so the cap applies to
        // the whole match. MySQL uses "limit 0, 200", and any other type uses TOP 200. Each
        // dialect has one form with no filter for an empty keyword.
        String sql = "";

        // the keyword is bound to the three "?" placeholders below
        if (BaseApplication.getInstance().getSqlType().equals("Oracle"))
            sql = TextUtils.isEmpty(keyword)
                    ? "SELECT  * FROM v_ZJJ_vips WHERE ROWNUM<= 200"
                    : "SELECT  * FROM v_ZJJ_vips " + "WHERE ROWNUM<= 200 and ( vip_name like "
                    + "?" + " or phone like " + "?" + " or vip_no like " + "?"
                    + ")";
        else if (BaseApplication.getInstance().getSqlType().equals("MySQL"))
            sql = TextUtils.isEmpty(keyword)
                    ? "SELECT  * FROM v_ZJJ_vips limit 0, 200"
                    : "SELECT  * FROM v_ZJJ_vips " + "WHERE vip_name like "
                    + "?" + " or phone like " + "?" + " or vip_no like " + "?"
                    + " limit 0, 200";
        else
            sql = TextUtils.isEmpty(keyword) ? "SELECT TOP 200 * FROM v_ZJJ_vips"
                    : "SELECT TOP 200 * FROM v_ZJJ_vips " + "WHERE vip_name like "
                    + "?" + " or phone like " + "?" + " or vip_no like " + "?";

        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {

            // Checked after the SQL is built; a closed connection also posts a Result with code
            // SQL_SUCCESS before onPostExecute posts the error string.
            if (connection == null || connection.isClosed()) {
                Result result = new Result();
                result.setCode("SQL_SUCCESS");
                result.setSuccess(false);
                EventBusHelper.getInstance().post(result);
                return false;
            }
            stmt = connection.prepareStatement(sql);
            // Binds only when the keyword is non-empty, matching the choice of SQL form. The
            // keyword is bound unchanged, so without % in it "138" matches only the exact value
            // "138".
            if (!TextUtils.isEmpty(keyword)) {
                stmt.setString(1, keyword);
                stmt.setString(2, keyword);
                stmt.setString(3, keyword);
            }
            // Matches the 200-row cap, so a capped result can arrive in one fetch.
            stmt.setFetchSize(200);

            rs = stmt.executeQuery();

            RecordMapper.readVips(rs, vipList);
        } catch (Exception e) {
            e.printStackTrace();
            // The exception text is appended to the default message and logged to viptasklog.txt.
            errorMsg = "\u6570\u636e\u83b7\u53d6\u5931\u8d25," + e.getMessage();

            ErrorLogger.writeErrorLog(e, "viptasklog.txt");
            return false;
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            EventBusHelper.getInstance().post(vipList);
        } else {
            EventBusHelper.getInstance().post(errorMsg);
        }
    }
}
