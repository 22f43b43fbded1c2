/*
 * Shared base address for the network layer; request URLs are built by string concatenation onto
 * it.
 */
package com.example.infoxmed_android.net;

/**
 * Backend address; every request path is appended to it.
 */
public class Urls {
    /**
     * Not final, so reassigning it changes every request built afterwards.
     */
    public static String BASEURL = "http://127.0.0.1:8080/";
}
