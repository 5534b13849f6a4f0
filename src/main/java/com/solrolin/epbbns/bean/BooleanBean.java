/*
 * Holds one editable flag and reports its changes to property change listeners, which is how
 * bindings on it keep components' editable state in step.
 */
package com.solrolin.epbbns.bean;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

/**
 * Bean holding the editable flag that the UI components of a dialog are bound to.
 */
public class BooleanBean implements Serializable {

    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private boolean editable;

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        boolean oldEditable = this.editable;
        this.editable = editable;
        // PropertyChangeSupport fires nothing when old and new values are equal, so setting the
        // same value twice notifies listeners only once.
        propertyChangeSupport.firePropertyChange("editable", oldEditable, editable);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }
}
