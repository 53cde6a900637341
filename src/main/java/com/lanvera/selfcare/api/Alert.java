package com.lanvera.selfcare.api;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Alert is a contextual grouping of faults and suggested actions.  There can be
 * a single alert for a diverse set of faults, so long as they lead to the same action.
 * The purpose of the grouping of the faults and actions is to convey the essence of the
 * issue experienced by the subscriber and invoke an action that can yield a desired result.
 *
 * It is qualitatively different than KPIs that display trending quantification and correlation with
 * customer satisfaction.  It is typical to have more KPIs than alerts in a mobile application.
 */
public class Alert {
    private String id;
    private boolean triggered;
    /**
     * Null until the first addFaultSignature or setFaultSignatures call, so the getter may return
     * null.
     */
    private List<FaultSignature> faultSignatures;

    // Parameters of the workflow associated with an alert
    private Map<String,Object> params = new LinkedHashMap<String,Object>();

    // Dimensions of the workflow associated with an alert
    private Map<String,Object> dimensions = new LinkedHashMap<String,Object>();

    // A descriptive message presentable to the user
    private String message;
    
    /**
     * A repeated name replaces the earlier value. Insertion order of names is kept.
     */
    public void addDimension(String name, Object value) {
    	this.dimensions.put(name, value);
    }
    
    public void addFaultSignature(FaultSignature fs) {
    	if (this.faultSignatures == null) faultSignatures = new LinkedList<FaultSignature>();
    	faultSignatures.add(fs);
    }
    
    public void addParameter(String name, Object value) {
    	this.params.put(name, value);
    }
    
    /**
     * Returns the live map. Changes made by the caller change this alert.
     */
    public Map<String,Object> getDimensions() {
        return dimensions;
    }

    public List<FaultSignature> getFaultSignatures() {
        return faultSignatures;
    }


    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }


    public Map<String,Object> getParams() {
        return params;
    }

    public boolean isTriggered() {
        return triggered;
    }

    /**
     * Keeps the given map itself, so later addDimension calls write into the caller's map. The
     * same holds for setParams.
     */
    public void setDimensions(Map<String,Object> metaData) {
        this.dimensions = metaData;
    }

    public void setFaultSignatures(List<FaultSignature> faultSignatures) {
        this.faultSignatures = faultSignatures;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setParams(Map<String,Object> params) {
        this.params = params;
    }


    public void setTriggered(boolean triggered) {
        this.triggered = triggered;
    }
}
