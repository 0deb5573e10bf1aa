/*
 * Checks DorvadorOfdFileUtils against the FormHelper and Operate used here. The form renderer
 * writes the template text followed by one data line per map, and the exporter copies bytes or
 * draws a blank page, so outputs can be checked as text. Calls return a status string: 0 on
 * success, and 2, 4, 5 or 7 for the failures shown in errorCodes.
 */
package com.dorvador.icbc.ofd.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icbc.ofd.IOfdFileUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DorvadorOfdFileUtilsTest {

    @TempDir
    Path dir;

    private IOfdFileUtils utils;

    @BeforeEach
    void setUp() throws Exception {
        // Each test gets a one-line template, <Form/>, in the folder given to the utilities, so
        // the relative name form.xml used below can resolve.
        Files.write(dir.resolve("form.xml"), "<Form/>".getBytes(StandardCharsets.UTF_8));
        utils = new DorvadorOfdFileUtils(dir.toFile());
    }

    private String path(String name) {
        return dir.resolve(name).toString();
    }

    private String read(String name) throws Exception {
        return FileUtils.readFileToString(new File(path(name)), StandardCharsets.UTF_8);
    }

    private static Map<String, Object> data(String name) {
        // NAME and FILE_NAME get the same value; in batchCreate that value, a full path, decides
        // where each output goes.
        Map<String, Object> map = new HashMap<>();
        map.put("NAME", name);
        map.put("FILE_NAME", name);
        return map;
    }

    @Test
    void createRevisesFinfoAndImage() throws Exception {
        // create accepts the file type in both lower and upper case.
        for (String type : Arrays.asList("ofd", "PDF")) {
            Map<String, Object> map = data("张三");
            map.put("finfo", "<付款人>甲公司</付款人><金额>100.00</金额>");
            map.put("ebillKeyImg", new byte[]{1, 2, 3});
            assertEquals("0", utils.create("form.xml", map, type, path("out." + type)));
            String out = read("out." + type);
            assertTrue(out.startsWith("<Form/>"), out);
            assertTrue(out.contains("\"finfo1\":\"!CDATA\\u003cItem") && out.contains("付款人:") && out.contains("甲公司"), out);
            assertTrue(out.contains("\"finfo2\"") && out.contains("金额:"), out);
            assertFalse(out.contains("\"finfo\""), out);
            // The image bytes 1, 2, 3 are written as Base64, AQID.
            assertTrue(out.contains("\"ebillKeyImg\":\"AQID"), out);
        }
    }

    @Test
    void batchCreateWritesOneFilePerMap() throws Exception {
        Map<String, Object> a = data(path("a.ofd"));
        Map<String, Object> b = data(path("b.ofd"));
        assertEquals("0", utils.batchCreate("form.xml", Arrays.asList(a, b), "ofd"));
        assertTrue(read("a.ofd").contains("a.ofd"));
        assertTrue(read("b.ofd").contains("b.ofd"));
    }

    @Test
    void batchCollectCreateWritesAllMapsInOneFile() throws Exception {
        List<Map<String, Object>> list = Arrays.asList(data("甲"), data("乙"));
        assertEquals("0", utils.batchCollectCreate("form.xml", list, "pdf", path("all.pdf")));
        String[] lines = read("all.pdf").split("\n");
        // Three lines: the template, then one per map in list order.
        assertEquals(3, lines.length);
        assertTrue(lines[1].contains("甲") && lines[2].contains("乙"));
    }

    @Test
    void transferBetweenFormats() throws Exception {
        utils.create("form.xml", data("甲"), "ofd", path("a.ofd"));
        assertEquals("0", utils.transfer(path("a.ofd"), path("a.pdf")));
        // a.pdf ends up byte-for-byte equal to a.ofd here.
        assertArrayEquals(Files.readAllBytes(dir.resolve("a.ofd")), Files.readAllBytes(dir.resolve("a.pdf")));
        assertEquals("0", utils.transfer(path("a.ofd"), path("a.png")));
        assertNotNull(ImageIO.read(dir.resolve("a.png").toFile()));
        assertEquals("0", utils.transfer(path("a.ofd"), path("a.html")));
        assertTrue(read("a.html").contains("<img src=\"data:image/png;base64,iVBORw0KGgo"));

        Files.write(dir.resolve("page.html"), "<html>回单</html>".getBytes(StandardCharsets.UTF_8));
        // An HTML source is copied into the OFD target unchanged.
        assertEquals("0", utils.transfer(path("page.html"), path("page.ofd")));
        assertEquals("<html>回单</html>", read("page.ofd"));
    }

    @Test
    void errorCodes() throws Exception {
        // The codes are 7 for an empty map or list, 2 for an unsupported type and 5 for a missing
        // template; batchCollectCreate refuses OFD, and no output file is left behind.
        assertEquals("7", utils.create("form.xml", new HashMap<>(), "ofd", path("x.ofd")));
        assertEquals("7", utils.batchCreate("form.xml", new ArrayList<>(), "ofd"));
        assertEquals("2", utils.create("form.xml", data("甲"), "doc", path("x.doc")));
        assertEquals("2", utils.batchCollectCreate("form.xml", Collections.singletonList(data("甲")), "OFD", path("x.ofd")));
        assertEquals("5", utils.create("none.xml", data("甲"), "ofd", path("x.ofd")));
        assertEquals("5", utils.batchCollectCreate("none.xml", Collections.singletonList(data("甲")), "pdf", path("x.pdf")));
        assertFalse(new File(path("x.ofd")).exists() || new File(path("x.pdf")).exists());

        List<Map<String, Object>> list = Arrays.asList(data(path("a.ofd")), new HashMap<>(), data(path("c.ofd")));
        // A bad map in the middle stops the batch: the file for the first map stays, and the third
        // is never written.
        assertEquals("7", utils.batchCreate("form.xml", list, "ofd"));
        assertTrue(new File(path("a.ofd")).exists());
        assertFalse(new File(path("c.ofd")).exists());

        // transfer gives 4 when source and target share a format or the source is missing, and 2
        // for an unknown target extension.
        assertEquals("4", utils.transfer(path("a.ofd"), path("b.ofd")));
        assertEquals("4", utils.transfer(path("none.ofd"), path("b.pdf")));
        assertEquals("2", utils.transfer(path("a.ofd"), path("b.doc")));
        assertFalse(new File(path("b.ofd")).exists());
    }
}
