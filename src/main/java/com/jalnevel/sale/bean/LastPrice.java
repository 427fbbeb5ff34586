package com.jalnevel.sale.bean;

/**
 * Earlier price of a goods item, as the price list dialog shows it: the partner and the price.
 */
public class LastPrice {

    private String supcust_no;
    private String Swap_Price;

    public String getSupcust_no() {
        return supcust_no;
    }

    public void setSupcust_no(String supcust_no) {
        this.supcust_no = supcust_no;
    }

    public String getSwap_Price() {
        return Swap_Price;
    }

    public void setSwap_Price(String Swap_Price) {
        this.Swap_Price = Swap_Price;
    }
}
