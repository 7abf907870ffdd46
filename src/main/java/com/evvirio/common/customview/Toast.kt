/*
 * Keeps a queue of notification messages in a Compose snapshot list and draws each one as a fading
 * card. showToast appends an entry with a fresh id under a mutex, and ToastView lists the entries
 * keyed by that id. Each ToastItemView fades in, waits its duration, fades out and then calls back
 * into removeToast. Tapping a card starts its fade-out early. Because the list is snapshot state,
 * every add or remove recomposes the column.
 */
package com.evvirio.common.customview

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import kotlinx.coroutines.delay

class Toast {
    companion object {
        /**
         * Durations are in milliseconds and go straight to delay in ToastItemView, so LongTime
         * shows a card 500 ms longer than ShortTime.
         */
        const val LongTime = 3000L
        const val ShortTime = 2500L
    }

    /**
     * Snapshot-observable, so ToastView recomposes whenever an entry is added or removed.
     */
    private val messageList = mutableStateListOf<ToastData>()

    /**
     * Serialises the id increment and the append, so concurrent callers never receive the same id.
     */
    private val mutex = Mutex()

    /**
     * Last id handed out, so the first toast gets 1; ids are the LazyColumn keys and must stay
     * unique while entries are shown.
     */
    private var tid = 0

    /**
     * Suspends only while waiting for the mutex, and returns whatever the list's add returns.
     */
    suspend fun showToast(message: String, type: ToastType = ToastType.INFO, duration: Long = ShortTime): Boolean {
        mutex.withLock {
            tid += 1
            return messageList.add(ToastData(tid, message, type, duration))
        }
    }

    /**
     * Matches by data-class equality; since ids are unique, only that entry goes, and an entry
     * that is already gone leaves the list unchanged.
     */
    fun removeToast(data: ToastData) {
        messageList.remove(data)
    }

    fun count(): Int {
        return messageList.size
    }

    /**
     * Hands out the live list itself, so changes made through it bypass the mutex.
     */
    fun data(): SnapshotStateList<ToastData> = messageList
}

/**
 * Per-type icon and background colour; the inner values are typed Any, so readers must cast, as
 * ToastItemView does with the colour.
 */
val ToastIcons = mapOf(
    ToastType.SUCCESS to mapOf(
        "icon" to Icons.Filled.CheckCircle,
        "color" to Color(0xFF007AFF)
    ),
    ToastType.INFO to mapOf(
        "icon" to Icons.Filled.Info,
        "color" to Color(0xFF07BC0C)
    ),
    ToastType.ERROR to mapOf(
        "icon" to Icons.Filled.Cancel,
        "color" to Color(0xFFE74C3C)
    )
)

@Composable
fun rememberToastState(): Toast {
    // remember keeps one Toast across recompositions, so queued messages survive; a new one is
    // created only if this call leaves composition.
    return remember { Toast() }
}

@Composable
fun ToastView(
    toast: Toast = rememberToastState(),
    values: PaddingValues = PaddingValues()
) {
    // animateContentSize smooths height changes as cards come and go, and the system-bar insets
    // keep cards clear of the status and navigation bars.
    LazyColumn(
        contentPadding = values,
        verticalArrangement = Arrangement.spacedBy(12.dp),
        modifier = Modifier
            .animateContentSize()
            .windowInsetsPadding(WindowInsets.systemBars),
    ) {
        // Keying by id ties each card's remembered transition state and effects to its entry;
        // without keys, removing a top card would shift that state onto the next one.
        items(toast.data(), key = { it.index }) {
            // animateItem animates the remaining cards into their new positions after a removal.
            ToastItemView(it, Modifier.animateItem()) { d ->
                toast.removeToast(d)
            }
        }
    }
}

@Composable
fun ToastItemView(
    data: ToastData,
    modifier: Modifier,
    onDestroy: (ToastData) -> Unit = {}
) {
    // Starts hidden, so setting the target to true in the effect below drives the fade-in.
    val state = remember {
        MutableTransitionState(false)
    }
    // Keyed on Unit, so it runs once per card: show, hold for data.duration ms (2500 by default),
    // then fade out; if a tap already hid the card, the final assignment changes nothing.
    LaunchedEffect(Unit) {
        state.targetState = true
        delay(data.duration)
        state.targetState = false
    }
    // Re-runs each time currentState changes; removal fires only once the card is hidden and no
    // transition is pending, that is, after the fade-out ends.
    LaunchedEffect(state.currentState) {
        if (state.isIdle && !state.currentState) {
            onDestroy(data)
        }
    }
    // Tap handler: the fade-out starts at once, and removal then follows through the effect above.
    fun cancel() {
        state.targetState = false
    }
    // Falls back to the INFO entry when a type has no map entry.
    val toastIcon = ToastIcons[data.type] ?: ToastIcons[ToastType.INFO]
    val interactionSource = remember { MutableInteractionSource() }
    AnimatedVisibility(
        visibleState = state,
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp)
                .heightIn(min = 50.dp)
                .clip(RoundedCornerShape(16.dp))
        ) {
            // Fills with the type's colour; clickable with a null indication, so a tap dismisses
            // the card without a ripple.
            ConstraintLayout(
                modifier = Modifier
                    .background(
                        toastIcon?.get("color") as Color,
                        RoundedCornerShape(16.dp)
                    )
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        onClick = ::cancel
                    )
            ) {
                val (iconRef, closeRef, msgRef) = createRefs()
                // Guidelines inset the message 20 dp from the start edge and 10 dp from the end
                // edge.
                val startGuideline = createGuidelineFromStart(20.dp)
                val endGuideline = createGuidelineFromEnd(10.dp)
                Text(
                    text = data.message,
                    fontSize = 16.sp,
                    color = Color.White,
                    modifier = Modifier
                        .fillMaxWidth()
                        .constrainAs(msgRef) {
                            start.linkTo(startGuideline)
                            centerVerticallyTo(parent)
                            end.linkTo(endGuideline)
                            // Wraps to the text's own width but never exceeds the space between
                            // the two guidelines.
                            width = Dimension.preferredWrapContent
                        },
                    textAlign = TextAlign.Start
                )
            }
        }
    }
}
