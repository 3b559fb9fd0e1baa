/*
 * Serializable wrapper around a list of DeviceEntity. The list is stored and returned by
 * reference, and toString prints it through each element's toString.
 */
package com.misaria.g08android.entity;

import java.io.Serializable;
import java.util.List;

public class DeviceChooseEntity implements Serializable {
    private static final long serialVersionUID = -747106411876032285L;
    private List<DeviceEntity> list;

    public List<DeviceEntity> getList() {
        return list;
    }

    public void setList(List<DeviceEntity> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "DeviceChooseEntity{" +
                "list=" + list +
                '}';
    }
}
