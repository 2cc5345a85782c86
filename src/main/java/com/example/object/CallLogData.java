package com.example.object;

// A call from the phone's call log, with what the app knows of its number
public class CallLogData extends ContactData {
    private String callType = "";
    private String duration = "";
    // null until a lookup is needed, "" while awaited, "Success" or "NotFound" once answered
    private String apiResponce;


    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getApiResponce() {
        return apiResponce;
    }

    public void setApiResponce(String apiResponce) {
        this.apiResponce = apiResponce;
    }
}
