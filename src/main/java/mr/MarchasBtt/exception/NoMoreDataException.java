/*
 * A checked exception with no behaviour of its own; its four constructors forward an optional
 * message and cause to Exception, so callers must catch or declare it.
 */
package mr.MarchasBtt.exception;

public class NoMoreDataException extends Exception {

    public NoMoreDataException() {
    }

    public NoMoreDataException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public NoMoreDataException(String detailMessage) {
        super(detailMessage);
    }

    public NoMoreDataException(Throwable throwable) {
        super(throwable);
    }
}
