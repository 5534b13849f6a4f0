/*
 * Installs a key binding on a window's root pane. When the keys are pressed, it walks every
 * binding in a beans binding group and collects the distinct source objects whose class carries
 * the JPA Table annotation. It then turns each one into an INSERT line and puts the result on the
 * system clipboard. Collection sources are walked item by item. Failures, whether during
 * installation or when the keys are pressed, are logged and shown in an error box.
 */
package com.solrolin.epbtls;

import com.solrolin.epbbns.util.EpbBeansUtility;
import com.solrolin.epbglb.EpbGlobalSetting;
import com.solrolin.epbmsg.EpbExceptionMessenger;

import java.awt.Container;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.persistence.Table;
import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;

import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;

/**
 * Functions added to an application's window.
 */
public class EpbFunctionProvider {

    // Ctrl+Shift+G puts an SQL INSERT statement for each entity bound in the group on the clipboard
    public static void provideScriptGenerationFunctionFor(Container container, final BindingGroup bindingGroup) {
        try {
            // Only windows with a root pane, such as JFrame or JDialog, get the binding; any other
            // container, or a null group, is ignored without a message.
            if (!(container instanceof RootPaneContainer) || bindingGroup == null) {
                return;
            }
            JRootPane rootPane = ((RootPaneContainer) container).getRootPane();
            // WHEN_IN_FOCUSED_WINDOW fires wherever focus is inside the window, and putting the
            // same key stroke again replaces the earlier entry.
            rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                    KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK), "generateScript");
            rootPane.getActionMap().put("generateScript", new AbstractAction() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        List<Object> entityInstances = new ArrayList<Object>();
                        // The group is read when the keys are pressed, not at installation, so
                        // bindings added later are included.
                        for (Binding binding : bindingGroup.getBindings()) {
                            Object sourceObject = binding.getSourceObject();
                            // A single source is wrapped in a list so both shapes share one loop;
                            // a null source becomes a one-item list that the null check then
                            // skips.
                            for (Object entityInstance : sourceObject instanceof Collection ? (Collection) sourceObject : Arrays.asList(sourceObject)) {
                                // contains compares with equals, so two equal entities give a
                                // single statement; objects whose class lacks Table are skipped.
                                if (entityInstance != null && entityInstance.getClass().getAnnotation(Table.class) != null && !entityInstances.contains(entityInstance)) {
                                    entityInstances.add(entityInstance);
                                }
                            }
                        }
                        StringBuilder scriptStringBuilder = new StringBuilder();
                        for (Object entityInstance : entityInstances) {
                            scriptStringBuilder.append(getInsertStatement(entityInstance)).append("\n");
                        }
                        // Replaces the clipboard contents; when no entity is found, the clipboard
                        // gets an empty string.
                        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(scriptStringBuilder.toString()), null);
                    } catch (Throwable th) {
                        Logger.getLogger(EpbFunctionProvider.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), th.getMessage(), th);
                        EpbExceptionMessenger.showExceptionMessage(th);
                    }
                }
            });
        } catch (Throwable th) {
            Logger.getLogger(EpbFunctionProvider.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), th.getMessage(), th);
            EpbExceptionMessenger.showExceptionMessage(th);
        }
    }

    /**
     * Columns and values are built in one pass over the same map, so their orders match. For
     * example, entries CODE=A'B, QTY=3 and NOTE=null for table T give INSERT INTO T (CODE, QTY,
     * NOTE) VALUES ('A''B', 3, NULL);
     */
    private static String getInsertStatement(Object entityInstance) {
        StringBuilder columnsStringBuilder = new StringBuilder();
        StringBuilder valuesStringBuilder = new StringBuilder();
        for (Map.Entry<String, Object> entry : EpbBeansUtility.toColumnToValueMapping(entityInstance).entrySet()) {
            Object value = entry.getValue();
            columnsStringBuilder.append(columnsStringBuilder.length() == 0 ? "" : ", ").append(entry.getKey());
            valuesStringBuilder.append(valuesStringBuilder.length() == 0 ? "" : ", ");
            if (value == null) {
                valuesStringBuilder.append("NULL");
            } else if (value instanceof Number) {
                // Written with toString, so a BigDecimal can appear in exponent form such as 1E+3.
                valuesStringBuilder.append(value);
            } else if (value instanceof Date) {
                // Formatted to the millisecond in the JVM's default time zone.
                valuesStringBuilder.append("TIMESTAMP '").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format((Date) value)).append("'");
            } else {
                // Any other value is quoted from its toString with single quotes doubled, so it's
                // becomes 'it''s'.
                valuesStringBuilder.append("'").append(value.toString().replace("'", "''")).append("'");
            }
        }
        return "INSERT INTO " + EpbBeansUtility.parseTableAnnotation(entityInstance) + " (" + columnsStringBuilder + ") VALUES (" + valuesStringBuilder + ");";
    }

    private EpbFunctionProvider() {
    }
}
