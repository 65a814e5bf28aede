/*
 * Lets Preconditions be used under the name Checks.
 */
package app.util

typealias Checks = app.mediautil.Preconditions
