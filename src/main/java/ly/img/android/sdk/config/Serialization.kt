/*
 * Holds serialization options, where exportType defaults to FILE_URL and the others start null.
 */
package ly.img.android.sdk.config

class Serialization {
  var enabled: Boolean? = null

  var embedSourceImage: Boolean? = null

  var exportType: SerializationExportType = SerializationExportType.FILE_URL

  var filename: String? = null
}
