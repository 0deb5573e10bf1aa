/*
 * Base for receipt converters that hold a TemplateModel read from JSON with Gson and that cut
 * record IDs to the range given by the model's ID box.
 */
package com.dorvador.extend.xbrl.model;

import com.google.gson.Gson;
import com.dorvador.extend.xbrl.BankConst;

import java.io.Reader;
import java.util.List;

public abstract class BankXbrlReceiptBase implements BankConst {

    private static final Gson GSON = new Gson();

    /**
     * 字段映射表
     */
    protected TemplateModel templateModel;

    /**
     * The abstract getter runs from this constructor, before subclass field initializers, so it
     * must not depend on subclass fields.
     */
    protected BankXbrlReceiptBase() {
        templateModel = getTemplateModel();
    }

    /**
     * 初始化配置对象
     *
     * @return
     */
    protected abstract TemplateModel getTemplateModel();

    protected TemplateModel loadTemplateModel(Reader reader) {
        return GSON.fromJson(reader, TemplateModel.class);
    }

    protected String getId(String s) {
        if (templateModel.getIdBox().getSplit() != null) {
            List<Integer> ls = templateModel.getIdBox().getSplit();
            // Example: split [2, 6] on "AB1234XY" (length 8 > 6) returns "1234"; a string that is
            // too short, or a split of another size, is returned whole. idBox is set only by
            // TemplateModel.init, so init must have run first.
            if (ls.size() == 2 && s.length() > ls.get(1)) {
                return s.substring(ls.get(0), ls.get(1));
            }
        }
        return s;
    }
}
