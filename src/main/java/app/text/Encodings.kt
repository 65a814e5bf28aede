/*
 * The fixed UTF-8 charset used for text.
 */
package app.text

import java.nio.charset.Charset

object Encodings {
    val CHARSET: Charset = Charsets.UTF_8
}
