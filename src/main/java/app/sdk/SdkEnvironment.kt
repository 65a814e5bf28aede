/*
 * Gives FacebookSdk a second name; both names refer to the same object.
 */
package app.sdk

typealias SdkEnvironment = FacebookSdk
