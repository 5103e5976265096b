/*
 * Holds one contact name together with its list of phone numbers.
 */
package com.velvovik.library.data;

import java.util.ArrayList;

public class ContactPhoneNum {
    private String contactName;
    private ArrayList<String> phoneNumList = null;

    public ContactPhoneNum(ArrayList<String> phoneNumList, String contactName) {
        this.phoneNumList = phoneNumList;
        this.contactName = contactName;
    }

    public ContactPhoneNum() {

    }

    public String getContactName() {
        return contactName;
    }

    /**
     * Lazily creates and stores an empty list, so this getter never returns null. It returns the
     * stored list itself, so items added through it persist in this object.
     */
    public ArrayList<String> getPhoneNumList() {
        if (phoneNumList == null) {
            phoneNumList = new ArrayList<String>();
        }
        return phoneNumList;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setPhoneNumList(ArrayList<String> phoneNumList) {
        this.phoneNumList = phoneNumList;
    }

    @Override
    public String toString() {
        // Prints the raw field, so a list never fetched through the getter shows as null.
        return "ContactPhoneNum{" +
                "contactName='" + contactName + '\'' +
                ", phoneNumList=" + phoneNumList +
                '}';
    }
}
