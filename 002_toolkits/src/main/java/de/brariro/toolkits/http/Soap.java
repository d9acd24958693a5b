/*
 * Wraps one SOAP request and response exchange through the SAAJ API. The constructor creates a
 * connection and an empty message with a SOAPAction header. Callers fill the message through
 * getBody() and getHeader(), may call toSoapenvFormat() to switch prefixes, then call send().
 * send() posts the message to the destination, prints the request and the reply to standard
 * output, and stores the reply as a DOM document. The find, get and allElements methods query that
 * document, so they need send() to have succeeded, since dom stays null until then.
 */
package de.brariro.toolkits.http;

import de.brariro.toolkits.xml.DomUtils;

import java.io.IOException;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Soap {
	/**
	 * toSoapenvFormat() removes the namespace declarations for this prefix before switching to
	 * SOAPENV.
	 */
	public static final String SOAP_ENV="SOAP-ENV"; 
	public static final String SOAPENV="soapenv"; 
	protected SOAPConnection connection;
	protected SOAPMessage message;
	protected String destination;
	protected SOAPPart soapPart;
	protected SOAPEnvelope envelope;
	protected SOAPBody body;
	protected SOAPHeader header;
	/**
	 * reply and dom are set by send(), and dom is the parsed reply that every lookup searches.
	 */
	protected SOAPMessage reply;
	protected Document dom;

	public Soap(String action, String destination) throws SoapException {
		super();
		
		class SimpleAuthenticator extends Authenticator {
			private String username;
			private String password;

			public SimpleAuthenticator(String username, String password) {
				this.username = username;
				this.password = password;
			}

			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(username, password.toCharArray());
			}
		}
		
		// Any SAAJ failure here is wrapped as SoapException.FAILED. destination is only stored
		// here and is used by send().
		try {
			SOAPConnectionFactory soapConnFactory = SOAPConnectionFactory.newInstance();
			connection = soapConnFactory.createConnection();
			MessageFactory messageFactory = MessageFactory.newInstance();
			message = messageFactory.createMessage();
			// Makes writeTo emit an XML declaration before the envelope.
			message.setProperty("javax.xml.soap.write-xml-declaration", "true");
			MimeHeaders headers = message.getMimeHeaders();
			// The action travels as the SOAPAction MIME header, not inside the envelope.
			headers.addHeader("SOAPAction", action);
			soapPart = message.getSOAPPart();
			envelope = soapPart.getEnvelope();
			body = envelope.getBody();
			header = envelope.getHeader();
			
			this.destination = destination;
		} catch (UnsupportedOperationException e) {
			throw new SoapException(SoapException.FAILED,e);
		} catch (SOAPException e) {
			throw new SoapException(SoapException.FAILED,e);
		}
	}

	public SOAPEnvelope getEnvelope() {
		return envelope;
	}
	
	public SOAPBody getBody() {
		return body;
	}
	
	public SOAPHeader getHeader() {
		return header;
	}
	
	/**
	 * Renames the envelope, body and header prefixes. It edits the request, so it has an effect
	 * only when called before send().
	 */
	public void toSoapenvFormat(){
		envelope.removeNamespaceDeclaration(Soap.SOAP_ENV);
		envelope.setPrefix(Soap.SOAPENV);
		body.removeNamespaceDeclaration(SOAP_ENV);
		body.setPrefix(Soap.SOAPENV);
		header.removeNamespaceDeclaration(SOAP_ENV);
		header.setPrefix(Soap.SOAPENV);
	}

	/**
	 * When close is true, the connection is closed in finally after both success and failure. Pass
	 * false to leave it open and call close() later.
	 */
	public void send(boolean close) throws SoapException {
		try {
			
			// saveChanges() brings the MIME headers and content in line with edits made through
			// the body and header before the message is written and sent.
			message.saveChanges();
			System.out.println("\nREQUEST:\n");
			message.writeTo(System.out);
			System.out.println();
			// call() blocks until the reply arrives and returns it as a separate message.
			reply = connection.call(message,destination);
			Source source = reply.getSOAPPart().getContent();
			// Stream content is parsed into dom; other content is used as the reply document itself.
			if ((source instanceof StreamSource)) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// SOAP replies carry no DTD; refuse them to keep external entities out
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				dom = factory.newDocumentBuilder().parse(((StreamSource)source).getInputStream());
			} else {
				dom = reply.getSOAPPart();
			}
			// Prints the reply indented, starting from its root element; printing leaves dom
			// unchanged.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(dom.getDocumentElement()), new StreamResult(System.out));
		} catch (SOAPException e) {
			throw new SoapException(SoapException.FAILED,e);
		} catch (IOException e) {
			throw new SoapException(SoapException.FAILED,e);
		} catch (SAXException e) {
			throw new SoapException(SoapException.FAILED,e);
		} catch (ParserConfigurationException e) {
			throw new SoapException(SoapException.FAILED,e);
		} catch (TransformerException e) {
			throw new SoapException(SoapException.FAILED,e);
		}finally {
			if(close)
				close();
		}
	}
	
	/**
	 * A failure while closing is swallowed, so the close in send's finally block never replaces an
	 * exception that is already being thrown.
	 */
	public void close(){
		try {
			connection.close();
		} catch (SOAPException e) {
			
		}
	}

	public Document getDom() {
		return dom;
	}
	
	/**
	 * Throws NullPointerException until send() has stored a reply.
	 */
	public Node getRoot() {
		return dom.getDocumentElement();
	}
	
	public Element findElement(Element element, String name) {
		return DomUtils.findElement(dom, element, name);
	}
	
	public Element[] findElements(Element element, String name) {
		return DomUtils.findElements(dom, element, name, false);
	}
	
	public Element findElement(Element element,String name,String attribute ,String value ) {
		return DomUtils.findElement(dom, element, name, attribute, value);
	}

	public Element[] findElements(Element element,String name,String attribute ,String value ) {
		return DomUtils.findElements(dom, element, name, attribute, value, false);
	}
	
	/**
	 * Unlike findElement, which returns null, this throws SoapException.NOT_AVAILABLE when no
	 * element matches.
	 */
	public Element getElement(Element element,String name) throws SoapException {
		Element found = findElement(element, name);
		if(found==null)
			throw new SoapException(SoapException.NOT_AVAILABLE);
		return found;
	}
	
	public Element getElement(Element element,String name,String attribute ,String value ) throws SoapException {
		Element found= findElement(element, name, attribute, value);
		if(found==null)
			throw new SoapException(SoapException.NOT_AVAILABLE);
		return found;
	}
	
	/**
	 * An absent element surfaces as SoapException.NOT_AVAILABLE from getElement; findText is the
	 * variant that yields an empty string.
	 */
	public String getText(Element element,String name) throws SoapException {
		Element found= getElement(element, name);
		if(found==null)
			return "";
		return found.getTextContent();
	}
	
	/**
	 * Takes the name before the element, the reverse of the other lookups, and returns "" when
	 * nothing matches.
	 */
	public String findText(String name,Element element) {
		Element found= findElement(element, name);
		if(found==null)
			return "";
		return found.getTextContent();
	}
	
	/**
	 * Collects every descendant element in document order, each before its own descendants, but
	 * not the start element itself. A null start means the document root. For root children A
	 * (holding B) and C, the result is A, B, C.
	 */
	public Element[] allElements(Element element) {
		if(element==null)
			element=dom.getDocumentElement();
		List<Element> elements=new ArrayList<Element>();
		NodeList found=element.getChildNodes();
		for(int i=0; i<found.getLength();i++){
			// Only element nodes are kept; text, comment and other child nodes are skipped.
			if(found.item(i).getNodeType()==Element.ELEMENT_NODE){
				elements.add((Element)found.item(i));
				for(Element nestedElement:allElements((Element)found.item(i)))
					elements.add(nestedElement);
			}
		}
		return elements.toArray(new Element[elements.size()]);
	}
}
