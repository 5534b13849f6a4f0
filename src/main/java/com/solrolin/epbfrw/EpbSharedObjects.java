/*
 * Holds client-wide values in static fields with plain getters and setters, so all code reads the
 * same frame, charset, site number, organisation, location and user. Nothing is synchronized or
 * checked. Until its setter has run, a getter returns null, or 0 for the site number, and a later
 * set replaces the value for every reader.
 */
package com.solrolin.epbfrw;

import javax.swing.JFrame;

/**
 * What the shell sets at log-in and every application reads.
 */
public class EpbSharedObjects {

    private static JFrame shellFrame;
    private static String charset;
    private static int siteNum;
    private static String orgId;
    private static String locId;
    private static String userId;
    /**
     * Defaults to 100 until set, and is stored as given with no check against zero or negative
     * numbers.
     */
    private static int maxLineNumberForPage = 100;

    public static JFrame getShellFrame() {
        return shellFrame;
    }

    public static void setShellFrame(JFrame shellFrame) {
        EpbSharedObjects.shellFrame = shellFrame;
    }

    public static String getCharset() {
        return charset;
    }

    public static void setCharset(String charset) {
        EpbSharedObjects.charset = charset;
    }

    public static int getSiteNum() {
        return siteNum;
    }

    public static void setSiteNum(int siteNum) {
        EpbSharedObjects.siteNum = siteNum;
    }

    public static String getOrgId() {
        return orgId;
    }

    public static void setOrgId(String orgId) {
        EpbSharedObjects.orgId = orgId;
    }

    public static String getLocId() {
        return locId;
    }

    public static void setLocId(String locId) {
        EpbSharedObjects.locId = locId;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String userId) {
        EpbSharedObjects.userId = userId;
    }

    public static int getMaxLineNumberForPage() {
        return maxLineNumberForPage;
    }

    public static void setMaxLineNumberForPage(int maxLineNumberForPage) {
        EpbSharedObjects.maxLineNumberForPage = maxLineNumberForPage;
    }

    /**
     * Private so the class is used only through its static members.
     */
    private EpbSharedObjects() {
    }
}
