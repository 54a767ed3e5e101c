// Part of the server stand-in (stubs/server): the app's string resources, read by name so served paths follow them.
package com.valmeza.stubserver;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/** Every {@code <string name="...">} of src/main/res/values/*.xml, with Android's escapes undone. */
public class AppStrings {
    private final Map<String, String> values = new HashMap<>();

    AppStrings(File valuesDir) {
        File[] files = valuesDir.listFiles((d, n) -> n.endsWith(".xml"));
        if (files == null) {
            System.err.println("stubserver: no resource directory " + valuesDir);
            return;
        }
        for (File f : files) {
            try {
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
                NodeList list = doc.getElementsByTagName("string");
                for (int i = 0; i < list.getLength(); i++) {
                    Element e = (Element) list.item(i);
                    values.put(e.getAttribute("name"), unescape(e.getTextContent()));
                }
            } catch (Exception e) {
                System.err.println("stubserver: cannot read " + f + ": " + e);
            }
        }
    }

    private static String unescape(String s) {
        String t = s.trim();
        if (t.length() >= 2 && t.startsWith("\"") && t.endsWith("\"")) {
            t = t.substring(1, t.length() - 1);
        }
        return t.replace("\\'", "'").replace("\\\"", "\"").replace("\\n", "\n").replace("\\@", "@");
    }

    /** The value of R.string.name, or null. */
    public String get(String name) {
        return values.get(name);
    }
}
