/*
 * Pairs a coin amount (point) with its price, both ints the constructor stores and the getters
 * return.
 */
package com.nortavia.webtoonmm.models;

public class Plan {
    int point, price;

    public Plan(int point, int price) {
        this.point = point;
        this.price = price;
    }

    public int getPoint() {
        return point;
    }

    public int getPrice() {
        return price;
    }
}
