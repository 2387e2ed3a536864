/*
 * Holds ten public constant references to common exception and error classes, set by the static
 * initializer, and logs a success message whenever an instance is built. Callers read the fields
 * directly or construct an instance.
 */
package com.uc.webview.export.cyclone;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

public class UCClassLoaderOnCreate implements Serializable {
    /**
     * Each final field is assigned exactly once, in the static block below, so all are set before
     * any constructor runs or outside code reads them.
     */
    public static final Class unsupportedEncodingExceptionClass;
    public static final Class timeoutExceptionClass;
    public static final Class illegalMonitorStateExceptionClass;
    public static final Class connectExceptionClass;
    public static final Class unknownHostExceptionClass;
    public static final Class ioExceptionClass;
    public static final Class interruptedExceptionClass;
    public static final Class exceptionClass;
    public static final Class noClassDefFoundErrorClass;
    public static final Class throwableClass;

    public UCClassLoaderOnCreate() {
        // The empty Throwable array means no exception is attached to this log entry.
        Logger.log(Logger.tag("v", "UCClassLoaderOnCreate"), "UCClassLoaderOnCreate create success!!!", new Throwable[0]);
    }

    static {
        // Class literals resolve through this class's defining loader, so each reference reflects
        // that loader's view of the type.
        unsupportedEncodingExceptionClass = UnsupportedEncodingException.class;
        timeoutExceptionClass = TimeoutException.class;
        illegalMonitorStateExceptionClass = IllegalMonitorStateException.class;
        connectExceptionClass = ConnectException.class;
        unknownHostExceptionClass = UnknownHostException.class;
        ioExceptionClass = IOException.class;
        interruptedExceptionClass = InterruptedException.class;
        exceptionClass = Exception.class;
        noClassDefFoundErrorClass = NoClassDefFoundError.class;
        throwableClass = Throwable.class;
    }
}
