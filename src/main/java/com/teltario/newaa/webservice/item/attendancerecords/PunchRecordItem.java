package com.teltario.newaa.webservice.item.attendancerecords;

public class PunchRecordItem {

    private String mDate;
    private String mTime;
    private String mRecordType;
    private String mUpperText;
    private String mStatus;

    public PunchRecordItem(String date, String time, String type, String status, String upperText) {
        mDate = date;
        mTime = time;
        mRecordType = type;
        mStatus = status;
        mUpperText = upperText;
    }

    public String getDate() {
        return mDate;
    }

    public String getTime() {
        return mTime;
    }

    public String getRecordType() {
        // Maps the stored code to a label: "I" gives Clock In, "O" gives Clock Out, and any other
        // value gives UnKnown.
        if (mRecordType.equals("I")) {
            return "Clock In";
        } else {
            if (mRecordType.equals("O")) {
                return "Clock Out";
            }
        }
        return "UnKnown";
    }

    public String getUpperText() {
        return mUpperText;
    }

    public String getStatus() {
        return mStatus;
    }
}
