package ly.img.android.pesdk.backend.operator.rox

import app.render.GlTexture
import rendering.OperationOutput
import requests.CachedRequest
import requests.RenderRequest

/**
 * An operation that renders on the GL thread into a texture.
 *
 * Subclasses create their GL objects in [glSetup] (and with `by SetupInit { }`), render in
 * [doOperation] and return the result texture, or null for no result. An operation whose sources
 * are not ready yet (tiles still loading, a layer texture not drawn) calls [flagAsIncomplete]: the
 * answer is then not done, an export asks again, and a preview does not keep it in the cache.
 */
abstract class RoxGlOperation : RoxOperation() {

  /** Set by [glSetup] returning true; until then [glSetup] is tried again on each render. */
  private var glSetupDone = false

  private var isIncomplete = false

  /**
   * Creates the GL state of the operation. Returning false means it can't be set up yet (e.g. the
   * source is not known); it is called again before the next render.
   */
  protected open fun glSetup(): Boolean = true

  /**
   * Renders the result of [requested].
   *
   * @return the result texture, or null if the operation gives no texture.
   */
  protected abstract fun doOperation(requested: RenderRequest): GlTexture?

  /** The result of the running [doOperation] is not complete and must be rendered again. */
  fun flagAsIncomplete() {
    isIncomplete = true
  }

  final override fun setup() {
    glSetupDone = glSetup()
  }

  final override fun doOperation(requested: RenderRequest, output: OperationOutput) {
    if (!glSetupDone) {
      glSetupDone = glSetup()
      if (!glSetupDone) {
        // Not ready: no result, and a later render tries again.
        output.setDone(false)
        setDirty(true)
        return
      }
    }
    isIncomplete = false
    val texture = doOperation(requested)
    if (texture != null) output.setTexture(texture)
    output.setDone(!isIncomplete)
    // An incomplete result is never served from the cache.
    if (isIncomplete) setDirty(true)
  }

  override fun onRelease() {
    super.onRelease()
    glSetupDone = false
  }

  /** The previous operation's texture for this request. */
  protected fun CachedRequest.requestSourceAsTexture(): GlTexture = requestSourceAsTexture(this)
}
