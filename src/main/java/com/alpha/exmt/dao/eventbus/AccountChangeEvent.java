package com.alpha.exmt.dao.eventbus;

/**
 * Posted when the logged-in user changes (login, logout or another account).
 */
public class AccountChangeEvent {
}
