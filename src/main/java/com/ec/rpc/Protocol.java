package com.ec.rpc;

import java.util.HashMap;

/**
 * Represents the protocol spec.
 * <p></p>
 * e.g. <br>
 * rpc://type/resource/operation?params
 * <p></p>
 * ec is interchangeable with rpc termed as scheme. Further More the specification also defines
 * protocol, component, action and parameters.
 *
 *
 */

public class Protocol {

    /**
     * Values are copied once from ProtocolParts. Unmatched optional parts read "*", and if the URL
     * does not match at all the getters return null.
     */
    private String scheme;
    private String protocol;
    private String component;
    private String method;
    private HashMap<String, Object> qParams;
    private HashMap<String, Object> params;

    /**
     * params holds the single key/value pair extracted from the "params" query value.
     */
    public Protocol(String urlProtocol) {
        ProtocolParts parts = new ProtocolParts(urlProtocol);
        scheme = parts.getScheme();
        protocol = parts.getProtocol();
        component = parts.getComponent();
        method = parts.getMethod();
        qParams = parts.getQueryParams();
        params = parts.getQueryParamsPara();
    }

    public String getScheme() {
        return scheme;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getComponent() {
        return component;
    }

    public String getMethod() {
        return method;
    }

    public HashMap<String, Object> getQueryParams() {
        return qParams;
    }

    public HashMap<String, Object> getQueryParamsPara() {
        return params;
    }

}
