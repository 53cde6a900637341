/*
 * Loads Tutorial models, either by downloading tutorial XML from a URL or by parsing an XML string
 * with TutorialXmlImporter. Both parse exceptions are logged and turned into a null result rather
 * than thrown, so callers must check every returned Tutorial for null.
 */
package com.lannotia.tutorials.xml.repository;

import android.content.Context;

import com.lannotia.core.accessibility.utils.RemoteFileDownloader;
import com.lannotia.core.logger.ApLog;
import com.lannotia.tutorials.xml.model.Tutorial;
import com.lannotia.tutorials.xml.serialization.TutorialXmlImporter;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class TutorialRepository
{
    /**
     * Created on the first getInstance call and then reused, so the context given to later calls
     * is ignored.
     */
    private static TutorialRepository ourInstance;

    public static TutorialRepository getInstance(Context context)
    {
        if (null == ourInstance)
        {
            ourInstance = new TutorialRepository(context);
        }

        return ourInstance;
    }

    Context context;

    private TutorialRepository(Context context)
    {
        this.context = context;
    }

    public String getTutorialXmlFromRemote(String tutorialUrl)
    {
        // Returns the downloaded text unparsed; pass it to getTutorialFromXml to build the model.
        return RemoteFileDownloader.downloadXml(tutorialUrl);
    }

    public Tutorial getTutorialFromXml(String tutorialXml)
    {
        Tutorial tutor = null;
        try
        {
            tutor = TutorialXmlImporter.readFromString(tutorialXml);
        } catch (IOException e)
        {
            ApLog.printStackTrace(e);
        } catch (XmlPullParserException e)
        {
            ApLog.printStackTrace(e);
        }
        return  tutor;
    }

    public Tutorial getTutorialFromRemote(String tutorialUrl)
    {
        Tutorial ret = null;
        String tutorXml = RemoteFileDownloader.downloadXml(tutorialUrl);

        // A null download skips parsing, so a null result covers both a failed download and a
        // failed parse.
        if (tutorXml != null)
        {
            try
            {
                ret = TutorialXmlImporter.readFromString(tutorXml);
            } catch (IOException e)
            {
                ApLog.printStackTrace(e);
            } catch (XmlPullParserException e)
            {
                ApLog.printStackTrace(e);
            }
        }
        return ret;
    }

    public Tutorial getTutorialFromXmlContent(String xml)
    {
        Tutorial ret = null;
        try
        {
            ret = TutorialXmlImporter.readFromString(xml);
        } catch (IOException e)
        {
            ApLog.printStackTrace(e);
        } catch (XmlPullParserException e)
        {
            ApLog.printStackTrace(e);
        }

        return ret;
    }


}
