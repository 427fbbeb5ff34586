/*
 * Checks that a Goods row stored with size and color codes is found again by barcode with its name
 * and price, and that its size and color resolve to the Size and Color rows inserted under those
 * codes.
 */
package com.jalnevel.sale.dao;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.jalnevel.sale.bean.Color;
import com.jalnevel.sale.bean.Goods;
import com.jalnevel.sale.bean.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GoodsDaoTest {

    @Test
    public void goodsWithSizeAndColorRoundTripsAndIsFoundByBarcode() {
        DaoSession session = new DaoMaster(DaoMasterTest.open()).newSession();
        session.getSizeDao().insert(new Size("S01", "XL", null));
        session.getColorDao().insert(new Color("C01", "红色", null));
        Goods goods = new Goods();
        goods.setItem_id("1001");
        goods.setBarcode("6901234567892");
        goods.setGoodsname("T恤");
        goods.setOutprice(59.0);
        goods.setSize_no("S01");
        goods.setColor_no("C01");
        session.getGoodsDao().insert(goods);
        // clear empties the identity scope, so the query below builds a new Goods from the
        // database instead of returning the inserted object.
        session.clear();

        Goods found = session.getGoodsDao().queryBuilder()
                .where(GoodsDao.Properties.Barcode.eq("6901234567892")).unique();

        assertEquals("T恤", found.getGoodsname());
        // A delta of 0 means the price must round-trip exactly.
        assertEquals(59.0, found.getOutprice(), 0);
        // XL and 红色 can only come from the Size and Color rows inserted above, found through the
        // codes S01 and C01.
        assertEquals("XL", found.getSize().getSize_name());
        assertEquals("红色", found.getColor().getColor_name());
    }
}
