/*
 * Small DOM helpers for reading attributes, serializing nodes to text and creating text elements.
 * Failures are logged and reported as null, -1 or partial output rather than thrown.
 */
package com.lannotia.core.utils;

import com.lannotia.core.logger.ApLog;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XmlUtils {
    public static String getAttribute(Node node, String attrName) {
        if (node != null) {
            try {
                // A missing attribute, or a node with no attribute map, makes this chain throw
                // NullPointerException; the catch logs it and the method returns null.
                return node.getAttributes().getNamedItem(attrName)
                        .getNodeValue();
            } catch (NullPointerException ex) {
                ApLog.printStackTrace(ex);
            }
        }
        return null;
    }

    public static int getIntAttribute(Node node, String attrName) {
        String value = getAttribute(node, attrName);
        if (StringUtils.isValid(value)) {
            try {
                // Integer.decode accepts hex and octal forms: "0x1F" gives 31 and "010" gives 8. A
                // missing or unparsable value gives -1, which cannot be told apart from a real -1.
                return Integer.decode(value);
            } catch (NumberFormatException ex) {
                ApLog.printStackTrace(ex);
            }
        }
        return -1;
    }

    public static String nodeToString(Node node, boolean xmlDeclaraion,
            boolean indent) {
        StringWriter sw = new StringWriter();
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,
                    xmlDeclaraion ? "no" : "yes");
            t.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
            t.transform(new DOMSource(node), new StreamResult(sw));
        } catch (TransformerException te) {
            ApLog.printStackTrace(te);
        }
        // After a TransformerException this returns whatever was written so far, possibly an empty
        // string.
        return sw.toString();
    }

    public static Element createElement(Document document, String tagName,
            String textValue) {
        // The element is created but not attached; callers must append it to a parent themselves.
        Element element = document.createElement(tagName);
        // setNodeValue has no effect on elements, so set the text content
        element.setTextContent(textValue);
        return element;
    }

}
