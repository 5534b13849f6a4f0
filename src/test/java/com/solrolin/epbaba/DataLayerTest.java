/*
 * Checks the data layer under the master applications: query modules with default and assembled
 * criteria, free-text search clauses, context values, column lookup, native SQL assembly, message
 * lookup, number binding conversion, mapping of null columns to primitives, and inserting or
 * updating by record key. Most tests call the utility classes directly against the per-test
 * database and compare organization ids, generated SQL text or values read back with plain SQL.
 * Calls that can raise a modal message box run on another thread or through later, and the test
 * answers or watches for the box from its own thread.
 */
package com.solrolin.epbaba;

import com.epb.framework.ApplicationHome;
import com.epb.pst.entity.EpOrg;
import com.solrolin.epbaba.example.OrgMasterApplication;
import com.solrolin.epbaba.module.QueryModule;
import com.solrolin.epbaba.util.ColumnFinder;
import com.solrolin.epbaba.util.SqlAssembler;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;
import com.solrolin.epbtls.EpbApplicationUtility;
import com.solrolin.epbtls.internal.AssembledQueryPackage;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Table;
import javax.swing.JTextField;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * Queries, search clauses, context values, column names and the persistence rules under them.
 */
public class DataLayerTest extends EpbTestSupport {

    /**
     * Turns a result list into organization ids in list order; any element that is not an EpOrg
     * throws ClassCastException.
     */
    private static List<Object> orgIds(List entityInstances) {
        List<Object> orgIds = new ArrayList<Object>();
        for (Object entityInstance : entityInstances) {
            orgIds.add(((EpOrg) entityInstance).getOrgId());
        }
        return orgIds;
    }

    @Test
    public void queryModuleQueriesWithCriteriasInOrder() throws Exception {
        QueryModule queryModule = new QueryModule();
        queryModule.setEntityClass(EpOrg.class);
        // The default criteria limit every query to sysFlg 'N', independent of the assembled
        // criteria set below.
        queryModule.setDefaultWhereClauseColumnNames(new String[] {"sysFlg"});
        queryModule.setDefaultWhereClauseColumnValues(new Object[] {'N'});
        queryModule.setAssembledWhereClauseColumnNames(new String[] {"name", "recKey"});
        // Names and values pair by index: name LIKE "%th%" and recKey = 3 together leave only
        // ORG2.
        queryModule.setAssembledWhereClauseColumnValues(new Object[] {"%th%", new BigDecimal(3)});
        queryModule.setOrderByClauseColumnNames(new String[] {"orgId"});
        // DESC on orgId is why the broader second query lists ORG2 before ORG1.
        queryModule.setOrderByClauseColumnOrderings(new AbstractMasterEpbApplication.Ordering[] {AbstractMasterEpbApplication.Ordering.DESC});
        assertEquals(true, queryModule.queryWithCriterias());
        assertEquals(Arrays.asList("ORG2"), orgIds(queryModule.getResultList()));
        // Replacing the assembled criteria while the defaults, ordering and entity class stay set
        // shows that each query rebuilds its clause from the current arrays.
        queryModule.setAssembledWhereClauseColumnNames(new String[] {"name"});
        queryModule.setAssembledWhereClauseColumnValues(new Object[] {"%th%"});
        queryModule.queryWithCriterias();
        assertEquals(Arrays.asList("ORG2", "ORG1"), orgIds(queryModule.getResultList()));
        QueryModule.main(new String[0]);
    }

    @Test
    public void searchClauseCoversTextNumberAndDateColumns() throws Exception {
        // These setup rows add REC_KEY and TIME_STAMP to the searchable columns of EPORG, beside
        // the ORG_ID and NAME columns already searched.
        execute("INSERT INTO MASTER_QUERY_SETUP VALUES (3, 'EPORG', 'REC_KEY', 'N', 3)");
        execute("INSERT INTO MASTER_QUERY_SETUP VALUES (4, 'EPORG', 'TIME_STAMP', 'D', 4)");
        String[] searchText = {"ead off"};
        OrgMasterApplication orgMaster = onEdt(() -> new OrgMasterApplication() {
            @Override
            protected String getSearchText() {
                return searchText[0];
            }
        });
        // The search text "ead off" is upper-cased and its space becomes %, with % at both ends,
        // giving '%EAD%OFF%' for every searched column.
        String searchClause = orgMaster.getSearchClause(true, true);
        // Text columns are upper-cased, the numeric REC_KEY is turned to trimmed text first, and
        // TIME_STAMP is compared as it stands, each with a backslash escape.
        assertEquals("(UPPER(ORG_ID) LIKE '%EAD%OFF%' ESCAPE '\\'  OR UPPER(NAME) LIKE '%EAD%OFF%' ESCAPE '\\'  OR UPPER(TRIM(TO_CHAR(REC_KEY,'99999999999999.999999'))) LIKE '%EAD%OFF%' ESCAPE '\\'"
                + "  OR TIME_STAMP LIKE '%EAD%OFF%' ESCAPE '\\' )", searchClause);
        // Only HQ's row matches the clause built from "ead off".
        assertEquals("HQ", queryValue("SELECT ORG_ID FROM EP_ORG WHERE " + searchClause));
        searchText[0] = "4";
        // With the flags changed and ORG4 left out, the first row matching "4" is ORG3.
        assertEquals("ORG3", queryValue("SELECT ORG_ID FROM EP_ORG WHERE " + orgMaster.getSearchClause(false, true) + " AND ORG_ID <> 'ORG4'"));
        searchText[0] = " ";
        // Whitespace-only text yields an empty clause rather than one matching everything.
        assertEquals("", orgMaster.getSearchClause(true, true));
    }

    @Test
    public void contextValuesComeFromTheHome() throws Exception {
        OrgMasterApplication orgMaster = onEdt(OrgMasterApplication::new);
        assertEquals(ApplicationHome.CONTEXT_NAME_APPLICATION_HOME, orgMaster.getConextName());
        // The home variable carries the logged-in user, ADMIN, as set up by the shell login.
        assertEquals("ADMIN", ((ApplicationHomeVariable) orgMaster.getContextValue(OrgMasterApplication.VALUE_ID_HOME)).getHomeUserId());
        // Keys are looked up by name; an unknown key such as siteNum yields null rather than an
        // error.
        assertEquals(Arrays.asList("EPORG", "E", "HQ01", "HQ", "ADMIN", null), Arrays.asList(orgMaster.getContextValue("appCode"),
                orgMaster.getContextValue("charset"), orgMaster.getContextValue("locId"), orgMaster.getContextValue("orgId"),
                orgMaster.getContextValue("userId"), orgMaster.getContextValue("siteNum")));
    }

    @Test
    public void columnFinderNamesTheShownProperty() throws Exception {
        AbstractMasterEpbApplication orgMaster = onEdt(OrgMasterApplication::new);
        // Binding index 1 yields the property name, while index 7 yields a database column name,
        // REC_KEY.
        assertEquals("name", ColumnFinder.findColumnName(orgMaster.getFactualBindingGroup(), 1));
        assertEquals("REC_KEY", ColumnFinder.findColumnName(orgMaster.getFactualBindingGroup(), 7));
    }

    @Test
    public void sqlAssemblyHandlesNullsNullabilitiesAndBadArguments() throws Exception {
        // Null values and nullable flags change the clause: a null orgId becomes IS NULL, and name
        // "HQ" with its flag true also accepts NULL and the empty string.
        SqlAssembler sqlAssembler = SqlAssembler.getNativeQueryStringAndParameterList(EpOrg.class, new String[] {"orgId", "name"}, new Object[] {null, "HQ"},
                new boolean[] {false, true}, new String[] {"recKey"}, new Object[] {null}, new String[] {"name"}, new AbstractMasterEpbApplication.Ordering[] {AbstractMasterEpbApplication.Ordering.ASC});
        assertEquals("SELECT * FROM EP_ORG  WHERE  (ORG_ID IS NULL)  AND  (NAME = ? OR NAME IS NULL OR NAME = '')  AND  (REC_KEY IS NULL)  ORDER BY  NAME ASC",
                sqlAssembler.getNativeQueryString());
        // Only non-null values become parameters, so one "?" means one parameter.
        assertEquals(Arrays.asList("HQ"), sqlAssembler.getParameterList());

        // Each column takes its own operator; the one-element nullable array applies only to name,
        // and the ordering flags map false to DESC and true to ASC.
        AssembledQueryPackage assembledQueryPackage = EpbApplicationUtility.getAssembledQueryPackage(EpOrg.class, new String[] {"name", "sysFlg", "orgId"},
                new String[] {"=", "=", ">"}, new Object[] {"X", null, "A"}, new boolean[] {true}, new String[] {"orgId", "name"}, new boolean[] {false, true});
        assertEquals("SELECT * FROM EP_ORG WHERE (NAME = ? OR NAME IS NULL) AND (SYS_FLG IS NULL) AND (ORG_ID > ?) ORDER BY ORG_ID DESC, NAME ASC",
                assembledQueryPackage.getJpqlQueryString());
        assertEquals(Arrays.asList("X", "A"), assembledQueryPackage.getParameterList());

        // Each failing call shows a modal message box, so it runs on its own thread while this
        // thread answers the box.
        SqlAssembler[] failed = new SqlAssembler[2];
        // One column name with no values makes the paired arrays differ in length.
        new Thread(() -> failed[0] = SqlAssembler.getNativeQueryStringAndParameterList(EpOrg.class, new String[] {"orgId"}, new Object[0],
                new String[0], new Object[0], new String[0], new AbstractMasterEpbApplication.Ordering[0])).start();
        answer("The paired arrays are of different sizes", "OK");
        new Thread(() -> failed[1] = SqlAssembler.getNativeQueryStringAndParameterList(EpOrg.class, null, new Object[0],
                new String[0], new Object[0], new String[0], new AbstractMasterEpbApplication.Ordering[0])).start();
        answer("Null argument found", "OK");
        // Both threads must have returned before their results are read.
        waitUntil(() -> failed[0] != null && failed[1] != null);
        // A failed assembly still returns an object, but its query string is null.
        assertNull(failed[0].getNativeQueryString());
        assertNull(failed[1].getNativeQueryString());
    }

    @Test
    public void messageComesFromEpMsgElseTheDefault() throws Exception {
        // The message row is stored for charset 'E', the session's charset, under the module's
        // MSG_ID_9.
        execute("INSERT INTO EP_MSG VALUES (1, 'E', 'EPBABA', 'MasterFunctionModule', 'MSG_ID_9', 'Pick one row first', 'Hint')");
        openMaster();
        queryAndWait(5);
        press("View");
        answer("Pick one row first", "OK");
        // After the charset changes to 'C' no row matches the session, so the built-in text is
        // shown instead.
        execute("UPDATE EP_MSG SET CHARSET = 'C'");
        press("View");
        answer("Please select a record", "OK");
    }

    @Test
    public void numberFieldTakesItsExactTypeAndEmptyTextAsNull() throws Exception {
        EpOrg epOrg = new EpOrg();
        JTextField recKeyTextField = onEdt(JTextField::new);
        BindingGroup bindingGroup = new BindingGroup();
        bindingGroup.addBinding(Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
                epOrg, ELProperty.create("${recKey}"), recKeyTextField, BeanProperty.create("text")));
        bindingGroup.bind();
        // Must run after bind, since it adjusts the converters of bindings already in the group.
        EpbApplicationUtility.adjustNumberToStringConvertorSourceType(bindingGroup);
        onEdt(() -> {
            recKeyTextField.setText("7");
            return null;
        });
        // The typed text "7" arrives as BigDecimal 7, the exact type of recKey.
        assertEquals(new BigDecimal(7), epOrg.getRecKey());
        onEdt(() -> {
            recKeyTextField.setText("");
            return null;
        });
        // Clearing the field stores null rather than zero or a parse error.
        assertNull(epOrg.getRecKey());
    }

    /**
     * Maps two columns onto primitive fields whose starting values, -1 and 'X', differ from the
     * zero values, so the test can see that null columns overwrite them.
     */
    @Table(name = "MASTER_QUERY_SETUP")
    public static class PrimitiveSetup {
        @Column(name = "SORT_NUM")
        int sortNum = -1;
        @Column(name = "DATA_TYPE")
        char dataType = 'X';

        public void setSortNum(int sortNum) {
            this.sortNum = sortNum;
        }

        public void setDataType(char dataType) {
            this.dataType = dataType;
        }
    }

    @Test
    public void nullColumnGivesAPrimitiveFieldItsZero() throws Exception {
        execute("INSERT INTO MASTER_QUERY_SETUP VALUES (9, 'EPORG', 'NAME', NULL, NULL)");
        List[] rows = new List[1];
        // Runs through later so that an error box from the mapping can show without blocking this
        // thread.
        later(() -> rows[0] = EpbApplicationUtility.getEntityBeanResultList(PrimitiveSetup.class, "SELECT * FROM MASTER_QUERY_SETUP WHERE REC_KEY = 9", new ArrayList<Object>()));
        // Stops waiting on either outcome, and the next line turns an error box into a failure.
        waitUntil(() -> rows[0] != null || isShowing("Error"));
        assertFalse(onEdt(() -> isShowing("Error")));
        assertEquals(0, ((PrimitiveSetup) rows[0].get(0)).sortNum);
        assertEquals('\0', ((PrimitiveSetup) rows[0].get(0)).dataType);
    }

    @Test
    public void persistInsertsWithTheNextRecKeyAndUpdatesByRecKey() throws Exception {
        EpOrg epOrg = new EpOrg();
        epOrg.setOrgId("ORG9");
        // The five sample rows hold record keys up to 5, so the insert takes 6 and also stamps the
        // time.
        assertEquals(true, EpbApplicationUtility.persistEntityBeanWithRecKey(Arrays.asList(epOrg)));
        assertEquals(new BigDecimal(6), epOrg.getRecKey());
        assertNotNull(epOrg.getTimeStamp());
        epOrg.setName("Ninth");
        // A second persist of the same keyed bean updates in place, so the count stays at six
        // rows.
        EpbApplicationUtility.persistEntityBeanWithRecKey(Arrays.asList(epOrg));
        assertEquals(6L, queryValue("SELECT COUNT(*) FROM EP_ORG"));
        assertEquals("Ninth", ((EpOrg) EpbApplicationUtility.findEntityBeanWithRecKey(EpOrg.class, new BigDecimal(6))).getName());
        // The stored stamp equals the one the bean holds after its last persist.
        assertEquals(epOrg.getTimeStamp().getTime(), ((Timestamp) queryValue("SELECT TIME_STAMP FROM EP_ORG WHERE REC_KEY = 6")).getTime());
    }
}
