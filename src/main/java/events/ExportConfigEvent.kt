package events

import com.aldabex.take.notes.exporters.NoteExporter

/**
 * The user configured how to export or share the note.
 */
class ExportConfigEvent(@JvmField val config: NoteExporter.Config)
