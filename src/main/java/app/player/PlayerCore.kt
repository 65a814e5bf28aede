/*
 * An empty class with no members.
 */
package app.player

class PlayerCore
