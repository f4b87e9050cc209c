package com.cylario.android.bean;

/**
 * One report reason of the report list: its text and whether it is the checked one.
 */
public class ReportItem {
    private String title;
    private boolean is_check;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isIs_check() {
        return is_check;
    }

    public void setIs_check(boolean is_check) {
        this.is_check = is_check;
    }
}
