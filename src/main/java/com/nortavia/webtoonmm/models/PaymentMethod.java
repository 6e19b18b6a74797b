/*
 * Holds one payment option as four strings: the method name, a phone number, an icon and an
 * account name. All are read-only after construction.
 */
package com.nortavia.webtoonmm.models;

public class PaymentMethod {
    String paymentMethod,phone,icon,accountName ;

    public PaymentMethod(String paymentMethod, String phone, String icon, String accountName) {
        this.paymentMethod = paymentMethod;
        this.phone = phone;
        this.icon = icon;
        this.accountName = accountName;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getPhone() {
        return phone;
    }

    public String getIcon() {
        return icon;
    }

    public String getAccountName() {
        return accountName;
    }
}
