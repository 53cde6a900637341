/*
 * Pairs a guide ID with its title; both setters return this so calls can be chained.
 */
package com.lannotia.sandy.sandbag.genie;

import com.lannotia.sandy.sandbag.string;

public class GuideEntry {
    public string guideId;
    public string title;
    public GuideEntry() {
        guideId = new string("");
        title = new string("");
    }
    /**
     * Writes into the existing string wrapper's value instead of replacing it, so anyone holding
     * that wrapper sees the change.
     */
    public GuideEntry setGuideId(String id) {
        this.guideId.value = id;
        return this;
    }
    public GuideEntry setTitle(String title) {
        this.title.value = title;
        return this;
    }
}
