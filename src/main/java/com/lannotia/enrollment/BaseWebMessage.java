/*
 * Defines the base of web messages: each subclass supplies a URL path and a reflection Type.
 * deserializeXml turns a DOM node back into a message of the caller's runtime class.
 */
package com.lannotia.enrollment;

import com.lannotia.core.exceptions.SerializationException;
import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.XmlUtils;
import com.lannotia.core.xml.XmlSerializer;

import java.lang.reflect.Type;

import org.w3c.dom.Node;

public abstract class BaseWebMessage
{
    public static final WebMessageFormat FORMAT = WebMessageFormat.JSON;

    public enum WebMessageFormat
    {
        XML,
        JSON
    }

    public abstract String getUrlPath();

    public abstract Type getTypeToken();

    public BaseWebMessage deserializeXml(final Node messageNode)
    {
        BaseWebMessage returnValue = null;
        try
        {
            String message = XmlUtils.nodeToString(messageNode, false, false);
            XmlSerializer serializer = new XmlSerializer();
            // this.getClass() makes the result the concrete subclass; on a SerializationException
            // the trace is logged and null is returned.
            returnValue = (BaseWebMessage) serializer.deserialize(message, this.getClass());
        }
        catch (SerializationException se)
        {
            ApLog.printStackTrace(se);
        }

        return returnValue;
    }
}
