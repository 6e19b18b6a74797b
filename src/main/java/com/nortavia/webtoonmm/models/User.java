/*
 * Holds a user's profile strings and coin balance (point) as passed to the constructor; each
 * getter returns one field, and getName builds the display name from two of them.
 */
package com.nortavia.webtoonmm.models;

public class User {
    String firstName, lastName, email, phone, imageUrl;
    int point;

    public User(String firstName, String lastName, String email, String phone, String imageUrl, int point) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.phone = phone;
        this.imageUrl = imageUrl;
        this.point = point;
    }

    /**
     * First and last name with a space between, the same as the "name" a sign-in stores.
     */
    public String getName() {
        // Java string concatenation turns a null part into the text "null", so firstName "Test"
        // with lastName null gives "Test null".
        return firstName + " " + lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getPoint() {
        return point;
    }
}
