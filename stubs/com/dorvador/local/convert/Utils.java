/*
 * Stand-in for the converter SDK's Utils, which is outside code: only the members that the
 * project's files call.
 */
package com.dorvador.local.convert;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.FileUtils;
import org.xml.sax.XMLReader;

public class Utils {

    public static void store(String text, File file) throws IOException {
        FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8);
    }

    public static XMLReader createXMLReader() throws Exception {
        return SAXParserFactory.newInstance().newSAXParser().getXMLReader();
    }
}
