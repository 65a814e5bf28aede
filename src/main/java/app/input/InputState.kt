/*
 * Wraps optional details, which hold an optional editing state.
 */
package app.input

class InputState(val details: Details?) {
    class Details(val editingState: EditingState?)
}
