/*
 * Callback that receives the prize list left after a deletion.
 */
package com.teltario.newaa.redeem.adapter;

import com.teltario.newaa.webservice.item.redeem.Prize;

import java.util.List;

public interface DeleteSelectedPrize {
    void deletedPrize(List<Prize>prizeList);
}
