// Replacement for ksoap2's SoapSerializationEnvelope: writes the outgoing SoapObject as a SOAP 1.1
// request and reads the answer. The response element's first child is the response: a SoapPrimitive
// when it holds only text, else a SoapObject whose child elements are its properties, as deep as
// they go. A SOAP Fault throws an IOException with its faultstring.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** .NET style: the request's properties are in the method's namespace. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public Object getResponse() {
        // Returns bodyIn directly; ksoap2's getResponse unwraps its properties and rethrows a
        // SoapFault held there.
        return bodyIn;
    }

    /** The request document for bodyOut. */
    public String write() {
        SoapObject method = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
        String tag = dotNet ? method.name : "n0:" + method.name;
        xml.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(method.namespace)).append("\">");
        for (int i = 0; i < method.getPropertyCount(); i++) {
            String name = method.propertyNames.get(i);
            xml.append('<').append(name).append('>').append(escape(String.valueOf(method.getProperty(i))))
                    .append("</").append(name).append('>');
        }
        return xml.append("</").append(tag).append("></soap:Body></soap:Envelope>").toString();
    }

    /** Reads an answer into bodyIn; a SOAP Fault or a document that is not SOAP throws. */
    public void parse(InputStream in) throws IOException {
        Element body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder().parse(in).getDocumentElement();
            body = firstChild(envelope);
        } catch (Exception e) {
            throw new IOException("Not a SOAP answer: " + e.getMessage(), e);
        }
        Element answer = body == null ? null : firstChild(body);
        if (answer == null) {
            throw new IOException("Empty SOAP body");
        }
        if (ENV.equals(answer.getNamespaceURI()) && "Fault".equals(answer.getLocalName())) {
            Element faultString = answer.getElementsByTagName("faultstring").getLength() > 0
                    ? (Element) answer.getElementsByTagName("faultstring").item(0) : null;
            // Throws a plain IOException with the fault text while parsing; ksoap2 throws its
            // SoapFault, itself an IOException.
            throw new IOException(faultString == null ? "SOAP Fault" : faultString.getTextContent());
        }
        // Only the response element's first child is kept; ksoap2 hands several results back
        // together as a Vector.
        Element result = firstChild(answer);
        bodyIn = result == null ? null : read(result);
    }

    private static Object read(Element element) {
        Element child = firstChild(element);
        String text = element.getTextContent();
        if (child == null && !text.isEmpty()) {
            return new SoapPrimitive(text);
        }
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (; child != null; child = next(child)) {
            object.addProperty(child.getLocalName(), read(child));
        }
        return object;
    }

    private static Element firstChild(Element element) {
        Node node = element.getFirstChild();
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    private static Element next(Element element) {
        Node node = element.getNextSibling();
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
