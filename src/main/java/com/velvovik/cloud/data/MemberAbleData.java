package com.velvovik.cloud.data;

/**
 * A member-like record that can be listed and searched by name, index letters and email.
 */
public interface MemberAbleData {

    String getName();

    String getMemberLetter();

    String getEmail();
}
