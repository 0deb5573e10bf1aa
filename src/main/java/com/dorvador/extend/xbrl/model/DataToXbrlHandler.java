package com.dorvador.extend.xbrl.model;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that collects mapped element text into root-level and item-level maps and hands each
 * finished item, and then the root data, to the common builder.
 */
public class DataToXbrlHandler extends DefaultHandler {

    private BankXbrlCommon common;

    /**
     * 字段映射表
     */
    private TemplateModel templateModel;

    /**
     * rmap holds values seen outside any item element; imap holds values of the current item and
     * is cleared after each item is written.
     */
    private Map<String, String> rmap = new HashMap<>();

    private Map<String, String> imap = new HashMap<>();

    /**
     * item is true between an item element's start and end tags, so root-level fields that appear
     * after the items are still stored in rmap.
     */
    private boolean item;
    private String name;
    /**
     * The text of the current element, collected over all the chunks that SAX delivers.
     */
    private StringBuilder text = new StringBuilder();
    private String prefix;


    public DataToXbrlHandler(BankXbrlCommon common, TemplateModel templateModel) {
        this.common = common;
        this.templateModel = templateModel;
        // prefix is the namespace followed by a colon, put before each element name in the
        // generated output.
        this.prefix = this.templateModel.getNameSpace().concat(":");
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) {
        text.setLength(0);
        if (qName.equals("Root")) {
            name = null;
        } else if (qName.equals(this.templateModel.getItemName())) {
            item = true;
            name = null;
        } else {
            // Only elements listed in the template map with a non-null target name set name; any
            // other element leaves the previous name in place until its own end tag resets it.
            TemplateModel.Box box = this.templateModel.getMap().get(qName);
            if (box != null) {
                String k = box.getName();
                if (k != null)
                    name = k;
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Exceptions from the builder stop the parse and reach the caller.
        try {
            if (qName.equals(this.templateModel.getItemName())) {
                item = false;
                common.addItemData(imap, this.templateModel.getMoney(), prefix, this.templateModel.getItemName());
                imap.clear();
            } else if (qName.equals("Root")) {
                common.addCommonData(rmap, this.templateModel.getMoney(), prefix);
            } else {
                // Clearing name on every other end tag stops whitespace between elements from
                // being stored under the last field name.
                name = null;
            }
        } catch (Exception e) {
            throw new SAXException(e);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (name != null) {
            if (ch.length > 0) {
                // SAX may deliver one text node in several chunks; they are joined, so the value
                // holds the whole text.
                String v = text.append(ch, start, length).toString();
                Map<String, String> cv = this.templateModel.getValueMap().get(name);
                // When a value map exists, an input with no entry becomes null rather than keeping
                // the raw text.
                if (cv != null) {
                    v = cv.get(v);
                }
                if (item) {
                    imap.put(name, v);
                } else {
                    rmap.put(name, v);
                }
            }
        }
    }
}
