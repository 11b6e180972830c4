package p3

/** The captcha browser's "AndroidInterface"; the pages call nothing on it (the outcome is in the cookies). */
class JavascriptBridge
