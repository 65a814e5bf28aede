// Stand-in for Apache Tika's external embedder: it copies the input to the output.
package org.apache.tika.embedder

import java.io.InputStream
import java.io.OutputStream

object ExternalEmbedder {

    fun copyStream(input: InputStream, output: OutputStream) {
        input.copyTo(output)
    }
}
