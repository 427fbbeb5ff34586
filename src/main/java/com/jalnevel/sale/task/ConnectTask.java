/*
 * Opens a JDBC connection on a background thread for SQL Server through jTDS (dbType 0), Oracle
 * (1) or MySQL (any other value) and reports it through the event bus. In mode 1 it also lists the
 * server's catalogs, leaving out a fixed set of system database names, so a database can be
 * chosen; other modes connect straight to the given database. onPostExecute wraps the connection,
 * mode, names, success flag and tag in a Result with code SQL_SUCCESS. Calling reconnect before
 * execute sets the tag that this Result carries.
 */
package com.jalnevel.sale.task;

import android.os.AsyncTask;
import android.util.Log;

import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.util.ErrorLogger;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ConnectTask extends AsyncTask<Void, Integer, Boolean> {
    private int dbType;
    private final String server;
    private final String port;
    private final String user;
    private final String password;
    private final String database;
    private Connection connection;
    private List<String> dbNames=new ArrayList<String>();
    /**
     * 1 requests the database listing; any other value connects to the named database directly.
     */
    private int mode;
    /**
     * Stays null unless reconnect was called; copied into the posted Result.
     */
    private String tag;

    @Override
    protected Boolean doInBackground(Void... voids) {
        return connect(voids);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        postResult(aBoolean);
    }

    public ConnectTask(String server, String port, String user, String pass, String db, int dbType, int mode) {
        this.server = server;
        this.port = port;
        this.user = user;
        this.password = pass;
        this.database = db;
        this.dbType = dbType;
        this.mode = mode;
    }

    protected Boolean connect(Void... voids) {
        String connectString = null;

        // mode 1 lists the databases, so SQL Server connects to master
        if (mode == 1)
        {
            // SQL Server goes to master in mode 1 because no database has been chosen yet, while
            // Oracle always needs the database as its SID and MySQL always puts it in the path.
            if (this.dbType == 0){
                connectString = "jdbc:jtds:sqlserver://" + this.server + ":" +this.port
                        +"/master";
            } else if (this.dbType == 1) {
                connectString = "jdbc:oracle:thin:@" + this.server + ":" + this.port + ":"
                        + this.database;
            } else {
                connectString = "jdbc:mysql://" + this.server + ":" + this.port + "/"
                        + database + "?useUnicode=yes&characterEncoding=UTF8";
            }
        }
        else
        {
            if (this.dbType == 0) {
                connectString = "jdbc:jtds:sqlserver://" + this.server + ":" +this.port
                        +"/"+this.database;
            } else if (this.dbType == 1) {
                connectString = "jdbc:oracle:thin:@" + this.server + ":" + this.port + ":"
                        + this.database;
            }
            else {
                connectString = "jdbc:mysql://" + this.server + ":" + this.port + "/"
                        + database + "?useUnicode=yes&characterEncoding=UTF8";
            }

        }
        // Logs the URL at error level; it holds server, port and database but not the user or
        // password.
        Log.e("ConnectTask",connectString);

        try {
            // Only the MySQL driver class is loaded explicitly here.
            if (this.dbType == 2)
                Class.forName("com.mysql.jdbc.Driver");
            // 获得数据库的连接
            if (connection != null && !connection.isClosed()) {
                connection.close();
            }

            connection = DriverManager.getConnection(connectString, this.user, this.password);
            if (mode == 1) {

                // 系统数据库，不列出
                List<String> systems=new ArrayList<String>();
                // Matched exactly, with case sensitivity, against each catalog's TABLE_CAT value
                // by List.contains.
                systems.add("master");
                systems.add("model");

                systems.add("msdb");
                systems.add("tempdb");
                systems.add("Northwind");
                systems.add("pubs");
                systems.add("information_schema");

                ResultSet catalogs = null;
                try {
                    catalogs = connection.getMetaData().getCatalogs();
                    while (catalogs.next()){
                        // Every catalog not in systems is kept, in the order getCatalogs returns
                        // them.
                        boolean isSystemDb=systems.contains(catalogs.getString("TABLE_CAT"));
                        if (!isSystemDb) {
                            dbNames.add(catalogs.getString("TABLE_CAT"));
                        }
                        }
                } catch (SQLException e) {
                    e.printStackTrace();
                    ErrorLogger.writeErrorLog(e,"connectlog.txt");
                } finally {
                    if (catalogs != null) {
                        try {
                            catalogs.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.writeErrorLog(e,"connectlog.txt");
            return false;
        }

    }

    /**
     * Returns the same Result that was posted.
     */
    protected Result postResult(Boolean aBoolean) {
        Result result = new Result();
        result.setCode("SQL_SUCCESS");
        result.setConn(connection);
        result.setType(mode);
        result.setDbName(dbNames);
        result.setSuccess(aBoolean);
        result.setTag(tag);
        // This text is set on every Result, so subscribers must check the success flag before
        // using it.
        result.setMsg("数据库连接失败");
        EventBusHelper.getInstance().post(result);
        return result;
    }

    public void reconnect() {
        tag="ReConnect";
    }
}
