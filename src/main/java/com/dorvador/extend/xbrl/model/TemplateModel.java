/*
 * Holds a conversion template, as loaded from JSON by Gson, whose map ties each source field name
 * to a Box giving its target name, role and value rules. init scans the boxes to derive the item
 * element name, the set of money fields, the unit, the ID box and the per-field value maps.
 * getItemName, getMoney and getValueMap run init lazily while their field is null, but getUnit,
 * getIdName and getIdBox return null until something has triggered it. adjust then rewrites one
 * record from source names to target names.
 */
package com.dorvador.extend.xbrl.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class TemplateModel {

    /**
     * Role of a Box; init and adjust switch on it, and a Box whose role is not set counts as
     * Common.
     */
    public enum Type {
        Unit,
        Date,
        ItemName,
        Money,
        Common,
        ID;
    }

    private String nameSpace;

    private List<String> head;

    /**
     * Keyed by source field name; init and adjust both require it to be non-null.
     */
    private Map<String, Box> map;

    private Link link;

    /**
     * Holds the target names (Box.name) of Money boxes, not their source keys.
     */
    private Set<String> money;

    private Map<String, Map<String, String>> valueMap;

    private String itemName;

    private String unit;

    private String idName;

    private Box idBox;

    public String getUnit() {
        return unit;
    }

    public String getNameSpace() {
        return nameSpace;
    }

    public TemplateModel setNameSpace(String nameSpace) {
        this.nameSpace = nameSpace;
        return this;
    }

    public List<String> getHead() {
        return head;
    }

    public String getIdName() {
        return idName;
    }

    public Box getIdBox() {
        return idBox;
    }

    /**
     * If no box has type ItemName the field stays null, so each call reruns init.
     */
    public String getItemName() {
        if (itemName == null) init();
        return itemName;
    }

    public Link getLink() {
        return link;
    }

    public TemplateModel setLink(Link link) {
        this.link = link;
        return this;
    }

    public Map<String, Box> getMap() {
        return map;
    }

    public TemplateModel setMap(Map<String, Box> map) {
        this.map = map;
        return this;
    }

    public Set<String> getMoney() {
        if (money == null) init();
        return money;
    }

    public Map<String, Map<String, String>> getValueMap() {
        if (valueMap == null) init();
        return valueMap;
    }

    /**
     * Rebuilds money and valueMap from scratch. itemName is the source key, but the other derived
     * values use the box's target name. When several boxes share a role, the one iterated last
     * wins.
     */
    public TemplateModel init() {
        money = new HashSet<>();
        valueMap = new HashMap<>();
        for (Map.Entry<String, Box> m : map.entrySet()) {
            switch (m.getValue().getType()) {
                case ItemName:
                    itemName = m.getKey();
                    break;
                case Money:
                    money.add(m.getValue().name);
                    break;
                case Unit:
                    unit = m.getValue().name;
                    break;
                case ID:
                    idName = m.getValue().name;
                    idBox = m.getValue();
                    break;
            }
            // Value maps are recorded for boxes of any type, keyed by target name.
            if (m.getValue().getValueMap() != null)
                valueMap.put(m.getValue().name, m.getValue().valueMap);
        }
        return this;
    }

    /**
     * Entries that are null or empty in data are dropped. Money strips commas, so "1,234.50"
     * becomes "1234.50". Date re-formats only when both patterns are set and differ, for example
     * from pattern yyyyMMdd to yyyy-MM-dd, and throws ParseException when the value does not fit
     * the source pattern. Every other type goes through the box's value map when it has one, and
     * an unmapped value becomes null. The result is keyed by target name.
     */
    protected Map<String, String> adjust(Map<String, String> data) throws ParseException {
        Map<String, Box> map = this.getMap();
        String name;
        HashMap<String, String> hashMap = new HashMap<>();
        for (Map.Entry<String, Box> m : map.entrySet()) {
            name = m.getKey();
            String ov = data.get(name);
            Box box = m.getValue();
            if (ov != null && !StringUtils.isEmpty(ov)) {
                switch (box.getType()) {
                    case Money:
                        ov = ov.replace(",", "");
                        break;
                    case Date:
                        if (box.getSourceFormat() != null && box.getTargetFormat() != null) {
                            if (!box.getSourceFormat().equals(box.getTargetFormat())) {
                                SimpleDateFormat ds = new SimpleDateFormat(box.getSourceFormat());
                                SimpleDateFormat dt = new SimpleDateFormat(box.getTargetFormat());
                                ov = dt.format(ds.parse(ov));
                            }
                        }
                        break;

                    default:
                        Map<String, String> vm = box.getValueMap();
                        if (vm != null) ov = vm.get(ov);
                        break;
                }
                name = box.getName();
                hashMap.put(name, ov);
            }
        }
        return hashMap;
    }

    /**
     * Per-field rule: target name, role (Common unless set), optional code-to-value map, date
     * patterns and, for the ID box, a two-element [start, end) substring range that getId reads.
     */
    public static class Box {

        private String name;

        private Type type = Type.Common;
        private Map<String, String> valueMap;
        private String sourceFormat;
        private String targetFormat;
        private List<Integer> split;

        public List<Integer> getSplit() {
            return split;
        }

        public String getName() {
            return name;
        }

        public Box setName(String name) {
            this.name = name;
            return this;
        }

        public Type getType() {
            return type;
        }

        public Box setType(Type type) {
            this.type = type;
            return this;
        }

        public Map<String, String> getValueMap() {
            return valueMap;
        }

        public Box setValueMap(Map<String, String> valueMap) {
            this.valueMap = valueMap;
            return this;
        }

        public String getSourceFormat() {
            return sourceFormat;
        }

        public Box setSourceFormat(String sourceFormat) {
            this.sourceFormat = sourceFormat;
            return this;
        }

        public String getTargetFormat() {
            return targetFormat;
        }

        public Box setTargetFormat(String targetFormat) {
            this.targetFormat = targetFormat;
            return this;
        }
    }

    public static class Link {
        private String type;
        private String herf;

        public String getType() {
            return type;
        }

        public Link setType(String type) {
            this.type = type;
            return this;
        }

        public String getHerf() {
            return herf;
        }

        public Link setHerf(String herf) {
            this.herf = herf;
            return this;
        }
    }
}
