/*
 * Builds the text of an XBRL context body by appending entity, period and scenario blocks to one
 * shared buffer, then returns it from build. addEntity adds no leading newline while addPeriod and
 * addScenario each start with one, so the entity block goes first and the others follow on their
 * own lines.
 */
package com.dorvador.extend.xbrl.model;

import com.dorvador.extend.xbrl.BankConst;

/**
 * @model: xbrl构成-context部分
 */
public class BankXbrlContext implements BankConst {

    /**
     * Shared by every add call and never cleared, so one instance builds one context; build can be
     * called repeatedly and returns everything appended so far.
     */
    private StringBuilder sb = new StringBuilder();

    /**
     * 构成xbrl的一部分
     *
     * @param identifier
     */
    public BankXbrlContext addEntity(String identifier) {
        sb.append("  <xbrli:entity>\n")
                .append("   <xbrli:identifier scheme=\"http://xbrl.mof.gov.cn\">")
                .append(identifier)
                .append("</xbrli:identifier>\n")
                .append("  </xbrli:entity>");
        return this;
    }

    /**
     * 构成xbrl的一部分
     *
     * @param instant
     */
    public BankXbrlContext addPeriod(String instant) {
        sb.append("\n  <xbrli:period>\n")
                .append("   <xbrli:instant>")
                .append(instant)
                .append("</xbrli:instant>\n  </xbrli:period>");
        return this;
    }

    /**
     * 条目对应解析的内容
     */
    public BankXbrlContext addScenario(String dimension, String identifier, String prefix) {
        // The element name is built from prefix, so prefix must already carry its namespace and
        // colon, for example "ns:" gives ns:LineNumber.
        sb.append("\n  <xbrli:scenario>\n")
                .append("   <xbrldi:typedMember dimension=\"").append(dimension).append("\">\n")
                .append(BankXbrlCommon.moreBlank(4)).append("<").append(prefix).append("LineNumber>")
                .append(identifier).append("<").append("/").append(prefix).append("LineNumber>")
                .append("\n   </xbrldi:typedMember>\n")
                .append("  </xbrli:scenario>");
        return this;
    }

    /**
     * Returns the buffer as it is, with no enclosing context element added.
     */
    public String build() {
        return sb.toString();
    }
}
