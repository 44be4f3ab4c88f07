/*
 * ApiListStore compares its type string with ws.toString() to choose the ws domain over the http
 * one.
 */
package app.config.core.net.api;

/**
 * The two kinds of server address of the domain list: API (http/https) and sockets (ws/wss).
 */
public enum UrlType {
    http, ws
}
