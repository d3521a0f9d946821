// Stand-in for the SAX RSS reader's item: title, link and HTML body of one RSS <item>.
package nl.matshofman.saxrssreader;

public class RssItem {

    String title, link, description, content;

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    // The full HTML body: content:encoded when the feed has it, otherwise the description.
    public String getContent() {
        return content != null ? content : description;
    }
}
