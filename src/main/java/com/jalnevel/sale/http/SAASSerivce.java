/*
 * Retrofit endpoints that post form fields to brt/ paths and parse every reply into a SAASBean.
 * Most calls send only a segment number and a branch number; get_item adds a barcode and get_other
 * adds a type. The supcust and bill calls take a field map instead, so the caller chooses every
 * key.
 */
package com.jalnevel.sale.http;

import com.jalnevel.sale.bean.SAASBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface SAASSerivce {

    /**
     * segmentno is sent as its decimal text, so 3 becomes segmentno=3 in the form body.
     */
    @POST("brt/get_user")
    @FormUrlEncoded
    Call<SAASBean> get_user(@Field("segmentno") int segmentno, @Field("branchno") String branchno);

    @POST("brt/get_branch")
    @FormUrlEncoded
    Call<SAASBean> get_branch(@Field("segmentno") int segmentno, @Field("branchno") String branchno);

    @POST("brt/get_item_clsno")
    @FormUrlEncoded
    Call<SAASBean> get_item_clsno(@Field("segmentno") int segmentno, @Field("branchno") String branchno);

    @POST("brt/get_item_brand")
    @FormUrlEncoded
    Call<SAASBean> get_item_brand(@Field("segmentno") int segmentno, @Field("branchno") String branchno);

    @POST("brt/get_item_units")
    @FormUrlEncoded
    Call<SAASBean> get_item_units(@Field("segmentno") int segmentno, @Field("branchno") String branchno);

    @POST("brt/get_goods_list")
    @FormUrlEncoded
    Call<SAASBean> get_goods_list(@Field("segmentno") int segmentno, @Field("branchno") String branchno);

    @POST("brt/get_goods_stock_qty")
    @FormUrlEncoded
    Call<SAASBean> get_goods_stock_qty(@Field("segmentno") int segmentno, @Field("branchno") String branchno);

    /**
     * The barcode travels as a third form field next to the segment and branch numbers.
     */
    @POST("brt/get_item")
    @FormUrlEncoded
    Call<SAASBean> get_item(@Field("segmentno") int segmentno, @Field("branchno") String branchno, @Field("barcode") String barcode);

    @POST("brt/get_latest_price")
    @FormUrlEncoded
    Call<SAASBean> get_latest_price(@Field("segmentno") int segmentno, @Field("branchno") String branchno);

    @POST("brt/get_other")
    @FormUrlEncoded
    Call<SAASBean> get_other(@Field("segmentno") int segmentno, @Field("branchno") String branchno, @Field("type") String type);

    @POST("brt/get_userright")
    @FormUrlEncoded
    Call<SAASBean> get_userright(@Field("segmentno") int segmentno, @Field("branchno") String branchno);

    /**
     * Each map entry becomes one form field named by its key, so the caller must supply whatever
     * keys the server expects.
     */
    @POST("brt/get_supcust")
    @FormUrlEncoded
    Call<SAASBean> get_supcust(@FieldMap Map<String, String> data);

    @POST("brt/get_bills_master")
    @FormUrlEncoded
    Call<SAASBean> get_bills_master(@FieldMap Map<String, String> data);

    @POST("brt/get_bills_detail")
    @FormUrlEncoded
    Call<SAASBean> get_bills_detail(@FieldMap Map<String, String> data);
}
