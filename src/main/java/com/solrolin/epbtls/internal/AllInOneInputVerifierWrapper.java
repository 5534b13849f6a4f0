package com.solrolin.epbtls.internal;

import javax.swing.InputVerifier;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * The verifier of a required field: it fails while the field is empty.
 */
public class AllInOneInputVerifierWrapper extends InputVerifier {

    @Override
    public boolean verify(JComponent input) {
        if (input instanceof JTextComponent) {
            return ((JTextComponent) input).getText().trim().length() != 0;
        } else if (input instanceof JComboBox) {
            return ((JComboBox) input).getSelectedItem() != null;
        }
        return true;
    }
}
