/*
 * Wraps a single token string in a public field so it can be stored as one object.
 */
package com.taldatec.wasalni_driver.model;

public class Token {
    public String token;

    public Token(String token) {
        this.token = token;
    }
}
