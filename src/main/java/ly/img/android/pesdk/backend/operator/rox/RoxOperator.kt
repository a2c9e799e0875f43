/*
 * Keeps one RoxOperation per class, builds the preview and export chains from class lists, and
 * forwards dirty notifications from any operation to one render listener. Instances are reused by
 * class, so an operation listed in both chains is the same object in both. On release they are
 * unregistered from the state handler, and on rebind they are registered again.
 */
package ly.img.android.pesdk.backend.operator.rox

import ly.img.android.opengl.canvas.GlObject
import ly.img.android.opengl.egl.GlThread
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils

class RoxOperator(val stateHandler: StateHandler,
    private val headlessRendered: Boolean) : GlObject(), RoxOperation.OperationListener  {

  interface RenderListener {
    fun onRenderRequested()
  }

  private val operations: MutableMap<Class<out RoxOperation>, RoxOperation> = mutableMapOf()
  private var firstOperation: RoxOperation? = null
  private var firstExportOperation: RoxOperation? = null

  private var listener: RenderListener? = null

  /**
   * GL contexts are released on the GL thread, directly if already on it and otherwise queued; the
   * cleanup below runs at once on the calling thread.
   */
  override fun onRelease() {
    if (Thread.currentThread() is GlThread) {
      operations.values.forEach(RoxOperation::releaseGlContext)
    } else {
      ThreadUtils.getGlThread()?.queueEvent { releaseAllOperations(this) }
    }

    for (it in operations.values) {
      it.onOperatorReleased()
      stateHandler.unregisterListener(it)
    }
  }

  private fun releaseAllOperations(operator: RoxOperator) = operator.operations.values.forEach(RoxOperation::releaseGlContext)

  override fun onRebound() {
    super.onRebound()
    for (it in operations.values) {
      stateHandler.registerListener(it)
    }
  }

  /**
   * Clears only the head, then appends in order: A, B, C gives head A and A→B→C, each appended
   * after the tail found by walking from the head.
   */
  private fun setOperationChain(classes: Array<out Class<out RoxOperation>>, export: Boolean) {
    if (export) {
      firstExportOperation = null
    } else {
      firstOperation = null
    }
    classes.forEach { linkOperation(getOrCreateOperation(it), export) }
  }

  private fun linkOperation(op: RoxOperation, exp: Boolean) {
    if (exp) {
      firstExportOperation = firstExportOperation?.let {
        val lastOperation = it.lastAtExport()
        lastOperation.setNextExportOperation(op)
        it
      } ?: op
    } else {
      firstOperation = firstOperation?.let { firstOp ->
        firstOp.last().setNextOperation(op)
        firstOp
      } ?: op
    }
  }

  fun setListener(listener: RenderListener?) {
    this.listener = listener
  }

  fun isHeadless() = headlessRendered

  fun setExportOperations(vararg operations: Class<out RoxOperation>) {
    setOperationChain(operations, true)
  }

  fun setOperations(vararg operations: Class<out RoxOperation>) {
    setOperationChain(operations, false)
  }

  /**
   * True renders the preview chain from its head and false the export chain; throws when the
   * selected chain is empty.
   */
  fun render(headless: Boolean) = (if (headless) firstOperation else firstExportOperation)?.render(headless)
      ?: throw RuntimeException("Operator can't render, because it has no Operations")


  private fun getOrCreateOperation(c: Class<out RoxOperation>): RoxOperation {
    val operation = operations[c]
    return if (operation != null) {
      operation
    } else {
      // Creates the instance through the class's no-argument constructor by reflection, so each
      // operation class needs one.
      val newOperation = c.newInstance()
      newOperation.bindStateHandler(stateHandler)
      newOperation.setCallback(this)
      newOperation.isHeadlessRendered = isHeadless()
      stateHandler.registerListener(newOperation)
      operations[c] = newOperation
      newOperation
    }
  }

  override fun onOperationDirty(operation: RoxOperation) {
    listener?.onRenderRequested()
  }
}
