/*
 * Holds a caller-supplied list whose items are entities or BigDecimal REC_KEYs, along with a
 * current position and an action state, and drives all three through eleven buttons that share one
 * action listener. Each change of position or state follows the same order: update the fields,
 * call resetButtons to enable what the new state allows, then fire a non-exit event so listeners
 * can refresh. A save asks every listener to validate, then to synchronize the UI, and only then
 * persists. A delete goes through a web service, and removeEntityBeanWithRecKey must also succeed
 * before the item leaves the list. Errors are logged and shown in an error box rather than thrown.
 */
package com.solrolin.epbrnt.ui;

import com.epb.ap.ReturnValueManager;
import com.epb.pst.entity.EpMsg;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;
import com.solrolin.epbbns.util.EpbBeansUtility;
import com.solrolin.epbett.util.EpbCommonQueryUtility;
import com.solrolin.epbfrw.EpbSharedObjects;
import com.solrolin.epbglb.EpbGlobalSetting;
import com.solrolin.epbmsg.EpbExceptionMessenger;
import com.solrolin.epbmsg.EpbSimpleMessenger;
import com.solrolin.epbrnt.event.RecordNavigationToolBarEvent;
import com.solrolin.epbrnt.event.RecordNavigationToolBarListener;
import com.solrolin.epbtls.EpbApplicationUtility;
import com.solrolin.epbwsc.EpbWebServiceConsumer;
import com.solrolin.epbwsc.util.ReturnValueManagerFormatter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;

/**
 * Tool bar of a detail dialog. It controls the caller's list of records (entities, or REC_KEYs
 * resolved to entities when first shown), moves through them, and adds, edits, saves, cancels and
 * deletes the current one, telling its listeners after each change.
 */
public class RecordNavigationToolBar extends JToolBar {

    /**
     * Passed to getMessage with the id "MSG_ID_1" when asking for the delete confirmation text.
     */
    public static final String MSG_ID_1 = "Confirm Delete?";
    /**
     * Passed to getMessage with the id "MSG_ID_2" when the delete web service call returns null.
     */
    public static final String MSG_ID_2 = "Error talking to web service";

    /**
     * NEW marks a record appended by doNew and not yet saved, so Cancel removes it; EDIT marks an
     * existing record, so Cancel reads it back.
     */
    public enum RecordNavigationToolBarActionState {
        NEW, EDIT, VIEW
    }

    /**
     * Public, so callers can reach single buttons, but resetButtons overwrites their enabled state
     * after every change.
     */
    public final JButton firstButton = new JButton("First");
    public final JButton previousButton = new JButton("Previous");
    public final JButton nextButton = new JButton("Next");
    public final JButton lastButton = new JButton("Last");
    public final JButton newButton = new JButton("New");
    public final JButton editButton = new JButton("Edit");
    public final JButton deleteButton = new JButton("Delete");
    public final JButton saveButton = new JButton("Save");
    public final JButton saveAndNewButton = new JButton("Save and New");
    public final JButton cancelButton = new JButton("Cancel");
    public final JButton exitButton = new JButton("Exit");

    /**
     * Called in registration order, and each broadcast iterates over a copy of the list.
     */
    private final List<RecordNavigationToolBarListener> recordNavigationToolBarListeners = new ArrayList<RecordNavigationToolBarListener>();
    /**
     * Used to create blank records in doNew and to look up entities by REC_KEY; it is null until
     * prepare runs, so New before then ends in the error box.
     */
    private Class controlledEntityClass;
    /**
     * After prepare, this is the caller's own list and not a copy, so additions, removals and
     * REC_KEY replacements made here are visible to the caller; it must be mutable.
     */
    private List controlledEntityInstances = new ArrayList();
    /**
     * -1 means no record is current; every reader range-checks this against the list size.
     */
    private int currentRecordPosition = -1;
    private RecordNavigationToolBarActionState currentActionState = RecordNavigationToolBarActionState.VIEW;
    /**
     * Supplies the charset and user id sent with a delete; it is a fresh instance until
     * setApplicationHomeVariable replaces it.
     */
    private ApplicationHomeVariable applicationHomeVariable = new ApplicationHomeVariable();

    public RecordNavigationToolBar() {
        setFloatable(false);
        ActionListener actionListener = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Buttons are told apart by identity, since one listener serves all eleven.
                Object source = e.getSource();
                if (source == firstButton) {
                    moveTo(0);
                } else if (source == previousButton) {
                    // moveTo ignores targets outside the list, so Previous at 0 or Next at the end
                    // does nothing.
                    moveTo(currentRecordPosition - 1);
                } else if (source == nextButton) {
                    moveTo(currentRecordPosition + 1);
                } else if (source == lastButton) {
                    // On an empty list this is -1, which moveTo rejects.
                    moveTo(controlledEntityInstances.size() - 1);
                } else if (source == newButton) {
                    doNew();
                } else if (source == editButton) {
                    doEdit();
                } else if (source == deleteButton) {
                    doDelete();
                } else if (source == saveButton) {
                    saveCurrentRecord();
                } else if (source == saveAndNewButton) {
                    // New starts only after a successful save; a failed validation or persist
                    // leaves the current record in its editing state.
                    if (saveCurrentRecord()) {
                        doNew();
                    }
                } else if (source == cancelButton) {
                    doCancel();
                } else if (source == exitButton) {
                    // No save or cancel is done here; the exit event goes straight to the
                    // listeners with the state unchanged.
                    fireRecordNavigationToolBarEvent(new RecordNavigationToolBarEvent(RecordNavigationToolBar.this, true));
                }
            }
        };
        for (JButton button : new JButton[] {firstButton, previousButton, nextButton, lastButton, newButton, editButton,
            deleteButton, saveButton, saveAndNewButton, cancelButton, exitButton}) {
            button.setFocusable(false);
            button.addActionListener(actionListener);
            add(button);
        }
        // Sets the initial enabled states: with the list empty and the position at -1, only New is
        // enabled, besides Exit, which resetButtons never changes.
        resetButtons();
    }

    /**
     * Takes control of the list: the record at the position becomes current, in the state given;
     * NEW adds a blank record at the end instead.
     */
    public void prepare(Class controlledEntityClass, List controlledEntityInstances, int initialPosition, RecordNavigationToolBarActionState initialActionState) {
        // The position is taken as given, without a range check, and an out-of-range value leaves
        // no record current. For example, a list of 3 with initialPosition 1 and VIEW enables all
        // four navigation buttons.
        this.controlledEntityClass = controlledEntityClass;
        this.controlledEntityInstances = controlledEntityInstances;
        // For NEW, initialPosition is ignored: doNew appends a blank record, selects it and fires
        // the event itself.
        if (RecordNavigationToolBarActionState.NEW.equals(initialActionState)) {
            doNew();
        } else {
            currentRecordPosition = initialPosition;
            currentActionState = initialActionState;
            resetButtons();
            fireRecordNavigationToolBarEvent();
        }
    }

    public void addRecordNavigationToolBarListener(RecordNavigationToolBarListener recordNavigationToolBarListener) {
        recordNavigationToolBarListeners.add(recordNavigationToolBarListener);
    }

    public void removeRecordNavigationToolBarListener(RecordNavigationToolBarListener recordNavigationToolBarListener) {
        recordNavigationToolBarListeners.remove(recordNavigationToolBarListener);
    }

    public void setApplicationHomeVariable(ApplicationHomeVariable applicationHomeVariable) {
        this.applicationHomeVariable = applicationHomeVariable;
    }

    /**
     * Returns the live list, so callers see additions, removals and REC_KEYs replaced by entities.
     */
    public List getControlledEntityInstances() {
        return controlledEntityInstances;
    }

    public int getCurrentRecordPosition() {
        return currentRecordPosition;
    }

    public RecordNavigationToolBarActionState getCurrentActionState() {
        return currentActionState;
    }

    // a REC_KEY in the list is read once and replaced by its entity
    public Object getCurrentEntityInstance() {
        // Covers -1, an emptied list, and a position left stale by removals.
        if (currentRecordPosition < 0 || currentRecordPosition >= controlledEntityInstances.size()) {
            return null;
        }
        Object entityInstance = controlledEntityInstances.get(currentRecordPosition);
        // Only BigDecimal items are treated as REC_KEYs; any other object is returned as it is.
        if (entityInstance instanceof BigDecimal) {
            entityInstance = EpbApplicationUtility.findEntityBeanWithRecKey(controlledEntityClass, (BigDecimal) entityInstance);
            if (entityInstance != null) {
                // Stored back into the list so later calls skip the lookup; when the lookup gives
                // null, the key stays and is looked up again next time.
                controlledEntityInstances.set(currentRecordPosition, entityInstance);
            }
        }
        return entityInstance;
    }

    /**
     * Public, so a caller can ask listeners to refresh without any change of position or state.
     */
    public void fireRecordNavigationToolBarEvent() {
        fireRecordNavigationToolBarEvent(new RecordNavigationToolBarEvent(this, false));
    }

    private void fireRecordNavigationToolBarEvent(RecordNavigationToolBarEvent recordNavigationToolBarEvent) {
        // Iterates over a copy, so listeners can register or unregister during the broadcast.
        for (RecordNavigationToolBarListener recordNavigationToolBarListener : new ArrayList<RecordNavigationToolBarListener>(recordNavigationToolBarListeners)) {
            recordNavigationToolBarListener.recordNavigationToolBarEventReceived(recordNavigationToolBarEvent);
        }
    }

    /**
     * Validates, takes the UI into the current record and writes it to the database.
     *
     * @return true when saved
     */
    public boolean saveCurrentRecord() {
        try {
            for (RecordNavigationToolBarListener recordNavigationToolBarListener : new ArrayList<RecordNavigationToolBarListener>(recordNavigationToolBarListeners)) {
                // Stops at the first listener that refuses: later listeners are not asked, and
                // nothing is synchronized or persisted.
                if (!recordNavigationToolBarListener.validationPassed()) {
                    return false;
                }
            }
            // Runs only after every listener has passed validation, so a refused save leaves the
            // record as it was.
            for (RecordNavigationToolBarListener recordNavigationToolBarListener : new ArrayList<RecordNavigationToolBarListener>(recordNavigationToolBarListeners)) {
                recordNavigationToolBarListener.synchronizeUi();
            }
            // A false result keeps the NEW or EDIT state and fires no event, so the user can try
            // again.
            if (!EpbApplicationUtility.persistEntityBeanWithRecKey(Arrays.asList(getCurrentEntityInstance()))) {
                return false;
            }
            currentActionState = RecordNavigationToolBarActionState.VIEW;
            resetButtons();
            fireRecordNavigationToolBarEvent();
            return true;
        } catch (Throwable th) {
            Logger.getLogger(RecordNavigationToolBar.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), th.getMessage(), th);
            EpbExceptionMessenger.showExceptionMessage(th);
            return false;
        }
    }

    // a new record leaves the list, an edited one is read back from the database
    public void doCancel() {
        try {
            // The blank record appended by doNew is removed. For example, with 4 items and the new
            // one at 3, the size becomes 3 and the position min(3, 2) = 2; if the new record was
            // the only item, the position becomes -1.
            if (RecordNavigationToolBarActionState.NEW.equals(currentActionState)) {
                controlledEntityInstances.remove(currentRecordPosition);
                currentRecordPosition = Math.min(currentRecordPosition, controlledEntityInstances.size() - 1);
            } else if (RecordNavigationToolBarActionState.EDIT.equals(currentActionState)) {
                Object entityInstance = getCurrentEntityInstance();
                // The entity found by its REC_KEY and the listed instance are passed to
                // copyContent, so the list keeps the same object; when no stored entity is found,
                // nothing is copied.
                Object storedEntityInstance = EpbApplicationUtility.findEntityBeanWithRecKey(controlledEntityClass, EpbBeansUtility.parseRecKey(entityInstance));
                if (storedEntityInstance != null) {
                    EpbBeansUtility.copyContent(storedEntityInstance, entityInstance);
                }
            }
            // Also reached in VIEW, where Cancel only refreshes the buttons and the listeners.
            currentActionState = RecordNavigationToolBarActionState.VIEW;
            resetButtons();
            fireRecordNavigationToolBarEvent();
        } catch (Throwable th) {
            Logger.getLogger(RecordNavigationToolBar.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), th.getMessage(), th);
            EpbExceptionMessenger.showExceptionMessage(th);
        }
    }

    private void doNew() {
        try {
            // newInstance needs an accessible no-argument constructor; any failure, including a
            // null class before prepare, ends in the error box with the list unchanged.
            controlledEntityInstances.add(controlledEntityClass.newInstance());
            // The blank record always goes at the end, wherever the current position was.
            currentRecordPosition = controlledEntityInstances.size() - 1;
            currentActionState = RecordNavigationToolBarActionState.NEW;
            resetButtons();
            fireRecordNavigationToolBarEvent();
        } catch (Throwable th) {
            Logger.getLogger(RecordNavigationToolBar.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), th.getMessage(), th);
            EpbExceptionMessenger.showExceptionMessage(th);
        }
    }

    private void doEdit() {
        // Resolves a REC_KEY along the way; with no current record, nothing happens.
        if (getCurrentEntityInstance() == null) {
            return;
        }
        currentActionState = RecordNavigationToolBarActionState.EDIT;
        resetButtons();
        fireRecordNavigationToolBarEvent();
    }

    private void doDelete() {
        try {
            Object entityInstance = getCurrentEntityInstance();
            if (entityInstance == null) {
                return;
            }
            // The text and title of the confirmation box come from the message lookup for this
            // class and id.
            EpMsg epMsg = EpbCommonQueryUtility.getMessage(EpbSharedObjects.getCharset(), "EPBRNT", RecordNavigationToolBar.class.getSimpleName(), "MSG_ID_1", MSG_ID_1, "Delete");
            // Any answer except Yes, including closing the box, stops the delete here.
            if (EpbSimpleMessenger.showSimpleConfirmation(this, epMsg.getMsg(), epMsg.getMsgTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                return;
            }
            // Sends the table name, REC_KEY and time stamp parsed from the entity, together with
            // the home charset, the home user id and the shared site number.
            ReturnValueManager returnValueManager = new EpbWebServiceConsumer().consumeDelete(applicationHomeVariable.getHomeCharset(), EpbSharedObjects.getSiteNum(), applicationHomeVariable.getHomeUserId(),
                    EpbBeansUtility.parseTableAnnotation(entityInstance), EpbBeansUtility.parseRecKey(entityInstance), EpbBeansUtility.parseTimeStamp(entityInstance));
            // A null result shows the MSG_ID_2 text and leaves the list as it is.
            if (returnValueManager == null) {
                epMsg = EpbCommonQueryUtility.getMessage(EpbSharedObjects.getCharset(), "EPBRNT", RecordNavigationToolBar.class.getSimpleName(), "MSG_ID_2", MSG_ID_2, null);
                EpbSimpleMessenger.showSimpleMessage(epMsg.getMsg());
                return;
            }
            // Any message id other than OK is shown formatted, and nothing is removed.
            if (!returnValueManager.getMsgID().equals("OK")) {
                EpbSimpleMessenger.showSimpleMessage(ReturnValueManagerFormatter.getFormattedReturnValueManagerInformation(returnValueManager));
                return;
            }
            // The list changes only after both the service and removeEntityBeanWithRecKey have
            // succeeded.
            if (!EpbApplicationUtility.removeEntityBeanWithRecKey(Arrays.asList(entityInstance))) {
                return;
            }
            // The state stays VIEW. For example, deleting position 2 of 3 leaves 2 items with the
            // position at min(2, 1) = 1; deleting the only record gives -1 and disables Edit and
            // Delete.
            controlledEntityInstances.remove(currentRecordPosition);
            currentRecordPosition = Math.min(currentRecordPosition, controlledEntityInstances.size() - 1);
            resetButtons();
            fireRecordNavigationToolBarEvent();
        } catch (Throwable th) {
            Logger.getLogger(RecordNavigationToolBar.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), th.getMessage(), th);
            EpbExceptionMessenger.showExceptionMessage(th);
        }
    }

    private void moveTo(int position) {
        // A target outside the list keeps the position and fires nothing.
        if (position < 0 || position >= controlledEntityInstances.size()) {
            return;
        }
        currentRecordPosition = position;
        resetButtons();
        fireRecordNavigationToolBarEvent();
    }

    // navigation, New, Edit and Delete while viewing; Save, Save and New and Cancel while editing
    private void resetButtons() {
        // For example, 5 records at position 0 while viewing turn First and Previous off and Next
        // and Last on.
        boolean viewing = RecordNavigationToolBarActionState.VIEW.equals(currentActionState);
        boolean recordShown = currentRecordPosition >= 0 && currentRecordPosition < controlledEntityInstances.size();
        firstButton.setEnabled(viewing && currentRecordPosition > 0);
        previousButton.setEnabled(viewing && currentRecordPosition > 0);
        nextButton.setEnabled(viewing && currentRecordPosition < controlledEntityInstances.size() - 1);
        lastButton.setEnabled(viewing && currentRecordPosition < controlledEntityInstances.size() - 1);
        newButton.setEnabled(viewing);
        editButton.setEnabled(viewing && recordShown);
        deleteButton.setEnabled(viewing && recordShown);
        saveButton.setEnabled(!viewing);
        saveAndNewButton.setEnabled(!viewing);
        cancelButton.setEnabled(!viewing);
    }
}
