// Stand-in for Apache Tika's external parser: it feeds the input to the process's standard input.
package org.apache.tika.parser.external

import java.io.InputStream

object ExternalParser {

    fun sendInput(process: Process, input: InputStream) {
        process.outputStream.use { input.copyTo(it) }
    }
}
