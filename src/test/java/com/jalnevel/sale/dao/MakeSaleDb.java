package com.jalnevel.sale.dao;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.jalnevel.sale.bean.Branch;
import com.jalnevel.sale.bean.Goods;
import com.jalnevel.sale.bean.User;
import com.jalnevel.sale.bean.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * Makes src/main/assets/sale.db, the offline trial's database that SQLConnectActivity.onCancel
 * copies into place: the schema DaoMaster creates (at its SCHEMA_VERSION) and a few demonstration
 * rows: the store 00 公司仓库 that onCancel makes the default, the trial user 001 / 123 and five goods.
 * Run on demand: mvn -q test -Dtest=MakeSaleDb
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MakeSaleDb {
    @Test
    public void make() {
        File out = new File("src/main/assets/sale.db");
        out.delete();
        SQLiteDatabase db = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), out.getAbsolutePath(), null)
                .getWritableDatabase();
        DaoSession session = new DaoMaster(db).newSession();
        session.getBranchDao().insert(new Branch("00", "公司仓库", "", "", ""));
        session.getUserInfoDao().insert(new UserInfo("001", "试用", "123", "00", "公司仓库"));
        session.getUserDao().insert(new User("001", "试用", "123"));
        String[][] goods = {{"6900000000011", "矿泉水550ml", "瓶", "0.8", "1.5"}, {"6900000000028", "绿茶500ml", "瓶", "2.1", "3"},
                {"6900000000035", "方便面", "袋", "2.5", "4"}, {"6900000000042", "苏打饼干", "包", "3.2", "5.5"},
                {"6900000000059", "纯牛奶250ml", "盒", "2", "3.5"}};
        for (String[] g : goods) {
            Goods item = new Goods();
            item.setItem_id(g[0].substring(7));
            item.setBarcode(g[0]);
            item.setGoodsname(g[1]);
            item.setUnit(g[2]);
            item.setUnit_factor(1.0);
            item.setInprice(Double.valueOf(g[3]));
            item.setOutprice(Double.valueOf(g[4]));
            session.getGoodsDao().insert(item);
        }
        db.close();
    }
}
