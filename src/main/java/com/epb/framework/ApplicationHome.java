package com.epb.framework;

/**
 * Names the value context of an application's home (user, org, loc, charset, app code).
 */
public class ApplicationHome {

    public static final String CONTEXT_NAME_APPLICATION_HOME = "ApplicationHome";
}
