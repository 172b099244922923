/*
 * Turns an arbitrary input into a PushMessage, or null when unparsed.
 */
package app.push.message

interface PushParser {
    fun parse(input: Any): PushMessage?
}
