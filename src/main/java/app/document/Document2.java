package app.document;

/**
 * The document a {@link app.session.DocumentSession} is bound to.
 */
public interface Document2
{
}
