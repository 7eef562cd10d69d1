/*
 * Holds a public, mutable panel API URL string for other code.
 */
package com;

public class PanelUrl {
    public static String _panelUrl = "https://panel.example/api/";
}
