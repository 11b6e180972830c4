package p3

/**
 * The object the captcha browser exposes to its pages as "AndroidInterface". The challenge pages
 * call nothing on it: the browser learns the outcome from the cookies.
 */
class JavascriptBridge
