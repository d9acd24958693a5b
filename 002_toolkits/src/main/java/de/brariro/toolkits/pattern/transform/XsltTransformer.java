/*
 * Applies an XSLT stylesheet to an XML document and delivers the output as a string, as an
 * in-memory input stream or into a Result the caller supplies. Each public variant only wraps its
 * string or stream arguments in StreamSource objects and picks a sink, then hands off to
 * transform. That method builds a new restricted TransformerFactory on every call, compiles the
 * stylesheet, copies the parameters and runs the transformation. No factory or compiled stylesheet
 * is kept between calls.
 */
package de.brariro.toolkits.pattern.transform;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class XsltTransformer {

    /**
     * Output is collected in a StringWriter, so the whole result is held in memory before it is
     * returned.
     */
    public static String transformToString(InputStream xml, InputStream xslt, Map<String, String> parameter) throws TransformerException {
        Source xmlSource = new StreamSource(xml);
        Source xsltSource = new StreamSource(xslt);
        StringWriter writer = new StringWriter();
        transform(xmlSource, xsltSource, parameter, new StreamResult(writer));
        return writer.toString();
    }

    public static String transformToString(String xml, InputStream xslt, Map<String, String> parameter)
            throws TransformerException {
        Source xmlSource = new StreamSource(new StringReader(xml));
        Source xsltSource = new StreamSource(xslt);
        StringWriter writer = new StringWriter();
        transform(xmlSource, xsltSource, parameter, new StreamResult(writer));
        return writer.toString();
    }

    public static String transformToString(String xml, String xslt, Map<String, String> parameter) throws TransformerException {
        Source xmlSource = new StreamSource(new StringReader(xml));
        Source xsltSource = new StreamSource(new StringReader(xslt));
        StringWriter writer = new StringWriter();
        transform(xmlSource, xsltSource, parameter, new StreamResult(writer));
        return writer.toString();
    }

    public static InputStream transformToStream(InputStream xml, InputStream xslt, Map<String, String> parameter)
            throws TransformerException {
        Source xmlSource = new StreamSource(xml);
        Source xsltSource = new StreamSource(xslt);
        // The full output is buffered in a byte array and only then exposed as a stream, so the
        // caller reads a finished result.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        transform(xmlSource, xsltSource, parameter, new StreamResult(baos));
        return new ByteArrayInputStream(baos.toByteArray());
    }

    /**
     * Writes into the given Result instead of returning anything, so the caller chooses the kind
     * of output.
     */
    public static void transformToResult(String xml, String xslt, Map<String, String> parameter, Result result)
            throws TransformerException {
        Source xmlSource = new StreamSource(new StringReader(xml));
        Source xsltSource = new StreamSource(new StringReader(xslt));
        transform(xmlSource, xsltSource, parameter, result);
    }

    public static void transform(Source xml, Source xslt, Map<String, String> parameter, Result result)
            throws TransformerException {
        // Secure processing is turned on, and an empty string for both access properties permits
        // no protocol, so external DTDs and external stylesheets are not fetched.
        TransformerFactory factory = TransformerFactory.newInstance();
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        setFactoryAttribute(factory, XMLConstants.ACCESS_EXTERNAL_DTD, "");
        setFactoryAttribute(factory, XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
        Transformer transformer = factory.newTransformer(xslt);
        // A null map means no stylesheet parameters; each entry becomes a parameter with a string
        // value.
        if (parameter != null) {
            for (String key : parameter.keySet())
                transformer.setParameter(key, parameter.get(key));
        }
        transformer.transform(xml, result);
    }

    private static void setFactoryAttribute(TransformerFactory factory, String name, String value) {
        try {
            factory.setAttribute(name, value);
        } catch (IllegalArgumentException e) {
            // attribute not supported by this implementation
        }
    }
}
