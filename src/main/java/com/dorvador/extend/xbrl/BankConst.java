/*
 * Constants shared by the classes that implement this interface: one SAX parser factory, the two
 * date patterns used to turn compact dates into dashed ones, separators, field and axis names
 * looked up in data maps, and small markup fragments.
 */
package com.dorvador.extend.xbrl;

import javax.xml.parsers.SAXParserFactory;

public interface BankConst {
    SAXParserFactory FACTORY = SAXParserFactory.newInstance();
    /**
     * -
     */
    String decollator = "-";
    /**
     * _
     */
    String underline = "_";

    /**
     * This is the compact input form. A value parsed with it and formatted with DOB_DATE_FORMAT_T
     * goes from eight digits to the dashed ten-character form.
     */
    String DOB_DATE_FORMAT_S = "yyyyMMdd";

    String DOB_DATE_FORMAT_T = "yyyy-MM-dd";
    /**
     * iso4217:
     */
    String ISO4217 = "iso4217:";

    // 临时文件前缀
    String TEMP_PREFIX = "XBRL_";

    String ELECTRONIC_RECEIPT_LINE_NUMBER_AXIS = "IdentifyingCodeOfBankElectronicReceiptLineNumberAxis";

    String STATEMENT_OF_ACCOUNT_AXIS = "IdentificationCodeOfIssuerOfBankStatementOfAccountAxis";

    // 统一社会信用代码
    String IdentifyingCode = "IdentifyingCode";
    // 币种
    String Currency = "Currency";
    // 记账日期
    String DateOfBookkeeping = "DateOfBookkeeping";
    // 交易金额
    String TransactionAmountInFigures = "TransactionAmountInFigures";
    // 出票日期
    String IssueDate = "IssueDate";

    String Print_Date="PrintDate";

    // 发行机构的识别代码
    String IdentificationCodeOfIssuer = "IdentificationCodeOfIssuer";

    String GT = ">";
    String LT = "<";
    String SPACE = " ";
    String NEXT_LINE = "\n";
}
