/*
 * Parses a tutorial (storyboard) XML document, whose root must be lannotia.kb.storyboard, into a
 * Tutorial object graph using the Android pull parser. The file and string entry points open a
 * stream and hand it to readFromStream, which configures the parser and passes it to readTutorial.
 * readTutorial dispatches on meta and tag start tags to nested readers. Each nested reader loops
 * calling next() until it sees its own end tag, so it returns with the parser positioned on that
 * end tag. The root version attribute is read before anything else, and it decides whether
 * plaintext and device coordinates override the values read earlier (from version 2.3 on).
 */
package com.lannotia.tutorials.xml.serialization;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;

import com.lannotia.core.accessibility.BasicAccessibilityNodeInfo;
import com.lannotia.core.accessibility.utils.ImageUtils;
import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.Utils;
import com.lannotia.tutorials.xml.model.AccessibilityHierarchy;
import com.lannotia.tutorials.xml.model.Applicability;
import com.lannotia.tutorials.xml.model.Device;
import com.lannotia.tutorials.xml.model.Meta;
import com.lannotia.tutorials.xml.model.Pixco;
import com.lannotia.tutorials.xml.model.Tag;
import com.lannotia.tutorials.xml.model.Tutorial;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads tutorials (storyboards) from their XML representation.
 */

public class TutorialXmlImporter {

    
    /**
     * Opens the file buffered and parses the whole tutorial. A failure to close is only logged, so
     * the parse result or the parse exception is what reaches the caller.
     */
    public static Tutorial readFromFile(File tutorialFile) throws IOException, XmlPullParserException {
        InputStream stream = null;
        try {
            stream = new BufferedInputStream(new FileInputStream(tutorialFile));
            return readFromStream(stream);
        } finally {
            // stream stays null when the FileInputStream constructor throws, for example on a
            // missing file; that exception then propagates with nothing to close.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    ApLog.printStackTrace(e);
                }
            }
        }
    }

    /**
     * Wraps the path in a File and delegates to the File overload.
     */
    public static Meta readMetadataFromFile(String path) throws IOException, XmlPullParserException {
        File file = new File(path);
        return readMetadataFromFile(file);
    }

    /**
     * Parses with onlyMetadata set, so reading stops right after the first meta element. If the
     * document has no meta element, the result is whatever the Tutorial constructor leaves in its
     * Meta field.
     */
    public static Meta readMetadataFromFile(File tutorialFile) throws IOException, XmlPullParserException {
        InputStream stream = null;
        try {
            stream = new BufferedInputStream(new FileInputStream(tutorialFile));
            Tutorial t = readFromStream(stream, true);
            return t.Meta;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    ApLog.printStackTrace(e);
                }
            }
        }
    }
    
    /**
     * Wraps the path in a File and reads the full tutorial through the File overload.
     */
    public static Tutorial readFromFile(String tutorialPath) throws IOException, XmlPullParserException {
        File file = new File(tutorialPath);
        return readFromFile(file);
    }

    /**
     * Reads tutorial from string.
     */
    public static Tutorial readFromString(String xmlString) throws IOException, XmlPullParserException {
        InputStream stream = null;
        try {
            // getBytes() encodes with the platform default charset, and readFromStream decodes as
            // UTF-8; the two agree where the default charset is UTF-8, as on Android.
            stream = new ByteArrayInputStream(xmlString.getBytes());
            return readFromStream(stream);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    ApLog.printStackTrace(e);
                }
            }
        }
    }

    /**
     * Reads tutorial instance from XML representation.
     *
     * @param in InputStream with XML data to read from.
     * @return Parsed tutorial object (storyboard).
     * @throws IOException
     * @throws XmlPullParserException
     */
    public static Tutorial readFromStream(InputStream in) throws IOException, XmlPullParserException {
        // Full parse: every accepted tag is read, not just the metadata.
        return readFromStream(in, false);
    }

    /**
     * With onlyMetadata true, parsing stops once the first meta element has been read. The stream
     * passed in is closed here in every case, whether the parse succeeds or throws.
     */
    public static Tutorial readFromStream(InputStream in, boolean onlyMetadata) throws XmlPullParserException,
            IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespace processing off, names keep any prefix as written, and the empty
            // namespace passed to require and getAttributeValue matches plain attributes.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // The encoding is given explicitly as UTF-8 rather than left for the parser to detect.
            parser.setInput(in, "UTF-8");
            // nextTag skips the prolog and whitespace to the root start tag, which require() then
            // insists is lannotia.kb.storyboard.
            parser.nextTag();

            return readTutorial(parser, onlyMetadata);
        } finally {
            // Callers that also close the same stream in their own finally block close it a second
            // time.
            in.close();
        }
    }

    /**
     * Walks every remaining event up to the end of the document. At top level, only meta and tag
     * start tags are handled; events inside those elements are consumed by the nested readers
     * before control returns here.
     */
    private static Tutorial readTutorial(XmlPullParser parser, boolean onlyMetadata) throws IOException,
            XmlPullParserException {
        Tutorial tutorial = new Tutorial();

        parser.require(XmlPullParser.START_TAG, "", "lannotia.kb.storyboard");

        // Read Version
        String ver = parser.getAttributeValue("", "version");
        if (ver != null) {
            tutorial.Version = ver;
        }

        // Sequential ids starting at 1 are handed to every tag that is read, including tags later
        // dropped by the type filter. For tags of types Default, Custom, Default, the kept tags
        // get ids "1" and "3".
        int i = 1;
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            // Starts by looking for the entry tag
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                // Text, end tags and other events at top level carry nothing to read.
                continue;
            }

            String name = parser.getName();

            if (name.equals("meta")) {
                Meta meta = readMeta(parser);
                tutorial.Meta = meta;
                if (onlyMetadata) {
                    // In metadata mode, tags that come before meta in the document have already
                    // been parsed and added; tags after it are never read.
                    break;
                }
            } else if (name.equals("tag")) {
                Tag tag = readTag(parser, tutorial);
                // Replaces the id attribute that readTag stored with the sequence number.
                tag.setId("" + i);
                i++;
                // Only tags of type Default, SysOverlay or Confirmation, compared
                // case-insensitively, are kept. Tags of any other type are still parsed fully, so
                // their children are consumed, and then discarded.
                if (tag.getType().equalsIgnoreCase("Default") || tag.getType().equalsIgnoreCase("SysOverlay")
                        || tag.getType().equalsIgnoreCase("Confirmation")) {
                    tutorial.Tags.add(tag);
                }
            }
        }

        return tutorial;
    }

    /**
     * Called while the parser is on the meta start tag, so the attributes must be read before the
     * loop moves the parser. Each pass inspects the current event and then advances one event.
     * Children with unrecognised names are walked through and ignored.
     */
    private static Meta readMeta(XmlPullParser parser) throws XmlPullParserException, IOException {
        Meta meta = new Meta();

        // Read tutorialId
        meta.Id = parser.getAttributeValue("", "id");

        // Read Show Done button at the end of the storyboard
        String doneButtonValue = parser.getAttributeValue("", "showDoneButtonAtTheEnd");
        if (doneButtonValue != null) {
            // Boolean.parseBoolean yields true only for "true" in any letter case; any other text
            // gives false.
            meta.ShowDoneButtonAtTheEnd = Boolean.parseBoolean(doneButtonValue);
        }

        // Read end guide on previous button
        String endGuide = parser.getAttributeValue("", "endGuideOnPreviousTagNavigation");
        if (endGuide != null) {
            meta.EndGuideOnPreviousTagNavigation = Boolean.parseBoolean(endGuide);
        }
        
        while (true) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();

                if (name.equals("title")) {
                    // For an empty title element, next() lands on the end tag rather than on text,
                    // so Title becomes "" instead of staying unset.
                    if (parser.next() == XmlPullParser.TEXT) {
                        meta.Title = parser.getText();
                    } else {
                        meta.Title = "";
                    }
                } else if (name.equals("thumbnail")) {
                    // readImage consumes everything up to </thumbnail> and returns null when no
                    // b64 child held text.
                    Bitmap originalImage = readImage(parser, "thumbnail");
                    Bitmap reScaledImage = originalImage;
                    meta.Thumbnail = reScaledImage;
                } else if (name.equals("device")) {
                    Device device = readDevice(parser);
                    meta.Device = device;
                }
            }
            // The loop exits only on an end tag named meta. The nested readers stop on their own
            // end tags, so only meta's own end tag can end it.
            if (parser.next() == XmlPullParser.END_TAG && parser.getName().equals("meta")) {
                break;
            }
        }

        return meta;
    }

    /**
     * Same loop pattern as readMeta, ending at </applicability>. Children with no text leave their
     * field at the Applicability default.
     */
    private static Applicability readApplicability(XmlPullParser parser) throws XmlPullParserException, IOException {
        Applicability applicability = new Applicability();

        while (true) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("make")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        applicability.Make = parser.getText();
                    }
                } else if (name.equals("model")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        applicability.Model = parser.getText();
                    } 
                } else if (name.equals("os")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        applicability.Os = parser.getText();
                    }
                } else if (name.equals("minOsVersion")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        applicability.MinOsVersion = parser.getText();
                    }
                } else if (name.equals("maxOsVersion")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        applicability.MaxOsVersion = parser.getText();
                    }
                } else if (name.equals("formFactory")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        // valueOf needs the exact, case-sensitive enum constant name; any other
                        // text throws IllegalArgumentException, which escapes unchecked.
                        applicability.FormFactory = Applicability.FormFactorySettings.valueOf(parser.getText());
                    }
                }
            }
            if (parser.next() == XmlPullParser.END_TAG && parser.getName().equals("applicability")) {
                break;
            }
        }

        return applicability;
    }

    /**
     * Reads device fields until </device>. The first three checks are separate ifs rather than
     * else-if, but one element name can match at most one of them, so only one branch runs per
     * start tag.
     */
    private static Device readDevice(XmlPullParser parser) throws XmlPullParserException, IOException {
        Device device = new Device();
        while (true) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();

                if (name.equals("make")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        device.Make = parser.getText();
                    }
                }
                if (name.equals("model")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        device.Model = parser.getText();
                    }
                }
                if (name.equals("os")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        device.OS = parser.getText();
                    }
                }

                if (name.equals("os-version")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        device.OSVersion = parser.getText();
                    } 
                } else if (name.equals("applicability")) {
                    // readApplicability returns positioned on </applicability>, so the next()
                    // below moves past it.
                    Applicability app = readApplicability(parser);
                    device.Applicability = app;
                }
            }
            if (parser.next() == XmlPullParser.END_TAG && parser.getName().equals("device")) {
                break;
            }
        }
        return device;
    }

    /**
     * Reads the tag attributes while the parser is still on the tag start tag, then its child
     * elements until </tag>. Absent optional attributes leave the Tag defaults unchanged.
     */
    private static Tag readTag(XmlPullParser parser, Tutorial tutorial) throws XmlPullParserException,
            IOException {

        Tag tag = new Tag(tutorial);
        tag.setId(parser.getAttributeValue("", "id"));
        tag.setType(parser.getAttributeValue("", "type"));
        String value = parser.getAttributeValue("", "isOptional");
        if (value != null) {
            tag.setIsOptional(Boolean.parseBoolean(value));
        }

        value = parser.getAttributeValue("", "time-out");
        if (value != null) {
            // Integer.parseInt throws NumberFormatException for non-numeric time-out text, and
            // that aborts the whole import.
            tag.setTimeoutSec(Integer.parseInt(value));
        }

        value = parser.getAttributeValue("", "endsTutorial");
        if (value != null) {
            tag.setEndsTutorial(Boolean.parseBoolean(value));
        }

        value = parser.getAttributeValue("", "endsBranch");
        if (value != null) {
            tag.setEndsBranch(Boolean.parseBoolean(value));
        }

        value = parser.getAttributeValue("", "minTextLength");
        if (value != null) {
            tag.setMinTextLength(Integer.parseInt(value));
        }

		// plaintext is only collected during the loop and applied after it. It therefore overrides
		// text whatever order the two elements appear in, but only for version 2.3 and later.
		String plainText = "";
		boolean plainTextFile = false;
        while (true) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();

                if (name.equals("encoding")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        tag.setEncoding(parser.getText());
                    }
                }
                if (name.equals("pixco")) {
                    // tutorial.Version is already set from the root attribute, because
                    // readTutorial reads it before any tag.
                    Pixco pixco = readPixco(parser, tutorial.Version);
                    tag.setPixco(pixco);
                }
                if (name.equals("text")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        tag.setText(parser.getText());
                    }
                }
                if (name.equals("plaintext")) {
                    if (parser.next() == XmlPullParser.TEXT) {
						plainTextFile = true;
                        plainText = parser.getText();
                    }
                }
                if (name.equals("image")) {
                    String widthStr = parser.getAttributeValue("", "width");
                    // The width and height attributes are required: a missing one reaches parseInt
                    // as null and throws NumberFormatException. Only the size is read here; any
                    // children of image are walked past by the loop.
                    int width = Integer.parseInt(widthStr);
                    tag.setImageWidth(width);

                    String heightStr = parser.getAttributeValue("", "height");
                    int height = Integer.parseInt(heightStr);
                    tag.setImageHeight(height);
                    Log.d("accessibility", "Image size: " + tag.getImageWidth() + "x" + tag.getImageHeight()
                    );
                }
                if (name.equals("accessibilityContext")) {
                    AccessibilityHierarchy accessibilityContext = readAccessibilityContext(parser);
                    tag.setAccessibilityContext(accessibilityContext);
                }
                if (name.equals("tagPlayMode")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        // Any text other than "Manual", in any letter case, selects AUTOMATIC.
                        tag.setTagPlayMode((parser.getText().equalsIgnoreCase("Manual")) ? 
                                Tag.TagPlayMode.MANUAL : Tag.TagPlayMode.AUTOMATIC);
                    }
                }
                if (name.equals("automaticInputValue")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        tag.setAutomaticInputValue(parser.getText());
                    }
                }
            }
            // The nested readers return on their own end tags, so this next() steps past them, and
            // the loop ends only on </tag>.
            if (parser.next() == XmlPullParser.END_TAG && parser.getName().equals("tag")) {
                break;
            }
        }

		// Set plain text
		if (Utils.compareVersions(tutorial.Version, "2.3") >= 0 && plainTextFile) {
				tag.setText(plainText);
		}

        return tag;
    }

    /**
     * Two coordinate sets are read. x1..y2 go straight into the Pixco, while devicex1..devicey2
     * are held in locals with a set flag each. After the loop, each device value that was present
     * replaces its counterpart, but only for version 2.3 and later.
     */
    private static Pixco readPixco(XmlPullParser parser, String tutorialVersion) throws XmlPullParserException, IOException {
        Pixco pixco = new Pixco();
        boolean x1set = false;
        int x1 = 0;
        boolean y1set = false;
        int y1 = 0;
        boolean x2set = false;
        int x2 = 0;
        boolean y2set = false;
        int y2 = 0;
        
        while (true) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("x1")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        pixco.X1 = Integer.parseInt(parser.getText());
                    }
                }
                if (name.equals("y1")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        pixco.Y1 = Integer.parseInt(parser.getText());
                    }
                }
                if (name.equals("x2")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        pixco.X2 = Integer.parseInt(parser.getText());
                    }
                }
                if (name.equals("y2")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        pixco.Y2 = Integer.parseInt(parser.getText());
                    }
                }
                if (name.equals("devicex1")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        x1set = true;
                        x1 = Integer.parseInt(parser.getText());
                    }
                }
                if (name.equals("devicey1")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        y1set = true;
                        y1 = Integer.parseInt(parser.getText());
                    }
                }
                if (name.equals("devicex2")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        x2set = true;
                        x2 = Integer.parseInt(parser.getText());
                    }
                }
                if (name.equals("devicey2")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        y2set = true;
                        y2 = Integer.parseInt(parser.getText());
                    }
                }
                if (name.equals("DrawingType")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        if (parser.getText().equalsIgnoreCase("Rectangle")) {
                            // Rectangle and Oval both map to the rectangle click drawing type.
                            pixco.DrawingType = Pixco.RECTANGLE_CLICK_DRAWING_TYPE;
                        } else if (parser.getText().equalsIgnoreCase("Oval")) {
                            pixco.DrawingType = Pixco.RECTANGLE_CLICK_DRAWING_TYPE;
                        } else if (parser.getText().equalsIgnoreCase("Gesture")) {
                            pixco.DrawingType = Pixco.GESTURE_DRAWING_TYPE;
                        } else if (parser.getText().equalsIgnoreCase("ClickAndHold")) {                  
                            pixco.DrawingType = Pixco.RECTANGLE_CLICK_AND_HOLD_DRAWING_TYPE;
                        } else {
                            // Unrecognised text maps to UNKNOWN_DRAWING_TYPE; if DrawingType is
                            // absent, the Pixco default is kept.
                            pixco.DrawingType = Pixco.UNKNOWN_DRAWING_TYPE;
                        }
                    }
                }
            }
            if (parser.next() == XmlPullParser.END_TAG && parser.getName().equals("pixco")) {
                break;
            }
        }

        // Logged before any device-coordinate override, so the two log lines show the rectangle
        // before and after the change.
        Log.d("accessibility", "Unscaled rect: [" + pixco.X1 + "," + pixco.Y1 + "]["
                + pixco.X2 + "," + pixco.Y2 + "]");

        
        // if coordinates for device resolution set - use them
        if (Utils.compareVersions(tutorialVersion, "2.3") >= 0) {
            if (x1set)
                pixco.X1 = x1;
            if (y1set)
                pixco.Y1 = y1;
            if (x2set)
                pixco.X2 = x2;
            if (y2set)
                pixco.Y2 = y2;
        }

        Log.d("accessibility", "Scaled rect: [" + pixco.X1 + "," + pixco.Y1 + "]["
                + pixco.X2 + "," + pixco.Y2 + "]");

        return pixco;
    }

    /**
     * rotation is required: a missing attribute reaches parseInt as null and throws. Screen width
     * and height are optional; when either is missing, an error is logged and the missing value
     * keeps its default.
     */
    private static AccessibilityHierarchy readAccessibilityContext(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        AccessibilityHierarchy hierarchy = new AccessibilityHierarchy();
        String rotation = parser.getAttributeValue("", "rotation");
        hierarchy.setRotation(Integer.parseInt(rotation));
        String screenWidth = parser.getAttributeValue("", "screenWidth");
        if (screenWidth != null) {
            hierarchy.setScreenWidth(Integer.parseInt(screenWidth));
        }

        String screenHeight = parser.getAttributeValue("", "screenHeight");
        if (screenHeight != null) {
            hierarchy.setScreenHeight(Integer.parseInt(screenHeight));
        }
        
        if ((screenWidth != null) && (screenHeight != null)) {
            Log.d("accessibility", "Resolution received: "
                    + screenWidth + "x" + screenHeight);
        } else {
            Log.e("accessibility", "Incorrect screen resolution received");
        }

        String packageName = parser.getAttributeValue("", "packageName");
        // A missing package name becomes "", and that value is also passed down to every node in
        // the tree.
        if (packageName == null) {
            packageName = "";
        }
        hierarchy.setPackageName(packageName);

        String packageVersion = parser.getAttributeValue("", "packageVersion");
        if (packageVersion == null) {
            packageVersion = "";
        }
        hierarchy.setPackageVersion(packageVersion);
        
        while (true) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("node")) {
                    // Each node element at this level replaces the root, so if several appear, the
                    // last one wins. The recursive reader returns positioned on that node's
                    // </node>.
                    BasicAccessibilityNodeInfo root = readAccessibilityNodeInfo(parser, null, packageName);
                    hierarchy.setRootNode(root);
                }
            }
            if (parser.next() == XmlPullParser.END_TAG && parser.getName().equals("accessibilityContext")) {
                break;
            }
        }

        return hierarchy;
    }

    /**
     * Recursively builds one node and its subtree, returning with the parser on this node's own
     * </node>. index is required. Each boolean flag is false when its attribute is absent, because
     * parseBoolean(null) returns false.
     */
    private static BasicAccessibilityNodeInfo readAccessibilityNodeInfo(XmlPullParser parser, BasicAccessibilityNodeInfo parent, String packageName) 
            throws XmlPullParserException, IOException {
        BasicAccessibilityNodeInfo node = new BasicAccessibilityNodeInfo();
        node.setParent(parent);
        node.setIndex(Integer.parseInt(parser.getAttributeValue("", "index")));
        node.setText(parser.getAttributeValue("", "text"));
        node.setResourceId(parser.getAttributeValue("", "resource-id"));
        node.setClassName(parser.getAttributeValue("", "class"));
        node.setPackageName(packageName);
        node.setPackageId(parser.getAttributeValue("", "package"));
        node.setContentDescription(parser.getAttributeValue("", "content-desc"));
        node.setIsCheckable(Boolean.parseBoolean(parser.getAttributeValue("", "checkable")));
        node.setIsChecked(Boolean.parseBoolean(parser.getAttributeValue("", "checked")));
        node.setIsClickable(Boolean.parseBoolean(parser.getAttributeValue("", "clickable")));
        node.setIsEnabled(Boolean.parseBoolean(parser.getAttributeValue("", "enabled")));
        node.setIsFocusable(Boolean.parseBoolean(parser.getAttributeValue("", "focusable")));
        node.setIsFocused(Boolean.parseBoolean(parser.getAttributeValue("", "focused")));
        node.setIsScrollable(Boolean.parseBoolean(parser.getAttributeValue("", "scrollable")));
        node.setIsLongClickable(Boolean.parseBoolean(parser.getAttributeValue("", "long-clickable")));
        node.setIsPassword(Boolean.parseBoolean(parser.getAttributeValue("", "password")));
        node.setIsSelected(Boolean.parseBoolean(parser.getAttributeValue("", "selected")));

        // bounds becomes null when the attribute text does not match the "[l,t][r,b]" form.
        Rect bounds = TutorialXmlImporter.unflattenBoundsFromString(parser.getAttributeValue("", "bounds"));
        node.setBounds(bounds);
        // If there are no flags (value not set), skip setting them
        String inputTypeFlags = parser.getAttributeValue("", "inputTypeFlags");
        if (inputTypeFlags != null) {
            node.setInputTypeFlags(Integer.parseInt(inputTypeFlags));
        }
        // The first next() after the start tag lands directly on </node> for a self-closing node,
        // so the child loop is skipped. Otherwise the loop starts at the event just read.
        if (parser.next() != XmlPullParser.END_TAG || !parser.getName().equals("node")) {
            while (true) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if (name.equals("node")) {
                    	// The recursive call consumes the child through its own </node>. That is
                    	// why the end-tag check below can only stop on this node's end tag, even
                    	// though it matches any end tag named node.
                    	BasicAccessibilityNodeInfo child = readAccessibilityNodeInfo(parser, node, packageName);
                        // The parent is already set inside the recursive call; this repeats the
                        // same assignment.
                        child.setParent(node);
                        node.addChild(child);
                    }
                }

                if (parser.next() == XmlPullParser.END_TAG && parser.getName().equals("node")) {
                    break;
                }
            }
        }

        return node;
    }

    /**
     * The compiled pattern lives in a nested class, so it is built only when the class is first
     * used. The pattern accepts "[left,top][right,bottom]" with optional signs and optional
     * whitespace around the commas.
     */
    private static final class UnflattenHelper {
        private static final Pattern FLATTENED_PATTERN = Pattern
                .compile("\\[([-+]?\\d+)\\s*,\\s*([-+]?\\d+)\\]\\[([-+]?\\d+)\\s*,\\s*([-+]?\\d+)\\]");

        static Matcher getMatcher(String rect) {
            return FLATTENED_PATTERN.matcher(rect);
        }
    }

    /**
     * Example: "[0,48][1080,210]" gives Rect(0, 48, 1080, 210). matches() requires the whole
     * string to fit, so any extra text returns null. A null argument makes Pattern.matcher throw
     * NullPointerException.
     */
    public static Rect unflattenBoundsFromString(String bounds) {
        Matcher matcher = UnflattenHelper.getMatcher(bounds);
    
        if (!matcher.matches()) {
            return null;
        }
    
        return new Rect(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)),
                Integer.parseInt(matcher.group(3)), Integer.parseInt(matcher.group(4)));
    }
    
    /**
     * Scans up to the end tag named FieldName, decoding the text of every b64 child on the way;
     * the last one wins. Returns null when no b64 child held text.
     */
    private static Bitmap readImage(XmlPullParser parser, String FieldName) throws XmlPullParserException, IOException {
        Bitmap image = null;

        while (true) {
            if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("b64")) {
                if (parser.next() == XmlPullParser.TEXT) {
                    image = getBitmapFromBase64(parser.getText());
                }
            }
            if (parser.next() == XmlPullParser.END_TAG && parser.getName().equals(FieldName)) {
                break;
            }
        }

        return image;
    }
    
    private static Bitmap getBitmapFromBase64(String imageBase64) {
        // Base64.DEFAULT tolerates line breaks in the text; malformed Base64 makes decode throw
        // IllegalArgumentException.
        byte[] decodedString = Base64.decode(imageBase64, Base64.DEFAULT);
        return ImageUtils.decodeBitmap(decodedString);
    }
}
