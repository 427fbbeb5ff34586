/*
 * Plain in-memory holder, with no Parcel or DAO support, for an id, a chosen flag, a tag, two int
 * accuracy settings and an optional OtherFreshCode. OtherFreshCode is a static nested holder of
 * eight int position and length settings. It can be built on its own and attached through the
 * six-argument constructor or setOtherFreshCode.
 */
package com.jalnevel.sale.bean;

public class FreshCode {

    private int id;
    /**
     * The boolean is read through isChoose() and written through setChoose(), following the usual
     * bean naming for a boolean property.
     */
    private boolean isChoose;
    private String tag;
    private int moneyAccuracy;
    private int weightAccuracy;
    private OtherFreshCode otherFreshCode;

    /**
     * Leaves the ints at 0, isChoose false, and tag and otherFreshCode null.
     */
    public FreshCode() {
    }

    /**
     * This form leaves otherFreshCode null, so callers of getOtherFreshCode must handle null.
     */
    public FreshCode(int id, boolean isChoose, String tag, int moneyAccuracy, int weightAccuracy) {
        this.id = id;
        this.isChoose = isChoose;
        this.tag = tag;
        this.moneyAccuracy = moneyAccuracy;
        this.weightAccuracy = weightAccuracy;
    }

    public FreshCode(int id, boolean isChoose, String tag, int moneyAccuracy, int weightAccuracy, OtherFreshCode otherFreshCode) {
        this.id = id;
        this.isChoose = isChoose;
        this.tag = tag;
        this.moneyAccuracy = moneyAccuracy;
        this.weightAccuracy = weightAccuracy;
        this.otherFreshCode = otherFreshCode;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isChoose() {
        return isChoose;
    }

    public void setChoose(boolean choose) {
        isChoose = choose;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getMoneyAccuracy() {
        return moneyAccuracy;
    }

    public void setMoneyAccuracy(int moneyAccuracy) {
        this.moneyAccuracy = moneyAccuracy;
    }

    public int getWeightAccuracy() {
        return weightAccuracy;
    }

    public void setWeightAccuracy(int weightAccuracy) {
        this.weightAccuracy = weightAccuracy;
    }

    public OtherFreshCode getOtherFreshCode() {
        return otherFreshCode;
    }

    public void setOtherFreshCode(OtherFreshCode otherFreshCode) {
        this.otherFreshCode = otherFreshCode;
    }

    /**
     * otherFreshCode is left out of this text, so objects that differ only there print alike.
     * Example: new FreshCode(1, true, "A", 2, 3) prints FreshCode{id=1, isChoose=true, tag='A',
     * moneyAccuracy=2, weightAccuracy=3}.
     */
    @Override
    public String toString() {
        return "FreshCode{" +
                "id=" + id +
                ", isChoose=" + isChoose +
                ", tag='" + tag + '\'' +
                ", moneyAccuracy=" + moneyAccuracy +
                ", weightAccuracy=" + weightAccuracy +
                '}';
    }

    /**
     * Being static, it needs no enclosing FreshCode to be created. Values are stored exactly as
     * given, with no range check, so a start plus its length that exceeds length is kept as is.
     */
    public static class OtherFreshCode{

        private int length;
        private int barcodeLength;
        private int weightStart;
        private int weightLength;
        private int unitPriceStart;
        private int unitPriceLength;
        private int moneyStart;
        private int moneyLength;

        /**
         * All eight ints start at 0 until the setters or the full constructor assign them.
         */
        public OtherFreshCode() {
        }

        public OtherFreshCode(int length, int barcodeLength, int weightStart, int weightLength, int unitPriceStart, int unitPriceLength, int moneyStart, int moneyLength) {
            this.length = length;
            this.barcodeLength = barcodeLength;
            this.weightStart = weightStart;
            this.weightLength = weightLength;
            this.unitPriceStart = unitPriceStart;
            this.unitPriceLength = unitPriceLength;
            this.moneyStart = moneyStart;
            this.moneyLength = moneyLength;
        }

        public int getLength() {
            return length;
        }

        public void setLength(int length) {
            this.length = length;
        }

        public int getBarcodeLength() {
            return barcodeLength;
        }

        public void setBarcodeLength(int barcodeLength) {
            this.barcodeLength = barcodeLength;
        }

        public int getWeightStart() {
            return weightStart;
        }

        public void setWeightStart(int weightStart) {
            this.weightStart = weightStart;
        }

        public int getWeightLength() {
            return weightLength;
        }

        public void setWeightLength(int weightLength) {
            this.weightLength = weightLength;
        }

        public int getUnitPriceStart() {
            return unitPriceStart;
        }

        public void setUnitPriceStart(int unitPriceStart) {
            this.unitPriceStart = unitPriceStart;
        }

        public int getUnitPriceLength() {
            return unitPriceLength;
        }

        public void setUnitPriceLength(int unitPriceLength) {
            this.unitPriceLength = unitPriceLength;
        }

        public int getMoneyStart() {
            return moneyStart;
        }

        public void setMoneyStart(int moneyStart) {
            this.moneyStart = moneyStart;
        }

        public int getMoneyLength() {
            return moneyLength;
        }

        public void setMoneyLength(int moneyLength) {
            this.moneyLength = moneyLength;
        }
    }

}
