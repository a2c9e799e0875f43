package audio.transcode

/**
 * A stage of an export that writes one track into a [MediaMuxerWriter]. Each stage registers
 * itself with [MediaMuxerWriter.addEncoder]; the muxer starts once every registered stage added
 * its track.
 */
interface AudioStage
