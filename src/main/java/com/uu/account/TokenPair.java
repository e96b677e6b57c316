package com.uu.account;

/**
 * An app key and its secret.
 */
public class TokenPair {
    private final String key;
    private final String value;

    public TokenPair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
