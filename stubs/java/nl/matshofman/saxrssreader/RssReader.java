// Stand-in for the SAX RSS reader: parses RSS 2.0 text with the platform's SAX parser.
package nl.matshofman.saxrssreader;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

public class RssReader {

    private static final String CONTENT_NS = "http://purl.org/rss/1.0/modules/content/";

    public static RssFeed read(String source) throws SAXException, IOException {
        RssFeed feed = new RssFeed();
        DefaultHandler handler = new DefaultHandler() {
            private final StringBuilder text = new StringBuilder();
            private RssItem item;

            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) {
                text.setLength(0);
                if (uri.isEmpty() && localName.equals("item")) {
                    item = new RssItem();
                }
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                text.append(ch, start, length);
            }

            @Override
            public void endElement(String uri, String localName, String qName) {
                // Elements outside an item are skipped, so the feed keeps no channel title, link
                // or description, which the library's RssFeed records.
                if (item == null) {
                    return;
                }
                String value = text.toString().trim();
                if (uri.isEmpty() && localName.equals("item")) {
                    feed.getRssItems().add(item);
                    item = null;
                } else if (uri.isEmpty() && localName.equals("title")) {
                    item.title = value;
                } else if (uri.isEmpty() && localName.equals("link")) {
                    item.link = value;
                } else if (uri.isEmpty() && localName.equals("description")) {
                    item.description = value;
                } else if (uri.equals(CONTENT_NS) && localName.equals("encoded")) {
                    item.content = value;
                }
            }
        };
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(new InputSource(new StringReader(source)), handler);
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
        return feed;
    }
}
