/*
 * Draws a circular picker whose handle is dragged around a ring to choose minutes within an hour,
 * with each full turn past the top adding or removing an hour. The value is 60 × hours plus the
 * handle angle in 6° steps, and every angle change is pushed to a centred MinuteView child.
 * onMeasure makes the view square, and onLayout derives the centre, ring radius and gradient
 * shader from the width for onDraw to use. While running, the ring and handle are not drawn and
 * touches go to the default handling.
 */
package com.qualedex.youtube.timer.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import app.view.MinuteView
import com.qualedex.youtube.timer.R
import kotlin.math.roundToInt

class TimePickerView(context: Context, attrs: AttributeSet) :
    FrameLayout(context, attrs) {
  private var handleRadius = 0
  private var currentRadians = 0.0
  private val rect: RectF
  private val activeCircle: Paint
  private val dotCircle: Paint
  private val dotCircleGlow: Paint
  private var touched = false
  private var strokeWidth = 0f
  private var running = false
  private var halfWidth = 0
  private var hours = 0
  private var center = 0f
  private val colorArray: IntArray
  private val mTimeGradientView: MinuteView

  var minutes: Int
    get() {
      // Angle to minutes at 6° each, rounded: π/2 gives 90°, so 15; with hours 1 the result is 75.
      val minutes = (Math.toDegrees(
          currentRadians
      ) / 6).roundToInt()
      return 60 * hours + minutes
    }
    set(minutes) {
      // Splits the value: 135 gives hours 2 and an angle of 6 × 15 = 90°, that is π/2.
      hours = minutes / 60
      setCurrentRad(
          Math.toRadians(6.0 * (minutes % 60))
      )
    }

  private fun setCurrentRad(currentRadians: Double) {
    // Stored before the child is told, because the minutes getter reads this field.
    this.currentRadians = currentRadians
    mTimeGradientView.setMinute(minutes)
  }

  fun setRunning(
    running: Boolean,
    minutes: Int
  ) {
    this.running = running
    // While running, hours and angle stay as they were; only the child gets the passed value.
    if (!running) {
      this.minutes = minutes
    }
    mTimeGradientView.setMinute(minutes)
    mTimeGradientView.setRun(running)
  }

  init {
    setWillNotDraw(false)
    val res = resources
    // Ring stroke of 11 dp; the ring inset, handle size, glow size and handle radius are all
    // multiples of it.
    val stroke = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 11f, res.displayMetrics
    )
    activeCircle = Paint(Paint.ANTI_ALIAS_FLAG)
    activeCircle.setStrokeWidth(stroke)
    activeCircle.setStyle(Paint.Style.STROKE)
    dotCircle = Paint(Paint.ANTI_ALIAS_FLAG)
    dotCircleGlow = Paint(Paint.ANTI_ALIAS_FLAG)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      dotCircle.color =
          res.getColor(R.color.timer_handle, context.theme)
      dotCircleGlow.color =
          res.getColor(R.color.timer_glow, context.theme)
    } else {
      dotCircle.color = res.getColor(R.color.timer_handle)
      dotCircleGlow.color = res.getColor(R.color.timer_glow)
    }
    strokeWidth = stroke
    // Four colours, matching the four stop positions set in onLayout.
    colorArray = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //Version 23 or above
      intArrayOf(
          res.getColor(R.color.gradient1, context.theme),
          res.getColor(R.color.gradient2, context.theme),
          res.getColor(R.color.gradient3, context.theme),
          res.getColor(R.color.gradient4, context.theme)
      )
    } else {
      intArrayOf(
          res.getColor(R.color.gradient1),
          res.getColor(R.color.gradient2),
          res.getColor(R.color.gradient3),
          res.getColor(R.color.gradient4)
      )
    }
    val size = FrameLayout.LayoutParams.WRAP_CONTENT
    val params = FrameLayout.LayoutParams(
        size, size, Gravity.CENTER
    )
    mTimeGradientView = MinuteView(context).apply {
      this@TimePickerView.addView(this, params)
    }
    rect = RectF()
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    if (!running) {
      canvas.save()
      // Turns the canvas so angle 0 points up and angles grow clockwise, matching the angles
      // computed in onTouchEvent.
      canvas.rotate(-90f, center, center)
      val ringInset = strokeWidth * 3
      // With handleRadius = halfWidth − 3·stroke, the rect runs from 3·stroke to width − 3·stroke,
      // a circle of radius handleRadius about the centre, so the handle sits on the ring.
      val size = handleRadius * 2 + 3 * strokeWidth
      rect.set(
          ringInset, ringInset, size, size
      )
      val rotation = Math.toDegrees(currentRadians)
      canvas.save()
      // Rotating only for the arc turns the start of the sweep gradient to follow the handle.
      canvas.rotate(rotation.toFloat(), center, center)
      canvas.drawArc(rect, 0f, 360f, false, activeCircle)
      canvas.restore()
      val r = handleRadius.toDouble()
      val pos = floatArrayOf(
          (r * Math.cos(currentRadians) + center).toFloat(),
          (r * Math.sin(currentRadians) + center).toFloat()
      )
      // Truncated to whole pixels; the glow below is drawn after it, over the dot.
      val dotSize = (1.5 * strokeWidth).toInt().toFloat()
      canvas.drawCircle(
          pos[0], pos[1], dotSize, dotCircle
      )
      if (touched) {
        canvas.drawCircle(
            pos[0], pos[1], strokeWidth * 3, dotCircleGlow
        )
      }
      canvas.restore()
    }
  }

  @SuppressLint("DrawAllocation")
  override fun onLayout(
    changed: Boolean,
    left: Int,
    top: Int,
    right: Int,
    bottom: Int
  ) {
    super.onLayout(changed, left, top, right, bottom)
    halfWidth = width / 2
    center = halfWidth.toFloat()
    // Keeps the handle 3 stroke widths inside the edge.
    handleRadius = (halfWidth - 3 * strokeWidth).toInt()
    val pos = floatArrayOf(
        0.0f, 0.3f, 0.6f, 1.0f
    )
    activeCircle.shader = SweepGradient(
        center, center, colorArray, pos
    )
  }

  public override fun onMeasure(
    widthMeasureSpec: Int,
    heightMeasureSpec: Int
  ) {
    val width = View.MeasureSpec.getSize(widthMeasureSpec)
    val height = View.MeasureSpec.getSize(heightMeasureSpec)
    val min = Math.min(width, height)
    mTimeGradientView.setTextMaxSize(min)
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    // Square of the smaller side, whatever the specs ask.
    setMeasuredDimension(min, min)
  }

  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(event: MotionEvent): Boolean {
    if (running) {
      return super.onTouchEvent(event)
    }
    val middleX = width / 2f
    when (event.action) {
      // A drag starts only outside the central square of half the width. Both axes are judged from
      // width / 2, which relies on the view being square, and moves keep the state set here.
      MotionEvent.ACTION_DOWN -> touched = Math.abs(event.x - middleX) >= middleX / 2 || Math.abs(
          event.y - middleX
      ) >= middleX / 2
      MotionEvent.ACTION_UP -> touched = false
    }
    if (touched) {
      val newX = event.x - middleX
      val newY = event.y - middleX
      // Angle from the top, clockwise: a touch straight above the centre gives 0, to the right π/2
      // and below π; the left half adds π for π to 2π.
      var rad: Double = Math.atan(
          (newY / newX).toDouble()
      ) + Math.PI / 2
      if (newX < 0) {
        // With no hours and the handle in its first quarter, moving left of the top snaps to 0
        // instead of wrapping, so the value cannot go below zero.
        if (currentRadians >= Math.PI / 2 || hours != 0) {
          rad += Math.PI
        } else {
          setCurrentRad(0.0)
          return true
        }
      }
      // A jump of more than π means the top was crossed. Going from 5.9 to 0.2 rad clockwise adds
      // an hour, and the reverse removes one while hours is above 0.
      if (rad < currentRadians && currentRadians - rad > Math.PI) {
        hours++
      } else if (hours > 0 && rad > currentRadians && rad - currentRadians > Math.PI) {
        hours--
      }
      setCurrentRad(rad)
    } else {
      // Touches outside a drag still return true, so the rest of the gesture keeps coming to this
      // view.
      super.onTouchEvent(event)
    }
    return true
  }

}
