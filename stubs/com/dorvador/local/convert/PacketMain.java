/*
 * Stand-in for the converter SDK's document packet, which is outside code. It keeps attachments as
 * copies in the packet's output folder.
 */
package com.dorvador.local.convert;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class PacketMain {

    public enum Target {
        OFD,
        PDF
    }

    private final File dir;

    public PacketMain(File dir) {
        this.dir = dir;
    }

    /**
     * Copies the file into the packet's folder as name.type, so that the copy outlives the original.
     */
    public File attach(String name, String type, File file, boolean visible, String title) throws IOException {
        File target = new File(dir, name + "." + type);
        FileUtils.copyFile(file, target);
        return target;
    }
}
