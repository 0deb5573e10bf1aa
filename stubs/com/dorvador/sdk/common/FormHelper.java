/*
 * Stand-in for the converter SDK's form renderer, which is not rebuilt here: it does not render,
 * it writes the form template's text followed by each data string on a line of its own.
 */
package com.dorvador.sdk.common;

import com.dorvador.local.convert.DataType;
import com.dorvador.local.convert.PacketMain;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;

public class FormHelper {

    private final File root;

    private FormHelper(File root) {
        this.root = root;
    }

    public static FormHelper create(File root) {
        return new FormHelper(root);
    }

    public void convertForm(String template, Object options, DataType type, File out, PacketMain.Target target, String[] datas) throws IOException {
        File form = new File(template);
        if (!form.isAbsolute()) {
            form = new File(root, template);
        }
        if (!form.isFile()) {
            throw new FileNotFoundException(form.getPath());
        }
        StringBuilder sb = new StringBuilder(FileUtils.readFileToString(form, StandardCharsets.UTF_8));
        for (String data : datas) {
            sb.append('\n').append(data);
        }
        FileUtils.writeStringToFile(out, sb.toString(), StandardCharsets.UTF_8);
    }

    public void convertForm(String data, String template, Object options, DataType type, File out) throws IOException {
        convertForm(template, options, type, out, PacketMain.Target.OFD, new String[]{data});
    }
}
