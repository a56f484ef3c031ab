package com.obnenor.core.session

import android.app.Activity
import android.app.Application
import com.obnenor.gandalf.utils.ActivityLifecycleCallbacksAdapter
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * Follows the app's started activities: the app is in the foreground while at least one is started.
 */
class ForegroundManager(app: Application) {

    private var startedActivities = 0
    private val isInForeground = BehaviorSubject.create<Boolean>()

    init {
        app.registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacksAdapter {
            override fun onActivityStarted(activity: Activity) {
                if (startedActivities++ == 0) isInForeground.onNext(true)
            }

            override fun onActivityStopped(activity: Activity) {
                if (startedActivities > 0 && --startedActivities == 0) isInForeground.onNext(false)
            }
        })
    }

    /**
     * Emits true when the first activity starts and false when the last one stops.
     */
    fun observeIsInForegroundChanges(): Observable<Boolean> = isInForeground.distinctUntilChanged()
}
