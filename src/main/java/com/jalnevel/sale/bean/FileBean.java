package com.jalnevel.sale.bean;

/**
 * One file of the docking-file list (list.txt): its first and second level folders, its name, a
 * remark and the file to download (DLF).
 */
public class FileBean {

    private String firstName;
    private String secondName;
    private String name;
    private String remark;
    private String DLF;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getSecondName() {
        return secondName;
    }

    public void setSecondName(String secondName) {
        this.secondName = secondName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getDLF() {
        return DLF;
    }

    public void setDLF(String DLF) {
        this.DLF = DLF;
    }
}
