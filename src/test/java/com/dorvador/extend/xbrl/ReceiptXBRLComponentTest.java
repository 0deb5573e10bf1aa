/*
 * Runs ReceiptXBRLComponent as the host would, with one JSON or XML model, then parses the XBRL
 * file it attached to the packet folder and checks the values derived from the receipt. Each run
 * also asserts that the component leaves no file with BankConst.TEMP_PREFIX behind in the system
 * temporary folder.
 */
package com.dorvador.extend.xbrl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorvador.local.convert.DataType;
import com.dorvador.local.convert.PacketMain;
import com.dorvador.sdk.common.Model;

import java.io.File;
import java.nio.file.Path;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReceiptXBRLComponentTest {

    @TempDir
    Path dir;

    private Document run(String data, DataType type, String expectedName) throws Exception {
        File tmp = new File(System.getProperty("java.io.tmpdir"));
        // Comparing the count of matching temp files before and after, rather than expecting none,
        // lets the check pass when leftovers from other runs already exist.
        int before = tmp.list((d, n) -> n.startsWith(BankConst.TEMP_PREFIX)).length;
        ReceiptXBRLComponent component = new ReceiptXBRLComponent();
        component.callBack(new PacketMain(dir.toFile()), (Object) new Model[]{new Model(data, type)});
        component.finish();
        assertEquals(before, tmp.list((d, n) -> n.startsWith(BankConst.TEMP_PREFIX)).length);
        return new SAXReader().read(dir.resolve(expectedName).toFile());
    }

    @Test
    void attachesXbrlOfJsonReceipt() throws Exception {
        // The attached name joins the fixed text bker_issuer, the IssueDate and the
        // IdentifyingCode; issuer stays literal even though the issuer code here is 9111.
        Document doc = run("{\"IdentifyingCode\":\"ER001\",\"IdentificationCodeOfIssuer\":\"9111\",\"IssueDate\":\"20230116\","
                        + "\"DateOfBookkeeping\":\"20230115\",\"Currency\":\"CNY\",\"TransactionAmountInFigures\":\"12345.60\","
                        + "\"AccountNameOfPayer\":\"甲公司\",\"AdditionalBusinessInformation\":\"x\"}",
                DataType.JSON, "bker_issuer_20230116_ER001.xml");
        assertEquals("As_of_2023_01_16", doc.valueOf("//*[local-name()='context']/@id"));
        assertEquals("2023-01-16", doc.valueOf("//*[local-name()='instant']"));
        assertEquals("2023-01-15", doc.valueOf("//*[local-name()='DateOfBookkeeping']"));
        // decimals counts the digits after the point: 12345.60 gives 2.
        assertEquals("2", doc.valueOf("//*[local-name()='TransactionAmountInFigures']/@decimals"));
        assertEquals("12345.60", doc.valueOf("//*[local-name()='TransactionAmountInFigures']"));
        assertEquals("甲公司", doc.valueOf("//*[local-name()='AccountNameOfPayer']"));
        assertEquals("ER001", doc.valueOf("//*[local-name()='LineNumber']"));
    }

    @Test
    void attachesXbrlOfXmlReceipt() throws Exception {
        Document doc = run("<Receipt><IdentifyingCode>ER002</IdentifyingCode><IssueDate>20230117</IssueDate>"
                        + "<DateOfBookkeeping>20230116</DateOfBookkeeping><Currency>USD</Currency>"
                        + "<TransactionAmountInFigures>500</TransactionAmountInFigures></Receipt>",
                DataType.XML, "bker_issuer_20230117_ER002.xml");
        // An amount with no point, 500, gives decimals 0, and Currency becomes the iso4217
        // measure.
        assertEquals("0", doc.valueOf("//*[local-name()='TransactionAmountInFigures']/@decimals"));
        assertEquals("iso4217:USD", doc.valueOf("//*[local-name()='measure']"));
    }
}
