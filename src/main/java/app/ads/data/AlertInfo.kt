/*
 * Mutable holder for one alert's title, text, button label, type code, url and tap action.
 */
package app.ads.data

class AlertInfo(var title: String, var content: String, var btnmsg: String, var type: Int, var url: String, var action: () -> Unit)
