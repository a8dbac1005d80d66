/*
 * Endpoint addresses for the server API, each built once at class initialization by appending a
 * path to ROOT_URL.
 */
package com.jalrolix.mca.utils;

public class UrlHelper {
    /**
     * The server's address: the system property mca.server.url, else the service's own.
     */
    public static final String ROOT_URL = System.getProperty("mca.server.url", "http://203.0.113.10:8180/");
    public static final String Login = ROOT_URL + "user/login";
    public static final String Authenticate = ROOT_URL + "user/authenticate";
    public static final String Register = ROOT_URL + "mca/register";
    public static final String SendOTP = ROOT_URL + "user/getOtp";
    public static final String SyncContact = ROOT_URL + "mca/setContacts";
    public static final String GetContact = ROOT_URL + "mca/getContacts";
    public static final String UnRegister = ROOT_URL + "mca/unRegister";
    public static final String getTime = ROOT_URL + "mca/getTime";
    public static final String getMissCall = ROOT_URL + "mca/getMissCall";

    public static final String extSearch = ROOT_URL + "extSearch";
    public static final String extONOFF = ROOT_URL + "extONOFF";
    public static final String getMcaMsg = ROOT_URL + "getMcaMsg";
    public static final String emailSearch = ROOT_URL + "emailSearch";
    public static final String emailONOFF = ROOT_URL + "emailONOFF";
    public static final String emailConfirm = ROOT_URL + "emailConfirm";
    public static final String extChange = ROOT_URL + "extChange";
    public static final String gcmRegister = ROOT_URL + "gcmRegister";
}
