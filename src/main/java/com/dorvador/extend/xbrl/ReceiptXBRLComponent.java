/*
 * Turns one incoming receipt record, given as JSON or as flat XML, into an XBRL file and attaches
 * it to the outgoing packet. callBack reads the data and type of the first Model and flattens the
 * record into a string map. createXBRLFile then normalises the dates, derives the context id and
 * decimal count, fills the classpath template and writes a temp file. The latest temp file is held
 * in cache so finish can delete it.
 */
package com.dorvador.extend.xbrl;

import com.google.gson.Gson;
import com.dorvador.local.convert.DataType;
import com.dorvador.local.convert.PacketMain;
import com.dorvador.local.convert.Utils;
import com.dorvador.local.convert.utils.SimpleStringTemplate;
import com.dorvador.sdk.common.Component;
import com.dorvador.sdk.common.Model;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class ReceiptXBRLComponent extends Component implements BankConst {
    private static String template;
    private File cache;
    private String ifc;

    static {
        // The template is loaded once per class. If reading fails, the trace is printed and
        // template stays null.
        InputStream is = ReceiptXBRLComponent.class.getResourceAsStream("/bank-template.xml");
        try {
            template = inputStream2String(is);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void callBack(PacketMain xml, Object... args) throws Exception {
        String json = null;
        DataType type = null;
        // Only the first Model of the array is read. Without a Model array as the first argument,
        // type stays null and nothing is attached.
        if (args != null && args.length > 0 && args[0] instanceof Model[]) {
            Model[] m = (Model[]) args[0];
            json = m[0].getData();
            type = m[0].getDataType();
        }
        if (type != null && type.equals(DataType.JSON) && json != null) {
            HashMap map = new Gson().fromJson(json, HashMap.class);
            // 电子回单清单不需要 交易补充信息属性
            map.remove("AdditionalBusinessInformation");
            // 出票日期+识别代码
            String name = map.get(IssueDate).toString().replace("-", "");
            // The attachment name is the issue date with dashes stripped plus IdentifyingCode. It
            // is computed before createXBRLFile removes and rewrites IssueDate.
            cache = createXBRLFile(map);
            xml.attach("bker_issuer_" + name + "_" + map.get("IdentifyingCode").toString(), "xml",
                    cache, false, "bker_issuer_" + name + "_" + map.get("IdentifyingCode").toString());
        }
        if (type != null && type.equals(DataType.XML) && json != null) {
            Map<String, String> map = xml2Map(json);
            map.remove("AdditionalBusinessInformation");
            String name = map.get(IssueDate).toString().replace("-", "");
            cache = createXBRLFile(map);
            xml.attach("bker_issuer_" + name + "_" + map.get("IdentifyingCode").toString(), "xml",
                    cache, false, "bker_issuer_" + name + "_" + map.get("IdentifyingCode").toString());
        }
    }

    /**
     * Each direct child of the root becomes one entry mapping the element name to its own text.
     * Nested children are not descended and a repeated name keeps its last value. On a parse
     * failure the trace is printed and whatever was collected is returned, possibly an empty map.
     */
    public static Map<String, String> xml2Map(String xml) {
        Map<String, String> map = new HashMap<>();
        Document doc = null;
        try {
            // 禁止解析外部实体
            SAXReader reader = new SAXReader();
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            doc = reader.read(new StringReader(xml));
            Element rootElt = doc.getRootElement();
            @SuppressWarnings("unchecked")
            List<Element> list = rootElt.elements();
            for (Element e : list) {
                map.put(e.getName(), e.getText());
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 生成xbrl文件
     *
     * @param data
     * @throws Exception
     */
    File createXBRLFile(Map<String, String> data) throws Exception {
        ifc = data.get(IdentifyingCode);
        // Both dates must arrive as yyyyMMdd, or parse throws ParseException. Each is removed and
        // put back in yyyy-MM-dd form.
        String dob = data.remove(DateOfBookkeeping);
        String tnif = data.get(TransactionAmountInFigures);
        SimpleDateFormat ds = new SimpleDateFormat(DOB_DATE_FORMAT_S);
        SimpleDateFormat dt = new SimpleDateFormat(DOB_DATE_FORMAT_T);
        dob = dt.format(ds.parse(dob));
        // 处理出票日
        String iud = data.remove(IssueDate);
        iud = dt.format(ds.parse(iud));
        data.put(IssueDate, iud);
        data.put(DateOfBookkeeping, dob);
        // 元素的id
        String id = "As_of_".concat(iud.replace(decollator, underline));
        // For an issue date of YYYY-MM-DD the id is As_of_YYYY_MM_DD, and Instant is the dashed
        // date itself.
        data.put("ID", id);

        data.put("Instant", iud);

        // Decimals count the digits after the point: 1250.50 splits into 1250 and 50, giving 2.
        // Both 1250 and 1250. give 0, because split drops the trailing empty part.
        String[] ts = tnif.trim().split("[.]");
        data.put("AXIS", ELECTRONIC_RECEIPT_LINE_NUMBER_AXIS);
        String decimals;
        if (ts.length == 1) {
            decimals = "0";
        } else {
            decimals = ts[1].length() + "";
        }
        // 处理小数问题
        data.put("TransactionAmountInFigures_decimals", decimals);
        String xml = SimpleStringTemplate.processTemplate(template, data);
        // The temp file uses the XBRL_ prefix. Its reference replaces cache, so finish deletes
        // only the most recent file.
        File cache = File.createTempFile(TEMP_PREFIX, ".xml");
        Utils.store(xml, cache);
        return cache;
    }

    /**
     * Reads the stream as UTF-8 line by line and appends a newline after each line. Every line
     * ending therefore becomes \n, and a non-empty result always ends with one.
     */
    public static String inputStream2String(InputStream in) throws Exception {
        BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            StringBuilder sb = new StringBuilder();
            String data = null;
            while ((data = br.readLine()) != null) {
                sb.append(data).append(NEXT_LINE);
            }
            return sb.toString();
        } finally {
            IOUtils.closeQuietly(br);
        }
    }

    @Override
    protected void finish() {
        if (cache != null && cache.exists()) {
            cache.delete();
        }
    }
}
