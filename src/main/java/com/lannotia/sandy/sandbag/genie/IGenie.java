package com.lannotia.sandy.sandbag.genie;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.ISandyContext;
import com.lannotia.sandy.sandbag.string;

import java.util.Map;


/**
 * Entry point for guides: gives the tutorial player, the tutorial creator and the context, and
 * looks up guides by category or ID.
 */
public interface IGenie {

    ITutorialPlayer getTutorialPlayer();

    INewTutorialCreator getNewTutorialCreator();

    ISandyContext getSandyContext();

    /**
     * Returns a map from all the categories of guides available in the instance,
     * and the guides entries in each category.
     */
    Map<String, DataArray<GuideEntry>> getGuidesMap();

    /**
     * Fetches and returns the list of guides inside a category
     *
     * @param category If category is null or empty, returns all guides
     */
    DataArray<GuideEntry> getGuidesList(string category);


    /**
     * Returns the title of a guide, given its ID.
     */
    string getGuideTitle(string guideId);
}
