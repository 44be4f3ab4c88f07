package com.alpha.exmt.dao.eventbus;

/**
 * Posted when the current server line (and with it the WebSocket domain) was switched.
 */
public class ExchangeWsEvent {
}
