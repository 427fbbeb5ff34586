/*
 * Prepares a database from an encrypted SQL script in the background and reports the outcome on
 * the event bus. loadScripts checks the connection, then decrypts the file at AppConfig.dbPath
 * into AppConfig.dbBackupPath. splitBatches cuts that plaintext into "go"-separated batches.
 * Helper objects from createDatabaseObjects are installed before the batches and again after them,
 * and each batch is executed in order on one shared Statement. The finally block deletes the
 * decrypted file and closes the Statement. onPostExecute then posts a "SQL_LOAD" Result carrying
 * the boolean outcome.
 */
package com.jalnevel.sale.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.jalnevel.crypto.FileDecryptor;
import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.ui.BaseApplication;
import com.jalnevel.sale.util.ErrorLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class LoadSqlTask extends AsyncTask<Void, Void, Boolean> {

	private Connection connection;
	private Activity activity;
	private Statement statement;
	/**
	 * Kept as a field so the finally block can delete the decrypted plaintext script on every exit
	 * path after decryption.
	 */
	private File scriptFile;

	public LoadSqlTask(Connection connection, Activity activity) {
		this.connection = connection;
		this.activity = activity;
	}

	@Override
	protected Boolean doInBackground(Void... voids) {
		return loadScripts(voids);
	}

	@SuppressWarnings("deprecation")
	protected Boolean loadScripts(Void... voids) {
		try {
			statement = null;
			
			// firstly, judge connection is valid
			if (null == this.connection || this.connection.isClosed()) {
				Result result = new Result();
				result.setCode("SQL_SUCCESS");
				result.setSuccess(false);
				EventBusHelper.getInstance().post(result);
				return false;
			}

			String scriptFilePath = AppConfig.dbPath;
			String storeScriptFilePath = AppConfig.dbBackupPath;

			// Decrypts into a separate file. The existence check that follows is the only sign
			// here that decryption produced output.
			FileDecryptor.decryptFile(activity, scriptFilePath, storeScriptFilePath);

			// then, open store script
			scriptFile = new File(storeScriptFilePath);
			if (!scriptFile.exists()) {
				return false;
			}

			// A read error in splitBatches yields a shorter or empty list rather than an
			// exception. With an empty list, no batch runs but the helper objects are still
			// created and true is returned.
			List<String> scriptList = splitBatches(scriptFile);

			this.statement = connection.createStatement();

			// Runs before the batches so they can use the helper objects, and again afterwards so
			// the objects end up in the form defined here even if a batch redefined them.
			if (!createDatabaseObjects()) {
				return false;
			}

			// execute script
			for (int i = 0; i < scriptList.size(); i++) {
				// The first batch that throws stops all remaining batches; the exception is logged
				// below and the task returns false.
				String script = scriptList.get(i);
				
				// execute every script block one by one
				this.statement.execute(script);
			}

			// create the database objects once more after the script
			if (!createDatabaseObjects()) {
				return false;
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			ErrorLogger.writeErrorLog(e, "loadsqltasklog.txt");
		} finally {
			
			// Deleting here also covers the early returns, so the plaintext script does not remain
			// on the device after the task ends.
			if (this.scriptFile != null && this.scriptFile.exists()) {
				this.scriptFile.delete();
			}
			
			try {
				if (this.statement != null) {
					this.statement.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Returns false only when the version query yields no row or a non-numeric major version; SQL
	 * errors propagate to loadScripts. The procedure and function scripts after the branch run for
	 * both database types.
	 */
	private boolean createDatabaseObjects() throws SQLException {
		// For "Oracle", only a len wrapper around Length is created instead of the message view.
		if (BaseApplication.getInstance().getSqlType().equals("Oracle")) {
			String execSql = "create or replace function len\n" +
					"(in_String in varchar2) return integer\n" +
					"is\n" +
					"Result integer;\n" +
					"begin\n" +
					"   Result := Length(in_String);\n" +
					"   return(Result);\n" +
					"end;\n";
			statement.execute(execSql);
		} else {
			// create the v_QR_messages view
			String execSql = "if exists(select 1 from sysobjects where name = 'v_QR_messages ')   drop view v_QR_messages";
			statement.execute(execSql);

			// judge sql server version to create view
			execSql = "select serverproperty('productversion') ";
			// The major version decides which system catalog the view reads messages from.
			ResultSet resultSet = statement.executeQuery(execSql);

			if (!resultSet.next()) {
				return false;
			}

			// For example, "10.50.1600.1" splits to "10", which is above 8, so sys.messages
			// filtered to language_id 2052 is used. "8.00.2039" gives "8" and selects
			// master.dbo.sysmessages.
			String version = resultSet.getString(1).toString();
			String[] arrayVersion = version.split("\\.");
			String majorVersion = arrayVersion[0];
			try {
				if (Integer.parseInt(majorVersion) <= 8) {
					// create v_QR_messages
					execSql = "\t\tcreate view v_QR_messages  WITH ENCRYPTION as select  error as Message_id,severity,msglangid as language_id,description as text  from master.dbo.sysmessages";
				} else {
					// create v_QR_messages
					execSql = "\t\tcreate view v_QR_messages   WITH ENCRYPTION as  select   Message_id,severity,language_id,text  from sys.messages  where language_id=2052";
				}
			} catch (Exception e) {
				// The view was already dropped above, so in this case it is not recreated.
				return false;
			}

			statement.execute(execSql);
		}

		// create procedures
		// pr_ZJJ_KEY
		String execSql = " if exists(select 1 from sysobjects where name = 'pr_ZJJ_KEY') drop PROCEDURE pr_ZJJ_KEY ";
		statement.execute(execSql);

		// Each run rebuilds t_ZJJ_KEY from scratch: any existing table is dropped and recreated
		// with a single 'Key' row.
		execSql = " create PROCEDURE pr_ZJJ_KEY \n" +
				"WITH ENCRYPTION \n" +
				"AS\n" +
				"BEGIN\n" +
				"if exists (select * from dbo.sysobjects where id = object_id(N'[dbo].[t_ZJJ_KEY]') and OBJECTPROPERTY(id, N'IsUserTable') = 1)\n" +
				"   drop table [dbo].t_ZJJ_KEY\n" +
				"CREATE TABLE [dbo].t_ZJJ_KEY (\n" +
				"   [code] [varchar] (32),\n" +
				"  [KeyValue] [varchar] (255)\n" +
				"  ) ON [PRIMARY]\n" +
				" \n" +
				" insert into t_ZJJ_KEY(code,KeyValue)values('Key','KEY_VALUE_PLACEHOLDER')\n" +
				" \n" +
				"END ";
		statement.execute(execSql);

		// Executed right away so the table and its single row exist before the batches run.
		execSql = " exec pr_ZJJ_KEY ";
		statement.execute(execSql);

		// create pr_ZJJ_GetPYShort
		execSql = "  if exists(select 1 from sysobjects where name = 'pr_ZJJ_GetPYShort')\n" +
				"drop PROCEDURE pr_ZJJ_GetPYShort ";
		statement.execute(execSql);

		// Builds @PY one character at a time. Characters whose code is in 19968..40869 are
		// replaced by the first letter whose boundary character sorts at or above them under the
		// Chinese_PRC collation. All other characters are copied unchanged, so an input like "A1"
		// comes back as "A1".
		execSql = "  create PROCEDURE   pr_ZJJ_GetPYShort\n" +
				"  @str   nvarchar(100),\n" +
				"  @PY varchar(100) = ''out   \n" +
				"WITH ENCRYPTION  as   \n" +
				"begin   \n" +
				"  declare   @word   nchar(1)\n" +
				"  set   @PY=''      \n" +
				"  while   len(@str)>0   \n" +
				"  begin   \n" +
				"  set   @word=left(@str,1)   \n" +
				"  --如果非汉字字符，返回原字符   \n" +
				"  set   @PY=@PY+(case   when   unicode(@word)   between   19968   and   19968+20901   \n" +
				"  then   (select   top   1   PY   from   (   \n" +
				"  select   'A'   as   PY,N'\u9a9c'   as   word   \n" +
				"  union   all   select   'B',N'\u7c3f'   \n" +
				"  union   all   select   'C',N'\u9519'   \n" +
				"  union   all   select   'D',N'\u9d7d'   \n" +
				"  union   all   select   'E',N'\u6a32'   \n" +
				"  union   all   select   'F',N'\u9cc6'   \n" +
				"  union   all   select   'G',N'\u8142'   \n" +
				"  union   all   select   'H',N'\u593b'   \n" +
				"  union   all   select   'J',N'\u6508'   \n" +
				"  union   all   select   'K',N'\u7a52'   \n" +
				"  union   all   select   'L',N'\u9c73'   \n" +
				"  union   all   select   'M',N'\u65c0'   \n" +
				"  union   all   select   'N',N'\u685b'   \n" +
				"  union   all   select   'O',N'\u6ca4'   \n" +
				"  union   all   select   'P',N'\u66dd'   \n" +
				"  union   all   select   'Q',N'\u56d5'   \n" +
				"  union   all   select   'R',N'\u9db8'   \n" +
				"  union   all   select   'S',N'\u8736'   \n" +
				"  union   all   select   'T',N'\u7ba8'   \n" +
				"  union   all   select   'W',N'\u9e5c'   \n" +
				"  union   all   select   'X',N'\u9442'   \n" +
				"  union   all   select   'Y',N'\u97f5'   \n" +
				"  union   all   select   'Z',N'\u5497'   \n" +
				"  )   T     \n" +
				"  where   word>=@word   collate   Chinese_PRC_CS_AS_KS_WS     \n" +
				"  order   by   PY   ASC)   else   @word   end)   \n" +
				"  set   @str=right(@str,len(@str)-1)   \n" +
				"  end   \n" +
				"  --return   @PY   \n" +
				"end ";
		statement.execute(execSql);

		// create fun_getPYShort
		execSql = "  if exists (select * from sysobjects where id=object_id('dbo.fun_getPYShort'))   drop function dbo.fun_getPYShort ";
		statement.execute(execSql);

		// Same per-character mapping as pr_ZJJ_GetPYShort, but as a scalar function that returns
		// the result, so it can be used inside queries.
		execSql = "  create function fun_getPYShort(@str nvarchar(4000))\n" +
				"   returns nvarchar(4000)\n" +
				"as\n" +
				"begin\n" +
				"   declare @word nchar(1),@PY nvarchar(4000)\n" +
				"   \n" +
				"   set @PY=''\n" +
				"   while len(@str)>0\n" +
				"   begin\n" +
				"      set @word=left(@str,1)\n" +
				"      --如果非汉字字符，返回原字符\n" +
				"      set @PY=@PY+\n" +
				"      (case when unicode(@word) between 19968 and 19968+20901\n" +
				"         then\n" +
				"         (\n" +
				"            select top 1 PY from \n" +
				"            (\n" +
				"               select 'A' as PY,N'\u9a9c' as word\n" +
				"               union all select 'B',N'\u7c3f'\n" +
				"               union all select 'C',N'\u9519'\n" +
				"               union all select 'D',N'\u9d7d'\n" +
				"               union all select 'E',N'\u6a32'\n" +
				"               union all select 'F',N'\u9cc6'\n" +
				"               union all select 'G',N'\u8142'\n" +
				"               union all select 'H',N'\u593b'\n" +
				"               union all select 'J',N'\u6508'\n" +
				"               union all select 'K',N'\u7a52'\n" +
				"               union all select 'L',N'\u9c73'\n" +
				"               union all select 'M',N'\u65c0'\n" +
				"               union all select 'N',N'\u685b'\n" +
				"               union all select 'O',N'\u6ca4'\n" +
				"               union all select 'P',N'\u66dd'\n" +
				"               union all select 'Q',N'\u56d5'\n" +
				"               union all select 'R',N'\u9db8'\n" +
				"               union all select 'S',N'\u8736'\n" +
				"               union all select 'T',N'\u7ba8'\n" +
				"               union all select 'W',N'\u9e5c'\n" +
				"               union all select 'X',N'\u9442'\n" +
				"               union all select 'Y',N'\u97f5'\n" +
				"               union all select 'Z',N'\u5497'\n" +
				"            )T\n" +
				"            where word>=@word collate Chinese_PRC_CS_AS_KS_WS    \n" +
				"            order by PY ASC\n" +
				"         ) \n" +
				"         else @word \n" +
				"      end\n" +
				"      ) \n" +
				"      set @str=right(@str,len(@str)-1) \n" +
				"   end \n" +
				"   return @PY \n" +
				"end";
		statement.execute(execSql);

		// create function fun_modulo
		execSql = "if exists (select * from sysobjects where id=object_id('dbo.fun_modulo')) drop function dbo.fun_modulo";
		statement.execute(execSql);

		// Remainder with the quotient truncated by cast to int. 7.5 and 2 give 7.5 - 3*2 = 1.5,
		// and -7 and 2 give -7 - (-3)*2 = -1. A zero divisor returns 0 instead of raising an
		// error.
		execSql = "create function fun_modulo(@num1 numeric(14,4),@num2 numeric(14,4))\n" +
				"returns numeric(14,4)\n" +
				"WITH ENCRYPTION \n" +
				"as\n" +
				"begin\n" +
				"declare @remainder  numeric(14,4)\n" +
				"set @remainder =0 \n" +
				"if (@num2=0)\n" +
				"return @remainder\n" +
				"set @remainder = @num1- cast(@num1/@num2 as int)*@num2\n" +
				"return @remainder\t\n" +
				"end";
		statement.execute(execSql);
		return true;
	}

	@Override
	protected void onPostExecute(Boolean success) {
		reportResult(success);
	}

	/**
	 * Posted from the UI thread via onPostExecute with the code "SQL_LOAD", so subscribers see one
	 * completion event per run.
	 */
	protected void reportResult(Boolean success){
		Result result = new Result();
		result.setCode("SQL_LOAD");
		result.setSuccess(success);
		EventBusHelper.getInstance().post(result);
	}

	// splits a gb2312 script into batches at lines ending with the word "go"; the first non-"go" line is skipped
	public static List<String> splitBatches(File file) {
		List<String> statements = new ArrayList<String>();
		BufferedReader bufferedReader = null;
		try {
			bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "gb2312"));
			String statement = "";
			String line;
			int i = 0;
			while ((line = bufferedReader.readLine()) != null) {
				// The trimmed, lowercased line must be exactly "go" or end in whitespace followed
				// by "go". "  GO " and "end go" both close a batch, and the whole line is dropped,
				// while "lego" stays in the batch.
				if (line.trim().toLowerCase().matches("(.*\\s)?go")) {
					// Separators with nothing but whitespace before them produce no entry, so
					// repeated "go" lines add no empty batches.
					if (statement.trim().length() > 0) {
						statements.add(statement);
					}
					statement = "";
				} else {
					if (0 != i) {
						statement += line + "\n";
					}
					i++;
				}
			}
			// Text after the last separator still becomes a batch, so a script without a final
			// "go" loses nothing.
			if (statement.trim().length() > 0) {
				statements.add(statement);
			}
			bufferedReader.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return statements;
	}

}
