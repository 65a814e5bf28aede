/*
 * A list of pending refresh entries handled together.
 */
package app.sdk

class RequestBatch(val pending: List<PendingEntry>)
