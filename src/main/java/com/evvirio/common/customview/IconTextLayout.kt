/*
 * Vertical stacks the start icon above the text; Horizontal is the only other choice.
 */
package com.evvirio.common.customview

/**
 * How IconTextButton lines up its icons and text.
 */
enum class IconTextLayout {
    Horizontal,
    Vertical
}
