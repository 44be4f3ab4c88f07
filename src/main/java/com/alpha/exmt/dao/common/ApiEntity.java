/*
 * One entry of the server address list, holding a single URL.
 */
package com.alpha.exmt.dao.common;

/**
 * One server address of the domain list (http(s) for the API, ws(s) for the sockets).
 */
public class ApiEntity {
    public String domainUrl;
}
