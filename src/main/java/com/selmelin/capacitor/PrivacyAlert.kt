/*
 * Builds a confirmation dialog whose message can contain clickable keyword links. buildTextSpan
 * splits the message into plain and keyword segments. PrivacyAlert turns each segment with a
 * non-empty url into a link styled in that segment's font color.
 */
package com.selmelin.capacitor

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withLink

/**
 * Finds every case-sensitive occurrence of every keyword, sorts the matches by start, and walks
 * left to right, emitting gap text and keyword segments. Example: "read terms and privacy" with
 * keywords "terms" and "privacy" gives "read ", "terms", " and ", "privacy".
 */
fun buildTextSpan(originalText: String, keywords: List<SpanText>?): List<SpanText> {
    val spanTextList: MutableList<SpanText> = mutableListOf()
    if (!keywords.isNullOrEmpty()) {
        val spanList: MutableList<SpanPos> = mutableListOf()
        keywords.forEach { span ->
            var pos = 0
            var index = originalText.indexOf(span.text, pos, false)
            do {
                if (index != -1) {
                    spanList.add(SpanPos(index, index + span.text.length, span))
                    // 下一次从下一个字符开始查找，允许重叠匹配
                    pos = index + 1
                    index = originalText.indexOf(span.text, pos, false)
                }
            } while (index != -1)
        }
        if (spanList.size > 1) {
            // sortBy is stable, so for matches with the same start the earlier keyword comes first
            // and wins.
            spanList.sortBy { it.start }
        }
        var ppos = 0
        spanList.forEach {
            // A match that starts inside an already emitted one is dropped.
            if (it.start < ppos) {
                return@forEach
            }
            if (it.start > ppos) {
                val substring = originalText.substring(ppos, it.start)
                spanTextList.add(SpanText(substring))
            }
            val target = it.item.text
            val url = it.item.url
            val fontColor = it.item.fontColor
            spanTextList.add(SpanText(text = target, fontColor = fontColor, url = url))
            ppos = it.end
        }
        // Trailing text after the last keyword becomes a plain segment.
        if (ppos < originalText.length) {
            val substring = originalText.substring(ppos)
            spanTextList.add(SpanText(substring))
        }
    } else {
        // With no keywords, the whole message is one plain segment.
        spanTextList.add(SpanText(originalText))
    }
    return spanTextList
}


@Composable
fun PrivacyAlert(
    title: String,
    message: String,
    onDismissRequest: () -> Unit = {},
    onOKButtonClick: () -> Unit,
    keywords: List<SpanText>? = null,
) {
    // The dismiss request is ignored, so only the two buttons close the dialog, and both call
    // onDismissRequest first.
    AlertDialog(
        onDismissRequest = {},
        confirmButton = {
            TextButton(onClick = {
                onDismissRequest()
                onOKButtonClick()
            }) { Text("確定") }
        },
        dismissButton = {
            TextButton(onClick = {
                onDismissRequest()
            }) { Text("取消") }
        },
        title = { Text(title) },
        text = {
            val annotatedText = buildAnnotatedString {
                buildTextSpan(message, keywords).forEach() {
                    val url = it.url
                    // Only a non-empty url makes a link; other segments are appended as plain
                    // text.
                    if (url?.isNotEmpty() == true) {
                        withLink(LinkAnnotation.Url(url, TextLinkStyles(SpanStyle(color = it.fontColor)))) {
                            append(it.text)
                        }
                    } else {
                        append(it.text)
                    }
                }
            }
            Text(
                annotatedText,
                style = MaterialTheme.typography.bodyMedium.copy(color = Color.Black),
            )
        }
    )
}
