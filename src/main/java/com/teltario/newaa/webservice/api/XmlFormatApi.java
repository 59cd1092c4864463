/*
 * Reads XML replies with a pull parser into a list of BaseItem, a single value or a list of
 * strings. Subclasses call setObjectXmlTags before parseItemList, which uses the container, item
 * and field tag names; the other parse methods take their tags as arguments. All three share
 * readText, which gathers an element's text and leaves the parser on its end tag, so the caller's
 * next() continues after that element.
 */
package com.teltario.newaa.webservice.api;

import android.util.Xml;

import com.teltario.newaa.webservice.item.BaseItem;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Base for endpoints that answer in XML. Items are read positionally: each item element becomes
 * a BaseItem whose field i holds the text of the child element named by fieldTags[i]. Every parse
 * method closes the stream.
 */
public abstract class XmlFormatApi extends BaseApi {
    /**
     * Until setObjectXmlTags runs these are null, so parseItemList matches no tag and returns an
     * empty list.
     */
    private String mContainerTag;
    private String mItemTag;
    /**
     * Order matters: the index of a tag in this array is the index of its value in each BaseItem.
     */
    private String[] mFieldTags;

    protected void setObjectXmlTags(String containerTag, String itemTag, String[] fieldTags) {
        mContainerTag = containerTag;
        mItemTag = itemTag;
        mFieldTags = fieldTags;
    }

    /**
     * Every item element inside the container element, in document order. A field whose child
     * element is missing stays null; a document without items gives an empty list.
     */
    protected List<BaseItem> parseItemList(InputStream is) throws XmlPullParserException, IOException {
        List<BaseItem> items = new ArrayList<>();
        try {
            XmlPullParser parser = newParser(is);
            // Item tags count only while inside a container element, so an element with the same
            // name outside a container is ignored.
            boolean inContainer = false;
            // Non-null exactly while an item is open; it holds the item's field values by tag
            // index.
            String[] fields = null;
            int depthOfItem = -1;
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    // While an item is open, start tags are not compared with the container or
                    // item names, so a nested element with the item's name does not start a new
                    // item.
                    if (fields == null) {
                        if (name.equals(mContainerTag)) {
                            inContainer = true;
                        } else if (inContainer && name.equals(mItemTag)) {
                            fields = new String[mFieldTags.length];
                            depthOfItem = parser.getDepth();
                        }
                    } else if (parser.getDepth() == depthOfItem + 1) {
                        int index = indexOf(mFieldTags, name);
                        if (index >= 0) {
                            // readText reads up to the field's end tag, so this loop never sees
                            // that END_TAG; a repeated field tag overwrites the earlier value.
                            fields[index] = readText(parser);
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    String name = parser.getName();
                    // Both the depth and the name must match, so a nested element of the same name
                    // closing inside the item does not end it early.
                    if (fields != null && parser.getDepth() == depthOfItem && name.equals(mItemTag)) {
                        items.add(new BaseItem(fields));
                        // Resetting lets the next start tag be checked again as a container or an
                        // item.
                        fields = null;
                        depthOfItem = -1;
                    } else if (fields == null && name.equals(mContainerTag)) {
                        inContainer = false;
                    }
                }
                eventType = parser.next();
            }
        } finally {
            // Closed in finally, so the stream is released on parse errors as well, and those
            // errors still propagate.
            is.close();
        }
        return items;
    }

    /**
     * Text of the first element named tag, or null when there is none.
     */
    protected String parseSingleParam(InputStream is, String tag) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = newParser(is);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Matches by name at any depth; the first match in document order wins and the
                // rest of the stream is not read.
                if (eventType == XmlPullParser.START_TAG && parser.getName().equals(tag)) {
                    return readText(parser);
                }
                eventType = parser.next();
            }
        } finally {
            is.close();
        }
        return null;
    }

    /**
     * Texts of every childTag element inside parentTag elements, in document order.
     */
    protected ArrayList<String> parseStringArray(InputStream is, String parentTag, String childTag) throws XmlPullParserException, IOException {
        ArrayList<String> list = new ArrayList<>();
        try {
            XmlPullParser parser = newParser(is);
            // This is a counter, not a flag, so nested parentTag elements are tracked: each start
            // adds one and each end takes one away.
            int parentDepth = 0;
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if (name.equals(parentTag)) {
                        parentDepth++;
                    } else if (parentDepth > 0 && name.equals(childTag)) {
                        // A childTag anywhere under a parent counts, however deep it is.
                        list.add(readText(parser));
                    }
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals(parentTag)) {
                    parentDepth--;
                }
                eventType = parser.next();
            }
        } finally {
            is.close();
        }
        return list;
    }

    private XmlPullParser newParser(InputStream is) throws XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        // With namespaces off, getName returns prefixed names as written, such as "a:item", so
        // tags must be given with their prefix.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        // A null encoding lets the parser detect the encoding from the document itself.
        parser.setInput(is, null);
        return parser;
    }

    /**
     * Text content of the current start tag, including the text of any nested elements; leaves
     * the parser on the matching end tag.
     */
    private String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
        StringBuilder text = new StringBuilder();
        // Starts at 1 for the element already open; nested start tags raise it and end tags lower
        // it, until the matching end tag brings it to 0.
        int depth = 1;
        while (depth > 0) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                depth++;
            } else if (eventType == XmlPullParser.END_TAG) {
                depth--;
            } else if (eventType == XmlPullParser.TEXT || eventType == XmlPullParser.CDSECT
                    || eventType == XmlPullParser.ENTITY_REF) {
                // Text is appended in document order, so "<a>x<b>y</b>z</a>" gives "xyz".
                text.append(parser.getText());
            } else if (eventType == XmlPullParser.END_DOCUMENT) {
                break;
            }
        }
        return text.toString();
    }

    /**
     * Linear search by exact, case-sensitive name; if a tag appears twice, the first index wins.
     */
    private static int indexOf(String[] tags, String name) {
        for (int i = 0; i < tags.length; i++) {
            if (tags[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }
}
