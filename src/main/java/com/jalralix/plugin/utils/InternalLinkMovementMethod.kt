/*
 * Catches taps on URLSpan links in a TextView and passes the URL to a listener instead of opening
 * it; all other touches fall through to LinkMovementMethod.
 */
package com.jalralix.plugin.utils

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

class InternalLinkMovementMethod(
  private val listener: OnLinkClickedListener
) : LinkMovementMethod() {

  override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
    if (event.action == MotionEvent.ACTION_UP) {
      val x = event.x.toInt()
      val y = event.y.toInt()
      // The touch point is moved into text-layout coordinates by subtracting padding and adding
      // scroll, then mapped to a line and a character offset.
      val textX = x - widget.totalPaddingLeft
      val textY = y - widget.totalPaddingTop
      val offsetX = textX + widget.scrollX
      val offsetY = textY + widget.scrollY
      val layout = widget.layout
      val line = layout.getLineForVertical(offsetY)
      val offset = layout.getOffsetForHorizontal(line, offsetX.toFloat())

      // A tap past the last character consumes the event without reporting a link.
      if (offset == buffer.length) {
        return true
      }

      buffer.getSpans(offset, offset, URLSpan::class.java)
        .getOrNull(0)
        ?.let { span ->
          listener.onLinkClicked(span.url)
          return true
        }
    }
    return super.onTouchEvent(widget, buffer, event)
  }

  interface OnLinkClickedListener {
    fun onLinkClicked(url: String?): Boolean
  }
}
