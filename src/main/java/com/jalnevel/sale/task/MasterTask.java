/*
 * Loads up to 200 bill header rows from the v_ZJJ_Bills_master view on a background thread and
 * hands them to the UI as events. The constructor and setBranchNo fix the filters. doInBackground
 * then picks one of many SQL strings by query mode, by which filters are present and by the SQL
 * dialect BaseApplication reports. It runs that SQL on the caller's connection and fills
 * masterList through RecordMapper. onPostExecute passes the outcome to postResult, which posts
 * either a Result carrying the list or the error text. setBranchNo must be called before execute
 * to have any effect, and it only matters in query mode 2.
 */
package com.jalnevel.sale.task;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.jalnevel.sale.bean.Master;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.ui.BaseApplication;
import com.jalnevel.sale.util.ErrorLogger;
import com.jalnevel.sale.util.RecordMapper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class MasterTask extends AsyncTask<Void, Integer, Boolean> {

    private Connection connection;
    /**
     * Default failure text; the catch block replaces it with the same text plus the exception
     * message, and postResult posts it whenever the task returns false.
     */
    private String errorMessage = "数据获取失败";
    /**
     * In query mode 2 this field is rewritten to the base type the query filters on, so after that
     * branch it may no longer hold the caller's value.
     */
    private String billType;
    private String billDate;
    private String keyword;
    /**
     * Optional; null means no branch_no_in filter is added. It is set only through setBranchNo.
     */
    private String branchNo;
    /**
     * 1 selects the browsing queries driven by type, date and keyword; 2 selects the pending-sheet
     * queries keyed on billType; any other value leaves sql as the empty string.
     */
    private int queryMode;
    /**
     * Filled by RecordMapper on the background thread and handed to the Result in postResult once
     * the task has finished.
     */
    List<Master> masterList = new ArrayList<Master>();

    public MasterTask(Connection connection, String billType, String billDate, String keyword, int queryMode) {
        this.connection = connection;
        this.billType = billType;
        this.billDate = billDate;
        this.keyword = keyword;
        this.queryMode = queryMode;
    }

    protected Boolean doInBackground(Void... params) {
        ResultSet result = null;
        Statement statement = null;
        String sql = "";
        try {
            // A null or closed connection skips the query and takes the not-connected path below;
            // the connection is never closed here, so it stays owned by the caller.
            if (connection != null && !connection.isClosed()) {
                // Mode 1 starts from the newest 200 bills of any type except 9. The keyword search
                // applies only when both type and date are empty; a given type or date replaces
                // the default and the keyword is ignored. For example, billType 3 with an empty
                // date gives type='3' ordered by optime, with no keyword filter and no type-9
                // exclusion.
                if (queryMode == 1) {
                    // Oracle caps rows by wrapping the ordered query and filtering on ROWNUM
                    // outside it, so the cap applies after the sort.
                    if (BaseApplication.getInstance().getSqlType().equals("Oracle")) {
                        sql = "SELECT * FROM (SELECT  * FROM v_ZJJ_Bills_master where type!='9' order by optime desc) where ROWNUM<=200";
                        if (TextUtils.isEmpty(billType) && TextUtils.isEmpty(billDate)) {
                            // The keyword is only quoted, not wrapped in wildcards, so LIKE
                            // matches partially only if the caller supplies its own % or _
                            // characters.
                            if (!TextUtils.isEmpty(keyword)) {
                                sql = "SELECT * FROM (SELECT * FROM v_ZJJ_Bills_master where type!='9' "
                                        + "and (supcust_name like " + quote(keyword) + " or vip_name like " + quote(keyword) + " or sheet_no like " + quote(keyword) + ")  order by optime desc) where ROWNUM<=200";
                            }
                        } else if (!TextUtils.isEmpty(billType) && !TextUtils.isEmpty(billDate)) {
                            // The date filter is an equality test on optime, not a range.
                            sql = "SELECT * FROM (SELECT  * FROM v_ZJJ_Bills_master where type=" + quote(billType) + " and optime =" + quote(billDate) + " order by optime desc) where ROWNUM<=200";
                        } else if (TextUtils.isEmpty(billType) && !TextUtils.isEmpty(billDate)) {
                            sql = "SELECT * FROM (SELECT * FROM v_ZJJ_Bills_master where type!='9' and optime =" + quote(billDate) + " order by optime desc) where ROWNUM<=200";
                        } else if (!TextUtils.isEmpty(billType) && TextUtils.isEmpty(billDate)) {
                            sql = "SELECT * FROM (SELECT * FROM v_ZJJ_Bills_master where type=" + quote(billType) + " order by optime desc) where ROWNUM<=200";
                        }
                    } else if (BaseApplication.getInstance().getSqlType().equals("MySQL")) {
                        sql = "SELECT * FROM v_ZJJ_Bills_master where type!='9' order by optime desc limit 0, 200";
                        if (TextUtils.isEmpty(billType) && TextUtils.isEmpty(billDate)) {
                            if (!TextUtils.isEmpty(keyword)) {
                                sql = "SELECT * FROM v_ZJJ_Bills_master where type!='9' and (supcust_name like " + quote(keyword) + " or vip_name like " + quote(keyword) + " or sheet_no like " + quote(keyword) + ") order by optime desc limit 0, 200";
                            }
                        } else if (!TextUtils.isEmpty(billType) && !TextUtils.isEmpty(billDate)) {
                            sql = "SELECT * FROM v_ZJJ_Bills_master where type=" + quote(billType) + " and optime =" + quote(billDate) + " order by optime desc limit 0, 200";
                        } else if (TextUtils.isEmpty(billType) && !TextUtils.isEmpty(billDate)) {
                            sql = "SELECT * FROM v_ZJJ_Bills_master where type!='9' and optime =" + quote(billDate) + " order by optime desc limit 0, 200";
                        } else if (!TextUtils.isEmpty(billType) && TextUtils.isEmpty(billDate)) {
                            sql = "SELECT * FROM v_ZJJ_Bills_master where type=" + quote(billType) + " order by optime desc limit 0, 200";
                        }
                    } else {
                        sql = "SELECT TOP 200 * FROM v_ZJJ_Bills_master where type!='9' order by optime desc";
                        if (TextUtils.isEmpty(billType) && TextUtils.isEmpty(billDate)) {
                            if (!TextUtils.isEmpty(keyword)) {
                                sql = "SELECT TOP 200 * FROM v_ZJJ_Bills_master where type!='9' and (supcust_name like " + quote(keyword) + " or vip_name like " + quote(keyword) + " or sheet_no like " + quote(keyword) + ") order by optime desc";
                            }
                        } else if (!TextUtils.isEmpty(billType) && !TextUtils.isEmpty(billDate)) {
                            sql = "SELECT TOP 200 * FROM v_ZJJ_Bills_master where type=" + quote(billType) + " and optime =" + quote(billDate) + " order by optime desc";
                        } else if (TextUtils.isEmpty(billType) && !TextUtils.isEmpty(billDate)) {
                            sql = "SELECT TOP 200 * FROM v_ZJJ_Bills_master where type!='9' and optime =" + quote(billDate) + " order by optime desc";
                        } else if (!TextUtils.isEmpty(billType) && TextUtils.isEmpty(billDate)) {
                            sql = "SELECT TOP 200 * FROM v_ZJJ_Bills_master where type=" + quote(billType) + " order by optime desc";
                        }
                    }
                }
                // Mode 2 needs a non-null billType, because equals is called on it; a null raises
                // NullPointerException, which the catch block reports as a failure.
                if (queryMode == 2) {
                    // billType2 is the type of the bills whose voucher_no excludes a sheet from the result
                    String billType2 = null;
                    // Sheets need approve_flag 1, except type 9, which looks for approve_flag 0.
                    String approveStatus = "1";
                    if (billType.equals("9")) {
                        approveStatus = "0";
                        billType2 = "0";
                    }
                    // Types 1 and 3 keep their own type and exclude sheets already referenced by
                    // bills of type 2 or 4 respectively.
                    if (billType.equals("1")) {
                        billType2 = "2";
                    }
                    if (billType.equals("3")) {
                        billType2 = "4";
                    }
                    // Inputs 10, 11, 15, 16 and 17 are rewritten to a base type, while billType2
                    // keeps the input value. Order matters here: input 17 becomes 16 only after
                    // the 16 check has already run, so it is not turned into 14. If those two
                    // blocks were swapped, 17 would end up querying type 14.
                    if (billType.equals("10")) {
                        billType2 = "10";
                        billType = "2";
                    }
                    if (billType.equals("11")) {
                        billType2 = "11";
                        billType = "4";
                    }
                    if (billType.equals("15")) {
                        billType2 = "15";
                        billType = "14";
                    }
                    if (billType.equals("16")) {
                        billType2 = "16";
                        billType = "14";
                    }
                    if (billType.equals("17")) {
                        billType2 = "17";
                        billType = "16";
                    }
                    // Empty unless a branch was set; the fragment carries its own leading space so
                    // it can be spliced straight after the type condition.
                    String branchNoIn = "";
                    if (branchNo != null) {
                        branchNoIn = " and branch_no_in=" + quote(branchNo);
                    }
                    if (BaseApplication.getInstance().getSqlType().equals("Oracle")) {
                        if (TextUtils.isEmpty(keyword)) {
                            // Type 14 is reached from inputs 15 and 16, and it excludes sheets
                            // referenced by either type 15 or 16 rather than by billType2 alone.
                            if (billType.equals("14")) {
                                sql = "SELECT * FROM (SELECT * FROM v_ZJJ_Bills_master where type=" + quote(billType) + branchNoIn + " "
                                        + "and approve_flag=" + quote(approveStatus + "") + " and (InsertStatus=1 or InsertStatus=0 and sheet_no not in(select voucher_no from v_ZJJ_Bills_master where (type = '16' or type ='15') and voucher_no is not null)) order by optime desc) where ROWNUM<=200";
                            } else {
                                // AND binds tighter than OR, so a row qualifies when InsertStatus
                                // is 1, or when InsertStatus is 0 and its sheet_no is not a
                                // non-null voucher_no of a type-billType2 bill. The voucher_no is
                                // not null guard matters because NOT IN against a list containing
                                // NULL matches no rows.
                                sql = "SELECT * FROM (SELECT * FROM v_ZJJ_Bills_master where type=" + quote(billType) + branchNoIn + " "
                                        + "and approve_flag=" + quote(approveStatus + "") + " and (InsertStatus=1 or InsertStatus=0 and sheet_no not in(select voucher_no from v_ZJJ_Bills_master where type = " + quote(billType2) + " and voucher_no is not null)) order by optime desc) where ROWNUM<=200";
                            }
                        } else {
                            // With a keyword, supcust_name or sheet_no must match; unlike mode 1,
                            // vip_name is not searched.
                            if (billType.equals("14")) {
                                sql = "SELECT * FROM (SELECT * FROM v_ZJJ_Bills_master where type=" + quote(billType) + branchNoIn + " "
                                        + "and approve_flag=" + quote(approveStatus + "") + " and (supcust_name like " + quote(keyword) + " or sheet_no like " + quote(keyword) + ")  "
                                        + "and (InsertStatus=1 or InsertStatus=0 and sheet_no not in(select voucher_no from v_ZJJ_Bills_master where (type = '16' or type ='15') and voucher_no is not null)) order by optime desc) where ROWNUM<=200";
                            } else {
                                sql = "SELECT * FROM (SELECT * FROM v_ZJJ_Bills_master where type=" + quote(billType) + branchNoIn + " "
                                        + "and approve_flag=" + quote(approveStatus + "") + " and (supcust_name like " + quote(keyword) + " or sheet_no like " + quote(keyword) + ")  "
                                        + "and (InsertStatus=1 or InsertStatus=0 and sheet_no not in(select voucher_no from v_ZJJ_Bills_master where type = " + quote(billType2) + " and voucher_no is not null)) order by optime desc) where ROWNUM<=200";
                            }
                        }
                        // Type 9 overrides everything built above: only approve_flag '0' counts,
                        // with no keyword, branch or InsertStatus filter.
                        if (billType.equals("9")) {
                            sql = "SELECT * FROM (SELECT  * FROM v_ZJJ_Bills_master where type=" + quote(billType) + " and approve_flag='0' order by optime desc) where ROWNUM<=200";
                        }
                    } else if (BaseApplication.getInstance().getSqlType().equals("MySQL")) {
                        // Same four cases as the Oracle branch, capped with limit 0, 200.
                        if (TextUtils.isEmpty(keyword)) {
                            if (billType.equals("14")) {
                                sql = "SELECT * FROM v_ZJJ_Bills_master where type=" + quote(billType) + branchNoIn + " and approve_flag=" + quote(approveStatus + "") + " and (InsertStatus=1 or InsertStatus=0 and sheet_no not in(select voucher_no from v_ZJJ_Bills_master where (type = '16' or type = '15') and voucher_no is not null)) order by optime desc limit 0, 200";
                            } else {
                                sql = "SELECT * FROM v_ZJJ_Bills_master where type=" + quote(billType) + branchNoIn + " and approve_flag=" + quote(approveStatus + "") + " and (InsertStatus=1 or InsertStatus=0 and sheet_no not in(select voucher_no from v_ZJJ_Bills_master where type = " + quote(billType2) + " and voucher_no is not null)) order by optime desc limit 0, 200";
                            }
                        } else {
                            if (billType.equals("14")) {
                                sql = "SELECT * FROM v_ZJJ_Bills_master where type=" + quote(billType) + branchNoIn + " and approve_flag=" + quote(approveStatus + "") + " and (supcust_name like " + quote(keyword) + " or sheet_no like " + quote(keyword) + ")  and (InsertStatus=1 or InsertStatus=0 and sheet_no not in(select voucher_no from v_ZJJ_Bills_master where (type = '16' or type ='15')  and voucher_no is not null)) order by optime desc limit 0, 200";
                            } else {
                                sql = "SELECT * FROM v_ZJJ_Bills_master where type=" + quote(billType) + branchNoIn + " and approve_flag=" + quote(approveStatus + "") + " and (supcust_name like " + quote(keyword) + " or sheet_no like " + quote(keyword) + ")  and (InsertStatus=1 or InsertStatus=0 and sheet_no not in(select voucher_no from v_ZJJ_Bills_master where type = " + quote(billType2) + " and voucher_no is not null)) order by optime desc limit 0, 200";
                            }
                        }
                        if (billType.equals("9")) {
                            sql = "SELECT * FROM v_ZJJ_Bills_master where type=" + quote(billType) + " and approve_flag='0' order by optime desc limit 0, 200";
                        }
                    } else {
                        // Same four cases again, capped with TOP 200.
                        if (TextUtils.isEmpty(keyword)) {
                            if (billType.equals("14")) {
                                sql = "SELECT TOP 200 * FROM v_ZJJ_Bills_master where type=" + quote(billType) + branchNoIn + " and approve_flag=" + quote(approveStatus + "") + " and (InsertStatus=1 or InsertStatus=0 and sheet_no not in(select voucher_no from v_ZJJ_Bills_master where (type = '16' or type = '15') and voucher_no is not null)) order by optime desc";
                            } else {
                                sql = "SELECT TOP 200 * FROM v_ZJJ_Bills_master where type=" + quote(billType) + branchNoIn + " and approve_flag=" + quote(approveStatus + "") + " and (InsertStatus=1 or InsertStatus=0 and sheet_no not in(select voucher_no from v_ZJJ_Bills_master where type = " + quote(billType2) + " and voucher_no is not null)) order by optime desc";
                            }
                        } else {
                            if (billType.equals("14")) {
                                sql = "SELECT TOP 200 * FROM v_ZJJ_Bills_master where type=" + quote(billType) + branchNoIn + " and approve_flag=" + quote(approveStatus + "") + " and (supcust_name like " + quote(keyword) + " or sheet_no like " + quote(keyword) + ")  and (InsertStatus=1 or InsertStatus=0 and sheet_no not in(select voucher_no from v_ZJJ_Bills_master where (type = '16' or type ='15')  and voucher_no is not null)) order by optime desc";
                            } else {
                                sql = "SELECT TOP 200 * FROM v_ZJJ_Bills_master where type=" + quote(billType) + branchNoIn + " and approve_flag=" + quote(approveStatus + "") + " and (supcust_name like " + quote(keyword) + " or sheet_no like " + quote(keyword) + ")  and (InsertStatus=1 or InsertStatus=0 and sheet_no not in(select voucher_no from v_ZJJ_Bills_master where type = " + quote(billType2) + " and voucher_no is not null)) order by optime desc";
                            }
                        }
                        if (billType.equals("9")) {
                            sql = "SELECT TOP 200 * FROM v_ZJJ_Bills_master where type=" + quote(billType) + " and approve_flag='0' order by optime desc";
                        }
                    }
                }
                // Logs the final statement at error level under the tag sql on every run.
                Log.e("sql", sql);
                statement = connection.createStatement();
                // Asks the driver to fetch up to 200 rows per round trip, matching the row cap in
                // every query.
                statement.setFetchSize(200);
                result = statement.executeQuery(sql);
                // RecordMapper reads each row of the result set into masterList.
                RecordMapper.readMasters(result, masterList);
                return true;
            }
            // Not connected: a Result coded SQL_SUCCESS with success false is posted from the
            // background thread. Returning false then makes onPostExecute also post errorMessage,
            // so subscribers receive two events.
            Result ret = new Result();
            ret.setCode("SQL_SUCCESS");
            ret.setSuccess(false);
            EventBusHelper.getInstance().post(ret);
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = "数据获取失败，" + e.getMessage();
            ErrorLogger.writeErrorLog(e, "mastertasklog.txt");
            return false;
        } finally {
            if (result != null) {
                try {
                    result.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (statement != null) {
                try {
                    statement.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on the UI thread after doInBackground and forwards its return value.
     */
    protected void onPostExecute(Boolean result) {
        postResult(result);
    }

    protected void postResult(Boolean result) {
        // Success posts a Result coded SQL_MASTER holding the list, which may be empty. Failure
        // posts the plain error string, so subscribers tell the two cases apart by event type.
        if (result) {
            Result ret = new Result();
            ret.setSuccess(result);
            ret.setCode("SQL_MASTER");
            ret.setMasterList(masterList);
            EventBusHelper.getInstance().post(ret);
        } else {
            EventBusHelper.getInstance().post(errorMessage);
        }
    }

    // Wraps the value in a SQL string literal, escaping quotes (and backslashes on MySQL)
    private String quote(String str) {
        // A null value returns the word null inside single quotes, which is a string literal
        // rather than SQL NULL.
        if (str == null) {
            return "'" + str + "'";
        }
        // Doubling quotes keeps the literal closed: it's becomes 'it''s'.
        String escaped = str.replace("'", "''");
        // On MySQL a backslash also acts as an escape inside literals, so a\b is sent as a\\b;
        // other dialects get it unchanged.
        if ("MySQL".equals(BaseApplication.getInstance().getSqlType())) {
            escaped = escaped.replace("\\", "\\\\");
        }
        return "'" + escaped + "'";
    }

    /**
     * Must be called before execute; doInBackground reads branchNo only in mode 2.
     */
    public void setBranchNo(String branchNo) {
        this.branchNo = branchNo;
    }
}
