/*
 * Holds a status code and a message that defaults to an empty string.
 */
package com.example.object;

public class ChangePasswordInfo {
    public int status_code;
    public String msg = "";
}
