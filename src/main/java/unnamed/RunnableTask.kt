/*
 * Adapts a Runnable into a SchedulerTask that reports completion to its task context.
 */
package unnamed

internal class RunnableTask(
    private val task: Runnable,
    expirationTime: Long,
    taskContext: SchedulerTaskContext
) :
    SchedulerTask(expirationTime, taskContext) {
    override fun run() {
        try {
            task.run()
        } finally {
            // Runs in finally, so afterTask is called even when the runnable throws.
            taskContext.afterTask()
        }
    }

    override fun toString(): String {
        return "Task[" + ObjectDescriber.simpleClassName(task) + "@" + ObjectDescriber.identityHashHex(
            task
        ) + ", " + expirationTime + ", " + taskContext + "]"
    }
}
