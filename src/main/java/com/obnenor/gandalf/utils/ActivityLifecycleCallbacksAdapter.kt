/*
 * Gives every Application.ActivityLifecycleCallbacks method an empty default body. An implementer
 * overrides only the lifecycle events it needs, and every other callback does nothing.
 */
package com.obnenor.gandalf.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle

interface ActivityLifecycleCallbacksAdapter : Application.ActivityLifecycleCallbacks {

    override fun onActivityStarted(activity: Activity) { }

    override fun onActivityStopped(activity: Activity) { }

    override fun onActivityPaused(activity: Activity) { }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { }

    override fun onActivityResumed(activity: Activity) { }

    override fun onActivityDestroyed(activity: Activity) { }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) { }

}
