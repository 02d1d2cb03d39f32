/*
 * Wraps the JDK DOM parser with lookups that search only an element's direct children by tag name.
 * Numeric and flag readers build on getString, which builds on getChild, so all of them share its
 * first-match and direct-child rules.
 */
package app.xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads XML text into a DOM and looks up values by the tag names of an element's direct children.
 * A missing child gives null for text and 0 or false for numbers and flags.
 */
public final class XmlParser {

    private XmlParser() {
    }

    /**
     * Uses a default factory, which is not namespace-aware, and parses the whole string in memory.
     * Malformed text throws.
     */
    public static Document parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml)));
    }

    /**
     * Only direct children are searched, and text or comment nodes are skipped. When several
     * children share the name, the first in document order wins.
     */
    public static Element getChild(String name, Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getNodeName())) {
                return (Element) n;
            }
        }
        return null;
    }

    /**
     * Children are returned in document order. The list is empty, not null, when none match.
     */
    public static List<Element> getChildren(String name, Element parent) {
        List<Element> children = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getNodeName())) {
                children.add((Element) n);
            }
        }
        return children;
    }

    public static String getString(String name, Element parent) {
        Element child = getChild(name, parent);
        // getTextContent joins the text of every descendant, so a child with nested elements
        // yields all their text run together.
        return child == null ? null : child.getTextContent();
    }

    public static int getInt(String name, Element parent) {
        String text = getString(name, parent);
        // Surrounding whitespace is trimmed first. Text that is not a number throws
        // NumberFormatException, so only a missing child gives 0.
        return text == null ? 0 : Integer.parseInt(text.trim());
    }

    public static long getLong(String name, Element parent) {
        String text = getString(name, parent);
        return text == null ? 0 : Long.parseLong(text.trim());
    }

    public static boolean getBoolean(String name, Element parent) {
        String text = getString(name, parent);
        // parseBoolean accepts only "true" in any letter case. Any other text reads as false, as a
        // missing child does.
        return text != null && Boolean.parseBoolean(text.trim());
    }
}
