/*
 * Loads the counter numbers for a store, and for queryType 5 for one stock-count sheet, and
 * publishes them as a GET_COUNTER_NO Result event tagged with queryType. doInBackground chooses
 * the SQL, runs it on the caller's JDBC connection and fills counterNoList. onPostExecute then
 * hands the outcome to deliverResult on the UI thread.
 */
package com.jalnevel.sale.task;

import android.os.AsyncTask;
import android.os.Handler;

import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.util.ErrorLogger;
import com.jalnevel.sale.util.RecordMapper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取货架号列表
 */
public class GetSheetNoTask extends AsyncTask<Void, Integer, Boolean> {
    private Connection connection;
    private Handler handler;

    private String errorMessage = "数据获取失败";
    /**
     * This list is never set to null, so the posted list is empty rather than null when no counter
     * is read.
     */
    private List<String> counterNoList = new ArrayList<>();

    private String storeId = "";
    private String sheetId = "";
    private int queryType = 5;

    public GetSheetNoTask(Connection connection, String storeId, String sheetId, Handler handler, int queryType) {
        super();
        this.connection = connection;
        this.storeId = storeId;
        this.sheetId = sheetId;
        this.handler = handler;
        this.queryType = queryType;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        ResultSet resultSet = null;
        Statement statement = null;
        String sql = "";
        switch (queryType) {
            case 5:
                // Type 5 takes counters from the count-input rows of the sheet, skipping rows with
                // status 3; group by returns each counter number once.
                sql = "--查询货架号\n" +
                    "select c.CounterNO\n" +
                    "from Checkinput c,Checkstock k\n" +
                    "where c.StoreID=k.StoreID\n" +
                    "and c.StoreID=" + quote(storeId) + " and c.Status<>3 and sheetID=" + quote(sheetId) + "\n" +
                    "group by  c.CounterNO\n";
                break;
            // Types 6 and 20 to 26 share one query: every distinct counter of the store in
            // ascending order, with no regard to the sheet.
            case 6:
                sql = " select distinct CounterNO from Counter  where StoreID=" + quote(storeId) + " order by CounterNO ";
                break;
            case 20:
                sql = " select distinct CounterNO from Counter  where StoreID=" + quote(storeId) + " order by CounterNO ";

                break;
             case 21:
                sql= " select distinct CounterNO from Counter  where StoreID=" + quote(storeId) + " order by CounterNO ";
                break;
            case 22:
                sql= " select distinct CounterNO from Counter  where StoreID=" + quote(storeId) + " order by CounterNO ";
                break;
            case 23:
                sql= " select distinct CounterNO from Counter  where StoreID=" + quote(storeId) + " order by CounterNO ";
                break;
            case 24:
                sql= " select distinct CounterNO from Counter  where StoreID=" + quote(storeId) + " order by CounterNO ";
                break;
            case 25:
                sql= " select distinct CounterNO from Counter  where StoreID=" + quote(storeId) + " order by CounterNO ";
                break;
            case 26:
                // Case 26 falls into default, which only breaks, so it keeps this query; any type
                // outside the listed ones leaves sql empty.
                sql= " select distinct CounterNO from Counter  where StoreID=" + quote(storeId) + " order by CounterNO ";
            default:
                break;
        }


        try {
            // A missing or closed connection posts a failed SQL_SUCCESS result and returns false;
            // onPostExecute then also posts a failed GET_COUNTER_NO result with the empty list.
            if (connection == null || connection.isClosed()) {
                Result result = new Result();
                result.setCode("SQL_SUCCESS");
                result.setSuccess(false);
                EventBusHelper.getInstance().post(result);

                return false;
            }

            statement = connection.createStatement();
            // This asks the driver for batches of up to 200 rows; the queries themselves have no
            // row cap.
            statement.setFetchSize(200);

            resultSet = statement.executeQuery(sql);
            RecordMapper.readCounterNos(resultSet, counterNoList);
        }
        catch (Exception e) {
            // Failures are logged to GetSheetNoTask.txt and end in a false result.
            e.printStackTrace();
            errorMessage = "货架号获取失败," + e.getMessage();
            ErrorLogger.writeErrorLog(e, "GetSheetNoTask.txt");
            return false;
        }
        finally {
            // Separate try blocks mean a failure closing the result set still lets the statement
            // close; the connection stays open.
            try {
                if (resultSet != null) {
                    resultSet.close();
                }
            }
            catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                if (statement != null) {
                    statement.close();
                }
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        this.deliverResult(result);
    }

    protected void deliverResult(Boolean isSuccess) {
        Result result = new Result();
        result.setSuccess(isSuccess);
        // The result carries queryType alongside the code, since types 6 and 20 to 26 otherwise
        // produce identical results.
        result.setType(queryType);
        result.setCode("GET_COUNTER_NO");
        result.setCounterList(counterNoList);

        EventBusHelper.getInstance().post(result);
    }

    // doubles single quotes so the value cannot leave the SQL string literal
    private String quote(String str) {
        // A null store or sheet ID becomes 'null', and a quote inside an ID is doubled, so A'1
        // becomes 'A''1'.
        return "'" + String.valueOf(str).replace("'", "''") + "'";
    }
}
