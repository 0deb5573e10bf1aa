/*
 * Writes a bank statement of account as XBRL to a caller's writer. It either streams an XML file
 * through a SAX handler or works from an already parsed dom4j element. Both paths open a
 * BankXbrlCommon, add the optional schema link, one context and one unit, write facts, and close
 * it, which also closes the caller's writer. The template model from
 * /reconciliation-statement.json supplies the adjustments, money fields, item element name and
 * namespace prefix.
 */
package com.dorvador.extend.xbrl.model;

import com.dorvador.extend.xbrl.util.NameUtil;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;

import org.apache.commons.io.IOUtils;
import org.dom4j.Element;

/**
 * 银行对账单
 *
 */
public class BankStatementAccount extends BankXbrlReceiptBase {

    /**
     * 以SAX方式顺序读取xml文件并写出xbrl。
     *
     * @param xml
     * @param writer
     * @throws Exception
     */
    public void createXbrl(File xml, Writer writer, String pd, String identificationCodeOfIssuer, String currency) throws Exception {

        // The period string pd becomes the context id: YYYY-MM-DD gives As_of_YYYY_MM_DD.
        String apd = pd.replace(decollator, underline);
        String id = "As_of_".concat(apd);
        BankXbrlCommon common = new BankXbrlCommon(writer, id, getTemplateModel().getHead());
        if (templateModel.getLink() != null) {
            common.addLink(templateModel.getLink().getType(), //
                    templateModel.getLink().getHerf());
        }
        common.addContext(new//
                        BankXbrlContext().//
                        addEntity(identificationCodeOfIssuer).//
                        addPeriod(pd))//
                .addUnit(currency);//货币单位

        // 禁止解析外部实体
        SAXParser parser = FACTORY.newSAXParser();
        parser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
        parser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // The handler receives the same common writer, so the facts it emits land between the unit
        // and the footer that close appends.
        parser.parse(xml, new DataToXbrlHandler(common, templateModel));//handler的第一个参数是common 第二个是模板数据
        common.close();
    }

    public String createXbrl(Element root, Writer writer) throws Exception {
        // First pass: every top-level child except the item element goes into a header map, and a
        // repeated name keeps its last value.
        List<Element> ls = root.elements();
        Map<String, String> map = new HashMap<>();
        for (Element element : ls) {
            String name = element.getName();
            if (name.equals(templateModel.getItemName())) {
                continue;
            }
            map.put(name, element.getText());
        }
        map = templateModel.adjust(map);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DOB_DATE_FORMAT_T);
        // The period defaults to today in yyyy-MM-dd. It is replaced by PrintDate only when that
        // value is present and non-empty.
        String pd = simpleDateFormat.format(new Date());//当前时间
        //获取打印时间
        if (null != map.get(Print_Date) && !"".equals(map.get(Print_Date))) {
            pd = map.get(Print_Date);
        }
        // DateOfBookkeeping is dropped from the header facts, while item rows keep their own.
        map.remove(DateOfBookkeeping);
        String apd = pd.replace(decollator, underline);
        String itemName = templateModel.getMap().get(templateModel.getItemName()).getName();
        String id = "As_Of_".concat(apd);
        String prefix = templateModel.getNameSpace().concat(":");
        String ifc = map.get(templateModel.getIdName());//统一代码
        ifc = getId(ifc);

        BankXbrlCommon common = new BankXbrlCommon(writer, id, getTemplateModel().getHead());
        if (templateModel.getLink() != null) {
            common.addLink(templateModel.getLink().getType(), //
                    templateModel.getLink().getHerf());
        }
        common
                .addContext(new//
                                BankXbrlContext().//
                                addEntity(ifc).//
                                addPeriod(pd))//
                .addUnit(map.get(templateModel.getUnit()))//货币单位
                .addCommonData(map, templateModel.getMoney(), prefix);

        // Second pass: each item element is handled in document order. It is flattened, adjusted
        // on its own and written as one wrapped group after the header facts.
        for (Element element : ls) {
            String name = element.getName();
            if (name.equals(templateModel.getItemName())) {
                //获取明细元素的数据
                map = itemData(element);
                //按模板调整数据
                map = templateModel.adjust(map);
                //添加明细数据
                common.addItemData(map, templateModel.getMoney(), prefix, //
                        itemName);
            }
        }
        common.close();
        // The returned name is the period without dashes, an underscore, the processed id code and
        // a NameUtil id, for example YYYYMMDD_<code><id>.
        return pd.replace(decollator, "") + "_" + ifc + NameUtil.getID();
    }


    /**
     * Only direct children are read, each contributing just its own text.
     */
    private Map<String, String> itemData(Element item) {
        Map<String, String> map = new HashMap<>();
        List<Element> ls = item.elements();
        for (Element element : ls) {
            map.put(element.getName(), element.getText());
        }
        return map;
    }

    @Override
    protected TemplateModel getTemplateModel() {
        Reader reader = null;
        try {
            // The resource path is absolute, so resolving it through this class reads from the
            // classpath root.
            reader = new InputStreamReader(BankElectronicReceiptXbrl.class
                    .getResourceAsStream("/reconciliation-statement.json"), "utf-8");
            return loadTemplateModel(reader).init();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            IOUtils.closeQuietly(reader);
        }
    }

}
