/*
 * Streams an XBRL instance to a Writer in call order. A constructor writes the opening root tag,
 * and addLink, addContext and addUnit write the schema reference, the single context and the unit.
 * addCommonData and addItemData write facts, and close appends the closing tag and closes the
 * writer. Every fact gets contextRef from the id given at construction, and money facts take
 * unitRef from the currency stored by addUnit, so addUnit must run before any money fact.
 */
package com.dorvador.extend.xbrl.model;

import com.dorvador.extend.xbrl.BankConst;

import java.io.Closeable;
import java.io.IOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringEscapeUtils;

public class BankXbrlCommon implements Closeable, BankConst {
    /**
     * This is the fixed opening tag with all namespace declarations. Only the two-argument
     * constructor uses it.
     */
    private static final String HEAD = "<xbrli:xbrl xmlns:link=\"http://www.xbrl.org/2003/linkbase\" xmlns:gen=\"http://xbrl.org/2008/generic\" xmlns:num=\"http://www.xbrl.org/dtr/type/numeric\" xmlns:nonnum=\"http://www.xbrl.org/dtr/type/non-numeric\" xmlns:xbrldt=\"http://xbrl.org/2005/xbrldt\" xmlns:label=\"http://xbrl.org/2008/label\" xmlns:bkrs-20211130_rol=\"http://xbrl.mof.gov.cn/taxonomy/2021-11-30/bkrs/rol\" xmlns:xl=\"http://www.xbrl.org/2003/XLink\" xmlns:bkrs=\"http://xbrl.mof.gov.cn/taxonomy/2021-11-30/bkrs\" xmlns:bkrs_entry_point=\"http://xbrl.mof.gov.cn/taxonomy/2021-11-30/bkrs/bkrs_entry_point\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xbrli=\"http://www.xbrl.org/2003/instance\" xmlns:iso4217=\"http://www.xbrl.org/2003/iso4217\" xmlns:xlink=\"http://www.w3.org/1999/xlink\">";
    private static final String FOOT = "</xbrli:xbrl>";
    private static final String LINK_T = "<link:schemaRef xlink:type=\"%s\" xlink:href=\"%s\"/>";
    /**
     * addContext escapes the context id. The body comes from BankXbrlContext.build unchanged.
     */
    private static final String CONTEXT_T = "\n " +
            "<xbrli:context id=\"%s\">\n" +
            "%s\n " +
            "</xbrli:context>";
    /**
     * One currency code fills both the unit id and the measure: CNY gives id CNY and iso4217:CNY.
     * As a result, unitRef on money facts names this unit.
     */
    private static final String UNIT_T = "\n <xbrli:unit id=\"%s\">\n" +
            "  <xbrli:measure>iso4217:%s</xbrli:measure>\n" +
            " </xbrli:unit>";
    /**
     * Once passed in, the writer is owned by this object: close flushes and closes it.
     */
    private Writer writer;

    private String id;
    /**
     * Stays null until addUnit runs. escape passes null through, and String.format then writes the
     * text null.
     */
    private String currency;

    public BankXbrlCommon(Writer writer, String id) throws IOException {
        this.writer = writer;
        this.id = id;
        writer.write(HEAD);
    }

    /**
     * Each head string is appended verbatim after a space, so entries must be whole attribute
     * declarations. An empty list yields a bare <xbrli:xbrl>.
     */
    public BankXbrlCommon(Writer writer, String id, List<String> head) throws IOException {
        this.writer = writer;
        this.id = id;
        StringBuilder sb = new StringBuilder("<xbrli:xbrl");
        for (String s : head) {
            sb.append(" ").append(s);
        }
        sb.append(">");
        writer.write(sb.toString());
    }

    public BankXbrlCommon addLink(String type, String herf) throws IOException {
        // The type and href go into LINK_T without escaping.
        writer.write("\n ".concat(String.format(LINK_T, type, herf)));
        return this;
    }

    public BankXbrlCommon addContext(BankXbrlContext context) throws IOException {
        writer.write(String.format(CONTEXT_T, escape(id), //
                context.build()));
        return this;
    }

    public BankXbrlCommon addUnit(String currency) throws IOException {
        this.currency = currency;
        writer.write(String.format(UNIT_T, escape(currency), escape(currency)));
        return this;
    }

    public BankXbrlCommon addCommonData(Map<String, String> data, Set<String> numberFilter, String prefix) throws IOException {
        writer.write(assembleData(data, numberFilter, prefix, moreBlank(1)));
        return this;
    }

    /**
     * Writes one element per map entry, in the map's own iteration order, named prefix plus key
     * and carrying contextRef. Keys in numberFilter also get unitRef and a decimals count taken
     * from the value.
     */
    private String assembleData(Map<String, String> data, Set<String> numberFilter, String prefix, String indent) {
        StringBuilder sb = new StringBuilder();
        // When IdentificationOfCreditOrDebit is exactly 1, the payer and payee fields are swapped
        // inside the caller's map before writing.
        if ("1".equals(data.get("IdentificationOfCreditOrDebit"))) {
            //交换付款方收款方的信息
            bkermap(data);
        }
        for (Map.Entry<String, String> d : data.entrySet()) {
            sb.append("\n")//
                    .append(indent)//
                    .append("<").append(prefix).append(d.getKey()).append(" ")//
                    .append(addAttribute("contextRef", id));
            // 数字类型的元素添加unitRef和decimals属性（decimals为小数位数）
            if (numberFilter != null && numberFilter.size() > 0 && numberFilter.contains(d.getKey())) {
                String v = d.getValue();
                sb.append(" ").append(addAttribute("unitRef", currency)).append(" ")//
                        .append(addAttribute("decimals", parserDecimals(v)));
            }
            // This value is written unescaped. On the item path bkrsmap has already decoded its
            // entities, so text such as &lt; goes out as a literal <.
            if ("OtherAccountingInformation".equals(d.getKey())) {
                sb.append(">").append(d.getValue()).append("<")//
                        .append("/").append(prefix).append(d.getKey()).append(">");
            } else {
                // 处理值中的特殊字符
                sb.append(">").append(escape(d.getValue())).append("<")//
                        .append("/").append(prefix).append(d.getKey()).append(">");
            }
        }
        return sb.toString();
    }

    /**
     * 交换付款方与收款方的名称、账号和开户行
     */
    public Map<String, String> bkermap(Map<String, String> data) {
        //付款方名称
        String AccountNameOfPayer = data.get("AccountNameOfPayer");
        //付款方账号
        String AccountNumberOfPayer = data.get("AccountNumberOfPayer");
        //付款方开户行
        String OpeningBankOfPayer = data.get("OpeningBankOfPayer");
        //收款方名称
        String AccountNameOfPayee = data.get("AccountNameOfPayee");
        //收款方账号
        String AccountNumberOfPayee = data.get("AccountNumberOfPayee");
        //收款方开户行
        String OpeningBankOfPayee = data.get("OpeningBankOfPayee");
        //组装map集合
        data.put("AccountNameOfPayer", AccountNameOfPayee);
        // All six old values were read into locals before any put, so each pair swaps instead of
        // one side overwriting the other.
        data.put("AccountNumberOfPayer", AccountNumberOfPayee);
        data.put("OpeningBankOfPayer", OpeningBankOfPayee);
        data.put("AccountNameOfPayee", AccountNameOfPayer);
        data.put("AccountNumberOfPayee", AccountNumberOfPayer);
        data.put("OpeningBankOfPayee", OpeningBankOfPayer);
        //原本没有的信息交换后也不写出
        data.keySet().removeIf(k -> (k.endsWith("OfPayer") || k.endsWith("OfPayee")) && data.get(k) == null);
        // The removeIf above drops payer or payee keys whose swapped value is null. A field given
        // only for the payer therefore ends up only under the payee.
        return data;
    }

    //选择性地排放明细信息
    public Map<String, String> bkrsmap(Map<String, String> data) {
        // Copies only the listed keys into a LinkedHashMap, skipping null values, so item facts
        // always come out in this fixed order. Any other key is dropped.
        Map<String, String> linkedData = new LinkedHashMap<>();
        if (null != data.get("DateOfBookkeeping")) {
            linkedData.put("DateOfBookkeeping", data.get("DateOfBookkeeping"));
        }
        if (null != data.get("TypesOfBusinessProducts")) {
            linkedData.put("TypesOfBusinessProducts", data.get("TypesOfBusinessProducts"));
        }
        if (null != data.get("TypeOfSourceDocument")) {
            linkedData.put("TypeOfSourceDocument", data.get("TypeOfSourceDocument"));
        }
        if (null != data.get("NumberOfSourceDocument")) {
            linkedData.put("NumberOfSourceDocument", data.get("NumberOfSourceDocument"));
        }
        if (null != data.get("NotesOfBankElectronicReceipt")) {
            linkedData.put("NotesOfBankElectronicReceipt", data.get("NotesOfBankElectronicReceipt"));
        }
        if (null != data.get("IdentificationOfCreditOrDebit")) {
            linkedData.put("IdentificationOfCreditOrDebit", data.get("IdentificationOfCreditOrDebit"));
        }
        if (null != data.get("TransactionAmount")) {
            linkedData.put("TransactionAmount", data.get("TransactionAmount"));
        }
        if (null != data.get("DebitOrCreditOfBalance")) {
            linkedData.put("DebitOrCreditOfBalance", data.get("DebitOrCreditOfBalance"));
        }
        if (null != data.get("AccountBalance")) {
            linkedData.put("AccountBalance", data.get("AccountBalance"));
        }
        if (null != data.get("TransactionCode")) {
            linkedData.put("TransactionCode", data.get("TransactionCode"));
        }
        if (null != data.get("AccountOfCounterparty")) {
            linkedData.put("AccountOfCounterparty", data.get("AccountOfCounterparty"));
        }
        if (null != data.get("NameOfCounterparty")) {
            linkedData.put("NameOfCounterparty", data.get("NameOfCounterparty"));
        }
        if (null != data.get("DepositoryBankOfCounterparty")) {
            linkedData.put("DepositoryBankOfCounterparty", data.get("DepositoryBankOfCounterparty"));
        }
        if (null != data.get("Bookkeeper")) {
            linkedData.put("Bookkeeper", data.get("Bookkeeper"));
        }
        if (null != data.get("TimeOfBookkeeping")) {
            linkedData.put("TimeOfBookkeeping", data.get("TimeOfBookkeeping"));
        }
        if (null != data.get("JournalAccountOfBookkeeping")) {
            linkedData.put("JournalAccountOfBookkeeping", data.get("JournalAccountOfBookkeeping"));
        }
        if (null != data.get("OtherAccountingInformation")) {
            linkedData.put("OtherAccountingInformation", StringEscapeUtils.unescapeXml(data.get("OtherAccountingInformation")));
        }
        if (null != data.get("NumberOfBankElectronicReceipt")) {
            linkedData.put("NumberOfBankElectronicReceipt", data.get("NumberOfBankElectronicReceipt"));
        }
        return linkedData;
    }

    //生成明细数据
    public BankXbrlCommon addItemData(Map<String, String> data, Set<String> numberFilter, String prefix, String nodeName) throws IOException {
        // Item facts sit inside a wrapper element named prefix plus nodeName, indented one space,
        // with the facts at two. The wrapper itself has no contextRef.
        StringBuilder sb = new StringBuilder("\n").append(moreBlank(1));
        sb.append("<").append(prefix).append(nodeName).append(">");
        sb.append(assembleData(bkrsmap(data), numberFilter, prefix, moreBlank(2)));
        sb.append("\n").append(moreBlank(1)).append("<").append("/").append(prefix).append(nodeName).append(">");
        writer.write(sb.toString());
        return this;
    }

    // 获取小数点的数量
    private String parserDecimals(String v) {
        // Counts the digits after the first point: 100.50 gives 2, 100 gives 0, and 100. gives 0
        // because split drops trailing empty parts.
        String[] ts = v.trim().split("[.]");
        String decimals;
        if (ts.length == 1) {
            decimals = "0";
        } else {
            decimals = ts[1].length() + "";
        }
        return decimals;
    }

    private String addAttribute(String k, String v) {
        return String.format("%s=\"%s\"", k, escape(v));
    }

    /**
     * The ampersand is replaced first so that entities added by later steps are not escaped twice.
     * A null value is returned unchanged.
     */
    private String escape(String value) {
        if (value != null) {
            if (value.contains("&")) {
                value = value.replace("&", "&amp;");
            }
            if (value.contains("<")) {
                value = value.replace("<", "&lt;");
            }
            if (value.contains(">")) {
                value = value.replace(">", "&gt;");
            }
            if (value.contains("'")) {
                value = value.replace("'", "&apos;");
            }
            if (value.contains("\"")) {
                value = value.replace("\"", "&quot;");
            }
        }
        return value;
    }

    /**
     * A zero or negative count gives an empty string.
     */
    public static String moreBlank(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(SPACE);
        }
        return sb.toString();
    }

    /**
     * This also closes the caller's writer, so nothing can be written to it afterwards. The footer
     * is written only when a writer is present.
     */
    @Override
    public void close() throws IOException {
        if (writer != null) {
            writer.write(NEXT_LINE.concat(FOOT));
            writer.flush();
            writer.close();
        }
    }
}
