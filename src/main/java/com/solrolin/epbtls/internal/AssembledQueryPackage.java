package com.solrolin.epbtls.internal;

import java.util.List;

/**
 * A native query string with the parameters of its "?" marks, in order.
 */
public class AssembledQueryPackage {

    private final String jpqlQueryString;
    private final List<Object> parameterList;

    public AssembledQueryPackage(String jpqlQueryString, List<Object> parameterList) {
        this.jpqlQueryString = jpqlQueryString;
        this.parameterList = parameterList;
    }

    public String getJpqlQueryString() {
        return jpqlQueryString;
    }

    public List<Object> getParameterList() {
        return parameterList;
    }
}
