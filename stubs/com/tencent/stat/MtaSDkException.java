package com.tencent.stat;

/**
 * Stand-in for Tencent MTA's start failure, which no registry serves.
 */
public class MtaSDkException extends Exception {
    public MtaSDkException(String message) {
        super(message);
    }
}
