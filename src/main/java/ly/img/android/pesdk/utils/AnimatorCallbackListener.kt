package ly.img.android.pesdk.utils

import android.animation.Animator

/**
 * [Animator.AnimatorListener] that forwards each animation event to a callback.
 * [ifDone] only runs when the animation ended without being canceled.
 */
class AnimatorCallbackListener(
        private val atStart: () -> Unit = {},
        private val ifDoneOrCanceled: () -> Unit = {},
        private val ifCanceled: () -> Unit = {},
        private val whenRepeat: () -> Unit = {},
        private val ifDone: () -> Unit = {}) : Animator.AnimatorListener {

    private var cancelled = false

    override fun onAnimationCancel(animation: Animator) {
        // Android calls onAnimationEnd after a cancel, so this flag makes that end call skip
        // ifDone.
        cancelled = true
        ifCanceled()
    }

    override fun onAnimationEnd(animation: Animator) {
        if (!cancelled) {
            ifDone()
        }
        // Runs on every end, after ifDone when not canceled.
        ifDoneOrCanceled()
    }

    override fun onAnimationRepeat(animation: Animator) {
        whenRepeat()
    }

    override fun onAnimationStart(animation: Animator) {
        // Reset on each start so a reused animator's earlier cancel doesn't suppress ifDone.
        cancelled = false
        atStart()
    }

}
