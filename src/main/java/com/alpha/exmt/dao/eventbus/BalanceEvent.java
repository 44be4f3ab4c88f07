/*
 * Immutable event that carries the available amount as a string, set once in the constructor.
 */
package com.alpha.exmt.dao.eventbus;

/**
 * The available amount of the account, posted when the positions are refreshed.
 */
public class BalanceEvent {
    private final String balance;

    public BalanceEvent(String balance) {
        this.balance = balance;
    }

    public String getBalance() {
        return balance;
    }
}
