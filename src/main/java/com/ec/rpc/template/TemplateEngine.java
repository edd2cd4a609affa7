package com.ec.rpc.template;

import com.ec.rpc.core.exceptions.RPCFileCorruptedException;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.util.FileUtils;

import java.util.Map;

/**
 * Wrapper around the template engine.
 * convertAndSave converts a template loaded from a file and saves the result back to the file system.
 */
public class TemplateEngine {

    static ChunkTemplateEngine chunkTemplateEngine = new ChunkTemplateEngine();

    private TemplateEngine() {
    }

    public static String convert(String template, Map values) {
        return chunkTemplateEngine.convert(template, values);
    }

    public static String convertAndSave(String srcFileName, String destDir, String destFileName, Map values) {

        Logger.log("Inside convertAndSave : " + values);
        String destinationFullFileName = null;
        try {
            String template = FileUtils.readFile(srcFileName);
            if (template != null && template.length() > 0) {
                //converting $rpc.xxx$ tags to the template engine's default tag format
                template = TemplateUtils.convertTags(template,
                        TemplateUtils.DYNAMIC_CONTENT_START_TAG, TemplateUtils.DYNAMIC_CONTENT_END_TAG);
                String templateOut = chunkTemplateEngine.convert(template, values);
                destinationFullFileName = FileUtils.writeFile(templateOut, destDir, destFileName);
            }
        } catch (RPCFileCorruptedException e) {
            Logger.error(e);
            destinationFullFileName = "";
        }
        return destinationFullFileName;
    }
}
