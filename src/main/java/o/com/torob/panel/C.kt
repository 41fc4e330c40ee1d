/*
 * Shared app settings; DOMAIN is built from HOST once, so later HOST changes don't update it.
 */
package o.com.torob.panel

object C {
    var isIR = true
    var HOST = "panel.example"
    var DOMAIN = "https://${HOST}/o"
    const val API_HOST = "api.shop.example"
    const val CHANNEL_ID = "channel_id"
}
