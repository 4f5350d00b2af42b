/*
 * Wraps either a lambda as a LiveData Observer or a TaskCompletionSource as a Play services
 * Continuation that copies a finished task's outcome into that source. The task constructor sets
 * classIdentifier to 2 and leaves function null, so onChanged works only after the lambda
 * constructor, and then only after the task constructor.
 */
package co.lorlevan.skiplino.Activities.Main.Home

import androidx.lifecycle.Observer

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.util.concurrent.CancellationException

class TaskFunctionObserver : Observer<Any?>, Continuation<Any?, Any?> {
    private var function: ((Any?) -> Unit)? = null
    private var classIdentifier = -1
    private var task: TaskCompletionSource<Any?>? = null

    constructor(function: (Any?) -> Unit, classIdentifier: Int) {
        this.classIdentifier = classIdentifier
        this.function = function
    }

    constructor(task: TaskCompletionSource<Any?>) {
        classIdentifier = 2
        this.task = task
    }

    /**
     * Hands the finished task's result or exception on to the completion source.
     */
    override fun then(task: Task<Any?>): Any? {
        if (task.isSuccessful) {
            this.task!!.setResult(task.result)
        } else if (task.exception != null) {
            this.task!!.setException(task.exception!!)
        } else if (task.isCanceled) {
            this.task!!.setException(CancellationException("Task was cancelled"))
        }
        // The continuation's own result is always null; the outcome travels only through the
        // completion source.
        return null
    }

    override fun onChanged(value: Any?) {
        when (classIdentifier) {
            0 -> {
                function!!(value)
            }
            else -> {
                function!!(value)
            }
        }
    }
}
