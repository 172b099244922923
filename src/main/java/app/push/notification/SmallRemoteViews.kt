/*
 * Collapsed notification layout, inflated from this app's package for each message.
 */
package app.push.notification

import android.content.Context
import android.widget.RemoteViews
import com.taldatec.push.R

class SmallRemoteViews(context: Context) : RemoteViews(context.packageName, R.layout.remote_base_push_small)
