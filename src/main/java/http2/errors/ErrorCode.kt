package http2.errors

/**
 * code holds the numeric value that fromCode maps back to a constant.
 */
enum class ErrorCode(val code: Int) {

    /**
     * Not an error! Used to graceful shutdown connection.
     */
    NO_ERROR(0),

    /**
     * Terminate connection due to protocol error.
     */
    PROTOCOL_ERROR(1),

    /**
     * Terminate connection due to internal error.
     */
    INTERNAL_ERROR(2),

    /**
     * Flow control limits were exceeded.
     */
    FLOW_CONTROL_ERROR(3),

    /**
     * Settings were not acknowledged.
     */
    SETTINGS_TIMEOUT(4),

    /**
     * Frames were sent on a closed stream.
     */
    STREAM_CLOSED(5),

    /**
     * Size of a frame is too large.
     */
    FRAME_SIZE_ERROR(6),

    /**
     * Stream refused before any application processing.
     */
    REFUSED_STREAM(7),

    /**
     * Stream no longer needed.
     */
    CANCEL(8),

    /**
     * State required for header compression is missing.
     */
    COMPRESSION_ERROR(9),

    /**
     * Connection established in response to a CONNECT request was reset or abnormally closed.
     */
    CONNECT_ERROR(10),

    /**
     * Detected excessive load generating behavior.
     */
    ENHANCE_YOUR_CALM(11),

    /**
     * Transport security properties are inadequate.
     */
    INADEQUATE_SECURITY(12),

    /**
     * Endpoint requires HTTP/1.1.
     */
    HTTP_1_1_REQUIRED(13);

    companion object {
        /**
         * Returns null for any code outside 0 to 13, so callers must handle unknown values. This
         * is a linear scan, and values() builds a new array on each call.
         */
        fun fromCode(code: Int): ErrorCode? {
            for (type in ErrorCode.values()) {
                if (type.code == code) return type
            }
            return null
        }
    }


}
