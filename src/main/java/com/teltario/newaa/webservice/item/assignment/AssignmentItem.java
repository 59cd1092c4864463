/*
 * Serializable tree describing one shop assignment: its time span, shop identity, address,
 * coordinates and subject, holding missions that each group the tasks for one product. Every class
 * in the tree implements Serializable and the lists are ArrayLists, so the whole tree can go
 * through Java serialization.
 */
package com.teltario.newaa.webservice.item.assignment;

import java.io.Serializable;
import java.util.ArrayList;

public class AssignmentItem implements Serializable {

    public String begin;
    public String end;
    public String shopId;
    public String shopName;
    public String addr;
    public String longitude;
    public String latitude;
    public String subject;
    /**
     * Stored by reference as passed in; the constructor does not copy the list.
     */
    public ArrayList<Mission> missionList;

    public AssignmentItem(String begin, String end, String shopId, String shopName, String addr, String longitude,
            String latitude, String subject, ArrayList<Mission> mission) {
        this.begin = begin;
        this.end = end;
        this.shopId = shopId;
        this.shopName = shopName;
        this.addr = addr;
        this.longitude = longitude;
        this.latitude = latitude;
        this.subject = subject;
        this.missionList = mission;
    }

    public static class Mission implements Serializable {
        public ArrayList<Task> taskList;
        public String product;

        public Mission(ArrayList<Task> taskList, String product) {
            this.taskList = taskList;
            this.product = product;
        }
    }

    public static class Task implements Serializable {
        public String taskNo;
        public String taskDesc;
        public String taskType;
        public String taskStatus;
        /**
         * Not a constructor argument; every new task starts with it false, and being public it can
         * be changed by any caller.
         */
        public boolean isUploading;

        public Task(String taskNo, String taskDesc, String taskType, String taskStatus) {
            this.taskNo = taskNo;
            this.taskDesc = taskDesc;
            this.taskType = taskType;
            this.taskStatus = taskStatus;
            this.isUploading = false;
        }
    }
}
