/*
 * Turns PBAList records into list rows: a date-only header row (view type 0) before each run of
 * consecutive records on the same calendar day, then one data row (view type 1) per record. Each
 * record's timestamp is reduced to its day start and written back onto the record, and that value
 * decides when a new header begins; the rows end sorted by date, newest first.
 */
package com.teltario.newaa.util;

import com.teltario.newaa.pba.model.PBAListViewModel;
import com.teltario.newaa.webservice.item.pba.PBAList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class AAViewModelTransfer {
    public static List<PBAListViewModel> transferToPBAList(List<PBAList> historyLists){
        List<PBAListViewModel> pbaListViewModels = new ArrayList<>();
        // Starts empty so the first record always gets a header.
        String lastTimeLong = "";
        for (PBAList pbaList : historyLists){
            Calendar calendar = Calendar.getInstance();
            // The timestamp must be a decimal millisecond string, or Long.parseLong throws
            // NumberFormatException.
            calendar.setTimeInMillis(Long.parseLong(pbaList.getTimeLong()));
            String greaterDate = calendar.get(Calendar.YEAR) + "/"
                    + (calendar.get(Calendar.MONTH) + 1) + "/"
                    + calendar.get(Calendar.DAY_OF_MONTH) + " 00:00:00";
            long std = Util.getTimeStampMillis(greaterDate);
            pbaList.setTimeLong(String.valueOf(std));
            // Only neighbouring records are compared, so the input must already be grouped by day
            // for each day to get one header.
            if(!lastTimeLong.equals(pbaList.getTimeLong())){
                lastTimeLong = setPBAListHeader(pbaListViewModels, pbaList);
            }
            setPBAListData(pbaListViewModels, pbaList);
        }
        // Fixed-width yyyy/MM/dd strings sort the same way as dates, and Collections.sort is
        // stable, so each header stays ahead of its own data rows.
        Collections.sort(pbaListViewModels, new Comparator<PBAListViewModel>() {
            @Override
            public int compare(PBAListViewModel pbaListViewModel, PBAListViewModel t1) {
                return t1.getDate().compareToIgnoreCase(pbaListViewModel.getDate());
            }
        });
        return pbaListViewModels;
    }

    private static void setPBAListData(List<PBAListViewModel> pbaListViewModels, PBAList pbaList) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        PBAListViewModel pbaListViewModel = new PBAListViewModel();
        pbaListViewModel.setCustomerName(pbaList.getCustomerName());
        pbaListViewModel.setPhoneOrEmail(pbaList.getPhone());
        pbaListViewModel.setShowGallery(pbaList.getShowGallery());
        pbaListViewModel.setSnLists(pbaList.getSNnumberList());
        pbaListViewModel.setImageLists(pbaList.getImageLists());
        pbaListViewModel.setViewType(1);
        pbaListViewModel.setDate(sdf.format(new Date(Long.parseLong(pbaList.getTimeLong()))));
        pbaListViewModels.add(pbaListViewModel);
    }
    private static String setPBAListHeader(List<PBAListViewModel> pbaListViewModels, PBAList pbaList) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        String lastTimeLong;
        PBAListViewModel pbaListViewModel = new PBAListViewModel();
        lastTimeLong = pbaList.getTimeLong();
        pbaListViewModel.setDate(sdf.format(new Date(Long.parseLong(pbaList.getTimeLong()))));
        pbaListViewModel.setViewType(0);
        pbaListViewModels.add(pbaListViewModel);
        return lastTimeLong;
    }
}
