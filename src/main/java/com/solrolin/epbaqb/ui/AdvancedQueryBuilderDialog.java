/*
 * Shows one AdvancedQueryBuilder in a modal dialog and hides itself when the builder's Query is
 * pressed. The builder is kept, so its getters can still be read afterwards.
 */
package com.solrolin.epbaqb.ui;

import com.solrolin.epbaqb.event.AdvancedQueryBuilderEvent;
import com.solrolin.epbaqb.event.AdvancedQueryBuilderListener;
import com.solrolin.epbfrw.EpbSharedObjects;

import javax.swing.JDialog;

/**
 * Modal dialog holding one advanced query builder, closed when its Query is pressed.
 */
public class AdvancedQueryBuilderDialog extends JDialog implements AdvancedQueryBuilderListener {

    private final AdvancedQueryBuilder advancedQueryBuilder = new AdvancedQueryBuilder();

    public AdvancedQueryBuilderDialog() {
        // The owner is the shell frame stored at log-in. Being modal, setVisible(true) blocks its
        // caller until the dialog is hidden.
        super(EpbSharedObjects.getShellFrame(), "Advanced Query", true);
        getContentPane().add(advancedQueryBuilder);
        advancedQueryBuilder.addAdvancedQueryBuilderListener(this);
        setSize(480, 400);
    }

    public AdvancedQueryBuilder getAdvancedQueryBuilder() {
        return advancedQueryBuilder;
    }

    @Override
    public void advancedQueryBuilderEventRecieved(AdvancedQueryBuilderEvent advancedQueryBuilderEvent) {
        setVisible(false);
    }
}
