/*
 * Turns daily point summaries into a flat list for a sectioned view. A header item (view type 0)
 * starts each date and is followed by one row (view type 1) for each summary with a known source.
 * Rows are first ordered by a fixed rank per source. The whole list is then stably re-sorted by
 * date in descending string order, so each date keeps its header on top. It also collects the
 * function names found in a nested approval item.
 */
package com.teltario.newaa.util;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.teltario.newaa.mypoint.model.PointDailyViewModel;
import com.teltario.newaa.webservice.item.account.ApproveFuncItem;
import com.teltario.newaa.webservice.item.point.PointDailySummary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ViewModelTransfer {
    public static List<PointDailyViewModel> transferToDailyPoint(List<PointDailySummary> dailySummaryList) {
        List<PointDailyViewModel> viewModels = new ArrayList<>();
        String dateStr = "";

        for (PointDailySummary summary : dailySummaryList) {
            // A header is added whenever the date differs from the previous summary, so unordered
            // input gets one header per run of equal dates, and the date sort then places those
            // headers next to each other.
            if (!dateStr.equals(summary.getDate())) {
                dateStr = setMyPointHeader(viewModels, summary);
            }

            addListToModel(viewModels, summary);
        }

        Collections.sort(viewModels, new Comparator<PointDailyViewModel>() {
            @Override
            public int compare(PointDailyViewModel item1, PointDailyViewModel item2) {
                // Tags lie in 0..7, so the subtraction cannot overflow, and headers (0) come
                // before rows.
                return item1.getSortTag() - item2.getSortTag();
            }
        });

        // Collections.sort is stable, so items with the same date keep the order from the first
        // sort: header, then P, DS, UI, IR, RD, RT, IB.
        Collections.sort(viewModels, new Comparator<PointDailyViewModel>() {
            @Override
            public int compare(PointDailyViewModel item1, PointDailyViewModel item2) {
                // The arguments are swapped to give descending order; compareToIgnoreCase compares
                // text, not parsed dates.
                return item2.getDate().compareToIgnoreCase(item1.getDate());
            }
        });

        return viewModels;
    }

    private static String setMyPointHeader(List<PointDailyViewModel> viewModels, PointDailySummary summary) {
        PointDailyViewModel model = new PointDailyViewModel();
        String dateStr = summary.getDate();
        model.setDate(summary.getDate());
        model.setViewType(0);
        model.setSortTag(0);
        viewModels.add(model);
        return dateStr;
    }

    private static void addListToModel(List<PointDailyViewModel> viewModels, PointDailySummary summary) {
        PointDailyViewModel model = new PointDailyViewModel();
        model.setDate(summary.getDate());
        model.setPoint(summary.getPoint());
        model.setSource(summary.getSource());
        model.setMemo(summary.getMemo());
        model.setViewType(1);

        switch (summary.getSource()) {
            case "IR":
                model.setSortTag(4);
                break;
            case "IB":
                model.setSortTag(7);
                break;
            case "UI":
                model.setSortTag(3);
                break;
            case "DS":
                model.setSortTag(2);
                break;
            case "RT":
                model.setSortTag(6);
                break;
            case "RD":
                model.setSortTag(5);
                break;
            case "P":
                model.setSortTag(1);
                break;
            default:
                // Unknown sources get -1 and are dropped below, so a date can keep a header with
                // no rows.
                model.setSortTag(-1);
        }

        if (model.getSortTag() > 0)
            viewModels.add(model);
    }

    public static Set<String> getApproveFunSet(ApproveFuncItem item) {
        // A null item and any exception thrown while walking the structure both give null, not an
        // empty set.
        if (item == null) return null;
        try {
            // Null functions are skipped, and the HashSet merges duplicates.
            return Stream
                    .of(item.getStructure())
                    .flatMap(x -> Stream.of(x.getChildren()))
                    .map(child -> child.getFunction())
                    .withoutNulls()
                    .collect(Collectors.toCollection(HashSet::new));
        } catch (Exception e) {
            return null;
        }
    }
}
