package com.brimemex.updatemanager;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the texts of an XML file's leaf elements, by element name.
 */
public class ParseXmlService {

    /**
     * Maps the leaf elements under root/node, or under the whole document when both are "".
     * Returns null when the document has no such node.
     */
    public HashMap<String, String> parseXml(InputStream inStream, String root, String node) throws Exception {
        Element element = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inStream).getDocumentElement();
        // A name in either argument means both must match, since the document element's name is
        // never empty. node is searched among all descendants, not only children.
        if (!root.isEmpty() || !node.isEmpty()) {
            NodeList nodes = element.getElementsByTagName(node);
            if (!element.getNodeName().equals(root) || nodes.getLength() == 0) {
                return null;
            }
            // When several elements carry the name, the first in document order is read.
            element = (Element) nodes.item(0);
        }
        HashMap<String, String> map = new HashMap<String, String>();
        putLeaves(element, map);
        return map;
    }

    /**
     * Only elements without element children go into the map. A later leaf of the same name
     * replaces an earlier one. A start element with no element children maps itself.
     */
    private void putLeaves(Element element, HashMap<String, String> map) {
        boolean isLeaf = true;
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
                isLeaf = false;
                putLeaves((Element) children.item(i), map);
            }
        }
        if (isLeaf) {
            map.put(element.getNodeName(), element.getTextContent().trim());
        }
    }
}
