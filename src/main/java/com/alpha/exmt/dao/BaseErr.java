/*
 * Holds the code and message that every reply class inherits; subclasses add their own result.
 */
package com.alpha.exmt.dao;

/**
 * Common shape of every server reply: a code (200 = success, see ApiConstants) and a message; the daos with data extend it.
 */
public class BaseErr {
    public int code;
    public String msg;
}
