package com.valsatec.myproject.dto;

/**
 * One selectable appointment slot, built in code (no Gson), e.g. time text "9:00".
 */
public class TimeDTO {

    private String id;
    private String timeText;

    public void setId(String id) {
        this.id = id;
    }

    public String getTimeText() {
        return timeText;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

}
