/*
 * Serializes a Tutorial model into the lannotia.kb.storyboard XML format and writes it to a file.
 * The writeToFile overloads open the output, and writeToStream builds the whole document in memory
 * through one XmlSerializer. It descends from the storyboard into meta and device, then into each
 * tag with its pixel rectangle, base64 image and recursive accessibility node tree. Every helper
 * writes its attributes right after its startTag and before any text or child element, because
 * XmlSerializer accepts attributes only at that point. Many elements carry constant values that do
 * not depend on the model.
 */
package com.lannotia.tutorials.xml.serialization;

import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Xml;

import com.lannotia.core.accessibility.BasicAccessibilityNodeInfo;
import com.lannotia.core.logger.ApLog;
import com.lannotia.tutorials.xml.model.AccessibilityHierarchy;
import com.lannotia.tutorials.xml.model.Device;
import com.lannotia.tutorials.xml.model.Meta;
import com.lannotia.tutorials.xml.model.Pixco;
import com.lannotia.tutorials.xml.model.Tag;
import com.lannotia.tutorials.xml.model.Tutorial;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class TutorialXmlExporter {
    /**
     * Declared as the document encoding in the XML prolog by startDocument.
     */
    public static final String ENCODING = "UTF-8";
    /**
     * Root element name; it wraps meta, the date elements and all tags.
     */
    public static final String LANNOTIA_KB_STORYBOARD = "lannotia.kb.storyboard";

    /**
     * Writes the Tutorial model instance to an XML encoded file
     *
     * @param filePath Full Path of file to be written
     * @param tut      Tutorial instance that needs to be exported to an XML
     * @throws IOException               If the file could not be created or written to
     * @throws XmlPullParserException    If the tutorial could not be converted to XML
     */
    public static void writeToFile(String filePath, Tutorial tut)
            throws IOException, XmlPullParserException {
        File file = new File(filePath);

        // A missing file is created first; the File overload then opens it with FileOutputStream,
        // which truncates any existing content.
        if (!file.exists()) {
            file.createNewFile();
        }

        writeToFile(file, tut);
    }


    /**
     * Writes the Tutorial model instance to an XML encoded file
     *
     * @param file File handle for writing output
     * @param tut  Tutorial instance that needs to be exported to an XML
     * @throws IOException               If the file could not be created or written to
     * @throws XmlPullParserException    If the tutorial could not be converted to XML
     */
    public static void writeToFile(File file, Tutorial tut)
            throws IOException, XmlPullParserException {
        // Stays null until the stream opens, so the finally block closes only a stream that was
        // created; a close failure is logged, not thrown, so it does not replace an exception
        // already propagating from the write.
        FileOutputStream outStream = null;

        try {
            outStream = new FileOutputStream(file);
            writeToStream(outStream, tut);
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    ApLog.printStackTrace(e);
                }
            }
        }
    }

    /**
     * Private function that writes xml in proper serialized format
     */
    private static void writeToStream(FileOutputStream outputStream, Tutorial tut)
            throws IOException {
        // The document is built in a StringWriter and copied to the stream only after endDocument
        // and flush, so a serialization failure partway leaves the already truncated file empty
        // instead of half written.
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);
        // The second argument marks the document as standalone in the XML declaration.
        serializer.startDocument(ENCODING, true);
        serializer.startTag("", LANNOTIA_KB_STORYBOARD);
        serializer.attribute("xmlns", "xsd", "http://www.w3.org/2001/XMLSchema");
        serializer.attribute("xmlns", "xsi", "http://www.w3.org/2001/XMLSchema-instance");
        serializer.attribute("", "version", "2.3");

        // write meta
        writeMeta(serializer, tut.Meta);

        //reference
        serializer.startTag("", "reference");
        serializer.endTag("", "reference");

        // created
        serializer.startTag("", "created");
        // One day-precision string (year, month, day, in the default time zone) is reused for
        // created, last-modified and StartDateTime, so all three are equal on every export.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String currentDateandTime = sdf.format(new Date());
        serializer.text(currentDateandTime);
        serializer.endTag("", "created");

        // lastModified
        serializer.startTag("", "last-modified");
        serializer.text(currentDateandTime);
        serializer.endTag("", "last-modified");

        // DateTime
        serializer.startTag("", "StartDateTime");
        serializer.text(currentDateandTime);
        serializer.endTag("", "StartDateTime");

        // tags
        for (int j = 0; j < tut.Tags.size(); j++) {
            writeTag(serializer, tut.Tags.get(j));
        }

        serializer.endTag("", LANNOTIA_KB_STORYBOARD);

        serializer.endDocument();

        // Pushes any buffered output into the StringWriter before its contents are read.
        serializer.flush();

        String xmlStr = writer.toString();
        //Write XML
        outputStream.write(xmlStr.getBytes());
    }

    /**
     * Writes the meta tag
     */
    private static void writeMeta(XmlSerializer serializer, Meta meta)
            throws IOException {
        // Attributes must be written before the title child; name and title both come from
        // meta.Title, while sessionHandle and keywords are always empty and active is always true.
        serializer.startTag("", "meta");
        serializer.attribute("", "name", meta.Title);
        serializer.attribute("", "id", meta.Id);
        serializer.attribute("", "sessionHandle", "");
        serializer.attribute("", "active", "true");
        serializer.attribute("", "keywords", "");
        serializer.attribute("", "showDoneButtonAtTheEnd", Boolean.toString(meta.ShowDoneButtonAtTheEnd));
        serializer.attribute("", "endGuideOnPreviousTagNavigation", Boolean.toString(meta.EndGuideOnPreviousTagNavigation));

        serializer.startTag("", "title");
        serializer.text(meta.Title);
        serializer.endTag("", "title");

        // ctag and formfactorincluded hold constant values that do not depend on meta.
        serializer.startTag("", "ctag");
        serializer.text("Guide");
        serializer.endTag("", "ctag");

        serializer.startTag("", "formfactorincluded");
        serializer.text("true");
        serializer.endTag("", "formfactorincluded");

        // write device
        writeDevice(serializer, meta.Device);

        serializer.endTag("", "meta");
    }

    /**
     * Writes the device properties
     *
     * @param serializer XMLSerializer object
     * @param device     Device instance
     */
    private static void writeDevice(XmlSerializer serializer, Device device)
            throws IOException {
        // Device fields become text children in the fixed order make, model, os, os-version.
        serializer.startTag("", "device");

        serializer.startTag("", "make");
        serializer.text(device.Make);
        serializer.endTag("", "make");

        serializer.startTag("", "model");
        serializer.text(device.Model);
        serializer.endTag("", "model");

        serializer.startTag("", "os");
        serializer.text(device.OS);
        serializer.endTag("", "os");

        serializer.startTag("", "os-version");
        serializer.text(device.OSVersion);
        serializer.endTag("", "os-version");

        serializer.endTag("", "device");
    }


    /**
     * Writes individual tag to XML using XMLSerializer object
     *
     * @param serializer XMLSerializer instance
     * @param tag        Tag instance
     */
    private static void writeTag(XmlSerializer serializer, Tag tag)
            throws IOException {
        serializer.startTag("", "tag");

        // Attributes come first; next-tag is always "0", and time-out holds the timeout in seconds
        // as a decimal string, so 30 is written as "30".
        serializer.attribute("", "id", tag.getId());
        serializer.attribute("", "type", tag.getType());
        serializer.attribute("", "isOptional", Boolean.toString(tag.isOptional()));
        serializer.attribute("", "endsTutorial", Boolean.toString(tag.endsTutorial()));
        serializer.attribute("", "endsBranch", Boolean.toString(tag.endsBranch()));
        serializer.attribute("", "minTextLength", Integer.toString(tag.getMinTextLength()));
        serializer.attribute("", "next-tag", "0");
        serializer.attribute("", "time-out", Integer.toString(tag.getTimeoutSec()));

        serializer.startTag("", "encoding");
        serializer.text(tag.getEncoding());
        serializer.endTag("", "encoding");

        // This should be removed and the text tag below should be used. There is no
        // reason for both.
        serializer.startTag("", "tag-string");
        serializer.text(tag.getText());
        serializer.endTag("", "tag-string");

        // scalefactor and orientationangle are written as "0" for every tag.
        serializer.startTag("", "scalefactor");
        serializer.text("0");
        serializer.endTag("", "scalefactor");

        serializer.startTag("", "orientationangle");
        serializer.text("0");
        serializer.endTag("", "orientationangle");

        // Write the pixco details
        writePixco(serializer, tag.getPixco());

        // Write the image details
        writeImage(serializer, tag);

        // The same tag text is repeated in text, plaintext and Html as well as tag-string, and the
        // tag id is repeated in RefID.
        serializer.startTag("", "text");
        serializer.text(tag.getText());
        serializer.endTag("", "text");

        serializer.startTag("", "plaintext");
        serializer.text(tag.getText());
        serializer.endTag("", "plaintext");

        serializer.startTag("", "RefID");
        serializer.text(tag.getId());
        serializer.endTag("", "RefID");

        // The audio and imported-image flags are written as "false" for every tag.
        serializer.startTag("", "IsAudioAvailable");
        serializer.text("false");
        serializer.endTag("", "IsAudioAvailable");

        serializer.startTag("", "IsImportedImage");
        serializer.text("false");
        serializer.endTag("", "IsImportedImage");

        serializer.startTag("", "Html");
        serializer.text(tag.getText());
        serializer.endTag("", "Html");

        // Write the type of Select tag.
        serializer.startTag("", "meta");
        // This nested meta element is separate from the storyboard-level meta and always holds
        // "Select".
        String inputString = "Select";
        serializer.text(inputString);
        serializer.endTag("", "meta");

        serializer.startTag("", "tagPlayMode");
        // Only MANUAL maps to "Manual"; any other play mode, including null, is written as
        // "Automatic".
        serializer.text(tag.getTagPlayMode() == Tag.TagPlayMode.MANUAL ? "Manual" : "Automatic");
        serializer.endTag("", "tagPlayMode");

        serializer.startTag("", "automaticInputValue");
        serializer.text(tag.getAutomaticInputValue());
        serializer.endTag("", "automaticInputValue");

        // decision gets three constant "0" attributes and no children, and script is written as an
        // empty element.
        serializer.startTag("", "decision");
        serializer.attribute("", "prop-id", "0");
        serializer.attribute("", "true-tag", "0");
        serializer.attribute("", "false-tag", "0");
        serializer.endTag("", "decision");

        serializer.startTag("", "script");

        serializer.endTag("", "script");

        // Write all the node details
        writeAccessibilityContext(serializer, tag.getAccessibilityContext());

        serializer.endTag("", "tag");
    }

    /**
     * Writes the Pixco object in the form of an XML format
     *
     * @param xmlSerializer XML Serializer instance
     * @param pixco         Pixco object
     */
    private static void writePixco(XmlSerializer xmlSerializer, Pixco pixco)
            throws IOException 
    {
        // The rectangle runs from corner (X1,Y1) to corner (X2,Y2) in pixels.
        xmlSerializer.startTag("", "pixco");
        //<x1>81</x1><y1>373</y1><x2>999</x2><y2>812</y2>
        xmlSerializer.startTag("", "x1");
        xmlSerializer.text(Integer.toString(pixco.X1));
        xmlSerializer.endTag("", "x1");

        xmlSerializer.startTag("", "y1");
        xmlSerializer.text(Integer.toString(pixco.Y1));
        xmlSerializer.endTag("", "y1");

        xmlSerializer.startTag("", "x2");
        xmlSerializer.text(Integer.toString(pixco.X2));
        xmlSerializer.endTag("", "x2");

        xmlSerializer.startTag("", "y2");
        xmlSerializer.text(Integer.toString(pixco.Y2));
        xmlSerializer.endTag("", "y2");

        //<devicex1>81</devicex1><devicey1>373</devicey1><devicex2>999</devicex2><devicey2>812</devicey2>

        xmlSerializer.startTag("", "devicex1");
        xmlSerializer.text(Integer.toString(pixco.X1));
        xmlSerializer.endTag("", "devicex1");

        xmlSerializer.startTag("", "devicey1");
        xmlSerializer.text(Integer.toString(pixco.Y1));
        xmlSerializer.endTag("", "devicey1");

        xmlSerializer.startTag("", "devicex2");
        xmlSerializer.text(Integer.toString(pixco.X2));
        xmlSerializer.endTag("", "devicex2");

        xmlSerializer.startTag("", "devicey2");
        xmlSerializer.text(Integer.toString(pixco.Y2));
        xmlSerializer.endTag("", "devicey2");

        xmlSerializer.startTag("", "DrawingType");
        // A DrawingType that matches none of the three constants produces an empty DrawingType
        // element.
        if(pixco.DrawingType == Pixco.RECTANGLE_CLICK_DRAWING_TYPE)
        {
            xmlSerializer.text("Rectangle");
        }
        else if(pixco.DrawingType == Pixco.RECTANGLE_CLICK_AND_HOLD_DRAWING_TYPE)
        {
            xmlSerializer.text("ClickAndHold");
        }
        else if(pixco.DrawingType == Pixco.GESTURE_DRAWING_TYPE)
        {
            xmlSerializer.text("Gesture");
        }
        xmlSerializer.endTag("", "DrawingType");

        // StartTime and EndTime are written as "0" for every pixco.
        xmlSerializer.startTag("", "StartTime");
        xmlSerializer.text("0");
        xmlSerializer.endTag("", "StartTime");

        xmlSerializer.startTag("", "EndTime");
        xmlSerializer.text("0");
        xmlSerializer.endTag("", "EndTime");
        xmlSerializer.endTag("", "pixco");
    }

    private static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality)
    {
       ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
       // PNG is lossless, so quality 100 does not change the bytes; Base64.DEFAULT breaks the
       // encoded text into lines, and those line breaks end up inside the b64 element.
       image.compress(compressFormat, quality, byteArrayOS);
       return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Write the image as a base 64 string
     */
    private static void writeImage(XmlSerializer serializer, Tag tag) throws IOException
    {
       serializer.startTag("", "image");
       // Width and height come from the tag rather than from the bitmap, and they are written even
       // when the tag has no image.
       serializer.attribute("", "width", Integer.toString(tag.getImageWidth()));
       serializer.attribute("", "height", Integer.toString(tag.getImageHeight()));

       serializer.startTag("", "b64");

       // TODO: Can this be streamed in chunks instead as opposed to loading the entire
       // image into memory?
       if (tag.getImage() != null)
       {
          // With a null image the b64 element is still written, but left empty.
          serializer.text(encodeToBase64(tag.getImage(), Bitmap.CompressFormat.PNG, 100));
       }

       serializer.endTag("", "b64");
       serializer.endTag("", "image");
    }


    /**
     * Writes the nodes of the tutorial to file
     *
     * @param serializer XMLSerializer instance
     * @param context    AccessibilityHierarchy object.
     */
    private static void writeAccessibilityContext(
            XmlSerializer serializer, AccessibilityHierarchy context) throws IOException
    {
        // write accessibility node details
        serializer.startTag("", "accessibilityContext");
        // All five context attributes must come before the node tree, because attributes cannot be
        // added once a child element has started.
        serializer.attribute("", "rotation", String.valueOf(context.getRotation()));
        serializer.attribute("", "screenWidth", String.valueOf(context.getScreenWidth()));
        serializer.attribute("", "screenHeight", String.valueOf(context.getScreenHeight()));

        serializer.attribute("", "packageName", context.getPackageName());
        serializer.attribute("", "packageVersion", context.getPackageVersion());

        // Only the root is passed here; the recursion below writes the rest of the tree.
        writeBasicAccessibilityNode(serializer, context.getRootNode());

        serializer.endTag("", "accessibilityContext");
    }


    /**
     * Writes the nodes corresponding to the BasicNodeInfo object
     * passed in the function to the output file, using XMLSerializer object
     *
     * @param xmlSerializer class provide for XMLSerialization
     * @param node          root of the node tree / node to be serialized
     */
    private static void writeBasicAccessibilityNode(
            XmlSerializer xmlSerializer, BasicAccessibilityNodeInfo node)
            throws IOException {
        // Walks the tree depth first: each node's attributes are written, then every child is
        // nested inside this node element before it closes, so the XML nesting mirrors the
        // hierarchy and recursion depth equals tree depth.
        xmlSerializer.startTag("", "node");

        xmlSerializer.attribute("", "index", Integer.toString(node.getIndex()));
        xmlSerializer.attribute("", "text", node.getText());
        xmlSerializer.attribute("", "resource-id", node.getResourceId());

        xmlSerializer.attribute("", "class", node.getClassName());
        xmlSerializer.attribute("", "package", node.getPackageName());
        xmlSerializer.attribute("", "content-desc", node.getContentDescription());

        xmlSerializer.attribute("", "checkable", Boolean.toString(node.isCheckable()));
        xmlSerializer.attribute("", "checked", Boolean.toString(node.isChecked()));
        xmlSerializer.attribute("", "clickable", Boolean.toString(node.isClickable()));
        xmlSerializer.attribute("", "enabled", Boolean.toString(node.isEnabled()));
        xmlSerializer.attribute("", "focusable", Boolean.toString(node.isFocusable()));
        xmlSerializer.attribute("", "focused", Boolean.toString(node.isFocused()));
        xmlSerializer.attribute("", "scrollable", Boolean.toString(node.isScrollable()));
        xmlSerializer.attribute("", "long-clickable", Boolean.toString(node.isLongClickable()));
        xmlSerializer.attribute("", "password", Boolean.toString(node.isPassword()));
        xmlSerializer.attribute("", "selected", Boolean.toString(node.isSelected()));

        // Bounds become two bracketed corner pairs, left,top then right,bottom: left 81, top 373,
        // right 999 and bottom 812 give "[81,373][999,812]".
        xmlSerializer.attribute("", "bounds", "[" + node.getBounds().left + "," + node.getBounds().top + "]["
                + node.getBounds().right + "," + node.getBounds().bottom + "]");

        xmlSerializer.attribute("", "inputTypeFlags", Integer.toString(node.getInputTypeFlags()));

        // getChildren must return a non-null collection; a leaf with no children closes straight
        // away as an empty node element.
        for (BasicAccessibilityNodeInfo currentNode : node.getChildren())
        {
            writeBasicAccessibilityNode(xmlSerializer, currentNode);
        }

        xmlSerializer.endTag("", "node");
    }

}
