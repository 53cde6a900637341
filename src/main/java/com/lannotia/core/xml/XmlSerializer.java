/*
 * Converts objects of classes marked XmlSerializable to XML text by reflection, and parses such
 * text back into new instances. Serialization walks an object's declared fields: attribute fields
 * become name="value" pairs on the object's tag, other fields become child elements, arrays become
 * nested item and level elements, and nested serializable objects recurse, all built as plain
 * strings. Deserialization parses with a DOM parser and finds the first element carrying the root
 * tag name. It then creates the class through its no-argument constructor and fills fields by
 * matching attribute and child element names, converting text through getValue. Many field-level
 * errors are caught, logged through ApLog, and that field is skipped, whereas a non-serializable
 * class, a parse failure or a failed instantiation raises SerializationException.
 */
package com.lannotia.core.xml;

import android.util.Base64;

import com.lannotia.core.enums.EnumConverter;
import com.lannotia.core.exceptions.SerializationException;
import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.StringUtils;
import com.lannotia.core.xml.annotations.XmlAttribute;
import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlIgnore;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XmlSerializer {

    private static final String START_NODE = "<?xml version=\"1.0\"?>";

    /**
     * Markup names for array content: scalar entries are "item" elements and nested arrays are
     * "levelN" elements with an index attribute; getValue reads array entries by child position
     * and never checks these names.
     */
    private final String LEVEL = "level";
    private final String INDEX = " index =\"%s\"";
    private final String ITEM = "item";

    public XmlSerializer() {
    }

    /**
     * The value is inserted verbatim; escaping is left to the caller, and only the scalar branch
     * of serialize(Class, Object, String, boolean) escapes.
     */
    private String formatTag(String tag, String value) {
        return String.format("<%s>%s</%s>", tag, value, tag);
    }

    /**
     * The leading space lets the result be appended straight after a tag name, e.g.
     * formatAttribute("id", "7") gives ` id = "7"`; XML allows the spaces around '='.
     */
    private String formatAttribute(String tag, String value) {
        return String.format(" %s = \"%s\"", tag, value);
    }

    private String formatField(String tag, String value, boolean isAttribute) {
        return isAttribute ? formatAttribute(tag, value) : formatTag(tag, value);
    }

    /**
     * attrs goes directly after the tag name, so it must start with a space, as formatAttribute
     * output and the INDEX pattern do.
     */
    private String formatTag(String tag, String attrs, String value) {
        return String.format("<%s%s>%s</%s>", tag, attrs, value, tag);
    }

    /**
     * '&' is replaced first; otherwise the ampersands added for the other entities would be
     * escaped again, turning "a<b" into "a&amp;lt;b" instead of "a&lt;b".
     */
    private String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    /**
     * The root tag is the class's simple name unless XmlRoot gives one, e.g. a class Person
     * annotated XmlRoot("person") is written as a person element.
     */
    public String serialize(Object object) throws SerializationException {
        if (!object.getClass().isAnnotationPresent(XmlSerializable.class)) {
            throw new SerializationException(object.getClass().getCanonicalName()
                    + " is not serializable");
        }

        String tagName = object.getClass().getSimpleName();
        if (object.getClass().isAnnotationPresent(XmlRoot.class)) {
            tagName = object.getClass().getAnnotation(XmlRoot.class).value();
        }
        return serialize(object, tagName);
    }

    /**
     * Builds one element for the object, gathering attribute text and child element text
     * separately and joining them only at the end. getDeclaredFields excludes inherited fields,
     * and Java does not guarantee the order in which it returns fields.
     */
    private String serialize(Object object, String tagName) throws SerializationException {
        if (!object.getClass().isAnnotationPresent(XmlSerializable.class)) {
            throw new SerializationException(object.getClass().getCanonicalName()
                    + " is not serializable");
        }
        StringBuilder xml = new StringBuilder();
        StringBuilder attributes = new StringBuilder();

        Class clazz = object.getClass();
        for (Field field : clazz.getDeclaredFields()) {
            if (!field.isAnnotationPresent(XmlIgnore.class)) {
                boolean isAttribute = false;

                if (field.isAnnotationPresent(XmlAttribute.class)) {
                    isAttribute = true;
                }
                XmlElement annotation = field.getAnnotation(XmlElement.class);
                // char[] and byte[] are handled as single scalar values (text and Base64), so they
                // can be attributes; any other array is written only as an element, and an array
                // field marked XmlAttribute is left out.
                if (field.getType().isArray()) {
                    try {
                        if ((field.getType().getComponentType() == char.class)
                                || (field.getType().getComponentType() == byte.class)) {

                            if (isAttribute) {
                                attributes.append(serialize(field, field.get(object)));
                            } else {
                                xml.append(serialize(field, field.get(object)));
                            }
                        } else {
                            if (!isAttribute) {
                                xml.append(serializeArray(field, field.get(object)));
                            }
                        }
                    } catch (IllegalArgumentException e) {
                        ApLog.printStackTrace(e);
                    } catch (IllegalAccessException e) {
                        ApLog.printStackTrace(e);
                    }
                } else {
                    try {
                        if (isAttribute) {
                            attributes.append(serialize(field, field.get(object)));
                        } else {
                            xml.append(serialize(field, field.get(object)));
                        }
                    } catch (IllegalArgumentException e) {
                        ApLog.printStackTrace(e);
                    } catch (IllegalAccessException e) {
                        ApLog.printStackTrace(e);
                    }
                }
            }
        }
        // The result is an empty string whenever neither element content nor attributes were
        // produced.
        return (xml.length() > 0 || attributes.length() > 0) ? formatTag(tagName, (attributes.toString()), xml
                .toString()) : "";
    }

    /**
     * Example: an int[] field named scores holding {3, 4} gives
     * <scores><item>3</item><item>4</item></scores>, because each entry goes through the scalar
     * branch with the primitive component class.
     */
    private String serializeArray(Field field, Object objects) {
        String result;

        if (field.isAnnotationPresent(XmlAttribute.class)) {
            result = "";
        } else {
            String name = field.getName();
            if (field.isAnnotationPresent(XmlElement.class)) {
                XmlElement xmlElement = field.getAnnotation(XmlElement.class);
                name = xmlElement.value();
            }

            if (field.getType().getComponentType().isPrimitive()) {
                int length = Array.getLength(objects);
                StringBuilder strBuilder = new StringBuilder();

                for (int i = 0; i < length; i++) {
                    strBuilder.append(serialize(field.getType().getComponentType(), Array.get(
                            objects, i), ITEM, false));
                }
                result = formatTag(name, strBuilder.toString());

            } else {
                // Object arrays are delegated starting at depth 0, so arrays nested one level down
                // are written as level1 elements, the next as level2, and so on.
                result = formatTag(name, serializeArray(field.getType(), (Object[])objects, 0));
            }
        }
        return result;
    }

    /**
     * Example: an int[][] field grid = {{1,2},{3}} reaches here from serializeArray(Field, Object)
     * and yields <level1 index ="0"><item>1</item><item>2</item></level1><level1 index
     * ="1"><item>3</item></level1>, which the caller wraps in <grid>.
     */
    private String serializeArray(Class clazz, Object[] objects, int level) {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < objects.length; i++) {
            Object object = objects[i];
            // Each entry is tested by its runtime class, so one Object[] may mix scalar entries
            // and nested arrays.
            if (object.getClass().isArray()) {
                if ((object.getClass() == char[].class)
                        || (object.getClass() == byte[].class)) {
                    // char[] and byte[] entries are named "level" plus their position i, not plus
                    // the depth.
                    builder.append(serialize(object.getClass(), object, LEVEL + String.valueOf(i),
                            false));
                } else {
                    if (object.getClass().getComponentType().isPrimitive()) {
                        int length = Array.getLength(object);
                        StringBuilder strBuilder = new StringBuilder();

                        for (int j = 0; j < length; j++) {
                            Object mObject = Array.get(object, j);
                            // Array.get boxes primitives, so mObject.getClass() is the wrapper
                            // class, e.g. Integer for an int[], which takes the scalar branch.
                            strBuilder.append(serialize(mObject.getClass(), mObject, ITEM, false));
                        }
                        builder.append(formatTag(LEVEL + String.valueOf(level + 1),
                                String.format(INDEX, String.valueOf(i)), strBuilder.toString()));

                    } else {
                        builder.append(formatTag(LEVEL + String.valueOf(level + 1), String.format(
                                INDEX, String.valueOf(i)), serializeArray(object.getClass(),
                                (Object[])objects[i], level + 1)));
                    }

                }
            } else {
                builder.append(serialize(object.getClass(), object, ITEM, false));
            }
        }
        return builder.toString();
    }

    /**
     * Picks the output name: the XmlElement value, else the XmlAttribute value, else the plain
     * field name. A null value yields "", so null fields are absent from the XML and keep their
     * constructed default when read back.
     */
    private String serialize(Field field, Object value) {
        boolean isAttribute = false;
        String name = field.getName();
        if (field.isAnnotationPresent(XmlElement.class)) {
            XmlElement xmlElement = field.getAnnotation(XmlElement.class);
            name = xmlElement.value();
        } else if (field.isAnnotationPresent(XmlAttribute.class)) {
            XmlAttribute xmlAttribute = field.getAnnotation(XmlAttribute.class);
            name = xmlAttribute.value();
            isAttribute = true;
        } else if (field.isAnnotationPresent(XmlIgnore.class)) {
            return "";
        }
        // Dispatch uses the runtime class of the value, so a field declared as Object that holds a
        // String is written as text.
        return value == null ? "" : serialize(value.getClass(), value, name, isAttribute);
    }

    /**
     * Converts one value according to its class; a class matching no branch, such as a java.util
     * collection or a type without XmlSerializable, produces "" and silently disappears from the
     * output.
     */
    private String serialize(Class clazz, Object value, String name, boolean isAttribute) {
        String result;
        if (EnumConverter.class.isAssignableFrom(clazz)) {
            try {
                EnumConverter enumConverter = (EnumConverter)value;
                // EnumConverter values are written via getValue().toString() without escaping;
                // getValue reads them back through a static getEnum(String) method.
                result = formatField(name, enumConverter.getValue().toString(), isAttribute);
            } catch (IllegalArgumentException e) {
                ApLog.printStackTrace(e);
                result = "";
            }
        } else if (clazz.isPrimitive() || Number.class.isAssignableFrom(clazz)
                || (clazz == Boolean.class) || (clazz == Character.class)
                || clazz.isEnum() || (clazz == String.class)) {
            try {
                // Enums are written with toString(), while getValue reads them with Enum.valueOf,
                // which matches constant names, so a round trip needs toString to return the name.
                result = formatField(name, escape(value.toString()), isAttribute);
            } catch (IllegalArgumentException e) {
                ApLog.printStackTrace(e);
                result = "";
            }
        } else if (clazz == char[].class) {
            try {
                // The characters are written unescaped.
                result = formatField(name, String.valueOf((char[])value), isAttribute);
            } catch (IllegalArgumentException e) {
                ApLog.printStackTrace(e);
                result = "";
            }
        } else if (clazz == byte[].class) {
            try {
                // Flag 0 is Base64.DEFAULT, which breaks long output into lines of 76 characters.
                result = formatField(name, Base64.encodeToString((byte[])value, 0), isAttribute);
            } catch (IllegalArgumentException e) {
                ApLog.printStackTrace(e);
                result = "";
            }
        } else if (clazz.isAnnotationPresent(XmlSerializable.class)) {
            try {
                // The nested object is tagged with the field name, not its class's XmlRoot; a
                // SerializationException from it is logged and the field contributes "".
                return serialize(value, name);
            } catch (IllegalArgumentException e) {
                ApLog.printStackTrace(e);
            } catch (ClassCastException e) {
                ApLog.printStackTrace(e);
            } catch (SerializationException e) {
                ApLog.printStackTrace(e);
            }
            result = "";
        } else {
            result = "";
        }
        return result;
    }

    /**
     * Pre-order depth-first search returning the first node named tag in document order, the start
     * node included. Starting from a Document, whose name is "#document", it searches the
     * elements, e.g. "person" in <list><person/><person/></list> returns the first person. Returns
     * null when nothing matches.
     */
    private Node getNode(Node node, String tag) {
        if (node.getNodeName().compareTo(tag) == 0) {
            return node;
        } else {
            NodeList nodeList = node.getChildNodes();
            if (nodeList != null) {
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Node child = nodeList.item(i);
                    if (child.getNodeName().compareTo(tag) == 0) {
                        return child;
                    } else if (child.hasChildNodes()) {
                        Node found = getNode(child, tag);
                        if (found != null) {
                            return found;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * The string is turned into bytes with the platform default charset before parsing.
     */
    public Object deserialize(String xml, Class clazz) throws SerializationException {
        return deserialize(
                new InputSource(new ByteArrayInputStream(xml.getBytes())), clazz);
    }

    public Object deserialize(InputSource source, Class clazz)
            throws SerializationException {
        if (!clazz.isAnnotationPresent(XmlSerializable.class)) {
            throw new SerializationException("Not Serializable Class");
        }

        // Disables external general and parameter entities; if the parser rejects a feature, the
        // exception is logged and parsing continues with that feature's default.
        DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
        // Keep the parser from resolving external entities where supported
        try {
            dfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            ApLog.printStackTrace(e);
        }
        Document doc;
        try {
            doc = dfactory.newDocumentBuilder().parse(source);
        } catch (Exception e) {
            ApLog.printStackTrace(e);
            throw new SerializationException("XmlParser error " + e.getMessage());
        }

        String tagName = clazz.getSimpleName();
        XmlRoot xmlRoot = (XmlRoot)clazz.getAnnotation(XmlRoot.class);
        // The XmlRoot value is used only when StringUtils.isValid accepts it; otherwise the simple
        // class name is searched for.
        if (xmlRoot != null && StringUtils.isValid(xmlRoot.value())) {
            tagName = xmlRoot.value();
        }
        Node node = getNode(doc, tagName);
        // A document without the root tag yields null rather than an exception.
        return node == null ? null : deserialize(node, clazz);
    }

    private Object deserialize(Node node, Class clazz)
            throws SerializationException {
        Object object;
        try {
            // newInstance needs an accessible no-argument constructor; failures surface as
            // SerializationException.
            object = clazz.newInstance();
        } catch (InstantiationException e) {
            ApLog.printStackTrace(e);
            throw new SerializationException(e.getMessage());
        } catch (IllegalAccessException e) {
            ApLog.printStackTrace(e);
            throw new SerializationException(e.getMessage());
        }
        if (object == null) {
            throw new SerializationException(clazz.getCanonicalName() + "is not instantiable");
        }
        return deserialize(node, object);
    }

    /**
     * Fills an existing instance in three steps: map names to fields, set attribute fields from
     * the node's attributes, then set element fields from its child nodes.
     */
    private Object deserialize(Node node, Object object) {

        HashMap<String, Map.Entry<Field, Boolean>> elements =
                new HashMap<String, Map.Entry<Field, Boolean>>();

        // Names are derived as in serialize(Field, Object), with XmlElement taking precedence. If
        // two fields resolve to the same name, the later put replaces the earlier one, so only
        // that field is filled.
        for (Field field : object.getClass().getDeclaredFields()) {
            String name = field.getName();
            boolean isAttribute = false;
            if (!field.isAnnotationPresent(XmlIgnore.class)) {
                if (field.isAnnotationPresent(XmlElement.class)) {
                    XmlElement xmlElement = field.getAnnotation(XmlElement.class);
                    name = xmlElement.value();
                } else if (field.isAnnotationPresent(XmlAttribute.class)) {
                    XmlAttribute xmlAttribute = field.getAnnotation(XmlAttribute.class);
                    name = xmlAttribute.value();
                    isAttribute = true;
                }

                Map.Entry<Field, Boolean> entry =
                        new AbstractMap.SimpleEntry<Field, Boolean>(field, isAttribute);

                elements.put(name, entry);
            }
        }

        NamedNodeMap namedNodeMap = node.getAttributes();
        if (namedNodeMap != null) {
            for (int index = 0; index < namedNodeMap.getLength(); index++) {
                Node child = namedNodeMap.item(index);

                // Attribute nodes fill only fields flagged as attributes, so an element field's
                // name appearing as an attribute is ignored.
                if (elements.containsKey(child.getNodeName()) && elements.get(child.getNodeName())
                        .getValue()) {
                    Field field = elements.get(child.getNodeName()).getKey();
                    try {
                        field.set(
                                object,
                                getValue(field.getType(), child, elements.get(child.getNodeName())
                                        .getValue()));

                    } catch (IllegalArgumentException e) {
                        ApLog.printStackTrace(e);
                    } catch (IllegalAccessException e) {
                        ApLog.printStackTrace(e);
                    } catch (DOMException e) {
                        ApLog.printStackTrace(e);
                    } catch (Exception e) {
                        // Conversion errors from getValue, such as NumberFormatException, and
                        // setting null into a primitive field end up here; the field keeps its
                        // default value.
                        ApLog.printStackTrace(e);
                    }
                }
            }
        }

        // Child nodes include text and whitespace nodes, whose names such as "#text" normally
        // match no field. When the same element name appears twice, the later one overwrites the
        // earlier value.
        NodeList nodeList = node.getChildNodes();
        for (int index = 0; index < nodeList.getLength(); index++) {
            Node child = nodeList.item(index);

            if (elements.containsKey(child.getNodeName()) && !elements.get(child.getNodeName())
                    .getValue()) {
                Field field = elements.get(child.getNodeName()).getKey();

                try {
                    field.set(
                            object,
                            getValue(field.getType(), child, elements.get(child.getNodeName())
                                    .getValue()));

                } catch (IllegalArgumentException e) {
                    ApLog.printStackTrace(e);
                } catch (IllegalAccessException e) {
                    ApLog.printStackTrace(e);
                } catch (DOMException e) {
                    ApLog.printStackTrace(e);
                } catch (Exception e) {
                    ApLog.printStackTrace(e);
                }
            }
        }
        return object;
    }

    /**
     * For an attribute the node value is used; for an element getTextContent concatenates all
     * descendant text, so a nested element's text is merged into one string.
     */
    private Object getValue(Class clazz, Node node, boolean isAttribute) {
        Object result = null;
        String nodeValue;
        if (isAttribute) {
            nodeValue = node.getNodeValue();
        } else {
            nodeValue = node.getTextContent();
        }

        if (clazz.isArray()) {
            if (clazz.getComponentType() == byte.class) {
                result = Base64.decode(nodeValue, 0);
            } else if (clazz.getComponentType() == char.class) {
                result = nodeValue.toCharArray();
            } else if (!clazz.getComponentType().isArray() || !isAttribute) {

                // The array length is the number of child nodes of every kind and names are
                // ignored, so position decides. E.g. <scores><item>3</item><item>4</item></scores>
                // gives int[]{3, 4}, while whitespace text between items in pretty-printed XML
                // would also count as an entry. For int[][] each level1 child is read recursively
                // as an int[].
                NodeList nodeList = node.getChildNodes();
                if (clazz.getComponentType().isPrimitive()) {

                    result = Array.newInstance(clazz.getComponentType(),
                            nodeList.getLength());

                    for (int index = 0; index < nodeList.getLength(); index++) {
                        Array.set(result, index,
                                getValue(clazz.getComponentType(), nodeList.item(index),
                                        false));
                    }
                } else {
                    Object[] objects = (Object[])Array.newInstance(clazz.getComponentType(),
                            nodeList.getLength());
                    for (int index = 0; index < objects.length; index++) {
                        objects[index] = getValue(clazz.getComponentType(), nodeList.item(index), false);
                    }
                    result = objects;
                }
            }

        } else if (EnumConverter.class.isAssignableFrom(clazz)) {
            try {
                // getDeclaredMethod finds getEnum only when declared on this class itself, and the
                // null receiver requires it to be static; any reflection failure is logged and
                // leaves result null.
                Method method = clazz.getDeclaredMethod("getEnum", String.class);
                result = method.invoke(null, nodeValue);
            } catch (SecurityException e) {
                ApLog.printStackTrace(e);
            } catch (NoSuchMethodException e) {
                ApLog.printStackTrace(e);
            } catch (IllegalArgumentException e) {
                ApLog.printStackTrace(e);
            } catch (IllegalAccessException e) {
                ApLog.printStackTrace(e);
            } catch (InvocationTargetException e) {
                ApLog.printStackTrace(e);
            }
        } else if ((clazz == Float.class) || (clazz == float.class)) {
            // Float.valueOf and Double.valueOf throw NumberFormatException on malformed text,
            // which propagates to the catch blocks in deserialize(Node, Object).
            result = Float.valueOf(nodeValue);
        } else if ((clazz == Double.class) || (clazz == double.class)) {
            double temp = Double.valueOf(nodeValue);
            result = temp;
        } else if ((clazz == Boolean.class) || (clazz == boolean.class)) {
            // parseBoolean returns true only for "true" in any case; "1" or "yes" give false.
            boolean temp = Boolean.parseBoolean(nodeValue);
            result = temp;
        } else if ((clazz == Byte.class) || (clazz == byte.class)) {
            // decode also accepts hex with "0x" or "#" and treats a leading zero as octal, so
            // "010" becomes 8 and "0x1F" becomes 31; the serializer writes plain decimal text.
            result = Byte.decode(nodeValue);
        } else if ((clazz == Character.class) || (clazz == char.class)) {
            // Only the first character is kept; empty text throws StringIndexOutOfBoundsException,
            // which is caught by the caller.
            result = (nodeValue.charAt(0));
        } else if ((clazz == Short.class) || (clazz == short.class)) {
            result = Short.decode(nodeValue);
        } else if ((clazz == Integer.class) || (clazz == int.class)) {
            result = Integer.decode(nodeValue);
        } else if ((clazz == Long.class) || (clazz == long.class)) {
            result = Long.decode(nodeValue);
        } else if (clazz == String.class) {
            result = nodeValue;
        } else if (clazz.isEnum()) {
            // Enum.valueOf needs the exact constant name; an unknown name throws
            // IllegalArgumentException, caught in deserialize(Node, Object).
            result = Enum.valueOf(clazz, nodeValue);
        } else if (clazz.isAnnotationPresent(XmlSerializable.class)) {
            try {
                // The nested object is built from this same element, reading its own attributes
                // and child elements.
                result = deserialize(node, clazz);
            } catch (SerializationException e) {
                ApLog.printStackTrace(e);
            }
        }
        // Unsupported types return null; setting null into a primitive field then throws
        // IllegalArgumentException, which the caller logs.
        return result;
    }

}
