/*
 * Three integers describing an input: type, id and kind.
 */
package app.task

class InputType(val type: Int, val id: Int, val kind: Int)
