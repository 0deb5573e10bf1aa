/*
 * Exercises the XBRL builders one layer at a time: the electronic receipt built from a map, the
 * bank statement both from a dom4j tree and streamed from a file, the template rules in
 * TemplateModel.adjust, the BankXbrlCommon writer, and ID cutting in BankXbrlReceiptBase. Each
 * output is parsed back with dom4j and queried mostly by local name, so most checks do not depend
 * on the namespace prefixes the builders choose.
 */
package com.dorvador.extend.xbrl.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Node;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XbrlBuildersTest {

    /**
     * Two Detail rows make the ordering checks meaningful; the first amount carries a thousands
     * separator and the first counterparty an escaped ampersand, which the streaming path has to
     * decode and write escaped again.
     */
    private static final String STATEMENT = "<Root><IdentifyingCode>BS007</IdentifyingCode>"
            + "<IdentificationCodeOfIssuer>9111</IdentificationCodeOfIssuer><Currency>CNY</Currency><PrintDate>20230131</PrintDate>"
            + "<Detail><DateOfBookkeeping>20230105</DateOfBookkeeping><TransactionAmount>1,000.00</TransactionAmount>"
            + "<NameOfCounterparty>甲&amp;丙</NameOfCounterparty></Detail>"
            + "<Detail><DateOfBookkeeping>20230120</DateOfBookkeeping><TransactionAmount>250.5</TransactionAmount>"
            + "<NameOfCounterparty>乙</NameOfCounterparty></Detail></Root>";

    @TempDir
    Path dir;

    private static List<String> texts(Document doc, String name) {
        List<String> values = new ArrayList<>();
        // Matching on local-name() ignores namespaces; values come back in document order.
        for (Node n : doc.selectNodes("//*[local-name()='" + name + "']")) {
            values.add(n.getText());
        }
        return values;
    }

    @Test
    void electronicReceipt() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("IdentifyingCode", "ER001");
        data.put("DateOfBookkeeping", "20230115");
        data.put("Currency", "CNY");
        data.put("TransactionAmountInFigures", "12,345.6");
        data.put("AccountNameOfPayer", "A&B");
        Document doc = DocumentHelper.parseText(new BankElectronicReceiptXbrl().createXbrl(data));
        // With no IssueDate in the data the context id is As_Of_2023_12_31, spelled with a capital
        // O, unlike the dated ids elsewhere.
        assertEquals("As_Of_2023_12_31", doc.valueOf("//*[local-name()='context']/@id"));
        assertEquals("2023-01-15", doc.valueOf("//*[local-name()='DateOfBookkeeping']"));
        // Commas are dropped and decimals follow the cleaned text: 12,345.6 becomes 12345.6 with
        // one decimal.
        assertEquals("12345.6", doc.valueOf("//*[local-name()='TransactionAmountInFigures']"));
        assertEquals("1", doc.valueOf("//*[local-name()='TransactionAmountInFigures']/@decimals"));
        assertEquals("CNY", doc.valueOf("//*[local-name()='TransactionAmountInFigures']/@unitRef"));
        // A&B surviving the parse shows that the builder escapes text content.
        assertEquals("A&B", doc.valueOf("//*[local-name()='AccountNameOfPayer']"));
    }

    @Test
    void statementFromTree() throws Exception {
        StringWriter w = new StringWriter();
        String name = new BankStatementAccount().createXbrl(DocumentHelper.parseText(STATEMENT).getRootElement(), w);
        // The returned name starts with PrintDate then IdentifyingCode: 20230131 and BS007.
        assertTrue(name.startsWith("20230131_BS007"), name);
        Document doc = DocumentHelper.parseText(w.toString());
        assertEquals("2023-01-31", doc.valueOf("//*[local-name()='instant']"));
        assertEquals(Arrays.asList("2023-01-05", "2023-01-20"), texts(doc, "DateOfBookkeeping"));
        assertEquals(Arrays.asList("1000.00", "250.5"), texts(doc, "TransactionAmount"));
        assertEquals("2", doc.valueOf("(//*[local-name()='TransactionAmount'])[1]/@decimals"));
    }

    @Test
    void statementStreamedFromFile() throws Exception {
        File xml = dir.resolve("statement.xml").toFile();
        Files.write(xml.toPath(), STATEMENT.getBytes(StandardCharsets.UTF_8));
        StringWriter w = new StringWriter();
        // Date, issuer code and currency arrive as arguments here rather than from the tree; the
        // dashed date 2023-01-31 yields the context id As_of_2023_01_31.
        new BankStatementAccount().createXbrl(xml, w, "2023-01-31", "9111", "CNY");
        Document doc = DocumentHelper.parseText(w.toString());
        assertEquals("As_of_2023_01_31", doc.valueOf("//*[local-name()='context']/@id"));
        assertEquals(2, doc.selectNodes("//*[local-name()='Detail']").size());
        assertEquals(Arrays.asList("甲&丙", "乙"), texts(doc, "NameOfCounterparty"));
        assertEquals("BS007", doc.valueOf("/*/*[local-name()='IdentifyingCode']"));
    }

    @Test
    void adjustAppliesTemplateRules() throws Exception {
        // templateModel is reached directly so the test can give this instance a value map before
        // calling adjust.
        TemplateModel model = new BankElectronicReceiptXbrl().templateModel;
        model.getMap().get("IdentificationOfCreditOrDebit").setValueMap(Collections.singletonMap("C", "1"));
        Map<String, String> data = new HashMap<>();
        data.put("TransactionAmountInFigures", "1,234,567.50");
        data.put("IssueDate", "20230102");
        data.put("IdentificationOfCreditOrDebit", "C");
        data.put("AccountNameOfPayer", "");
        // adjust strips commas from amounts, dashes dates, maps C to 1 through the value map and
        // drops the empty payer name, leaving three entries.
        Map<String, String> out = model.adjust(data);
        assertEquals("1234567.50", out.get("TransactionAmountInFigures"));
        assertEquals("2023-01-02", out.get("IssueDate"));
        assertEquals("1", out.get("IdentificationOfCreditOrDebit"));
        assertFalse(out.containsKey("AccountNameOfPayer"));
        assertEquals(3, out.size());
    }

    @Test
    void commonSwapsPayerAndPayeeEscapesAndOrdersDetails() throws Exception {
        StringWriter w = new StringWriter();
        // The list holds namespace declarations as ready attribute text, declaring the b prefix
        // that the add methods below write.
        BankXbrlCommon common = new BankXbrlCommon(w, "c1", Arrays.asList("xmlns:xbrli=\"urn:x\"", "xmlns:b=\"urn:b\""));
        common.addUnit("CNY");
        Map<String, String> receipt = new HashMap<>();
        receipt.put("IdentificationOfCreditOrDebit", "1");
        receipt.put("AccountNameOfPayer", "<付款方>");
        receipt.put("AccountNameOfPayee", "收款方");
        receipt.put("Amount", "10.125");
        // With credit/debit flag 1 the payer and payee names are swapped; only keys in the set
        // passed second, here Amount, get decimals, and 10.125 gives 3.
        common.addCommonData(receipt, Collections.singleton("Amount"), "b:");
        Map<String, String> detail = new HashMap<>();
        detail.put("AccountBalance", "1");
        detail.put("IdentificationOfCreditOrDebit", "1");
        detail.put("Bookkeeper", "K");
        detail.put("DateOfBookkeeping", "2023-01-01");
        detail.put("Unlisted", "x");
        // The detail's children come out in a fixed order whatever the HashMap order, and the key
        // Unlisted is left out.
        common.addItemData(detail, null, "b:", "Detail");
        // close has to run before parsing, because the checks need the finished document.
        common.close();
        Document doc = DocumentHelper.parseText(w.toString());
        assertEquals("收款方", doc.valueOf("//b:AccountNameOfPayer"));
        assertEquals("<付款方>", doc.valueOf("//b:AccountNameOfPayee"));
        assertEquals("3", doc.valueOf("//b:Amount/@decimals"));
        List<String> order = new ArrayList<>();
        for (Node n : doc.selectNodes("//b:Detail/*")) {
            order.add(n.getName());
        }
        assertEquals(Arrays.asList("DateOfBookkeeping", "IdentificationOfCreditOrDebit", "AccountBalance", "Bookkeeper"), order);
    }

    @Test
    void idIsCutBySplit() {
        BankXbrlReceiptBase base = new BankXbrlReceiptBase() {
            @Override
            protected TemplateModel getTemplateModel() {
                return loadTemplateModel(new StringReader(
                        "{\"map\":{\"Code\":{\"name\":\"Code\",\"type\":\"ID\",\"split\":[2,6]}}}")).init();
            }
        };
        // The split [2,6] keeps characters 2 to 5, so AB1234CD gives 1234, while AB12, shorter
        // than the end of the range, is returned whole.
        assertEquals("1234", base.getId("AB1234CD"));
        assertEquals("AB12", base.getId("AB12"));
    }
}
