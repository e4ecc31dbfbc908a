/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package app.ble.multiplexer;

final class ProtocolException extends RuntimeException
{
    public ProtocolException(String message)
    {
        super(message);
    }
}
