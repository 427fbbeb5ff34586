/*
 * Looks up goods rows for stock checking on a background thread, with queryType choosing one of
 * five SQL shapes. Types 5 and 6 narrow to one goods id; type 5 also needs a keyword match. Types
 * 7 to 9 list the goods of a sheet or a store, with an optional keyword filter. Every shape
 * returns the same core columns, which RecordMapper.readCheckGoodsForSheet reads into goodsList.
 * onPostExecute posts that list with the success flag as a GET_GOOD Result on the event bus. The
 * caller's connection stays open; only the statement and result set are closed.
 */
package com.jalnevel.sale.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.jalnevel.sale.bean.CheckGoods;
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

public class GetGoodsTask extends AsyncTask<Void,Integer,Boolean> {
	private Connection connection;
	private String errorMsg="数据获取失败";
	/**
	 * Replaced by null when the query returns no rows; postResult sends whichever value it holds.
	 */
	List<CheckGoods> goodsList = new ArrayList<CheckGoods>();
	private CheckGoods checkGoods;
	private String storeId="";
	private String keyword="";
	private String goodsId="";
	private String counterNo="";
	private String sheetId="";
	private Handler handler;
	private int queryType=5;
	public GetGoodsTask(Connection connection, String storeId, String sheetId, String keyword, String goodsId, String counterNo, Handler handler, int queryType) {
		super();
		this.connection = connection;
		this.storeId = storeId;
		this.keyword = keyword;
		this.goodsId = goodsId;
		this.counterNo = counterNo;
		this.handler = handler;
		this.queryType = queryType;
		this.sheetId = sheetId;
	}

	@Override
	protected void onPostExecute(Boolean aBoolean) {
		postResult(aBoolean);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		ResultSet rs = null;
		Statement st = null;
		String sql = "";
		try {
			// A missing or closed connection posts a failed SQL_SUCCESS result at once, and
			// onPostExecute then posts a failed GET_GOOD result as well.
			if(null==connection||connection.isClosed()){
				Result result = new Result();
				result.setCode("SQL_SUCCESS");
				result.setSuccess(false);
				EventBusHelper.getInstance().post(result);
				return false;
			}
			st=connection.createStatement();
			st.setFetchSize(200);
			// AlreadyQty reads Checkinput.RealQty for the given counter unless the sheet's
			// checkstock status is 4, in which case it reads RealQty2. A keyword longer than 8
			// characters must equal the barcode; a shorter one may equal the barcode or the goods
			// id. So "123456789" only matches a barcode, while "10023" matches either. Any
			// queryType other than 5 to 9 leaves sql empty.
			if (queryType == 5) {//machine check sheet goods matching the keyword
				sql = "select distinct c.StoreID,c.SheetID,isnull(c.Barcode,'') Barcode,c.GoodsID,g.Name,g.Specification,g.Price,0 RealQty,"+quote(counterNo)+" CounterNO,\n" +
						" (case when c2.status<>4 then isnull((select x1.RealQty from Checkinput x1 where x1.StoreID=c.StoreID and x1.GoodsID=c.GoodsID and x1.CounterNO="+quote(counterNo)+"),0)\n" +
						"\t\t\t else isnull((select x1.RealQty2 from Checkinput x1 where x1.StoreID=c.StoreID and x1.GoodsID=c.GoodsID and x1.CounterNO="+quote(counterNo)+"),0)\n" +
						"\t    end\n" +
						"\t   ) AlreadyQty "+
						",'' ValidDate,'' Memo  \n" +
						" ,case when g.Property & 131072=131072 then 0 else 1 end Propertyflag "+
						" from MachineCheckStock c inner join Goods g on g.GoodsID=c.Goodsid\n"+
						"inner join checkstock c2 on c.StoreID=c2.StoreID and c.SheetID=c2.SheetID\n"+
						"left join Checkinput i on c.StoreID=i.StoreID and c.Goodsid=i.Goodsid\n"+
						"where  c.StoreID="+quote(storeId)+" and c.GoodsID="+quote(goodsId)+" and 1=(case when len("+quote(keyword)+")>8 and g.barcode="+quote(keyword)+" then 1 \n"+
						"            when len("+quote(keyword)+")<=8 and (g.barcode="+quote(keyword)+" or g.GoodsID="+quote(keyword)+") then 1 \n"+
						"            else 0\n"+
						"       end)\n";
			} else if (queryType == 6) {//one counter line of a check sheet
				// AlreadyQty comes from the counter line's own RealQty, and style 120 cut to 10
				// characters yields ValidDate as yyyy-mm-dd.
				sql = "select distinct isnull(g.Barcode,'') Barcode ,c.GoodsID,g.Name,g.Specification,g.Price,0 RealQty \n" +
						",c.sheetID,c.CounterNO,c.StoreID,0 Status,isnull(c.RealQty,0)  AlreadyQty,convert(varchar(10),c.ValidDate,120) ValidDate,c.Memo \n" +
						" ,case when g.Property & 131072=131072 then 0 else 1 end Propertyflag "+
						" from CheckStockCounter c,goods g \n" +
						"where c.GoodsID=g.GoodsID   and c.StoreID="+quote(storeId)+"and  c.sheetID="+quote(sheetId)+" and c.CounterNO="+quote(counterNo)+" and c.GoodsID="+quote(goodsId);
			}else if (queryType == 7) {//counter lines of a check sheet, optionally filtered by id or barcode
				// Unlike type 6, CounterNO and AlreadyQty here are the passed counterNo and 0, not
				// values stored on each line.
				sql = "select distinct isnull(g.Barcode,'') Barcode ,c.GoodsID,g.Name,g.Specification,g.Price,0 RealQty \n" +
						",c.sheetID,"+quote(counterNo)+" CounterNO,c.StoreID,0 Status,0  AlreadyQty,convert(varchar(10),c.ValidDate,120) ValidDate,c.Memo \n" +
						" ,case when g.Property & 131072=131072 then 0 else 1 end Propertyflag "+
						" from CheckStockCounter c,goods g \n" +
						"where c.GoodsID=g.GoodsID   and c.StoreID="+quote(storeId)+" and  c.sheetID="+quote(sheetId);
				// keyword must not be null for types 7 to 9; a null one throws here, and the catch
				// turns that into a failed result.
				if(keyword.length()>0){
					sql+=" and (cast(g.GoodsID as varchar)="+quote(keyword)+" or  g.Barcode="+quote(keyword)+") ";
				}
			}else if(queryType==8){//check sheet goods joined with their counter lines
				// The left join keeps sheet goods that have no counter line yet; for those rows
				// the columns taken from c, such as sheetID, StoreID and Memo, come back null.
				sql = "select distinct isnull(g.Barcode,'') Barcode ,s.GoodsID,g.Name,g.Specification,g.Price,0 RealQty \n" +
						",c.sheetID,"+quote(counterNo)+" CounterNO,c.StoreID,0 Status,0  AlreadyQty,'' ValidDate,c.Memo \n" +
						" ,case when g.Property & 131072=131072 then 0 else 1 end Propertyflag "+
						"  from CheckGoods  s left join CheckStockCounter c on  s.StoreID=c.StoreID and s.SheetID=c.sheetID and s.GoodsiD=c.GoodsID ,Goods g  \n" +
						"where s.GoodsID=g.GoodsID   and s.StoreID="+quote(storeId)+" and  s.sheetID="+quote(sheetId);

				if(keyword.length()>0){
					sql+=" and (cast(g.GoodsID as varchar)="+quote(keyword)+" or  g.Barcode="+quote(keyword)+") ";
				}
			}else if(queryType==9){//store stock goods, filtered by id, barcode or name
				// The inner joins to Vendor, GoodsKind and brand drop goods without a matching row
				// in each. Goods with bit 4096 of Property set are excluded. The keyword matches
				// the id exactly, or any barcode or name containing it.
				sql = "select distinct isnull(g.Barcode,'') Barcode ,s.GoodsID,g.Name,g.Specification,g.Price,0 RealQty \n" +
						", ''  sheetID,"+quote(counterNo)+" CounterNO,s.StoreID,0 Status,0  AlreadyQty,'' ValidDate,'' Memo \n" +
						" ,case when g.Property & 131072=131072 then 0 else 1 end Propertyflag "+
						", g.BuyPrice, g.KindCode,g.Buyer, g.PFPrice, g.VendorID, g.ProductNO, g.Brand,g.CheckDate, g.LastUpdateDate, v.Vendor "+
						"  from Goods g,Vendor v,GoodsKind k,brand b,Stock s   \n" +
						"where g.VendorID=v.VendorID and g.Brand=b.BrandId     and g.KindCode=k.KindCode and g.GoodsID=s.GoodsID    and g.Property & 4096=0    and s.StoreID="+quote(storeId);
				if(keyword.length()>0){
					sql+=" and (cast(g.GoodsID as varchar)="+quote(keyword)+" or  g.Barcode like "+quote("%"+keyword+"%")+"  or g.Name like "+quote("%"+keyword+"%")+")  ";
				}
				// The ordering is applied in an outer select around the DISTINCT query, so rows
				// come back sorted by GoodsID.
				sql = " select * from ("+sql+") aa  order by aa.GoodsID ";
			}

			Log.e("GetGoodsTask",sql);
			rs = st.executeQuery(sql);
			RecordMapper.readCheckGoodsForSheet(rs,counterNo,goodsList);
			// Unlike GetCounterGoodsTask, an empty result sends no Handler message; it still
			// returns true, so subscribers get success with a null list.
			if(goodsList!=null&&goodsList.size()>0){
			}else{
				checkGoods=null;
				goodsList=null;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			errorMsg="商品信息获取失败,"+e.getMessage();
			ErrorLogger.writeErrorLog(e,"GetGoodsTask.txt");
			return false;
		}finally{
			if(rs != null){
				try {
					rs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if(st != null){
				try {
					st.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	protected void postResult(Boolean result) {
			Result r = new com.jalnevel.sale.bean.Result();
			r.setSuccess(result);
			r.setCode("GET_GOOD");
			r.setCheckGoodsList(goodsList);
			EventBusHelper.getInstance().post(r);
	}

	// wraps the value in a SQL string literal, doubling embedded quotes
	private String quote(String str) {
		// A null argument becomes the text null through String.valueOf rather than throwing.
		return "'" + String.valueOf(str).replace("'", "''") + "'";
	}
}
