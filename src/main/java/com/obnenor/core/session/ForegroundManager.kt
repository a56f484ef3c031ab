package com.obnenor.core.session

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import com.obnenor.gandalf.utils.ActivityLifecycleCallbacksAdapter
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * Follows the app's started activities: the app is in the foreground while at least one is started.
 * An app already in the foreground at creation counts as such, and the stop of an activity started
 * before then reports the background once no activity it saw start is left.
 */
class ForegroundManager(app: Application) {

    private var startedActivities = 0
    private val isInForeground = BehaviorSubject.create<Boolean>()

    init {
        // getMyMemoryState fills the process info. A process already in the foreground emits true
        // before any activity starts.
        val process = ActivityManager.RunningAppProcessInfo().also { ActivityManager.getMyMemoryState(it) }
        if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) isInForeground.onNext(true)
        app.registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacksAdapter {
            override fun onActivityStarted(activity: Activity) {
                // Only the step from 0 to 1 emits true. Further starts only raise the count.
                if (startedActivities++ == 0) isInForeground.onNext(true)
            }

            override fun onActivityStopped(activity: Activity) {
                // The count never goes below 0. A stop of an activity started before creation
                // therefore also emits false, and distinctUntilChanged drops any repeat of it.
                if (startedActivities > 0) startedActivities--
                if (startedActivities == 0) isInForeground.onNext(false)
            }
        })
    }

    /**
     * Emits true when the first activity starts and false when the last one stops.
     */
    fun observeIsInForegroundChanges(): Observable<Boolean> = isInForeground.distinctUntilChanged()
}
