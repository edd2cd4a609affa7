/*
 * Lists the three kinds of page content: native, HTML and hybrid.
 */
package com.ec.rpc.page;

public enum PageContentType {
    NATIVE_CONTENT,
    HTML_CONTENT,
    HYBRID_CONTENT;
}
