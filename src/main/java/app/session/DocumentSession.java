/*
 * Session over a Document2 source with explicit start and close steps.
 */
package app.session;

import annotation.Document2;
import app.document.Session;

public interface DocumentSession extends Session
{
    public void start();

    public void close();

    public Document2 getSource();
}
