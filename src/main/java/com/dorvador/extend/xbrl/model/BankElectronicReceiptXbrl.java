/*
 * Builds an electronic-receipt XBRL document as a string from a flat data map, using a template
 * model loaded from /electronic-receipt.json. createXbrl adjusts the data through the model. It
 * then writes the root, an optional schema link, a year-end context, the unit and the facts
 * through BankXbrlCommon.
 */
package com.dorvador.extend.xbrl.model;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class BankElectronicReceiptXbrl extends BankXbrlReceiptBase {

    /**
     * Any failure while loading or initialising the model is swallowed and null is returned.
     */
    @Override
    protected TemplateModel getTemplateModel() {
        Reader reader = null;
        try {
            reader = new InputStreamReader(BankElectronicReceiptXbrl.class
                    .getResourceAsStream("/electronic-receipt.json"), "utf-8");
            return loadTemplateModel(reader).init();
        } catch (Exception e) {
            return null;
        } finally {
            IOUtils.closeQuietly(reader);
        }
    }

    public String createXbrl(Map<String, String> data) throws Exception {
        Map<String, String> map = templateModel.adjust(data);
        String ifc = map.get(templateModel.getIdName());
        String dob = map.get(DateOfBookkeeping);
        ifc = getId(ifc);
        // DateOfBookkeeping must be dashed after adjust. For YYYY-MM-DD the year part gives the id
        // As_Of_YYYY_12_31 and the period YYYY-12-31.
        String year = dob.split(decollator)[0];// 根据记账日期获取当前年份，
        // 元素的id
        String id = "As_Of_".concat(year).concat(underline).concat("12_31");
        String prefix = templateModel.getNameSpace().concat(":");

        StringWriter w = new StringWriter();
        BankXbrlCommon common = new BankXbrlCommon(w, id, templateModel.getHead());
        if (templateModel.getLink() != null) {
            common.addLink(templateModel.getLink().getType(), templateModel.getLink().getHerf());
        }
        common
                .addContext(new BankXbrlContext().addEntity(ifc).addPeriod(year.concat(decollator).concat("12").concat(decollator).concat("31")))
                .addUnit(map.get(templateModel.getUnit()))
                .addCommonData(map, templateModel.getMoney(), prefix);
        // close writes the footer and closes the StringWriter, whose buffer can still be read.
        common.close();
        return w.toString();
    }
}
