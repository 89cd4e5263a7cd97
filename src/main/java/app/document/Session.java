package app.document;

/**
 * An open working session over a document; {@link app.session.DocumentSession} gives it a
 * lifecycle.
 */
public interface Session
{
}
