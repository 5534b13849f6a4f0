/*
 * Walks the group's table bindings for the column bound at a model index, returning the text
 * between braces in its source property, or REC_KEY when nothing matches.
 */
package com.solrolin.epbaba.util;

import java.util.List;

import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.swingbinding.JTableBinding;

/**
 * A class to find the database column name mapped to the
 * particular coumn index in the given binding group
 *
 */
public class ColumnFinder {
    
    public static String findColumnName(BindingGroup bindingGroup, int modelIndex) {
        // Each call uses a fresh instance, since the finder keeps no state.
        return new ColumnFinder().doFindColumnName(bindingGroup, modelIndex);
    }
    
    private ColumnFinder() {
    }
    
    private String doFindColumnName(BindingGroup bindingGroup, int modelIndex) {
        List<Binding> bindings = bindingGroup.getBindings();
        for (Binding binding : bindings) {
            if (binding instanceof JTableBinding) {
                List<JTableBinding.ColumnBinding> columnBindings = ((JTableBinding) binding).getColumnBindings();
                for (JTableBinding.ColumnBinding columnBinding : columnBindings) {
                    // Only the first match, by binding order and then column order, is used.
                    if (columnBinding.getColumn() == modelIndex) {
                        System.out.println(columnBinding.getSourceProperty());
                        String expression = columnBinding.getSourceProperty().toString();
                        // For a property whose text is "x{NAME}y" this returns NAME; text lacking
                        // '}' makes substring throw StringIndexOutOfBoundsException.
                        return expression.substring(expression.indexOf('{') + 1, expression.indexOf('}'));
                    }
                }
            }
        }
        // Also returned for an empty group or one without table bindings.
        return "REC_KEY";
    }
    
}
