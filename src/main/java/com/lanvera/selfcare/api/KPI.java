package com.lanvera.selfcare.api;

/**
 * One KPI value of a @SummaryRow: its id (<kpiGroupID>.<kpiID>), name, type and the value as the
 * server sent it.
 */
public class KPI {
    private String id;
    private String name;
    private Type type;
    private String value;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "KPI{id=" + id + ", name=" + name + ", type=" + type + ", value=" + value + "}";
    }
}
