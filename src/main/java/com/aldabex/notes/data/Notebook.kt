package com.aldabex.notes.data

/** A notebook: a named group of notes. */
class Notebook : Note()
