/*
 * Mutable holder of the five values that place a running application: user, org, location, charset
 * and app code. EpbApplicationUtility.initializeApplicationHomeVariable fills it in one call, and
 * the values are later read to title windows and to look up settings.
 */
package com.solrolin.epbbns.bean;

import java.io.Serializable;

/**
 * The home of an application: who runs it, where, in which charset, and which application it is.
 */
public class ApplicationHomeVariable implements Serializable {

    /**
     * Key for the EP_APP and EP_APP_SETTING look-ups.
     */
    private String homeAppCode;
    /**
     * Selects which EP_APP row supplies the app name in the window title.
     */
    private String homeCharset;
    private String homeLocId;
    private String homeOrgId;
    private String homeUserId;

    public String getHomeAppCode() {
        return homeAppCode;
    }

    public void setHomeAppCode(String homeAppCode) {
        this.homeAppCode = homeAppCode;
    }

    public String getHomeCharset() {
        return homeCharset;
    }

    public void setHomeCharset(String homeCharset) {
        this.homeCharset = homeCharset;
    }

    public String getHomeLocId() {
        return homeLocId;
    }

    public void setHomeLocId(String homeLocId) {
        this.homeLocId = homeLocId;
    }

    public String getHomeOrgId() {
        return homeOrgId;
    }

    public void setHomeOrgId(String homeOrgId) {
        this.homeOrgId = homeOrgId;
    }

    public String getHomeUserId() {
        return homeUserId;
    }

    public void setHomeUserId(String homeUserId) {
        this.homeUserId = homeUserId;
    }
}
