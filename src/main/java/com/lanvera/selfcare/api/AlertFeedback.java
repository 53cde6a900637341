/*
 * Plain holder for the response to one alert: the alert id, whether it was acted on, which
 * workflow ran, what changed and whether the issue was resolved. It has no logic beyond accessors
 * and toString.
 */
package com.lanvera.selfcare.api;

public class AlertFeedback {
    private String alertId;
    /**
     * A primitive, so it reads false until set.
     */
    private boolean alertActedUpon;
    private String workFlowTriggered;
    private String changeMade;
    /**
     * A Boolean object, so it stays null until set, and the getter can return null.
     */
    private Boolean issueResolved;

    public AlertFeedback() {
    }

    public String getAlertId() {
        return alertId;
    }

    public String getChangeMade() {
        return changeMade;
    }

    public String getWorkFlowTriggered() {
        return workFlowTriggered;
    }

    public boolean isAlertActedUpon() {
        return alertActedUpon;
    }

    public Boolean isIssueResolved() {
        return issueResolved;
    }

    public void setAlertActedUpon(boolean alertActedUpon) {
        this.alertActedUpon = alertActedUpon;
    }

    public void setAlertId(String alertId) {
        this.alertId = alertId;
    }

    public void setChangeMade(String changeMade) {
        this.changeMade = changeMade;
    }

    public void setIssueResolved(Boolean issueResolved) {
        this.issueResolved = issueResolved;
    }

    public void setWorkFlowTriggered(String workFlowTriggered) {
        this.workFlowTriggered = workFlowTriggered;
    }

    @Override
    public String toString() {
        // The labels differ from the field names, for example "wasAlertActedUpon" for
        // alertActedUpon.
        return "AlertFeedback{" +
                "alertId='" + alertId + '\'' +
                ", wasAlertActedUpon='" + alertActedUpon + '\'' +
                ", workFlowTriggered='" + workFlowTriggered + '\'' +
                ", changeMade='" + changeMade + '\'' +
                ", isIssueResolved='" + issueResolved + '\'' +
                '}';
    }
}
