/*
 * Holds one record of nineteen values (a Long id, thirteen Strings and five Integers) as a
 * greenDAO entity that is also an Android Parcelable. The full constructor routes through
 * setValues, which can also overwrite every field of an existing instance at once, and clear
 * resets all fields but id to fixed non-null defaults. writeToParcel and the Parcel constructor
 * move the Strings first and the boxed numbers after, and CREATOR rebuilds instances from that
 * layout. delete, update and refresh need __setDaoSession to have supplied a non-null session
 * first, or they throw DaoException.
 */
package com.jalnevel.sale.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnevel.sale.dao.DaoSession;
import com.jalnevel.sale.dao.FileFormatDao;

import de.greenrobot.dao.DaoException;

public class FileFormat implements Parcelable {

    private Long id;
    private String ctype;
    private Integer nseqno;
    private String cfieldName;
    private String cdisplayName;
    /**
     * The b-prefixed fields are Strings, not booleans. clear sets them to "N", so code reading
     * them must cope with "N", null and whatever other string a setter or parcel supplied.
     */
    private String bdisplayflag;
    private String bDataFlag;
    private String ctitle;
    private String bimportflag;
    private Integer nimportno;
    private Integer nimportLen;
    private String bexportflag;
    private Integer nexportno;
    private Integer nexportLen;
    private String bisNumber;
    private String cCustField;
    private String cFormatStr;
    private String cOperator;
    private String creduced;

    /**
     * Both links are transient and are never written to a parcel, so a copy arrives detached from
     * any DAO.
     */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient FileFormatDao myDao;

    /**
     * Leaves every field null; call clear() afterwards to get the non-null defaults.
     */
    public FileFormat() {
    }

    public FileFormat(Long id) {
        this.id = id;
    }

    /**
     * Delegates to setValues so that positional assignment lives in one method; the new object
     * still has no DAO link.
     */
    public FileFormat(Long id, String ctype, Integer nseqno, String cfieldName,
            String cdisplayName, String bdisplayflag, String bDataFlag, String ctitle,
            String bimportflag, Integer nimportno, Integer nimportLen, String bexportflag,
            Integer nexportno, Integer nexportLen, String bisNumber, String cCustField,
            String cFormatStr, String cOperator, String creduced) {
        setValues(id, ctype, nseqno, cfieldName, cdisplayName, bdisplayflag, bDataFlag, ctitle,
                bimportflag, nimportno, nimportLen, bexportflag, nexportno, nexportLen, bisNumber,
                cCustField, cFormatStr, cOperator, creduced);
    }

    /**
     * Overwrites all nineteen fields, id included, storing nulls as given. It leaves daoSession
     * and myDao untouched, so an attached entity keeps its DAO, but the new values stay in memory
     * until update() runs.
     */
    public void setValues(Long id, String ctype, Integer nseqno, String cfieldName,
            String cdisplayName, String bdisplayflag, String bDataFlag, String ctitle,
            String bimportflag, Integer nimportno, Integer nimportLen, String bexportflag,
            Integer nexportno, Integer nexportLen, String bisNumber, String cCustField,
            String cFormatStr, String cOperator, String creduced) {
        this.id = id;
        this.ctype = ctype;
        this.nseqno = nseqno;
        this.cfieldName = cfieldName;
        this.cdisplayName = cdisplayName;
        this.bdisplayflag = bdisplayflag;
        this.bDataFlag = bDataFlag;
        this.ctitle = ctitle;
        this.bimportflag = bimportflag;
        this.nimportno = nimportno;
        this.nimportLen = nimportLen;
        this.bexportflag = bexportflag;
        this.nexportno = nexportno;
        this.nexportLen = nexportLen;
        this.bisNumber = bisNumber;
        this.cCustField = cCustField;
        this.cFormatStr = cFormatStr;
        this.cOperator = cOperator;
        this.creduced = creduced;
    }

    /**
     * Read order must mirror writeToParcel. The thirteen String fields are carried first, then id,
     * nseqno, nimportno, nimportLen, nexportno and nexportLen, each of which may be null as
     * written.
     */
    protected FileFormat(Parcel in) {
        ctype = in.readString();
        cfieldName = in.readString();
        cdisplayName = in.readString();
        bdisplayflag = in.readString();
        bDataFlag = in.readString();
        ctitle = in.readString();
        bimportflag = in.readString();
        bexportflag = in.readString();
        bisNumber = in.readString();
        cCustField = in.readString();
        cFormatStr = in.readString();
        cOperator = in.readString();
        creduced = in.readString();
        // A value written as null comes back null, so an unset nseqno stays null here rather than
        // becoming 0.
        id = (Long) in.readValue(Long.class.getClassLoader());
        nseqno = (Integer) in.readValue(Integer.class.getClassLoader());
        nimportno = (Integer) in.readValue(Integer.class.getClassLoader());
        nimportLen = (Integer) in.readValue(Integer.class.getClassLoader());
        nexportno = (Integer) in.readValue(Integer.class.getClassLoader());
        nexportLen = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Resets every field except id: "" for the eight plain text fields, "N" for the five
     * b-prefixed ones and 0 for the five Integers. Because id is kept, the instance still carries
     * the same key. After clear, a parcel round trip yields "" and 0 rather than null.
     */
    public void clear() {
        ctype="";
        nseqno=0;
        cfieldName="";
        cdisplayName="";
        bdisplayflag="N";
        bDataFlag="N";
        ctitle="";
        bimportflag="N";
        nimportno=0;
        nimportLen=0;
        bexportflag="N";
        nexportno=0;
        nexportLen=0;
        bisNumber="N";
        cCustField="";
        cFormatStr="";
        cOperator="";
        creduced = "";
    }

    /**
     * nseqno is declared right after ctype but is written after id, together with the other
     * Integers, and the Parcel constructor must read in this same order. flags is not consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ctype);
        dest.writeString(cfieldName);
        dest.writeString(cdisplayName);
        dest.writeString(bdisplayflag);
        dest.writeString(bDataFlag);
        dest.writeString(ctitle);
        dest.writeString(bimportflag);
        dest.writeString(bexportflag);
        dest.writeString(bisNumber);
        dest.writeString(cCustField);
        dest.writeString(cFormatStr);
        dest.writeString(cOperator);
        dest.writeString(creduced);
        dest.writeValue(id);
        dest.writeValue(nseqno);
        dest.writeValue(nimportno);
        dest.writeValue(nimportLen);
        dest.writeValue(nexportno);
        dest.writeValue(nexportLen);
    }

    /**
     * Returning 0 declares that no file descriptors are written, which matches the Strings and
     * boxed numbers in writeToParcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this public static CREATOR by name; createFromParcel uses the protected Parcel
     * constructor, and newArray returns an array of nulls.
     */
    public static final Creator<FileFormat> CREATOR = new Creator<FileFormat>() {
        @Override
        public FileFormat createFromParcel(Parcel in) {
            return new FileFormat(in);
        }

        @Override
        public FileFormat[] newArray(int size) {
            return new FileFormat[size];
        }
    };

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session clears myDao, which makes later delete, update or refresh throw
        // DaoException; a non-null one binds the FileFormatDao those methods call.
        myDao = daoSession != null ? daoSession.getFileFormatDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCtype() {
        return ctype;
    }

    public void setCtype(String ctype) {
        this.ctype = ctype;
    }

    public Integer getNseqno() {
        return nseqno;
    }

    public void setNseqno(Integer nseqno) {
        this.nseqno = nseqno;
    }

    public String getCfieldName() {
        return cfieldName;
    }

    public void setCfieldName(String cfieldName) {
        this.cfieldName = cfieldName;
    }

    public String getCdisplayName() {
        return cdisplayName;
    }

    public void setCdisplayName(String cdisplayName) {
        this.cdisplayName = cdisplayName;
    }

    public String getBdisplayflag() {
        return bdisplayflag;
    }

    public void setBdisplayflag(String bdisplayflag) {
        this.bdisplayflag = bdisplayflag;
    }

    /**
     * Accessors for fields such as bDataFlag and cCustField capitalize the second letter
     * (getBDataFlag, getCCustField), so their names differ from the field names in case.
     */
    public String getBDataFlag() {
        return bDataFlag;
    }

    public void setBDataFlag(String bDataFlag) {
        this.bDataFlag = bDataFlag;
    }

    public String getCtitle() {
        return ctitle;
    }

    public void setCtitle(String ctitle) {
        this.ctitle = ctitle;
    }

    public String getBimportflag() {
        return bimportflag;
    }

    public void setBimportflag(String bimportflag) {
        this.bimportflag = bimportflag;
    }

    public Integer getNimportno() {
        return nimportno;
    }

    public void setNimportno(Integer nimportno) {
        this.nimportno = nimportno;
    }

    public Integer getNimportLen() {
        return nimportLen;
    }

    public void setNimportLen(Integer nimportLen) {
        this.nimportLen = nimportLen;
    }

    public String getBexportflag() {
        return bexportflag;
    }

    public void setBexportflag(String bexportflag) {
        this.bexportflag = bexportflag;
    }

    public Integer getNexportno() {
        return nexportno;
    }

    public void setNexportno(Integer nexportno) {
        this.nexportno = nexportno;
    }

    public Integer getNexportLen() {
        return nexportLen;
    }

    public void setNexportLen(Integer nexportLen) {
        this.nexportLen = nexportLen;
    }

    public String getBisNumber() {
        return bisNumber;
    }

    public void setBisNumber(String bisNumber) {
        this.bisNumber = bisNumber;
    }

    public String getCCustField() {
        return cCustField;
    }

    public void setCCustField(String cCustField) {
        this.cCustField = cCustField;
    }

    public String getCFormatStr() {
        return cFormatStr;
    }

    public void setCFormatStr(String cFormatStr) {
        this.cFormatStr = cFormatStr;
    }

    public String getCOperator() {
        return cOperator;
    }

    public void setCOperator(String cOperator) {
        this.cOperator = cOperator;
    }

    public String getCreduced() {
        return creduced;
    }

    public void setCreduced(String creduced) {
        this.creduced = creduced;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached an entity context.
     */
    public void delete() {
        // Without this guard the call would dereference a null DAO. Instances from the
        // constructors or CREATOR fail here until __setDaoSession receives a non-null session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached an entity context.
     */
    public void update() {
        // Same guard as delete; the DAO gets this instance with its current field values,
        // including any left by clear or setValues.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached an entity context.
     */
    public void refresh() {
        // Same guard as delete; refresh has the DAO reload this instance, so unsaved local changes
        // may be replaced.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}
