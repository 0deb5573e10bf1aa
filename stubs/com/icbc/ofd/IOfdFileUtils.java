/*
 * Stand-in for the bank's interface, which is outside code and is handed in by the library's
 * caller: the four methods that DorvadorOfdFileUtils implements.
 */
package com.icbc.ofd;

import java.util.List;
import java.util.Map;

public interface IOfdFileUtils {

    String create(String template, Map<String, Object> varMap, String fileType, String fileName);

    String batchCreate(String template, List<Map<String, Object>> varList, String fileType);

    String batchCollectCreate(String template, List<Map<String, Object>> varList, String fileType, String fileName);

    String transfer(String originFilePath, String targetFilePath);
}
