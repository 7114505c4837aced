package com.hp.symphony.rest.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Text forms of exceptions.
 */
public final class ExceptionHelper {

    private ExceptionHelper() {
    }

    /**
     * @param t the exception
     * @return its class, message and stack trace, causes included
     */
    public static String toString(Throwable t) {
        return stackTraceToString(t);
    }

    /**
     * @param t the exception
     * @return the stack trace as <code>printStackTrace</code> prints it
     */
    public static String stackTraceToString(Throwable t) {
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
