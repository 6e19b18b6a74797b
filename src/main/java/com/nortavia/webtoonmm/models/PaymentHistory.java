/*
 * Holds one payment record: the points, the amount, a screenshot URL, the date as plain text, and
 * two separate flags, verified and confirm. All values are set in the constructor and exposed only
 * through getters.
 */
package com.nortavia.webtoonmm.models;

public class PaymentHistory {
    int id;
    int point;
    int amount;
    String screenshotUrl;
    String date;
    boolean verified;
    boolean confirm;

    public PaymentHistory(int id, int point, int amount, String screenshotUrl, String date, boolean verified, boolean confirm) {
        this.id = id;
        this.point = point;
        this.amount = amount;
        this.screenshotUrl = screenshotUrl;
        this.date = date;
        this.verified = verified;
        this.confirm = confirm;
    }

    public int getId() {
        return id;
    }

    public int getPoint() {
        return point;
    }

    public int getAmount() {
        return amount;
    }

    public String getScreenshotUrl() {
        return screenshotUrl;
    }

    public String getDate() {
        return date;
    }

    public boolean isVerified() {
        return verified;
    }

    public boolean isConfirm() {
        return confirm;
    }
}
