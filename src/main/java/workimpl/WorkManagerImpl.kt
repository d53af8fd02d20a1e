package workimpl

import android.content.Context
import androidx.work.impl.WorkDatabase
import config.ConfigSettings
import shared.WorkerExecutor

// One work manager per process; its database is only touched on the serial executor.
class WorkManagerImpl private constructor() {
    @JvmField val workDatabase = WorkDatabase()
    @JvmField val taskExecutor = WorkerExecutor()
    @JvmField val configuration = ConfigSettings()

    companion object {
        private var instance: WorkManagerImpl? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context) = instance ?: WorkManagerImpl().also { instance = it }
    }
}
