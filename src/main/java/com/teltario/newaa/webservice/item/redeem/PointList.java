package com.teltario.newaa.webservice.item.redeem;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Wrapper of the available point detail reply, whose "list" key holds one Point per point record.
 */
public class PointList {
    @SerializedName("list")
    private List<Point> list;

    public List<Point> getList() {
        return list;
    }

    public void setList(List<Point> list) {
        this.list = list;
    }
}
