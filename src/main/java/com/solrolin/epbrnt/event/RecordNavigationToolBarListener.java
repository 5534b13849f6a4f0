package com.solrolin.epbrnt.event;

import com.solrolin.epbbns.bean.ApplicationHomeVariable;

import java.awt.Container;
import java.util.EventListener;

/**
 * The application that a record navigation tool bar drives.
 */
public interface RecordNavigationToolBarListener extends EventListener {

    public void recordNavigationToolBarEventReceived(RecordNavigationToolBarEvent recordNavigationToolBarEvent);

    public ApplicationHomeVariable getApplicationHomeVariable();

    // false refuses to save the current record
    public boolean validationPassed();

    // writes what the UI holds into the current record
    public void synchronizeUi();

    public void resetTitleWithApplicationHomeVariable();

    public Class getComponentBindingSourceType();

    public Container getResidingContainer();
}
