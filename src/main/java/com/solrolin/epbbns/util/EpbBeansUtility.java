/*
 * Maps between JavaBean properties, @Column-annotated fields and row data by reflection, and keeps
 * no state of its own. Rows arrive as JDBC metadata plus a value vector, become a column-label
 * map, and are written into a new entity through inject for each @Column field.
 * toColumnToValueMapping goes the other way, reading each field through parse. Every write passes
 * through convertValue, which coerces JDBC or typed-in values to the setter's type. Most methods
 * catch any Throwable, log it, show it to the user and return null or nothing, so callers see null
 * instead of an exception.
 */
package com.solrolin.epbbns.util;

import com.solrolin.epbglb.EpbGlobalSetting;
import com.solrolin.epbmsg.EpbExceptionMessenger;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.invoke.MethodType;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

import javax.persistence.Column;
import javax.persistence.Table;

/**
 * Static helpers working on bean properties and the persistence annotations of entity classes.
 */
public class EpbBeansUtility {

    /**********************************************************************************************
     * persistence annotations
     **********************************************************************************************/
    public static String parseTableAnnotation(Class entityClass) {
        // No @Table on the class gives null.
        Table table = (Table) entityClass.getAnnotation(Table.class);
        return table == null ? null : table.name();
    }

    public static String parseTableAnnotation(Object entityInstance) {
        return parseTableAnnotation(entityInstance.getClass());
    }

    // a name that is no field of the entity class is returned as it is
    public static String parseColumnAnnotation(Class entityClass, String fieldName) {
        // findField also searches superclasses, so an inherited field counts.
        Field field = findField(entityClass, fieldName);
        Column column = field == null ? null : field.getAnnotation(Column.class);
        // With a @Column, for example "orgId" on EpOrg gives "ORG_ID"; an unknown name such as
        // "foo" comes back as "foo".
        return column == null ? fieldName : parseColumnName(field);
    }

    public static BigDecimal parseRecKey(Object entityInstance) {
        // A missing readable recKey is reported to the user and gives null. A value that is not a
        // BigDecimal throws ClassCastException here, outside parse's catch.
        return (BigDecimal) parse(entityInstance, "recKey");
    }

    public static Date parseTimeStamp(Object entityInstance) {
        // Reporting is off, so an entity without a timeStamp property gives null silently.
        return (Date) parse(entityInstance, "timeStamp", false);
    }
    /**********************************************************************************************/



    /**********************************************************************************************
     * bean properties
     **********************************************************************************************/
    public static Object parse(Object bean, String property) {
        return parse(bean, property, true);
    }

    public static Object parse(Object bean, String property, boolean missingPropertyReported) {
        try {
            // A null bean gives null before any reflection and without a message.
            if (bean == null) {
                return null;
            }
            PropertyDescriptor propertyDescriptor = findPropertyDescriptor(bean.getClass(), property);
            // A property that has only a setter counts as missing.
            if (propertyDescriptor == null || propertyDescriptor.getReadMethod() == null) {
                if (missingPropertyReported) {
                    EpbExceptionMessenger.showExceptionMessage(new NoSuchFieldException(bean.getClass().getName() + " has no property " + property));
                }
                return null;
            }
            // A getter that throws is caught below and also yields null, so null can mean either a
            // null value or a failure.
            return propertyDescriptor.getReadMethod().invoke(bean);
        } catch (Throwable th) {
            Logger.getLogger(EpbBeansUtility.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), th.getMessage(), th);
            EpbExceptionMessenger.showExceptionMessage(th);
            return null;
        }
    }

    public static void inject(Object bean, String property, Object value) {
        try {
            // A null bean throws NullPointerException inside the try, so, like a missing property,
            // it is logged and shown rather than thrown to the caller.
            PropertyDescriptor propertyDescriptor = findPropertyDescriptor(bean.getClass(), property);
            if (propertyDescriptor == null || propertyDescriptor.getWriteMethod() == null) {
                throw new NoSuchFieldException(bean.getClass().getName() + " has no writable property " + property);
            }
            // The value is converted to the setter's declared type first; for example the text
            // "12" into an Integer property becomes 12.
            propertyDescriptor.getWriteMethod().invoke(bean, convertValue(value, propertyDescriptor.getPropertyType()));
        } catch (Throwable th) {
            Logger.getLogger(EpbBeansUtility.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), th.getMessage(), th);
            EpbExceptionMessenger.showExceptionMessage(th);
        }
    }

    // copies every property that is readable on the source and writable on the target
    public static void copyContent(Object source, Object target) {
        try {
            // The source's descriptors include "class" from Object; the target's "class" has no
            // setter, so it is skipped below.
            for (PropertyDescriptor sourceDescriptor : Introspector.getBeanInfo(source.getClass()).getPropertyDescriptors()) {
                PropertyDescriptor targetDescriptor = findPropertyDescriptor(target.getClass(), sourceDescriptor.getName());
                if (sourceDescriptor.getReadMethod() == null || targetDescriptor == null || targetDescriptor.getWriteMethod() == null) {
                    continue;
                }
                // A failure on one property ends the loop, and properties already copied stay on
                // the target.
                Object value = sourceDescriptor.getReadMethod().invoke(source);
                targetDescriptor.getWriteMethod().invoke(target, convertValue(value, targetDescriptor.getPropertyType()));
            }
        } catch (Throwable th) {
            Logger.getLogger(EpbBeansUtility.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), th.getMessage(), th);
            EpbExceptionMessenger.showExceptionMessage(th);
        }
    }
    /**********************************************************************************************/



    /**********************************************************************************************
     * entities from rows, and rows from entities
     **********************************************************************************************/
    public static Object buildEntityInstance(Class entityClass, ResultSetMetaData resultSetMetaData, Vector lineVector) {
        try {
            Map<String, Object> columnToValueMapping = new HashMap<String, Object>();
            // JDBC column indexes start at 1 while the vector starts at 0. Labels are used, so
            // column aliases count as column names.
            for (int i = 1; i <= resultSetMetaData.getColumnCount(); i++) {
                columnToValueMapping.put(resultSetMetaData.getColumnLabel(i), lineVector.get(i - 1));
            }
            return buildEntityInstance(entityClass, columnToValueMapping);
        } catch (Throwable th) {
            Logger.getLogger(EpbBeansUtility.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), th.getMessage(), th);
            EpbExceptionMessenger.showExceptionMessage(th);
            return null;
        }
    }

    public static List buildEntityInstanceList(Class entityClass, ResultSetMetaData resultSetMetaData, Vector<Vector> dataVector) {
        List entityInstanceList = new ArrayList();
        for (Vector lineVector : dataVector) {
            // A row that fails becomes a null element, so the list stays as long as dataVector.
            entityInstanceList.add(buildEntityInstance(entityClass, resultSetMetaData, lineVector));
        }
        return entityInstanceList;
    }

    // column names are matched to the @Column names of the entity class regardless of case
    public static Object buildEntityInstance(Class entityClass, Map<String, Object> columnToValueMapping) {
        try {
            // The keys here and the annotation names below are both upper-cased, making the match
            // ignore case. Two keys that differ only in case leave whichever the loop puts last.
            Map<String, Object> upperCaseColumnToValueMapping = new HashMap<String, Object>();
            for (Map.Entry<String, Object> entry : columnToValueMapping.entrySet()) {
                upperCaseColumnToValueMapping.put(entry.getKey().toUpperCase(), entry.getValue());
            }
            // Needs an accessible no-argument constructor.
            Object entityInstance = entityClass.newInstance();
            for (Field field : getColumnFields(entityClass)) {
                String columnName = parseColumnName(field).toUpperCase();
                // Map entries without a matching field are ignored, and fields without a matching
                // entry keep their default.
                if (upperCaseColumnToValueMapping.containsKey(columnName)) {
                    inject(entityInstance, field.getName(), upperCaseColumnToValueMapping.get(columnName));
                }
            }
            return entityInstance;
        } catch (Throwable th) {
            Logger.getLogger(EpbBeansUtility.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), th.getMessage(), th);
            EpbExceptionMessenger.showExceptionMessage(th);
            return null;
        }
    }

    public static Map<String, Object> toColumnToValueMapping(Object entityInstance) {
        // LinkedHashMap keeps the order of getColumnFields, which fixes the column order of the
        // INSERT and UPDATE statements built from this map.
        Map<String, Object> columnToValueMapping = new LinkedHashMap<String, Object>();
        for (Field field : getColumnFields(entityInstance.getClass())) {
            // Reporting is on, so a @Column field without a getter shows a message and maps to
            // null.
            columnToValueMapping.put(parseColumnName(field), parse(entityInstance, field.getName()));
        }
        return columnToValueMapping;
    }
    /**********************************************************************************************/



    /**********************************************************************************************
     * converts a JDBC or typed-in value to the given property type: numbers to each other,
     * text to numbers (empty text is null), to Character and to Boolean, SQL dates to Date; a
     * primitive type takes its zero where the boxed type would take null
     **********************************************************************************************/
    public static Object convertValue(Object value, Class type) {
        // Wrapping maps a primitive to its wrapper (int to Integer) and leaves other types as they
        // are.
        Class boxedType = MethodType.methodType(type).wrap().returnType();
        if (type.isPrimitive()) {
            Object boxedValue = convertValue(value, boxedType);
            // Element 0 of a new one-element array is the primitive default: 0 for int, false for
            // boolean.
            return boxedValue == null ? Array.get(Array.newInstance(type, 1), 0) : boxedValue;
        }
        if (value == null) {
            return null;
        } else if (value instanceof Date && boxedType == Date.class) {
            // A java.sql date or timestamp, being a Date, is turned into a plain java.util.Date
            // with the same milliseconds.
            return new Date(((Date) value).getTime());
        } else if (boxedType.isInstance(value)) {
            return value;
        } else if (Number.class.isAssignableFrom(boxedType) && (value instanceof Number || value instanceof String)) {
            // Blank or whitespace-only text gives null.
            if (value.toString().trim().length() == 0) {
                return null;
            }
            // Text that is not a number throws NumberFormatException out of this method; inject
            // and copyContent catch it.
            BigDecimal number = new BigDecimal(value.toString().trim());
            // BigDecimal narrowing drops the fraction and keeps only the low-order bits on
            // overflow; for example "12.9" gives 12.
            if (boxedType == Integer.class) {
                return number.intValue();
            } else if (boxedType == Short.class) {
                return number.shortValue();
            } else if (boxedType == Long.class) {
                return number.longValue();
            } else if (boxedType == Double.class) {
                return number.doubleValue();
            } else if (boxedType == Float.class) {
                return number.floatValue();
            } else if (boxedType == BigInteger.class) {
                return number.toBigInteger();
            }
            // BigDecimal and any Number type not listed above receive the BigDecimal itself.
            return number;
        } else if (boxedType == Character.class) {
            // Only the first character is kept: "YES" gives 'Y', and empty text gives null.
            return value.toString().length() == 0 ? null : value.toString().charAt(0);
        } else if (boxedType == Boolean.class) {
            // Only "true", in any case, gives true; "Y" or "1" gives false.
            return Boolean.valueOf(value.toString());
        } else if (boxedType == String.class) {
            return value.toString();
        }
        // Other pairs pass through unchanged, so the setter call itself may then fail on the type.
        return value;
    }
    /**********************************************************************************************/



    /**********************************************************************************************
     * help methods
     **********************************************************************************************/
    private static PropertyDescriptor findPropertyDescriptor(Class beanClass, String property) throws Exception {
        // Property names come from getter and setter names, for example getRecKey gives "recKey".
        for (PropertyDescriptor propertyDescriptor : Introspector.getBeanInfo(beanClass).getPropertyDescriptors()) {
            if (propertyDescriptor.getName().equals(property)) {
                return propertyDescriptor;
            }
        }
        return null;
    }

    private static Field findField(Class beanClass, String fieldName) {
        // Subclasses are searched first, so a field hidden by a subclass field of the same name
        // resolves to the subclass's.
        for (Class currentClass = beanClass; currentClass != null; currentClass = currentClass.getSuperclass()) {
            for (Field field : currentClass.getDeclaredFields()) {
                if (field.getName().equals(fieldName)) {
                    return field;
                }
            }
        }
        return null;
    }

    // a @Column that names no column stands for the column named as the field
    private static String parseColumnName(Field field) {
        // Callers pass only fields carrying @Column; any other field would throw
        // NullPointerException here.
        String columnName = field.getAnnotation(Column.class).name();
        // For example, field orgId with a bare @Column gives "ORGID", not "ORG_ID".
        return columnName.length() == 0 ? field.getName().toUpperCase() : columnName;
    }

    private static List<Field> getColumnFields(Class entityClass) {
        List<Field> columnFields = new ArrayList<Field>();
        // The walk runs up to Object, so the subclass's column fields come before those of its
        // superclasses.
        for (Class currentClass = entityClass; currentClass != null; currentClass = currentClass.getSuperclass()) {
            for (Field field : currentClass.getDeclaredFields()) {
                if (field.getAnnotation(Column.class) != null) {
                    columnFields.add(field);
                }
            }
        }
        return columnFields;
    }

    private EpbBeansUtility() {
    }
}
