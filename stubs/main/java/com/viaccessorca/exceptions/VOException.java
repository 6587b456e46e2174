/*
 * Stand-in of the Viaccess-Orca player SDK's exception type (served by no registry).
 */
package com.viaccessorca.exceptions;

public class VOException extends Exception {
    public VOException(String message) {
        super(message);
    }
}
