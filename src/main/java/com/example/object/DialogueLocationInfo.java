/*
 * Holds a status code, a first name and an operator, the last two defaulting to empty strings.
 */
package com.example.object;

public class DialogueLocationInfo {
    public int status_code;
    public String first_name = "";
    public String operator = "";
}
