/*
 * Contract for an application: its code, input parameters, an override of its home variable, the
 * view to show, its outputs, and hooks run before init, after init and before exit.
 */
package com.solrolin.epbfrw;

import com.solrolin.epbbns.bean.ApplicationHomeVariable;

import java.awt.Container;
import java.util.Map;

/**
 * An application that the shell can open, feed and close.
 */
public interface EpbApplication {

    public String getAppCode();

    public void setParameters(Map<String, Object> parameterMap);

    public void overWriteApplicationHomeVariable(ApplicationHomeVariable applicationHomeVariable);

    public Container getApplicationView();

    public Map<String, Object> getOutputs();

    public void preInit();

    public void postInit();

    public void prepareToExit();
}
