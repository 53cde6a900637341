/*
 * Names one fault by id and description and collects named parameters in insertion order.
 */
package com.lanvera.selfcare.api;

import java.util.LinkedHashMap;
import java.util.Map;

public class FaultSignature {

    String id;

    String description;

    Map<String,Object> params = new LinkedHashMap<String,Object>();

    public FaultSignature(String id, String description) {
        this.id = id;
        this.description = description;
    }


    /**
     * Returns this, so calls can be chained, e.g. new FaultSignature(id, d).addParam("a",
     * "1").addParam("b", "2").
     */
    public FaultSignature addParam(String name, String value) {
        params.put(name, value);
        return this;
    }

    public String getDescription() {
        return description;
    }

    public String getID() {
        return id;
    }

    public Map<String,Object> getParams() {
        return params;
    }

    public void setParams(Map<String,Object> params) {
        this.params = params;
    }


}
