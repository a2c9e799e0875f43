/*
 * Signals an HTTP/2 failure as an IOException, with no message or cause.
 */
package http2.errors

import java.io.IOException

class Http2Exception() : IOException()
