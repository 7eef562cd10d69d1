/*
 * Holds a public, mutable API base URL string for other code.
 */
package com.Jaltavel.Config;

public class MaxApi {
    public static String mApiUrl = "https://panel.example//api/";
}
