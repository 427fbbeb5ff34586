/*
 * Tests the FileFormat table. seed repeats the first-run fill; the tests check the seeded export
 * rows, and check that resetting the import format leaves the export flags as the user set them.
 */
package com.jalnevel.sale.dao;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.jalnevel.sale.bean.FileFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileFormatDaoTest {

    /** What SplashActivity's thread does on the first run; returns a DAO of a new session. */
    static FileFormatDao seed() {
        // DaoMasterTest.open uses the same file name, so seed works on this test's own fresh
        // sale.db.
        SQLiteDatabase db = DaoMasterTest.open();
        FileFormatDao dao = new DaoMaster(db).newSession().getFileFormatDao();
        List<FileFormat> data = dao.addExportData();
        // Clears any rows first, so that the table holds exactly the generated list.
        dao.deleteAll();
        dao.insertInTx(data);
        // A new session starts with an empty identity scope, so later loads read rows from the
        // database rather than cached objects.
        return new DaoMaster(db).newSession().getFileFormatDao();
    }

    @Test
    public void firstRunSeedingFillsTheExportFormat() {
        FileFormatDao dao = seed();

        List<FileFormat> rows = dao.queryBuilder()
                .where(FileFormatDao.Properties.Ctype.eq("EXPORT"))
                .orderAsc(FileFormatDao.Properties.Nexportno).list();
        // Ordered by Nexportno, the third row (index 2) is the barcode field with export flag Y.
        assertEquals(25, rows.size());
        assertEquals("barcode", rows.get(2).getCfieldName());
        assertEquals("Y", rows.get(2).getBexportflag());
    }

    @Test
    public void resettingTheImportFormatKeepsTheExportSettings() {
        FileFormatDao dao = seed();
        FileFormat barcode = dao.load(3L);
        barcode.setBexportflag("N");
        barcode.setBimportflag("N");
        dao.update(barcode);

        // Updating with addImportData must bring row 3's import flag back to Y, while its export
        // flag stays N.
        dao.updateInTx(dao.addImportData());

        // Loaded through a new session so that the check sees the stored row, not the object
        // updated above.
        FileFormat reset = new DaoMaster(dao.getDatabase()).newSession()
                .getFileFormatDao().load(3L);
        assertEquals("N", reset.getBexportflag());
        assertEquals("Y", reset.getBimportflag());
    }
}
