/*
 * Stand-in for the converter SDK's executor of external programs, which is outside code.
 */
package com.dorvador.local.convert.utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EXExecutor {

    private final File exe;

    public EXExecutor(File exe) {
        this.exe = exe;
    }

    public void execute(String[] args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>();
        command.add(exe.getAbsolutePath());
        command.addAll(Arrays.asList(args));
        int code = new ProcessBuilder(command).inheritIO().start().waitFor();
        if (code != 0) {
            throw new IOException(exe.getName() + " exited with code " + code);
        }
    }
}
