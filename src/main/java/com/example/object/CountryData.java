/*
 * Declares no fields or methods.
 */
package com.example.object;

public class CountryData {
}
