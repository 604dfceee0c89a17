package fr.zenberel.modules.common.xmlparser;

import fr.zenberel.modules.common.utils.Logger;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Base for DOM parsers that turn one XML stream into a result of type E. Subclasses supply
 * parseContent. The XPath object is per instance and is not thread-safe, so one parser instance
 * should not be shared across threads.
 */
public abstract class BaseXmlParser<E> {

    // <editor-fold desc="Fields definition">

    private final XPathFactory XPATH_FACTORY = XPathFactory.newInstance();
    private final XPath XPATH = XPATH_FACTORY.newXPath();

    // </editor-fold>

    // <editor-fold desc="Public methods">

    public E parseInputStream(InputStream is) throws Exception {
        // The whole stream is parsed into a DOM before parseContent sees the root element. Parse
        // failures propagate to the caller as exceptions.
        return parseContent(parseDocument(is).getDocumentElement());
    }

    // </editor-fold>

    // <editor-fold desc="Protected methods">

    protected Document parseDocument(InputStream is) throws ParserConfigurationException, IOException, SAXException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Entity hardening must run before newDocumentBuilder, because the builder takes its
        // features from the factory at creation time.
        disableExternalEntities(dbf);
        DocumentBuilder db = dbf.newDocumentBuilder();
        return db.parse(is);
    }

    /**
     * Returns an XPath value from an XML document node
     *
     * @param node the reference node on which to apply the xpath expression
     * @param xpath the xpath
     * @return a Java String, or null
     */
    protected String getXNodeContent(Node node, String xpath) {
        return getXNodeContent(node, xpath, null);
    }

    /**
     * Returns an XPath value from an XML document node
     *
     * @param node the reference node on which to apply the xpath expression
     * @param xpath the xpath
     * @return a Java String, or a default value if nothing is found
     */
    protected String getXNodeContent(Node node, String xpath, String defaultValue) {
        try {
            // The first matching node gives its text; defaultValue is returned when nothing
            // matches or the expression fails to compile or evaluate.
            Node match = (Node) XPATH.evaluate(xpath, node, XPathConstants.NODE);
            if (match != null) {
                return match.getTextContent();
            }
        } catch (XPathExpressionException e) {
            Logger.warn("Can't retrieve node content from expression: %s", e, xpath);
        }

        return defaultValue;
    }

    /**
     * Returns the text content of the first element with the given tag name below a node
     *
     * @param node the reference node in which to search the element
     * @param tagName the tag name of the desired element
     * @return a Java String, or null
     */
    protected String getNodeContent(Node node, String tagName) {
        return getNodeContent(node, tagName, null);
    }

    /**
     * Returns the text content of the first element with the given tag name below a node
     *
     * @param node the reference node in which to search the element
     * @param tagName the tag name of the desired element
     * @return a Java String, or a default value if nothing if found
     */
    protected String getNodeContent(Node node, String tagName, String defaultValue) {
        // This is a descendant search by tag name, not XPath. For example, "title" finds the first
        // title element at any depth below node, in document order.
        Node element = getNode(node, tagName);
        // getTextContent concatenates all descendant text, so an element with nested children
        // yields their combined text.
        String result = element != null ? element.getTextContent() : null;

        return result != null ? result : defaultValue;
    }

    /**
     * Returns an XPath value from an XML document node
     *
     * @param node the reference node on which to apply the xpath expression
     * @param xpath the xpath of the desired node
     * @return a W3C Node, or null
     */
    protected Node getXNode(Node node, String xpath) {
        Node result = null;

        try {
            // A NODE evaluation yields the first match in document order, or null when nothing
            // matches.
            result = (Node) XPATH.evaluate(xpath, node, XPathConstants.NODE);
        } catch (XPathExpressionException e) {
            Logger.warn("Can't retrieve node from expression: %s", e, xpath);
        }

        return result;
    }

    /**
     * Returns the first element with the given tag name below a node
     *
     * @param node the reference node in which to search the element
     * @param tagName the tag name of the desired element
     * @return a W3C Node, or null
     */
    protected Node getNode(Node node, String tagName) {
        Node result = null;

        NodeList nodes = getNodes(node, tagName);

        // getNodes returns null for non-Element nodes, such as a Document, so both the null case
        // and the empty case end in null here.
        if (nodes != null && nodes.getLength() > 0) {
            result = nodes.item(0);
        }

        return result;
    }

    /**
     * Returns an XPath value from an XML document node
     *
     * @param node the reference node on which to apply the xpath expression
     * @param xpath the xpath of the desired nodes
     * @return a W3C NodeList, or null
     */
    protected NodeList getXNodes(Node node, String xpath) {
        NodeList nodeList = null;

        try {
            // The result is empty, not null, when nothing matches. Null is returned only when the
            // expression fails.
            nodeList = (NodeList) XPATH.evaluate(xpath, node, XPathConstants.NODESET);
        } catch (XPathExpressionException e) {
            Logger.warn("Can't retrieve nodes from expression: %s", e, xpath);
        }

        return nodeList;
    }

    /**
     * Returns the elements with the given tag name below a node
     *
     * @param node the reference node in which to search the elements
     * @param tagName the tag name of the desired elements
     * @return a W3C NodeList, or null
     */
    protected NodeList getNodes(Node node, String tagName) {
        NodeList nodeList = null;

        // Only Elements are searched. A Document or text node gives null rather than an empty
        // list.
        if (node instanceof Element) {
            nodeList = ((Element) node).getElementsByTagName(tagName);
        }

        return nodeList;
    }

    protected Double getAttributeDoubleByName(Node node, String name) {
        return getAttributeDoubleByName(node, name, null);
    }

    protected Double getAttributeDoubleByName(Node node, String name, Double defaultValue) {
        Double res;

        try {
            // A missing attribute comes back as an empty string or null, and both make parsing
            // throw, so the default is used and a warning is logged. For example, "3.5" gives 3.5,
            // and "" gives defaultValue.
            res = Double.parseDouble(getAttributeByName(node, name));
        } catch (Exception e) {
            res = defaultValue;
            Logger.warn("Can't parse attribute %s to Double on node %s", e, name, node);
        }

        return res;
    }

    protected Integer getAttributeIntegerByName(Node node, String name) {
        return getAttributeIntegerByName(node, name, null);
    }

    protected Integer getAttributeIntegerByName(Node node, String name, Integer defaultValue) {
        Integer res;
        try {
            // Values outside the int range, such as "3000000000", throw NumberFormatException and
            // fall back to defaultValue.
            res = Integer.parseInt(getAttributeByName(node, name));
        } catch (Exception e) {
            res = defaultValue;
            Logger.warn("Can't parse attribute %s to Integer on node %s", e, name, node);
        }
        return res;
    }

    protected Long getAttributeLongByName(Node node, String name) {
        return getAttributeLongByName(node, name, null);
    }

    protected Long getAttributeLongByName(Node node, String name, Long defaultValue) {
        Long res;
        try {
            res = Long.parseLong(getAttributeByName(node, name));
        } catch (Exception e) {
            res = defaultValue;
            Logger.warn("Can't parse attribute %s to Long on node %s", name, node);
        }
        return res;
    }

    protected Float getAttributeFloatByName(Node node, String name) {
        return getAttributeFloatByName(node, name, null);
    }

    protected Float getAttributeFloatByName(Node node, String name, Float defaultValue) {
        Float res;

        try {
            res = Float.parseFloat(getAttributeByName(node, name));
        } catch (Exception e) {
            res = defaultValue;
            Logger.warn("Can't parse attribute %s to Float on node %s", name, node);
        }

        return res;
    }

    protected boolean getAttributeBooleanByName(Node node, String name) {
        return getAttributeBooleanByName(node, name, false);
    }

    protected boolean getAttributeBooleanByName(Node node, String name, Boolean defaultValue) {
        boolean res;

        try {
            // "true" and "false", in any letter case, give their value; a missing (empty string or
            // null) or malformed attribute gives defaultValue.
            String value = getAttributeByName(node, name);
            res = "true".equalsIgnoreCase(value) || !"false".equalsIgnoreCase(value) && defaultValue;
        } catch (Exception e) {
            res = defaultValue;
            Logger.warn("Can't parse attribute %s to Integer on node %s", e, name, node);
        }

        return res;
    }

    protected String getAttributeByName(Node node, String name) {
        String res = null;

        // Non-element or null nodes yield null. For an element without the attribute, the DOM
        // returns an empty string, not null.
        if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
            Element elem = (Element) node;

            try {
                res = elem.getAttribute(name);
            } catch (Exception e) {
                res = null;
            }
        }

        return res;
    }

    // </editor-fold>

    // <editor-fold desc="Private methods">

    private static void disableExternalEntities(DocumentBuilderFactory dbf) {
        // Each feature is turned off on its own, so one the implementation rejects does not stop
        // the others from being applied.
        String[] features = {
                "http://xml.org/sax/features/external-general-entities",
                "http://xml.org/sax/features/external-parameter-entities",
                "http://apache.org/xml/features/nonvalidating/load-external-dtd"
        };
        for (String feature : features) {
            try {
                dbf.setFeature(feature, false);
            } catch (ParserConfigurationException e) {
                // feature not supported by this parser implementation
            }
        }
    }

    // </editor-fold>

    // <editor-fold desc="Abstract methods">

    protected abstract E parseContent(Element element);

    // </editor-fold>
}
