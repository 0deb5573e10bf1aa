/*
 * Stand-in for the converter SDK's template helper, which is outside code: each ${name} takes the
 * data's value, or empty text where the data has no such name.
 */
package com.dorvador.local.convert.utils;

import java.util.Map;

import org.apache.commons.text.StringSubstitutor;

public class SimpleStringTemplate {

    public static String processTemplate(String template, Map<String, String> data) {
        return new StringSubstitutor(key -> {
            String value = data.get(key);
            return value == null ? "" : value;
        }).replace(template);
    }
}
