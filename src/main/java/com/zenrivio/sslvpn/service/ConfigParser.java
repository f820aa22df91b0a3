/*
 * Parses a gateway configuration XML string into a GatewayConfig. The first ssl-tunnel element
 * supplies the name, and each ssl-peer element under it becomes one ServerEndpoint. External
 * entity and external DTD loading are switched off on the factory before any document builder is
 * made. A parse failure is logged and yields null, and so does a document with no ssl-tunnel
 * element.
 */
package com.zenrivio.sslvpn.service;

import com.zenrivio.sslvpn.connection.GatewayConfig;
import com.zenrivio.sslvpn.connection.ServerEndpoint;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ConfigParser {

    public static GatewayConfig parseConfig(String data) {
        GatewayConfig config = null;
        Document document = null;

        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        // Builders made from this factory afterwards inherit these settings. If the parser does
        // not know a feature, disableFeature skips it and the factory keeps its default.
        disableFeature(documentBuilderFactory, "http://xml.org/sax/features/external-general-entities");
        disableFeature(documentBuilderFactory, "http://xml.org/sax/features/external-parameter-entities");
        disableFeature(documentBuilderFactory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");

        try {
            // getBytes encodes the string with the platform default charset before the parser
            // reads it.
            ByteArrayInputStream input = new ByteArrayInputStream(data.getBytes());
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            document = documentBuilder.parse(input);
        }
        catch (Exception e) {
            LogService.errorWithCause("ConfigParser", "Error while parsing configuration", e);
        }

        if (document != null) {
            NodeList nodes = document.getElementsByTagName("ssl-tunnel");
            if (nodes.getLength() > 0) {
                Element e = (Element)nodes.item(0);
                String name = e.getAttribute("name");
                List<ServerEndpoint> peers = new ArrayList<>();
                // Matches ssl-peer descendants at any depth under the tunnel element, in document
                // order.
                NodeList peerElements = e.getElementsByTagName("ssl-peer");
                for (int i = 0; i < peerElements.getLength(); i++) {
                    Element peerElement = (Element)peerElements.item(i);
                    String ipAddress = peerElement.getAttribute("id");
                    String addressType = peerElement.getAttribute("id-type");
                    // If the port attribute is not a decimal integer, parseInt throws
                    // NumberFormatException, and this method does not catch it.
                    int port = Integer.parseInt(peerElement.getAttribute("port"));
                    // The hostname is the element's whole text, including the text of any child
                    // nodes.
                    String hostname = peerElement.getTextContent();
                    peers.add(new ServerEndpoint(ipAddress, addressType, port, hostname));
                }
                config = new GatewayConfig(name, peers);
            }
        }

        return config;
    }

    private static void disableFeature(DocumentBuilderFactory factory, String feature) {
        try {
            factory.setFeature(feature, false);
        }
        catch (ParserConfigurationException e) {
            // Feature not supported by this parser implementation.
        }
    }
}
