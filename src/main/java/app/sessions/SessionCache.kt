/*
 * Replaces the file's contents with every entry of the list shared by all instances, each entry
 * followed by a newline.
 */
package app.sessions

import java.io.File

class SessionCache(val file: File) {

    fun persist() {
        file.writeText(entries.joinToString("") { it + "\n" })
    }

    companion object {
        val entries = mutableListOf<String>()
    }
}
