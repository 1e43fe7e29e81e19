/*
 * Base for models that are stored locally through ORMLite and filled from server JSON, keeping a
 * snapshot of field values so changes since the last snapshot can be found. The tracked fields are
 * found by reflection: those marked @DatabaseField on the runtime class and its ancestors up to
 * this class, read and written through getFieldValue and setFieldValue.
 * updateDatabaseFieldsWithPropertiesMap copies a payload into those fields, saves, measures
 * changes with changedValues, then takes a new snapshot with resetChangedValues. The snapshot is
 * kept as a Map and persisted as Gson JSON in previousPropertiesMapJSON, so it survives a reload
 * from the database.
 */
package com.drarorex.fortune.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.drarorex.fortune.utils.DatabaseHelper;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class Requestable implements Serializable{

    private static final long serialVersionUID = 582837875282215333L;

    /**
     * Local primary key generated by the database; the server's id lives in serverId instead.
     */
    @DatabaseField(generatedId = true)
    private int id;

    public int getId() {
        return id;
    }

    @JsonProperty("localId")
    @DatabaseField
    protected String localId;

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    @JsonProperty("id")
    @DatabaseField
    protected String serverId;

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    // 上次保存时的数据
    private Map<String, Object> previousPropertiesMap;

    /**
     * Gson JSON of the snapshot, stored as a column so the snapshot is restored after a reload; it
     * is listed in ignoredFieldsOnChangingValues, so it never counts as a change.
     */
    @DatabaseField
    public String previousPropertiesMapJSON;

    /**
     * Parses the stored JSON on first use and returns null if no snapshot was ever taken. Gson
     * reads JSON numbers into a Map<String, Object> as Double, which is why changedValues compares
     * numbers by value.
     */
    private Map<String, Object> getPreviousPropertiesMap() {

        if (previousPropertiesMap == null && previousPropertiesMapJSON != null) {
            Gson gson = new Gson();
            previousPropertiesMap = gson.fromJson(previousPropertiesMapJSON, new TypeToken<Map<String, Object>>() {
            }.getType());
        }

        return previousPropertiesMap;

    }

    /**
     * Sets the map and its JSON column together so the two stay in step; the column reaches the
     * database only when the caller saves.
     */
    private void setPreviousPropertiesMap(Map<String, Object> previousPropertiesMap) {
        this.previousPropertiesMap = previousPropertiesMap;

        Gson gson = new Gson();
        previousPropertiesMapJSON = gson.toJson(previousPropertiesMap, new TypeToken<Map<String, Object>>() {
        }.getType());
    }

    // 利用反射获取数据
    public Object getFieldValue(String fieldName) {
        Object value = null;
        try {

            // fieldName must be a key of databaseFieldsMap; for any other name this lookup gives
            // null, and neither catch below handles the failure that follows.
            Field field = databaseFieldsMap().get(fieldName);

            // Access is opened for this read and then set back to its earlier state, so private
            // subclass fields can be read.
            boolean originalAccessType = field.isAccessible();
            field.setAccessible(true);
            value = field.get(this);
            field.setAccessible(originalAccessType);

        } catch (IllegalArgumentException e) {
            Log.w(this.getClass().getName(), "CANNOT ACCESS OBJECT ON " + fieldName, e);
        } catch (IllegalAccessException e) {
            Log.w(this.getClass().getName(), "CANNOT ACCESS OBJECT ON " + fieldName, e);
        }

        return value;
    }

    /**
     * Writes one tracked field by name under the same name rule as getFieldValue; a value of the
     * wrong type raises IllegalArgumentException, which is logged, and the field keeps its old
     * value.
     */
    public void setFieldValue(String fieldName, Object value) {
        try {

            Field field = databaseFieldsMap().get(fieldName);

            boolean originalAccessType = field.isAccessible();
            field.setAccessible(true);
            field.set(this, value);
            field.setAccessible(originalAccessType);

        } catch (IllegalArgumentException e) {
            Log.w(this.getClass().getName(), "CANNOT ACCESS OBJECT ON " + fieldName, e);
        } catch (IllegalAccessException e) {
            Log.w(this.getClass().getName(), "CANNOT ACCESS OBJECT ON " + fieldName, e);
        }
    }

    // 将要被忽略字段
    protected List<String> ignoredFieldsOnChangingValues() {
        // Fields named here are left out of both currentValues and changedValues; subclasses may
        // override to add more.
        String[] array = {"previousPropertiesMapJSON", "serverId", "updatedAt"};
        return Arrays.asList(array);
    }

    // 获取改变的数据
    public Map<String, Object> changedValues() {

        // Works on a copy so the stored snapshot is not altered; with no snapshot yet, every
        // non-null tracked field counts as changed.
        Map<String, Object> map;
        if (getPreviousPropertiesMap() == null) {
            map = new HashMap<String, Object>();
        } else {
            map = new HashMap<String, Object>(getPreviousPropertiesMap());
        }

        List<String> ignoredFields = this.ignoredFieldsOnChangingValues();

        for (Field field : databaseFieldsMap().values()) {

            String fieldName = field.getName();
            if (ignoredFields.contains(fieldName)) {
                continue;
            }

            // Each field is either removed when it equals its snapshot value or overwritten with
            // its current value, so the result keeps only fields that differ, with null marking a
            // value cleared since the snapshot.
            Object value = map.get(fieldName);
            Object currentValue = getFieldValue(fieldName);

            if (currentValue == null) {
                if (value == null) {
                    // both values are null
                    map.remove(fieldName);
                } else {
                    map.put(fieldName, null);
                }
            } else if (currentValue instanceof Number && value instanceof Number) {
                // The snapshot holds Doubles, so a stored 10.0 and a current Integer 10 give a
                // delta of 0 and count as unchanged, while a current 12 puts 12 in the result.
                double delta = ((Number) currentValue).doubleValue() - ((Number) value).doubleValue();
                if (Math.abs(delta) < 0.00001) {
                    map.remove(fieldName);
                } else {
                    map.put(fieldName, currentValue);
                }
            } else {
                if (currentValue.equals(value)) {
                    map.remove(fieldName);
                } else {
                    map.put(fieldName, currentValue);
                }
            }

        }

        return map;
    }

    /**
     * Every tracked field, nulls included, keyed by field name; resetChangedValues uses it as the
     * new baseline.
     */
    public Map<String, Object> currentValues() {
        Map<String, Object> map = new HashMap<String, Object>();

        List<String> ignoredFields = this.ignoredFieldsOnChangingValues();

        for (Field field : databaseFieldsMap().values()) {

            String fieldName = field.getName();
            if (ignoredFields.contains(fieldName)) {
                continue;
            }

            Object currentValue = getFieldValue(fieldName);
            map.put(fieldName, currentValue);
        }

        return map;
    }

    /**
     * Saves straight after taking the baseline so the snapshot column in the database matches
     * memory; changedValues then returns an empty map until a field changes.
     */
    public void resetChangedValues() {
        Map<String, Object> values = this.currentValues();
        setPreviousPropertiesMap(values);
        DatabaseHelper.getHelper().save(this);
    }

    public void saveOrUpdate() {
        DatabaseHelper.getHelper().save(this);
    }

    public boolean updateDatabaseFieldsWithPropertiesMap(Map<String, Object> propertiesMap) {

        for (String key : propertiesMap.keySet()) {

            // The payload's "id" is the server id; the local "id" field is the generated key.
            String name = key.equals("id") ? "serverId" : key;

            // Payload keys that match no tracked field are skipped.
            if (databaseFieldsMap().keySet().contains(name)) {

                Object value = propertiesMap.get(key);
                Field field = databaseFieldsMap().get(name);

                // Null or JSONObject.NULL becomes 0 (false for a boolean) for primitive or numeric
                // fields, because a null cannot be set on a primitive field.
                if (value == null || value == JSONObject.NULL) {
                    if (field.getType().isPrimitive() || Number.class.isAssignableFrom(field.getType())) {
                        value = field.getType() == boolean.class ? (Object) false : 0;
                    } else {
                        value = null;
                    }
                } else if (value instanceof JSONObject || value instanceof JSONArray
                        || field.getType() == String.class) {
                    // Nested JSON is stored as its string form in a single column, as are values
                    // for text fields such as a numeric server id.
                    value = value.toString();
                }
                // A JSON number may come as an Integer, which a long field does not take.
                if (value instanceof Number && (field.getType() == Long.class || field.getType() == long.class)) {
                    value = ((Number) value).longValue();
                }

                this.setFieldValue(field.getName(), value);

            }

        }

        // Subclass hook that runs after all values are set and before the save, so any adjustment
        // it makes is stored and included in the change check.
        this.didUpdateDatabaseFieldsWithPropertiesMap();

        DatabaseHelper.getHelper().save(this);

        // Changes must be measured before resetChangedValues replaces the snapshot, or the check
        // would always be empty; a payload that changes a name from "a" to "b" returns true, and
        // repeating it returns false.
        boolean hasChanges = this.changedValues().size() > 0;
        this.resetChangedValues();

        return hasChanges;
    }

    protected void didUpdateDatabaseFieldsWithPropertiesMap() {

    }

    /**
     * Per-instance cache of the reflection scan, built on first use and never rebuilt.
     */
    private Map<String, Field> cachedDatabaseFieldsMap;

    /**
     * Gathers the declared fields of the runtime class and of each superclass up to and including
     * Requestable, keeps those carrying ORMLite's DatabaseField, and keys them by name; a
     * superclass field overwrites a subclass field of the same name because it is added later.
     */
    private Map<String, Field> databaseFieldsMap() {

        if (cachedDatabaseFieldsMap == null) {
            List<Field> list = new ArrayList<Field>();

            list.addAll(Arrays.asList(getClass().getDeclaredFields()));

            Class<?> cls = getClass();
            while (!cls.equals(Requestable.class)) {
                cls = cls.getSuperclass();
                list.addAll(Arrays.asList(cls.getDeclaredFields()));
            }

            cachedDatabaseFieldsMap = new HashMap<String, Field>();

            for (Field field : list) {

                boolean isDatabaseField = false;
                for (Annotation annotation : field.getAnnotations()) {
                    if (annotation.annotationType().getName().equals("com.j256.ormlite.field.DatabaseField")) {
                        isDatabaseField = true;
                        break;
                    }
                }

                if (isDatabaseField) {
                    cachedDatabaseFieldsMap.put(field.getName(), field);
                }

            }

        }

        return cachedDatabaseFieldsMap;
    }
}
