package com.epb.framework;

/**
 * A named context that hands out values by their ids.
 */
public interface ValueContext {

    public String getConextName();

    public Object getContextValue(String valueId);
}
