/*
 * Installs the GetUserInfo login stored procedure on a database in the background and reports
 * whether that succeeded. loadLoginInfo runs on the worker thread. It checks the connection, drops
 * any existing GetUserInfo, and then creates it again from the embedded T-SQL. The outcome goes
 * back through onPostExecute to reportResult, which posts a Result with code "SQL_LOAD" on the
 * event bus. The Statement field is shared between the try body and the finally block, so it is
 * closed on every path that created it.
 */
package com.jalnevel.sale.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.util.ErrorLogger;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class LoadLoginSqlTask extends AsyncTask<Void, Void, Boolean> {

	/**
	 * Supplied by the caller and never closed here; only the Statement created from it is
	 * released.
	 */
	private Connection connection;
	private Activity activity;
	private Statement statement;

	public LoadLoginSqlTask(Connection connection, Activity activity) {
		this.connection = connection;
		this.activity = activity;
	}

	@Override
	protected Boolean doInBackground(Void... voids) {
		return loadLoginInfo(voids);
	}

	@SuppressWarnings("deprecation")
	protected Boolean loadLoginInfo(Void... voids) {
		try {
			// Cleared at the start so the finally block closes only a statement created during
			// this call.
			statement = null;

			// firstly, judge connection is valid
			if (null == this.connection || this.connection.isClosed()) {
				Result result = new Result();
				result.setCode("SQL_SUCCESS");
				result.setSuccess(false);
				EventBusHelper.getInstance().post(result);
				return false;
			}

			statement = connection.createStatement();
			// The old procedure is dropped first because CREATE PROCEDURE fails when the name
			// already exists.
			String execSql = "if exists(select 1 from sysobjects where name = 'GetUserInfo')\n" +
					"\tdrop PROCEDURE GetUserInfo\n";

			statement.execute(execSql);
			// The procedure hashes @Param2 with MD5. substring(...,3,32) skips the leading 0x of
			// the hex text, and characters 9-24 of the hash are kept. Those 16 characters are
			// reordered into 4+3+3+2+2 = 14 characters, taken from positions 9-12, 2-4, 13-15, 7-8
			// and 15-16. The uppercased result is hashed again, and its middle 16 characters,
			// uppercased, are compared with ALLUsers.Password. @flag becomes 1 only when the
			// user/store join matched at least one row; otherwise the outputs stay empty strings
			// and @flag is 0.
			execSql = "Create PROCEDURE [dbo].[GetUserInfo]\n" +
					"\t @Param1 varchar(20),      --账号\n" +
					"\t @Param2 varchar(20),      --密码\n" +
					"\t @UserName varchar(20) output, --用户名称\n" +
					"\t @UserId varchar(10) output,\n" +
					"\t @StoreID varchar(10) output,  --所属分店\n" +
					"\t @StoreName varchar(100) output, --分店名称\n" +
					"\t @flag int output--运行状态\n" +
					"as\n" +
					"BEGIN\n" +
					"    set @flag = 0\n" +
					"\tDECLARE @MD5Str varchar(32);\n" +
					"\tDECLARE @EncPass varchar(32);\n" +
					"    --加密开始\n" +
					"\tselect @MD5Str=substring(sys.fn_sqlvarbasetostr(HashBytes('MD5',@Param2)),3,32)\n" +
					"\t--select @MD5Str\n" +
					"\tselect @EncPass=substring(@MD5Str,9,16);\n" +
					"\t--select @EncPass\n" +
					"\tselect @EncPass=substring(@EncPass,9,4)+substring(@EncPass,2,3)+substring(@EncPass,13,3)+substring(@EncPass,7,2)+\n" +
					"\tsubstring(@EncPass,15,2);\n" +
					"\t--select @EncPass\n" +
					"\tselect @MD5Str=substring(sys.fn_sqlvarbasetostr(HashBytes('MD5',upper(@EncPass))),3,32)\n" +
					"\t--select @MD5Str\n" +
					"\tselect @EncPass=upper(substring(@MD5Str,9,16));\n" +
					"\t--select @Param1,@Param2,@EncPass\n" +
					"    --加密结束\n" +
					"\t--select a.*\n" +
					"\t--\tfrom ALLUsers a,stores s where UserID=@Param1 and StoreType in (1,3) --and Password=@EncPass \n" +
					"\t--\tand a.StoreId=s.StoreID\n" +
					"\tset @UserName=''\n" +
					"\tset @StoreID=''\n" +
					"\tset @StoreName=''\n" +
					"\tset @UserId=''\n" +
					"    select @UserName=UserName,@StoreID=s.StoreID,@StoreName=s.StoreName,@UserId=a.userID\n" +
					"\t\tfrom ALLUsers a,stores s where UserID=@Param1 and Password=@EncPass and StoreType in (1,2,3)\n" +
					"\t\tand a.StoreId=s.StoreID\n" +
					"    if @@rowcount>0 \n" +
					"\t set @flag= 1 --返回正确信息\n" +
					"    else \n" +
					"\t set @flag= 0 --返回错误信息\n" +
					"\t--select  @UserName,@UserId,@StoreID,@StoreName,@flag\n" +
					"END";

			statement.execute(execSql);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			ErrorLogger.writeErrorLog(e, "LoadLoginSqlTask.txt");
		} finally {
			try {
				if (this.statement != null) {
					this.statement.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		// Reached only when an exception was caught and logged above.
		return false;
	}

	@Override
	protected void onPostExecute(Boolean success) {
		reportResult(success);
	}

	/**
	 * Subscribers tell this event apart from others by the "SQL_LOAD" code; success carries the
	 * value returned from the background work.
	 */
	protected void reportResult(Boolean success){
		Result result = new Result();
		result.setCode("SQL_LOAD");
		result.setSuccess(success);
		EventBusHelper.getInstance().post(result);
	}

}
