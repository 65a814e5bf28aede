/*
 * An empty class with no members.
 */
package app.indexing

class SdkLogger
