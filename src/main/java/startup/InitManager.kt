package startup

import android.util.Log

/**
 * Runs the start-up tasks MyApplication hands over, on the calling thread, in the order given.
 */
class InitManager private constructor() {

    fun start(task: Runnable) {
        Log.e("InitManager", "start " + task.javaClass.simpleName)
        task.run()
    }

    companion object {
        private var instance: InitManager? = null

        @JvmStatic
        fun getInstance(): InitManager {
            if (instance == null) {
                synchronized(InitManager::class.java) {
                    if (instance == null) {
                        instance = InitManager()
                    }
                }
            }
            return instance!!
        }
    }
}
