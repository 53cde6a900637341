/*
 * Wraps a typed payload message with a status and a status code, and exchanges it with a server as
 * either JSON or XML. A caller builds the request wrapper, then calls execute with a second
 * wrapper whose message object serves as a prototype: for JSON it supplies the type token, and for
 * XML it is filled in place by parse. On the XML path, getXml nests the serialized payload under a
 * "MessageOf" plus class-name root element, and parse looks for that same element in the reply.
 * Error status codes are judged by SystemCodes. When a reply carries an error code, its message is
 * cleared, but the wrapper is still returned so the status can be read. The static helpers convert
 * between signed bytes and their unsigned 0..255 values, and supply Gson adapters for byte arrays.
 */
package com.lannotia.enrollment;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.lannotia.core.codes.SystemCodes;
import com.lannotia.core.exceptions.SerializationException;
import com.lannotia.core.exceptions.WebException;
import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.WebUtils;
import com.lannotia.core.utils.XmlUtils;
import com.lannotia.core.xml.XmlSerializer;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Type;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class AnchorWebMessage<T extends BaseWebMessage>
{
    @SerializedName("Message")
    public T                                        message;

    @SerializedName("Status")
    public int                                      status;

    @SerializedName("StatusCode")
    public int                                      statusCode;

    public boolean isError()
    {
        // Delegates the error test to SystemCodes; the plain status field plays no part in this
        // test.
        return SystemCodes.isError(statusCode);
    }

    public String printStatus()
    {
        // The code is printed in hex, so a statusCode of 255 appears as "ff".
        return "status: " + status + " statusCode: " + Integer.toHexString(statusCode);
    }

    /**
     * Returns true only for a non-null response whose status code SystemCodes does not treat as an
     * error. Each failing case is logged under messageName.
     */
    public static boolean checkValidResponse(@Nullable AnchorWebMessage response, String messageName)
    {
        if (response == null)
        {
            ApLog.d(messageName, "The response is null");
            return false;
        }

        if (SystemCodes.isError(response.statusCode))
        {
            ApLog.d(messageName, response.printStatus());
        }
        else
        {
            return true;
        }
        return false;
    }

    /**
     * The current message object must be non-null before this is called, because its class's
     * simple name picks the wrapper tag and its deserializeXml builds the replacement.
     */
    public void parse(String responseXml) throws SerializationException
    {
        InputSource inputSource                     = new InputSource(new StringReader(responseXml));

        try
        {
            DocumentBuilderFactory dfactory         = DocumentBuilderFactory.newInstance();
            // These features reject documents that carry a DOCTYPE, turn off external general and
            // parameter entities, and stop external DTDs from being loaded.
            String FEATURE                          = "http://apache.org/xml/features/disallow-doctype-decl";
            dfactory.setFeature(FEATURE, true);

            FEATURE                                 = "http://xml.org/sax/features/external-general-entities";
            dfactory.setFeature(FEATURE, false);

            FEATURE                                 = "http://xml.org/sax/features/external-parameter-entities";
            dfactory.setFeature(FEATURE, false);

            FEATURE                                 = "http://apache.org/xml/features/nonvalidating/load-external-dtd";
            dfactory.setFeature(FEATURE, false);

            dfactory.setNamespaceAware(true);
            DocumentBuilder documentBuilder         = dfactory.newDocumentBuilder();
            Document document                       = documentBuilder.parse(inputSource);
            // For a payload class named Foo, the reply must contain a MessageOfFoo element. Only
            // the first match is used.
            NodeList messageOfTag                   = document.getElementsByTagName("MessageOf" +
                    message.getClass().getSimpleName());

            if (messageOfTag.getLength() <= 0)
            {
                throw new SerializationException("The MessageOf" + message.getClass().getSimpleName() +
                        " content is not there");
            }

            NodeList messageNodeList                = ((Element) messageOfTag.item(0))
                    .getElementsByTagName("Message");

            // The message is set to null before throwing, so a caller that keeps this wrapper sees
            // no stale payload.
            if (messageNodeList.getLength() <= 0)
            {
                message                             = null;
                throw new SerializationException("The Message content is not there");
            }

            message                                 = (T)message.deserializeXml(messageNodeList.item(0));

            NodeList statusTag                      = ((Element) messageOfTag.item(0))
                    .getElementsByTagName("Status");

            // Status and StatusCode are optional. If a tag is absent, the field keeps its earlier
            // value; if its text is not an integer, the field becomes -1.
            if (statusTag.getLength() > 0)
            {
                try
                {
                    status                          = Integer.parseInt(statusTag.item(0).getTextContent());
                }
                catch (NumberFormatException e)
                {
                    ApLog.printStackTrace(e);
                    status                          = -1;
                }
            }

            NodeList statusCodeTag                  = ((Element) messageOfTag.item(0))
                                            .getElementsByTagName("StatusCode");
            if (statusCodeTag.getLength() > 0)
            {
                try
                {
                    statusCode                          = Integer.parseInt(statusCodeTag.item(0).getTextContent());
                }
                catch (NumberFormatException e)
                {
                    ApLog.printStackTrace(e);
                    statusCode                          = -1;
                }
            }

        }
        catch (ParserConfigurationException e)
        {
            ApLog.printStackTrace(e);
            throw new SerializationException(e.getMessage());
        }
        catch (SAXException e)
        {
            ApLog.printStackTrace(e);
            throw new SerializationException(e.getMessage());
        }
        catch (IOException e)
        {
            ApLog.printStackTrace(e);
            throw new SerializationException(e.getMessage());
        }
        catch (SerializationException e)
        {
            // Rethrown with only the text, so the cause chain of the original exception is lost.
            ApLog.printStackTrace(e);
            throw new SerializationException(e.getMessage());
        }
    }

    /**
     * Returns the request as XML, or null on any failure. The serialized message is reparsed so
     * that its root node can be imported into a new document under the MessageOf root.
     */
    public String getXml()
    {
        try
        {
            XmlSerializer xmlSerializer             = new XmlSerializer();
            String xmlString                        = xmlSerializer.serialize(message);
            DocumentBuilderFactory dfactory         = DocumentBuilderFactory.newInstance();
            dfactory.setNamespaceAware(true);
            DocumentBuilder db                      = dfactory.newDocumentBuilder();

            // Wrap the serialized message in a MessageOf<MessageClass> root element
            Document mergedDocument                 = db.newDocument();
            Element mergedElement                   = mergedDocument
                    .createElement("MessageOf" + message.getClass().getSimpleName());
            // The namespace is set as a plain attribute on the root element. Its exact value is
            // part of what the server receives.
            mergedElement.setAttribute("xmlns", "http://lannotia.com/device");

            InputSource inputSource2                = new InputSource(new StringReader(xmlString));
            db                                      = dfactory.newDocumentBuilder();
            Document documentToBeAppended           = db.parse(inputSource2);
            // importNode copies the node from the other document, which is required before it can
            // be appended to mergedDocument.
            Node nodeToMerge                        = mergedDocument.importNode(documentToBeAppended.getFirstChild(), true);
            mergedDocument.appendChild(mergedElement)
                    .appendChild(nodeToMerge);
            return XmlUtils.nodeToString(mergedElement, false, false);

        }
        catch (SerializationException e)
        {
            ApLog.printStackTrace(e);
        }
        catch (ParserConfigurationException e)
        {
            ApLog.printStackTrace(e);
        }
        catch (RuntimeException e)
        {
            ApLog.printStackTrace(e);
        }
        catch (SAXException e)
        {
            ApLog.printStackTrace(e);
        }
        catch (IOException e)
        {
            ApLog.printStackTrace(e);
        }
        return null;
    }

    /**
     * Every format other than JSON, including null, takes the XML path. A WebException thrown by
     * the post passes through to the caller.
     */
    public <E extends BaseWebMessage> AnchorWebMessage<E> execute(BaseWebMessage.WebMessageFormat format,
                                                                  String url,
                                                                  @NonNull AnchorWebMessage<E> response,
                                                                  int restTimeout) throws WebException
    {
        if (format == BaseWebMessage.WebMessageFormat.JSON)
        {
            return executeJson(url, response, restTimeout);
        }

        return executeXml(url, response, restTimeout);
    }

    private <E extends BaseWebMessage> AnchorWebMessage<E> executeJson(String url,
                                                                       @NonNull AnchorWebMessage<E> response,
                                                                       int restTimeout) throws WebException
    {
        GsonBuilder gsonBuilder                 = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(byte[].class, new UnsignedByteArrayAdapter());
        // The whole wrapper is serialized, so the JSON carries the Message, Status and StatusCode
        // keys, with byte arrays written as unsigned number arrays.
        String requestStr                       = gsonBuilder.create().toJson(this);

        if (requestStr == null)
        {
            ApLog.e("Error while converting  request to Json");
            return null;
        }

        String responseStr                      = WebUtils.postJson(url + message.getUrlPath(), requestStr, restTimeout);
        try
        {
            // The response argument only supplies a type token here; the returned object is a new
            // instance, not response itself.
            AnchorWebMessage<E> responseMessage = new GsonBuilder().create()
                    .fromJson(responseStr, response.message.getTypeToken());

            // An error code clears the payload but keeps the wrapper, so the caller can still read
            // status and statusCode.
            if(!checkValidResponse(responseMessage, "Error while processing "+message.getClass().getSimpleName()))
            {
                responseMessage.message         = null;
            }
            return responseMessage;
        }
        catch (Exception ex)
        {
            ApLog.printStackTrace(ex);
        }
        return null;
    }

    private <E extends BaseWebMessage> AnchorWebMessage<E> executeXml(String url,
                                                                      @NonNull AnchorWebMessage<E> response,
                                                                      int restTimeout) throws WebException
    {
        // The response's message is needed as a prototype for parse, so a missing one ends the
        // call before anything is sent.
        if (response == null || response.message == null)
        {
            return null;
        }

        String requestStr                       = getXml();

        if (requestStr == null)
        {
            ApLog.e("Error while converting  request to Xml");
            return null;
        }

        String responseStr                      = WebUtils.postXml(url + message.getUrlPath(),
                                                                    requestStr, restTimeout);
        try
        {
            // Fills the caller's response object in place. The same instance is then returned, or
            // null if parse threw.
            response.parse(responseStr);

            if(!checkValidResponse(response, "Error while processing "+message.getClass().getSimpleName()))
            {
                response.message               = null;
            }
            return response;
        }
        catch (Exception ex)
        {
            ApLog.printStackTrace(ex);
        }
        return null;
    }

    /**
     * Widens each byte to its unsigned value, so (byte) -1 becomes 255 and 0x7F stays 127.
     */
    public static short[] convert(byte[] src)
    {
        short[] dst = new short[src.length];
        int counter = 0;
        for (byte b : src)
        {
            dst[counter++] = (short) (b & 0xFF);
        }
        return dst;
    }

    /**
     * Keeps only the low 8 bits of each value, so 255 becomes (byte) -1 and 300 becomes (byte) 44.
     */
    public static byte[] convert(short[] src)
    {
        byte[] dst = new byte[src.length];
        int counter = 0;
        for (short b : src)
        {
            dst[counter++] = (byte) b;
        }
        return dst;
    }

    /**
     * Writes byte arrays as one Base64 string with no line breaks, and reads them back the same
     * way.
     */
    public static class ByteArrayToBase64TypeAdapter implements JsonSerializer<byte[]>,     JsonDeserializer<byte[]> {
        public byte[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
        {
            return Base64.decode(json.getAsString(), Base64.NO_WRAP);
        }

        public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(Base64.encodeToString(src, Base64.NO_WRAP));
        }
    }
    // Serializes byte arrays as JSON arrays of unsigned values (0..255)
    public static class UnsignedByteArrayAdapter implements JsonSerializer<byte[]>
    {
        @Override
        public JsonElement serialize(byte[] bytes, Type type, JsonSerializationContext jsonSerializationContext)
        {
            JsonArray jsonArray = new JsonArray();
            for(int i=0; i<bytes.length; i++)
                jsonArray.add(new JsonPrimitive(new Short((short)(bytes[i] & 0xFF))));
            return jsonArray;
        }
    }
}
