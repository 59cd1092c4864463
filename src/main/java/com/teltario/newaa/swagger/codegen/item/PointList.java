package com.teltario.newaa.swagger.codegen.item;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

/**
 * Gson model of a page of point records under the key "list".
 */
public class PointList {
  @SerializedName("list")
  private List<Point> list = null;

   /**
   * Get list
   * @return list
  **/
  @Schema(description = "")
  public List<Point> getList() {
    return list;
  }

  public void setList(List<Point> list) {
    this.list = list;
  }
}
