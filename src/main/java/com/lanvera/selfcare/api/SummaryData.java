package com.lanvera.selfcare.api;

import java.util.List;

/** The summary data for a query is a set of rows of data in a flat fixed schema.
 * The schema of summary data is defined in the setup of a new KPI Group.
 *
 * Note, each query can have any number of rows of data, but the static meta data
 * contains a yyyymmdd field.  Hence, the actual summary data of a query could have a different
 * number of record for the same schema for each day of the month.  Hence, displaying
 * the same query data for multiple days, can give a view of multiple distinct KPI rol ups at different levels.
 */
public class SummaryData {

    /**
     * Null until setSummaryRows is called. toString then prints "rows:null".
     */
    private List<SummaryRow> summaryRows;

    public List<SummaryRow> getSummaryRows() {
        return this.summaryRows;
    }

    /**
     * Keeps the given list itself. Later changes to it show through getSummaryRows.
     */
    public void setSummaryRows(List<SummaryRow> rows) {
        this.summaryRows = rows;
    }

    @Override
    public String toString() {
        return "SummaryData:\n\trows:" + summaryRows;
    }
}
