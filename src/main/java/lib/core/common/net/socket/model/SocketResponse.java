/*
 * Plain fields filled by Gson from a socket's JSON reply; keys that are absent stay null.
 */
package lib.core.common.net.socket.model;

/**
 * Reply of the order sockets: code "0" with the order number, or another code with a message.
 */
public class SocketResponse {
    public String code;
    public String orderNo;
    public String msg;
}
