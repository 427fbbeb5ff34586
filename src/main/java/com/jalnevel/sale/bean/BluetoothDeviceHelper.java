package com.jalnevel.sale.bean;

import java.io.Serializable;

/**
 * A Bluetooth printer found earlier, as stored in the settings: its name and address.
 */
public class BluetoothDeviceHelper implements Serializable {

    private String name;
    private String address;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
