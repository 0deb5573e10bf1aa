/*
 * Produces OFD or PDF documents from a form template plus variable maps through FormHelper, and
 * converts existing files between OFD, PDF, images and HTML through Operate and HtmlUtils. Results
 * are numeric status codes returned as strings, with "0" for success. Before FormHelper receives
 * the maps as JSON, each one passes through revise, which turns the finfo XML fragment into
 * numbered display entries and Base64-encodes ebillKeyImg. batchCreate writes one file per map by
 * calling create, while batchCollectCreate puts all maps into a single file.
 */
package com.dorvador.icbc.ofd.impl;

import com.google.gson.Gson;
import com.icbc.ofd.IOfdFileUtils;
import com.dorvador.local.convert.DataType;
import com.dorvador.local.convert.Operate;
import com.dorvador.local.convert.PacketMain;
import com.dorvador.local.convert.Utils;
import com.dorvador.sdk.common.FormHelper;

import java.io.CharArrayReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.Reader;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.ws.commons.util.Base64;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DorvadorOfdFileUtils implements IOfdFileUtils {

    private static Logger log = LoggerFactory.getLogger(DorvadorOfdFileUtils.class);
    /**
     * MessageFormat pattern for one finfo entry: {0} is the element name with a colon, shown in
     * bold, and {1} is its text.
     */
    private static final String FINFO_TPL = "!CDATA<Item Font=\"微软雅黑\" FontSize=\"9\" Weight=\"700\">{0}</Item><Item>{1}</Item>";

    /**
     * Status codes that the public methods return as strings. create and batchCollectCreate report
     * a FileNotFoundException as 5 and any other exception as 6, while transfer reports every
     * exception as 4.
     */
    private static final int RQ_OK = 0;
    private static final int RQ_SOC_TYPE_ERROR = 1;
    private static final int RQ_TAR_TYPE_ERROR = 2;
    private static final int RQ_FORM_ERROR = 3;
    private static final int RQ_CONVERT_ERROR = 4;
    private static final int RQ_NOT_FIND = 5;
    private static final int RQ_OTHER_ERROR = 6;
    private static final int RQ_DATA_ERROR = 7;

    private FormHelper formHelper;

    private Gson gson = new Gson();

    public DorvadorOfdFileUtils(File root) {
        formHelper = FormHelper.create(root);
    }

    @Override
    public String create(String template, Map<String, Object> varMap, String fileType, String fileName) {
        // A null or empty map returns "7" before anything else. A null fileType means ofd, and the
        // type is trimmed and lowercased, so " PDF " selects pdf.
        if (varMap == null || varMap.isEmpty()) return String.valueOf(RQ_DATA_ERROR);
        if (fileType == null) fileType = "ofd";
        int rq = RQ_OK;
        fileType = fileType.trim().toLowerCase();
        try {
            // revise changes the caller's map in place, and it runs even when the type turns out
            // to be unsupported.
            revise(varMap);
            if ("ofd".equals(fileType)) {
                formHelper.convertForm(gson.toJson(varMap), template, null, DataType.JSON, new File(fileName));
            } else if ("pdf".equals(fileType)) {
                formHelper.convertForm(template, null, DataType.JSON, new File(fileName), PacketMain.Target.PDF, new String[]{gson.toJson(varMap)});
            } else {
                log.warn("target type {} inoperative !", fileType);
                rq = RQ_TAR_TYPE_ERROR;
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            if (e instanceof FileNotFoundException) {
                rq = RQ_NOT_FIND;
            } else {
                rq = RQ_OTHER_ERROR;
            }
        }
        return String.valueOf(rq);
    }

    @Override
    public String batchCreate(String template, List<Map<String, Object>> varList, String fileType) {
        if (varList == null || varList.isEmpty()) return String.valueOf(RQ_DATA_ERROR);
        String rq = String.valueOf(RQ_OK);
        for (Map<String, Object> map : varList) {
            // Each map names its own output path under FILE_NAME. The loop stops at the first code
            // other than "0": with five maps and a failure on the third, that code is returned,
            // the first two files stay written and the last two are never created.
            String code = create(template, map, fileType, String.valueOf(map.get("FILE_NAME")));
            if (!code.equals(rq))
                return code;
        }
        return rq;
    }

    @Override
    public String batchCollectCreate(String template, List<Map<String, Object>> varList, String fileType, String fileName) {
        // Unlike create, fileType is not defaulted, trimmed or lowercased, so only exactly "ofd"
        // or "pdf" is accepted. All maps go into one output file as a data array.
        String[] datas = new String[varList.size()];
        int i = 0;
        for (Map<String, Object> map : varList) {
            revise(map);
            datas[i++] = gson.toJson(map);
        }
        int rq = RQ_OK;
        try {
            if ("ofd".equals(fileType)) {
                formHelper.convertForm(template, null, DataType.JSON, new File(fileName), PacketMain.Target.OFD, datas);
            } else if ("pdf".equals(fileType)) {
                formHelper.convertForm(template, null, DataType.JSON, new File(fileName), PacketMain.Target.PDF, datas);
            } else {
                log.warn("target type {} inoperative !", fileType);
                rq = RQ_TAR_TYPE_ERROR;
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            if (e instanceof FileNotFoundException) {
                rq = RQ_NOT_FIND;
            } else {
                rq = RQ_OTHER_ERROR;
            }
        }
        return String.valueOf(rq);
    }

    @Override
    public String transfer(String originFilePath, String targetFilePath) {
        // Formats come from file extensions, and a target with no extension uses its base name, so
        // a target path "out/pdf" means pdf. Equal formats return "4" without converting.
        String souFormat = FilenameUtils.getExtension(originFilePath).toLowerCase().trim();
        String tarFormat = FilenameUtils.getExtension(targetFilePath).toLowerCase().trim();
        if (tarFormat == null || tarFormat.length() == 0) {
            tarFormat = FilenameUtils.getBaseName(targetFilePath).toLowerCase();
        }
        if (souFormat.equals(tarFormat)) {
            log.warn("{} to {} ?", souFormat, tarFormat);
            return String.valueOf(RQ_CONVERT_ERROR);
        }

        boolean clean = false;
        File out = null;
        File source = null;
        int rq = RQ_OK;
        try {
            // Sources with extension html, or starting with http: or https:, are first turned into
            // OFD by HtmlUtils. The OFD goes straight into the target when the target is OFD;
            // otherwise it goes into a temporary OFD that becomes the source for the steps below.
            if ("html".equals(souFormat) || originFilePath.startsWith("http:") || originFilePath.startsWith("https:")) {
                if ("ofd".equals(tarFormat)) {
                    HtmlUtils.HTML2OFD(originFilePath, new File(targetFilePath));
                    return String.valueOf(RQ_OK);
                }
                clean = true;
                out = File.createTempFile("html_", ".ofd");
                HtmlUtils.HTML2OFD(originFilePath, out);
                originFilePath = out.getCanonicalPath();
                // source keeps this temporary file, so it is still deleted if the html target
                // branch later reassigns out.
                source = out;
            }
            Operate o = Operate.createAPIOperate(new File(originFilePath));
            try {
                if ("ofd".equals(tarFormat)) {
                    o.saveTo(new File(targetFilePath));
                } else if ("pdf".equals(tarFormat)) {
                    o.export(Operate.FormatType.pdf, new File(targetFilePath), null, -1, -1.0F, new int[0]);
                } else if (".png.jpg.tif".contains(tarFormat)) {
                    Operate.FormatType of = Operate.FormatType.valueOf(tarFormat);
                    o.export(of, new File(targetFilePath), new File(targetFilePath).getName().concat(".").concat(tarFormat), 150, -1.0F, new int[0]);
                } else if ("html".equals(tarFormat)) {
                    // HTML output saves the OFD to a temporary file and renders it through
                    // HtmlUtils.OFD2HTML as a PNG at 100 dpi.
                    clean = true;
                    out = File.createTempFile("html_", ".ofd");
                    o.saveTo(out);
                    HtmlUtils.OFD2HTML(out, new File(targetFilePath), "png", 100);
                } else {
                    log.warn("target type {} inoperative !", tarFormat);
                    rq = RQ_TAR_TYPE_ERROR;
                }
            } finally {
                o.close();
            }
        } catch (Exception e) {
            // Conversion errors return the conversion error code, unsupported targets the target
            // type error code.
            log.error(e.getMessage(), e);
            rq = RQ_CONVERT_ERROR;
        } finally {
            // The temporary OFDs are deleted on every exit path. The early OFD-target return does
            // not create one.
            if (clean && out != null)
                out.delete();
            if (source != null)
                source.delete();
        }
        return String.valueOf(rq);
    }

    private void revise(Map<String, Object> data) {
        // Removing finfo keeps the raw fragment out of the JSON, and wrapping it in Root lets
        // several sibling elements parse as one document.
        String finfo = String.valueOf(data.remove("finfo"));
        if (finfo != null) {
            finfo = "<Root>".concat(finfo).concat("</Root>");
            try {
                Reader dr = new CharArrayReader(finfo.toCharArray());
                SAXReader reader = new SAXReader(Utils.createXMLReader());
                Element root = reader.read(dr).getRootElement();
                List<Element> listElement = root.elements();//所有一级子节点的list
                for (int i = 0; i < listElement.size(); i++) {
                    Element e = listElement.get(i);
                    // Top-level elements become finfo1, finfo2 and so on, in document order. For
                    // example, <Payer>A</Payer><Amount>10</Amount> gives finfo1 from "Payer:" and
                    // "A", and finfo2 from "Amount:" and "10". A parse error is logged and adds no
                    // entries.
                    data.put("finfo".concat(String.valueOf(i + 1)), MessageFormat.format(FINFO_TPL, e.getName().concat(":"), e.getText()));
                }
            } catch (Exception e) {
                log.error("read finfo error !", e);
            }
        }
        Object ebillKeyImg = data.get("ebillKeyImg");
        // Gson would write a byte array as an array of numbers, so the image is stored as a Base64
        // string instead.
        if (ebillKeyImg != null && ebillKeyImg instanceof byte[]) {
            String base64 = Base64.encode((byte[]) ebillKeyImg);
            data.put("ebillKeyImg", base64);
        }
    }
}
