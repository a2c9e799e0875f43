package ly.img.android.pesdk.backend.layer.base

import ly.img.android.opengl.canvas.GlObject
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import requests.RenderRequest

abstract class DrawLayerBase constructor(stateHandler: StateHandler) : GlLayerBase(stateHandler) {


    /**
     * Marks the setup as needed again when the GL context is rebound or released.
     */
    private var glContextDestroyDetectionDummy: GlObject? = null

    protected var needSetup = true
    private var needBlocksInit = true
    private var incomplete = false

    /**
     * Flags this layer as incomplete; [glDrawLayer] then returns false.
     */
    fun flagAsIncomplete() {
        incomplete = true
    }

    /**
     * [onDrawLayer] Needs to implement the logic to call the layer to draw
     */
    @Throws(InterruptedException::class)
    protected abstract fun onDrawLayer(requested: RenderRequest)

    /**
     * Called after [glSetup] succeeded.
     */
    protected open fun afterGlSetupDone() = Unit

    /**
     * Return false to skip [onDrawLayer].
     */
    protected open fun shouldDrawLayer() = true


    /**
     * afterGlSetupDone runs once per successful setup. When shouldDrawLayer is false this still
     * returns true unless flagged incomplete.
     */
    @Throws(InterruptedException::class)
    fun glDrawLayer(requested: RenderRequest): Boolean {
        // Reset on each draw, so the result reflects only flags raised during this call.
        incomplete = false
        if (needBlocksInit) {
            needBlocksInit = false

            needSetup = true
            glContextDestroyDetectionDummy = object : GlObject() {
                override fun onRebound() {
                                super.onRebound()
                                needBlocksInit = true

                                needSetup = true
                                // Called after the flags are set, so the next glDrawLayer repeats
                                // setup.
                                this@DrawLayerBase.onRebound()
                            }

                override fun onRelease() {
                    needBlocksInit = true
                    needSetup = true
                }
            }
            setupBlocks.forEach { it.runInitializer() }
        }

        if (needSetup) {
            needSetup = !glSetup()
            if (!needSetup)
                afterGlSetupDone()
        }

        if (!needSetup) {
            if (shouldDrawLayer()) {
                onDrawLayer(requested)
            }
            return !incomplete
        }
        return false
    }

    /**
     * Called after the GL context was rebound.
     */
    public open fun onRebound() = Unit

    /**
     * Whether this layer was flagged as incomplete during the last draw.
     */
    fun isIncomplete() = incomplete

    /**
     * Turns false again once the GL context is rebound or released.
     */
    fun isSetupDone() = !needSetup

    /**
     * Requests a render so the state change becomes visible.
     */
    override fun onDeactivated() {
        super.onDeactivated()
        render()
    }

    override fun onActivated() {
        super.onActivated()
        render()
    }

    protected fun finalize() {
        glContextDestroyDetectionDummy = null
    }
}
