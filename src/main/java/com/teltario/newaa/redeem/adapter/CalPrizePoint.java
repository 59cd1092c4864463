/*
 * Callback contract that receives a list of prizes plus a redeemed flag.
 */
package com.teltario.newaa.redeem.adapter;

import com.teltario.newaa.webservice.item.redeem.Prize;

import java.util.List;

public interface CalPrizePoint {
    void checkoutRedeemPrizeList(List<Prize> prizeList, boolean isRedeemed);
}
