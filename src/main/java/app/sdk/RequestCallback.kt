/*
 * A lambda-friendly callback that receives the response when a request completes.
 */
package app.sdk

fun interface RequestCallback {
    fun onComplete(response: Response)
}
