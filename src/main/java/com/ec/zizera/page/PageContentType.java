package com.ec.zizera.page;

/**
 * Defines the type of content in a page.
 */
public enum PageContentType
{
    /**
     * Fully native.
     */
    NATIVE_CONTENT,

    /**
     * Fully HTML.
     */
    HTML_CONTENT,

    /**
     * Hybrid of native and HTML content.
     */
    HYBRID_CONTENT
}
