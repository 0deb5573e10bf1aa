/*
 * Stand-in for the converter SDK's OFD renderer, which is not rebuilt here: it copies the document
 * as it is, writes its bytes unchanged as "PDF", and exports every image as a blank white page.
 */
package com.dorvador.local.convert;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;

public class Operate {

    public enum FormatType {
        pdf,
        png,
        jpg,
        tif
    }

    private final File document;

    private Operate(File document) {
        this.document = document;
    }

    public static Operate createAPIOperate(File file) throws FileNotFoundException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        return new Operate(file);
    }

    public void saveTo(File target) throws IOException {
        FileUtils.copyFile(document, target);
    }

    public void export(FormatType type, File target, String name, int dpi, float scale, int[] pages) throws IOException {
        if (type == FormatType.pdf) {
            FileUtils.copyFile(document, target);
            return;
        }
        // 一页 A4 白纸
        int d = dpi > 0 ? dpi : 96;
        BufferedImage page = new BufferedImage(210 * d * 10 / 254, 297 * d * 10 / 254, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = page.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, page.getWidth(), page.getHeight());
        g.dispose();
        if (!ImageIO.write(page, type.name(), target)) {
            throw new IOException("no image writer for " + type);
        }
    }

    public void close() {
    }
}
