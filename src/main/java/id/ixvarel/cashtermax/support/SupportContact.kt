/*
 * Holds the support WhatsApp contact constants and builds a wa.me chat link whose text parameter
 * is the URL-encoded default message.
 */
package id.ixvarel.cashtermax.support

import id.ixvarel.cashtermax.network.urlEncode

const val SUPPORT_WHATSAPP_DISPLAY_NUMBER: String = "081234567890"
const val SUPPORT_WHATSAPP_LABEL: String = "Layanan Pelanggan Hubungi WhatsApp 081234567890 (Hanya Chat)"
const val SUPPORT_WHATSAPP_DEFAULT_MESSAGE: String = "Saya ingin bertanya mengenai Ixvarel Max Windows"

private const val SUPPORT_WHATSAPP_PHONE_NUMBER: String = "6281234567890"

/**
 * The link uses the private phone-number constant, not the display number.
 */
fun buildSupportWhatsAppUrl(): String {
    return "https://wa.me/$SUPPORT_WHATSAPP_PHONE_NUMBER?text=" +
        urlEncode(SUPPORT_WHATSAPP_DEFAULT_MESSAGE)
}
