/*
 * Serializable record of one points change: the signed or unsigned points amount, the balance
 * after it, an integer type and several text fields, all set and read through plain accessors with
 * no validation or derived values.
 */
package com.fenlezo.android.tuan800.beans;

import java.io.Serializable;

public class IntegralChange implements Serializable {
    /**
     * Until a setter runs, these int fields hold 0 and the String fields below hold null.
     */
    private int points, balance, type;
    private String description, date, title, source, remark, status;

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * source, remark and status have setters but no getters in this class.
     */
    public void setSource(String source) {
        this.source = source;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
