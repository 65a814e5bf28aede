/*
 * The text plus the start and end offsets of its composing region.
 */
package app.input

class EditingState(val text: String, val composingStart: Int, val composingEnd: Int)
