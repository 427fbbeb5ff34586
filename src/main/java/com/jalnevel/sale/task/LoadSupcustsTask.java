/*
 * Searches at most 200 records of one type in the server's supcust view, optionally filtered by a
 * keyword, and posts the outcome on the event bus. doInBackground picks one of six SQL texts by
 * database type and by whether a keyword is given, binds the type and keyword, and fills the
 * supcusts list through RecordMapper. onPostExecute wraps the list in a Result coded SQL_SUPCUST,
 * or posts the failure message string.
 */
package com.jalnevel.sale.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.bean.Supcust;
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

public class LoadSupcustsTask extends
        AsyncTask<Void, Void, Boolean> {
    private String keyword;
    /**
     * Bound as the first parameter; onPostExecute maps "C" to Result type 1 and any other value to
     * 2.
     */
    private String type;
    private Connection connection;

    private String message = "数据获取失败";
    List<Supcust> supcusts = new ArrayList<>();

    public LoadSupcustsTask(Connection connection, String keyword, String type) {
        this.connection = connection;
        this.keyword = keyword;
        this.type = type;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        // The keyword is bound unchanged into each like, so unless it carries SQL wildcards such
        // as % or _, a column matches only when it equals the keyword.
        String andLike = "(supcust_name like ? or supcust_linkman like ? or supcus_phone like ? or remark like ? or supcust_no like ?)";
        // True for null as well as for an empty string, and then only the type parameter is bound.
        boolean emptyKeyword = TextUtils.isEmpty(keyword);

        ResultSet resultSet = null;
        String sql;
        // Oracle caps rows with ROWNUM, MySQL with limit 0, 200, and any other type with TOP 200;
        // in each, the type test uses parameter 1 and the keyword tests use parameters 2 to 6.
        if (BaseApplication.getInstance().getSqlType().equals("Oracle")) {
            if (emptyKeyword) {

                sql = "SELECT  * FROM v_ZJJ_supcust WHERE ROWNUM<= 200 and type=?";
            } else {

                sql = "SELECT  * FROM v_ZJJ_supcust WHERE   ROWNUM<= 200 and (type=? and " + andLike + ")";
            }
        } else if (BaseApplication.getInstance().getSqlType().equals("MySQL")) {
            if (emptyKeyword) {

                sql = "SELECT  * FROM v_ZJJ_supcust WHERE type=? limit 0, 200";
            } else {

                sql = "SELECT  * FROM v_ZJJ_supcust WHERE type=? and " + andLike + " limit 0, 200";
            }
        } else {
            if (emptyKeyword) {

                sql = "SELECT TOP 200 * FROM v_ZJJ_supcust WHERE type=?";
            } else {

                sql = "SELECT TOP 200 * FROM v_ZJJ_supcust WHERE type=? and " + andLike;
            }
        }


        PreparedStatement statement = null;
        try {
            // With no usable connection, a failed Result coded SQL_SUCCESS is posted here, and
            // onPostExecute still posts the default message string.
            if (connection == null || connection.isClosed()) {
                Result r = new Result();
                r.setCode("SQL_SUCCESS");
                r.setSuccess(false);
                EventBusHelper.getInstance().post(r);
                return false;
            }
            statement = connection.prepareStatement(sql);
            statement.setString(1, type);
            if (!emptyKeyword) {
                // The keyword fills the five "like" parameters
                for (int i = 2; i <= 6; i++) {
                    statement.setString(i, keyword);
                }
            }
            statement.setFetchSize(200);
            resultSet = statement.executeQuery();
            RecordMapper.readSupcusts(resultSet, supcusts);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            message = "数据获取失败," + e.getMessage();
            ErrorLogger.writeErrorLog(e, "supcusttasklog.txt");
        } finally {
            if (resultSet != null) {
                try {
                    resultSet.close();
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
        return false;
    }


    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            Result r = new Result();
            r.setSuccess(result);
            r.setCode("SQL_SUPCUST");
            if (type.equals("C")) {
                r.setType(1);
            } else {
                r.setType(2);
            }
            r.setSupcustList(supcusts);
            EventBusHelper.getInstance().post(r);
        } else {
            EventBusHelper.getInstance().post(message);
        }

    }
}
