/*
 * Converts between HTML and OFD. HTML to OFD runs an external html2ofd program, located once in
 * the static initializer under the configuration directory (the sw.rpc.cfg.dir property, else
 * user.dir) at html2ofd, then the directory named by OSUtils.getOSDirName(), then html2ofd, with
 * .exe when OSUtils.isWindows() is true. OFD to HTML exports the document to an image file with
 * Operate and embeds that image in a minimal page.
 */
package com.dorvador.icbc.ofd.impl;

import com.dorvador.local.convert.Operate;
import com.dorvador.local.convert.utils.EXExecutor;
import com.dorvador.rpc.utils.OSUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.apache.ws.commons.util.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HtmlUtils {

    private static Logger log = LoggerFactory.getLogger(HtmlUtils.class);

    private static final String EXE_NAME = "html2ofd";

    private static final String OS_NAME = OSUtils.getOSDirName();

    /**
     * Stays null when the directory or the program is missing; the HTML2OFD methods then do
     * nothing and throw nothing, so no OFD is written.
     */
    private static EXExecutor executor;

    static {
        try {
            String root = System.getProperty("sw.rpc.cfg.dir");//指定配置文件目录优先
            if (root == null) root = System.getProperty("user.dir");
            File rootDir = new File(root);

            if (!rootDir.exists()) {
                log.error("{} not found !", root);
            } else {
                String path = EXE_NAME.concat(File.separator).concat(OS_NAME).concat(File.separator)
                        .concat(OSUtils.isWindows() ? EXE_NAME.concat(".exe") : EXE_NAME);

                File exe = new File(rootDir, path);
                if (exe.exists()) {
                    executor = new EXExecutor(exe);
                } else {
                    log.error("{} not found !", path);
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * ofd转html
     *
     * @param ofd
     * @param html
     * @param dpi
     */
    public static void OFD2HTML(File ofd, File html, String format, int dpi) throws IOException {
        // format must be both a FormatType constant name and the image MIME subtype, so "png"
        // yields a data:image/png URI. The temporary image is deleted in finally on every path.
        File image = File.createTempFile("html_", ".".concat(format));
        try {
            Operate o = Operate.createAPIOperate(ofd);
            try {
                o.export(Operate.FormatType.valueOf(format), image, image.getName(), dpi, -1.0F, new int[0]);
            } finally {
                o.close();
            }
            byte[] data = FileUtils.readFileToByteArray(image);
            // 页面以 data URI 内嵌导出的图片
            String page = "<!DOCTYPE html>\n<html>\n<body>\n<img src=\"data:image/".concat(format).concat(";base64,")
                    .concat(Base64.encode(data, 0, data.length, 0, null)).concat("\"/>\n</body>\n</html>\n");
            FileUtils.writeStringToFile(html, page, StandardCharsets.UTF_8);
        } finally {
            image.delete();
        }
    }

    /**
     * html转OFD
     *
     * @param html
     * @param ofd
     */
    public static void HTML2OFD(File html, File ofd) throws Exception {
        if (executor != null)
            try {
                // The program receives the input and output paths in canonical form. Exceptions
                // are rethrown unchanged, and other throwables become an UnknownError that carries
                // only the message.
                executor.execute(new String[]{html.getCanonicalPath(), ofd.getCanonicalPath()});
            } catch (Throwable t) {
                if (t instanceof Exception) {
                    throw (Exception) t;
                } else {
                    throw new UnknownError(t.getMessage());
                }
            }
    }

    public static void HTML2OFD(String path, File ofd) throws Exception {
        // Paths that start with "http:", "https:" or "file:" are treated as URLs; everything else
        // is treated as a local file path.
        if (path.startsWith("http:") || path.startsWith("https:") || path.startsWith("file:")) {
            HTMLURL2OFD(new URL(path), ofd);
        } else {
            HTML2OFD(new File(path), ofd);
        }
    }

    /**
     * html转OFD
     *
     * @param html
     * @param ofd
     */
    public static void HTMLURL2OFD(URL html, File ofd) throws Exception {
        if (executor != null)
            try {
                // The URL is passed in its string form along with the canonical output path, and
                // errors are rethrown as in the File overload.
                executor.execute(new String[]{html.toString(), ofd.getCanonicalPath()});
            } catch (Throwable t) {
                if (t instanceof Exception) {
                    throw (Exception) t;
                } else {
                    throw new UnknownError(t.getMessage());
                }
            }
    }
}
