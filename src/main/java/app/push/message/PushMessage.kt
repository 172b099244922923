/*
 * Mutable push message fields, all nullable strings that default to null.
 */
package app.push.message

class PushMessage(
    var title: String? = null,
    var content: String? = null,
    var imageUrl: String? = null,
    var bigImageUrl: String? = null,
    var actionUrl: String? = null,
    var itemPosition: String? = null
)
