// Stand-in for QRGen's net.glxn.qrgen.core.exception.QRGenerationException: the served qrgen 1.4 lacks this package (it is the 2.x split, not served here).
package net.glxn.qrgen.core.exception;

public class QRGenerationException extends RuntimeException {
    public QRGenerationException(String message, Throwable underlyingException) {
        super(message, underlyingException);
    }
}
