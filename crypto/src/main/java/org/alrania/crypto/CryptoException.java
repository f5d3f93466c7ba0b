package org.alrania.crypto;

/**
 * Signals an error in cryptography processing.
 */
public class CryptoException
    extends Exception
{


    /**
     * Constructs a new {@code CryptoException} with the specified detail
     * message.
     *
     * @param message
     *          the detail message (which is saved for later retrieval
     *          by the {@link #getMessage()} method)
     */
    public CryptoException( String message )
    {
        // Wraps only a detail message, with no cause; used where the failure is detected here
        // rather than thrown by a library.
        super( message );
    }


    /**
     * Constructs a new {@code CryptoException} with the specified nested
     * exception.  This constructor is useful for wrapping exceptions that
     * arise inside crypto libraries.
     *
     * @param cause
     *          the nested exception (which is saved for later retrieval
     *          by the getCause() method).
     */
    public CryptoException( Throwable cause )
    {
        // With only a cause, getMessage() returns the cause's toString(), so wrapped library
        // errors still carry a readable message.
        super(cause);
    }


    /**
     * Constructs a new {@code CryptoException} with the specified detail
     * message and nested exception.
     *
     * @param message
     *          the detail message (which is saved for later retrieval
     *          by the {@link #getMessage()} method)
     * @param cause
     *          the nested exception (which is saved for later retrieval
     *          by the getCause() method).
     */
    public CryptoException( String message, Throwable cause )
    {
        // Used by the AES ciphers to wrap InvalidCipherTextException, passing on its message as
        // the detail.
        super(message, cause);
    }

}
