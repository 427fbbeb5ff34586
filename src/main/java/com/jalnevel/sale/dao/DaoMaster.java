/*
 * Sets up the greenDAO schema of 27 entity tables: it creates or drops each table through that
 * DAO's static helpers, registers each DAO class so a DaoConfig exists per table, and opens
 * sessions over those configs. The nested helpers hook into Android's SQLiteOpenHelper, which
 * calls onCreate for a new database and onUpgrade when the stored version is below SCHEMA_VERSION.
 * A table added to the schema must appear in createAllTables, dropAllTables, the onUpgrade list
 * and the constructor, because DaoSession looks each DAO class up in the registered map.
 */
package com.jalnevel.sale.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.github.a.a.a.a;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * 数据库版本号
     */
    public static final int SCHEMA_VERSION = 22;

    /** Creates underlying database table using DAOs. */
    // 创建所有表
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // Tables are created one DAO at a time in this order; with ifNotExists true an existing
        // table is skipped, with false an existing table makes SQLite reject the statement and
        // stops the remaining creates.
        CategoryDao.createTable(db, ifNotExists);
        BrandDao.createTable(db, ifNotExists);
        UnitDao.createTable(db, ifNotExists);
        ColorDao.createTable(db, ifNotExists);
        SizeDao.createTable(db, ifNotExists);
        OtherDao.createTable(db, ifNotExists);
        SupcustDao.createTable(db, ifNotExists);
        BatchDao.createTable(db, ifNotExists);
        BranchDao.createTable(db, ifNotExists);
        UserDao.createTable(db, ifNotExists);
        UserRightDao.createTable(db, ifNotExists);
        VipsDao.createTable(db, ifNotExists);
        StockDao.createTable(db, ifNotExists);
        GoodsDao.createTable(db, ifNotExists);
        ScanInfoDao.createTable(db, ifNotExists);
        MasterDao.createTable(db, ifNotExists);
        DetailDao.createTable(db, ifNotExists);
        TemporaryDao.createTable(db,ifNotExists);
        LatestPriceDao.createTable(db,ifNotExists);
        FileFormatDao.createTable(db,ifNotExists);
        ExportTemporaryDao.createTable(db,ifNotExists);
        UserInfoDao.createTable(db,ifNotExists);
        CheckGoodsDao.createTable(db,ifNotExists);
        GoodScanInfoDao.createTable(db,ifNotExists);
        TransFerDao.createTable(db,ifNotExists);
        TransferItemDao.createTable(db,ifNotExists);
        TransferItemCopyDao.createTable(db,ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    // 删除所有的表
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // Mirrors createAllTables; with ifExists true a missing table is skipped, otherwise
        // dropping it fails, and every row in each dropped table is lost.
        CategoryDao.dropTable(db, ifExists);
        BrandDao.dropTable(db, ifExists);
        UnitDao.dropTable(db, ifExists);
        ColorDao.dropTable(db, ifExists);
        SizeDao.dropTable(db, ifExists);
        OtherDao.dropTable(db, ifExists);
        SupcustDao.dropTable(db, ifExists);
        BatchDao.dropTable(db, ifExists);
        BranchDao.dropTable(db, ifExists);
        UserDao.dropTable(db, ifExists);
        UserRightDao.dropTable(db, ifExists);
        VipsDao.dropTable(db, ifExists);
        StockDao.dropTable(db, ifExists);
        GoodsDao.dropTable(db, ifExists);
        ScanInfoDao.dropTable(db, ifExists);
        MasterDao.dropTable(db, ifExists);
        DetailDao.dropTable(db, ifExists);
        TemporaryDao.dropTable(db,ifExists);
        LatestPriceDao.dropTable(db,ifExists);
        FileFormatDao.dropTable(db,ifExists);
        ExportTemporaryDao.dropTable(db,ifExists);
        UserInfoDao.dropTable(db,ifExists);
        CheckGoodsDao.dropTable(db,ifExists);
        GoodScanInfoDao.dropTable(db,ifExists);
        TransFerDao.dropTable(db,ifExists);
        TransferItemDao.dropTable(db,ifExists);
        TransferItemCopyDao.dropTable(db,ifExists);
    }

    /**
     * onUpgrade is left abstract here, so a concrete subclass such as DevOpenHelper must decide
     * how an older database reaches SCHEMA_VERSION.
     */
    public static abstract class OpenHelper extends  SQLiteOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            // SCHEMA_VERSION (22) is compared with the version stored in the file: a new file
            // triggers onCreate, a stored 21 triggers onUpgrade(db, 21, 22), and a stored 23 goes
            // to onDowngrade instead.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Passing false is enough because onCreate runs only for a database that has no stored
            // version yet, so none of these tables can exist.
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            //创建所有表
            createAllTables(db, false);
        }
    }

    // 更新数据库使用的类
    public static class DevOpenHelper extends  OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // This runs inside the transaction SQLiteOpenHelper opens for upgrades, so if the call
            // throws, the stored version stays at oldVersion and the upgrade is attempted again on
            // the next open.
            a.a().a(db,CategoryDao.class,BrandDao.class,UnitDao.class,
                    ColorDao.class,SizeDao.class,OtherDao.class,SupcustDao.class,
                    BatchDao.class, BranchDao.class, UserDao.class,VipsDao.class,
                    StockDao.class,GoodsDao.class,ScanInfoDao.class,MasterDao.class,
                    DetailDao.class,UserRightDao.class,TemporaryDao.class,LatestPriceDao.class,
                    FileFormatDao.class, ExportTemporaryDao.class,UserInfoDao.class,
                    CheckGoodsDao.class,GoodScanInfoDao.class,TransFerDao.class,TransferItemDao.class,
                    TransferItemCopyDao.class);
        }
    }


    public DaoMaster(SQLiteDatabase db) {
        // registerDaoClass builds one DaoConfig per DAO class over this database and stores it in
        // daoConfigMap; a class left out here has no entry for DaoSession to clone.
        super(db, SCHEMA_VERSION);
        // 注册所有实体类的dao，都是关于表操作实现类
        registerDaoClass(CategoryDao.class);
        registerDaoClass(BrandDao.class);
        registerDaoClass(UnitDao.class);
        registerDaoClass(ColorDao.class);
        registerDaoClass(SizeDao.class);
        registerDaoClass(OtherDao.class);
        registerDaoClass(SupcustDao.class);
        registerDaoClass(BatchDao.class);
        registerDaoClass(BranchDao.class);
        registerDaoClass(UserDao.class);
        registerDaoClass(UserRightDao.class);
        registerDaoClass(VipsDao.class);
        registerDaoClass(StockDao.class);
        registerDaoClass(GoodsDao.class);
        registerDaoClass(ScanInfoDao.class);
        registerDaoClass(MasterDao.class);
        registerDaoClass(DetailDao.class);
        registerDaoClass(TemporaryDao.class);
        registerDaoClass(LatestPriceDao.class);
        registerDaoClass(FileFormatDao.class);
        registerDaoClass(ExportTemporaryDao.class);
        registerDaoClass(UserInfoDao.class);
        registerDaoClass(CheckGoodsDao.class);
        registerDaoClass(GoodScanInfoDao.class);
        registerDaoClass(TransFerDao.class);
        registerDaoClass(TransferItemDao.class);
        registerDaoClass(TransferItemCopyDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Session scope gives the new session its own entity cache keyed by primary key, so
        // loading the same row twice in one session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
