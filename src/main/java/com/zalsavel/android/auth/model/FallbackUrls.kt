/*
 * Provides two fixed tables that map service keys to base addresses: one lists production hosts
 * and the other lists test hosts. Each value wraps a single parsed URL in ServiceUrls.create. Both
 * tables list the same 35 keys in the same order, so a caller can use either table and look up a
 * service by key. Nothing is cached: each call builds a new map and parses every URL again. A key
 * that is not in the table gives null from get.
 */
package com.zalsavel.android.auth.model

import com.zalsavel.android.net.HttpUrl

/**
 * Builds the production table. mapOf keeps insertion order, and a repeated key would silently
 * replace the earlier entry, so each key must stay unique. Several keys share a base:
 * OAUTH2_SERVICE and AUTHORIZATION_SERVICE both use the oauth host, and TRANSLATIONS and API both
 * use the secure host with an /api path. Paths such as /mobile or /kyc-gap-service are part of the
 * base. Whether a base ends in a slash is kept exactly as written, so an edit should keep each
 * entry's form.
 */
fun prodFallbackUrls(): Map<String, ServiceUrls> = mapOf(
    "KLARNA_SERVICE" to ServiceUrls.create(listOf(HttpUrl.parse("https://klarna.merchant.example"))),
    "CARD_REFUND" to ServiceUrls.create(listOf(HttpUrl.parse("https://card-refund.merchant.example"))),
    "INVENTORY_SERVICE" to ServiceUrls.create(listOf(HttpUrl.parse("https://inventory.merchant.example"))),
    "CARD_PAYMENT" to ServiceUrls.create(listOf(HttpUrl.parse("https://mars.merchantpay.example/mobile"))),
    "KYC_GAP_SERVICE" to ServiceUrls.create(listOf(HttpUrl.parse("https://risk.merchant.example/kyc-gap-service"))),
    "PAYBYLINK_SERVICE" to ServiceUrls.create(listOf(HttpUrl.parse("https://paybylink.merchant.example/"))),
    "LOGIN_WEB" to ServiceUrls.create(listOf(HttpUrl.parse("https://login.merchant.example"))),
    "REGISTRATION_WEB_V2" to ServiceUrls.create(listOf(HttpUrl.parse("https://business-details.merchant.example/"))),
    "OAUTH2_SERVICE" to ServiceUrls.create(listOf(HttpUrl.parse("https://oauth.merchant.example"))),
    "DOCUMENT_UPLOAD_SERVICE" to ServiceUrls.create(listOf(HttpUrl.parse("https://document-upload.merchant.example/"))),
    "CHECKOUT_SERVICE" to ServiceUrls.create(listOf(HttpUrl.parse("https://checkout.merchant.example/"))),
    "TRACKING" to ServiceUrls.create(listOf(HttpUrl.parse("https://tracking.merchant.example"))),
    "INVOICE_SERVICE" to ServiceUrls.create(listOf(HttpUrl.parse("https://invoice.merchant.example/"))),
    "IMAGE_SERVICE" to ServiceUrls.create(listOf(HttpUrl.parse("https://image.merchant.example"))),
    "GIFTCARD_SERVICE" to ServiceUrls.create(listOf(HttpUrl.parse("https://giftcard.merchant.example/"))),
    "CASH_REGISTER_SERVICE" to ServiceUrls.create(listOf(HttpUrl.parse("https://cash-register.merchant.example"))),
    "MERCHANT_REPORTS" to ServiceUrls.create(listOf(HttpUrl.parse("https://reports.merchant.example/"))),
    "LAYOUT_SERVICE" to ServiceUrls.create(listOf(HttpUrl.parse("https://layouts.merchant.example"))),
    "SAMSUNG_ATTESTATION" to ServiceUrls.create(listOf(HttpUrl.parse("https://attestation.merchant.example/"))),
    "REGISTRATION_SERVICE" to ServiceUrls.create(listOf(HttpUrl.parse("https://registration.merchant.example/"))),
    "PORTAL" to ServiceUrls.create(listOf(HttpUrl.parse("https://my.merchant.example"))),
    "SUBSCRIPTION_SERVICE" to ServiceUrls.create(listOf(HttpUrl.parse("https://subscription.merchant.example/"))),
    "TRANSLATIONS" to ServiceUrls.create(listOf(HttpUrl.parse("https://secure.merchant.example/api"))),
    "LOCATION_SERVICE" to ServiceUrls.create(listOf(HttpUrl.parse("https://location.merchant.example"))),
    "LOGGING_SERVICE" to ServiceUrls.create(listOf(HttpUrl.parse("https://mobile.merchant.example/mobile/resources"))),
    "AUTHORIZATION_SERVICE" to ServiceUrls.create(listOf(HttpUrl.parse("https://oauth.merchant.example"))),
    "PRODUCT_LIBRARY_SERVICE" to ServiceUrls.create(listOf(HttpUrl.parse("https://products.merchant.example"))),
    "WEBSHOP_SERVICE" to ServiceUrls.create(listOf(HttpUrl.parse("https://shop.merchant.example/"))),
    "PRODUCT_SEARCH_SERVICE" to ServiceUrls.create(listOf(HttpUrl.parse("https://product-search.merchant.example"))),
    "REGISTRATION_WEB" to ServiceUrls.create(listOf(HttpUrl.parse("https://register.merchant.example/"))),
    "API" to ServiceUrls.create(listOf(HttpUrl.parse("https://secure.merchant.example/api"))),
    "PURCHASE_SERVICE" to ServiceUrls.create(listOf(HttpUrl.parse("https://purchase.merchant.example/"))),
    "QRC_SERVICE" to ServiceUrls.create(listOf(HttpUrl.parse("https://qrc.merchant.example"))),
    "PAYPAL_INVOICE_SERVICE" to ServiceUrls.create(listOf(HttpUrl.parse("https://paypal-invoice.merchant.example"))),
    "PAYPAL_CONTACT_SERVICE" to ServiceUrls.create(listOf(HttpUrl.parse("https://paypal-contact.merchant.example"))),
)

/**
 * Builds the test table with the same keys as the production one. Most hosts swap the production
 * domain for the test domain, with two exceptions. CARD_PAYMENT uses a different host name under
 * the test domain. TRANSLATIONS keeps the same production address as in prodFallbackUrls, while
 * API, which shares that address in production, moves to the test domain here. When adding a key,
 * add it to both functions so that either table gives an entry for every service.
 */
fun testFallbackUrls(): Map<String, ServiceUrls> = mapOf(
    "KLARNA_SERVICE" to ServiceUrls.create(listOf(HttpUrl.parse("https://klarna.merchant-test.example"))),
    "CARD_REFUND" to ServiceUrls.create(listOf(HttpUrl.parse("https://card-refund.merchant-test.example"))),
    "INVENTORY_SERVICE" to ServiceUrls.create(listOf(HttpUrl.parse("https://inventory.merchant-test.example"))),
    "CARD_PAYMENT" to ServiceUrls.create(listOf(HttpUrl.parse("https://payment-a.merchant-test.example/mobile"))),
    "KYC_GAP_SERVICE" to ServiceUrls.create(listOf(HttpUrl.parse("https://risk.merchant-test.example/kyc-gap-service"))),
    "PAYBYLINK_SERVICE" to ServiceUrls.create(listOf(HttpUrl.parse("https://paybylink.merchant-test.example/"))),
    "LOGIN_WEB" to ServiceUrls.create(listOf(HttpUrl.parse("https://login.merchant-test.example"))),
    "REGISTRATION_WEB_V2" to ServiceUrls.create(listOf(HttpUrl.parse("https://business-details.merchant-test.example/"))),
    "OAUTH2_SERVICE" to ServiceUrls.create(listOf(HttpUrl.parse("https://oauth.merchant-test.example"))),
    "DOCUMENT_UPLOAD_SERVICE" to ServiceUrls.create(listOf(HttpUrl.parse("https://document-upload.merchant-test.example/"))),
    "CHECKOUT_SERVICE" to ServiceUrls.create(listOf(HttpUrl.parse("https://checkout.merchant-test.example/"))),
    "TRACKING" to ServiceUrls.create(listOf(HttpUrl.parse("https://tracking.merchant-test.example"))),
    "INVOICE_SERVICE" to ServiceUrls.create(listOf(HttpUrl.parse("https://invoice.merchant-test.example/"))),
    "IMAGE_SERVICE" to ServiceUrls.create(listOf(HttpUrl.parse("https://image.merchant-test.example"))),
    "GIFTCARD_SERVICE" to ServiceUrls.create(listOf(HttpUrl.parse("https://giftcard.merchant-test.example/"))),
    "CASH_REGISTER_SERVICE" to ServiceUrls.create(listOf(HttpUrl.parse("https://cash-register.merchant-test.example"))),
    "MERCHANT_REPORTS" to ServiceUrls.create(listOf(HttpUrl.parse("https://reports.merchant-test.example/"))),
    "LAYOUT_SERVICE" to ServiceUrls.create(listOf(HttpUrl.parse("https://layouts.merchant-test.example"))),
    "SAMSUNG_ATTESTATION" to ServiceUrls.create(listOf(HttpUrl.parse("https://attestation.merchant-test.example/"))),
    "REGISTRATION_SERVICE" to ServiceUrls.create(listOf(HttpUrl.parse("https://registration.merchant-test.example/"))),
    "PORTAL" to ServiceUrls.create(listOf(HttpUrl.parse("https://my.merchant-test.example"))),
    "SUBSCRIPTION_SERVICE" to ServiceUrls.create(listOf(HttpUrl.parse("https://subscription.merchant-test.example/"))),
    "TRANSLATIONS" to ServiceUrls.create(listOf(HttpUrl.parse("https://secure.merchant.example/api"))),
    "LOCATION_SERVICE" to ServiceUrls.create(listOf(HttpUrl.parse("https://location.merchant-test.example"))),
    "LOGGING_SERVICE" to ServiceUrls.create(listOf(HttpUrl.parse("https://mobile.merchant-test.example/mobile/resources"))),
    "AUTHORIZATION_SERVICE" to ServiceUrls.create(listOf(HttpUrl.parse("https://oauth.merchant-test.example"))),
    "PRODUCT_LIBRARY_SERVICE" to ServiceUrls.create(listOf(HttpUrl.parse("https://products.merchant-test.example"))),
    "WEBSHOP_SERVICE" to ServiceUrls.create(listOf(HttpUrl.parse("https://shop.merchant-test.example/"))),
    "PRODUCT_SEARCH_SERVICE" to ServiceUrls.create(listOf(HttpUrl.parse("https://product-search.merchant-test.example"))),
    "REGISTRATION_WEB" to ServiceUrls.create(listOf(HttpUrl.parse("https://register.merchant-test.example/"))),
    "API" to ServiceUrls.create(listOf(HttpUrl.parse("https://secure.merchant-test.example/api"))),
    "PURCHASE_SERVICE" to ServiceUrls.create(listOf(HttpUrl.parse("https://purchase.merchant-test.example/"))),
    "QRC_SERVICE" to ServiceUrls.create(listOf(HttpUrl.parse("https://qrc.merchant-test.example"))),
    "PAYPAL_INVOICE_SERVICE" to ServiceUrls.create(listOf(HttpUrl.parse("https://paypal-invoice.merchant-test.example"))),
    "PAYPAL_CONTACT_SERVICE" to ServiceUrls.create(listOf(HttpUrl.parse("https://paypal-contact.merchant-test.example"))),
)
