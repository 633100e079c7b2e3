/*
 * Holds one notification's id and its optional display fields, where only data can be reassigned.
 */
package app.notification

data class DomainNotification(
    val id: String,
    val title: String? = null,
    val body: String? = null,
    var data: Map<String, String>? = null,
    val hexColor: String? = null,
    val timeout: Long? = null,
    val link: String? = null
)
