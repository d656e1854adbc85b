package tr.brirovex.extras;

import java.io.StringReader;
import java.net.InetAddress;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import tr.brirovex.gaziantep.zbkuafor.MyApplication;

/**
 * Reads the backend's XML answers: a string becomes a Document, and a row's parts are read as the
 * text of their child elements.
 */
public class XMLParser {

	/** Parses the answer; null when it is not well-formed XML. */
	public Document getDomElement(String xml) {
		try {
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			InputSource is = new InputSource(new StringReader(xml));
			return db.parse(is);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Text of the first child element named str, or "" when there is none. */
	public String getValue(Element item, String str) {
		NodeList n = item.getElementsByTagName(str);
		if (n.getLength() == 0) {
			return "";
		}
		StringBuilder text = new StringBuilder();
		for (Node child = n.item(0).getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(child.getNodeValue());
			}
		}
		return text.toString();
	}

	/** True when the backend's host name can be resolved, so a request can be sent. */
	public static boolean isOnline() {
		try {
			InetAddress.getByName(new URL(MyApplication.path).getHost());
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
