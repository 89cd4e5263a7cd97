/*
 * Concrete application class; every behavior it has comes from AbstractApp.
 */
package com.aldabex.take.notes.application;

public final class App extends AbstractApp {
}
