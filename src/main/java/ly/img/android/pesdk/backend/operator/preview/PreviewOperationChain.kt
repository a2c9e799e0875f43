/*
 * Runs an ordered chain of preview GL operations, feeding each one the texture the previous one
 * produced. setOperations replaces the chain: it creates each given class through its no-argument
 * constructor and binds it to the shared state handler, the chain's size and this listener.
 * renderOperations then passes the input texture through the chain in insertion order, so
 * setOperations must run first for any effect to apply.
 */
package ly.img.android.pesdk.backend.operator.preview

import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.OperationList
import app.render.GlTexture

class PreviewOperationChain(
  private val stateHandler: StateHandler,
  private val width: Int,
  private val height: Int
) : GlOperation.OperationDirtyListener {

  private val operations: OperationList<GlOperation> = object : OperationList<GlOperation>() {}

  /**
   * Binds size, state and the listener before appending, so an operation is fully set up before
   * renderOperations can reach it.
   */
  private fun bindOperation(operation: GlOperation) {
    operation.bindStateHandler(stateHandler)
    operation.setSize(width, height)
    operation.setDirtyListener(this)
    stateHandler.registerOperation(operation)
    operations.add(operation)
  }

  override fun onDirty(operation: GlOperation) {
  }

  /**
   * With an empty chain the input texture, even null, comes back unchanged; only screen operations
   * receive flipY.
   */
  fun renderOperations(inputTexture: GlTexture?, flipY: Boolean): GlTexture? {
    var returnValue = inputTexture
    for (operation in operations) {
      if (operation is GlScreenOperation) {
        returnValue = operation.executeScreen(returnValue, flipY)
      } else {
        returnValue = operation.execute(returnValue)
      }
    }
    return returnValue
  }

  fun setOperations(vararg glOperations: Class<out GlOperation>) {
    // Clearing first makes each call replace the chain rather than extend it.
    operations.clear()
    for (operationClass in glOperations) {
      val operation: GlOperation
      try {
        // The class needs an accessible no-argument constructor; reflection failures are rethrown
        // unchecked.
        operation = operationClass.newInstance()
      } catch (e: InstantiationException) {
        throw RuntimeException(e)
      } catch (e: IllegalAccessException) {
        throw RuntimeException(e)
      }

      bindOperation(operation)
    }
  }
}
