/*
 * Unchecked exception with only a message, so callers need no throws clause.
 */
package com.sh.game.system;

public class RpgException extends RuntimeException {

    public RpgException(String message) {
        super(message);
    }
}
