package com.ec.rpc.template;

import android.util.LruCache;

import com.ec.rpc.core.log.Logger;
import com.x5.template.TemplateSet;

import java.util.ArrayList;

public final class TemplateUtils {

    //locale start and end template string. This template string is used in html file to indicate the position
    // where locale information is placed.
    public static final String LOCALE_START_TAG = "$rpc.locale.";
    public static final String LOCALE_TEMPLATE_STRING = LOCALE_START_TAG + "id$";
    //region start and end template string. This template string is used in html file to indicate the position
    // where region information is placed.
    public static final String REGION_START_TAG = "$rpc.region.";
    public static final String REGION_TEMPLATE_STRING = REGION_START_TAG + "id$";
    //NESTED PATTERN START TAG
    public static final String NESTED_PATTERN_START_TAG = "$row.";
    //DYNAMIC CONTENT TAG
    public static final String DYNAMIC_CONTENT_START_TAG = "$rpc.";
    public static final String DYNAMIC_CONTENT_END_TAG = "$";
    //HTML INLINE TAG
    public static final String CHILPPAGE_OUTPUT_TAG_START = "$rpc.app.getChildPageContent.";
    public static final String CHILPPAGE_OUTPUT_TAG_END = "";
    public static final String CHILPPAGE_INPUT_TAG_START = "$rpc.app.getChildPageContent(";
    public static final String CHILPPAGE_INPUT_TAG_END = ")";

    public static final String TRANSLATION_START_TAG = "$rpc.translation.";
    //Caching
    private static LruCache<String, String> convertPatternCache = new LruCache<String, String>(50);
    private static LruCache<String, ArrayList> tagsCache = new LruCache<String, ArrayList>(50);

    /**
     * Converts the template tags to the template set's default tag format.
     * E.g. convertTags(input, $row. , $) turns $row.id$ into id wrapped in
     * TemplateSet.DEFAULT_TAG_START and TemplateSet.DEFAULT_TAG_END.
     * Results are cached per input text and tag markers.
     */

    public static String convertTags(String withOldTags, String oldTagStart, String oldTagEnd) {
        String cacheKey = oldTagStart + '\0' + oldTagEnd + '\0' + withOldTags;
        String newTags = convertPatternCache.get(cacheKey);
        if (newTags != null) {
            Logger.log("Template_ Available in cache for pattern " + withOldTags);
        } else {
            newTags = convertTags(withOldTags, oldTagStart, oldTagEnd, TemplateSet.DEFAULT_TAG_START,
                    TemplateSet.DEFAULT_TAG_END);
            convertPatternCache.put(cacheKey, newTags);
        }
        return newTags;
    }

    /**
     * Converts the template tags from one format to another.
     * E.g. convertTags(input, $row. , $, newTagStart, newTagEnd) turns $row.id$ into newTagStart + id + newTagEnd.
     * A start tag without a matching end tag is kept as it is.
     */
    public static String convertTags(String withOldTags, String oldTagStart, String oldTagEnd,
                                     String newTagStart, String newTagEnd) {
        int bufsize = withOldTags.length();
        StringBuilder outBuf = new StringBuilder(bufsize + (bufsize / 8));
        int pos = 0;
        int startPos;
        int endPos;
        while ((startPos = withOldTags.indexOf(oldTagStart, pos)) > -1) {
            outBuf.append(withOldTags.substring(pos, startPos));
            pos = startPos + oldTagStart.length();
            if ((endPos = withOldTags.indexOf(oldTagEnd, pos)) > -1) {
                outBuf.append(newTagStart);
                outBuf.append(withOldTags.substring(pos, endPos));
                outBuf.append(newTagEnd);
                pos = endPos + oldTagEnd.length();
            } else {
                outBuf.append(oldTagStart);
            }
        }
        if (pos != 0) {
            outBuf.append(withOldTags.substring(pos));
            withOldTags = outBuf.toString();
        }
        return withOldTags;
    }

    public static ArrayList<String> getTags(String text, String oldTagStart, String oldTagEnd) {
        String cacheKey = oldTagStart + '\0' + oldTagEnd + '\0' + text;
        ArrayList<String> tagList = tagsCache.get(cacheKey);
        if (tagList == null) {
            tagList = new ArrayList<String>();
            int startPos;
            int endPos;
            int pos = 0;
            while ((startPos = text.indexOf(oldTagStart, pos)) > -1) {
                pos = startPos + oldTagStart.length();
                Logger.log("calling getTags tag with marker = " + pos);
                if ((endPos = text.indexOf(oldTagEnd, pos)) > -1) {
                    String tag = text.substring(pos, endPos);
                    Logger.log("calling getTags tag = " + tag);
                    String[] tokens = tag.split("\\.");
                    if (tokens.length > 0 && !tagList.contains(tokens[0])) {
                        tagList.add(tokens[0]);
                    }
                    pos = endPos + oldTagEnd.length();
                }
            }
            if (tagList != null) {
                tagsCache.put(cacheKey, tagList);
            }
        } else
            Logger.log("Template_ Available in cache for text " + text);

        return tagList;
    }
}
