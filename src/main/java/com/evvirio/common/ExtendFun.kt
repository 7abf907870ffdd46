/*
 * Helpers shared across the app: they treat `HashMap<String, Any?>` trees as loose JSON, coerce
 * values, read and write nested values by dotted paths, and fill `#{...}` templates. There are
 * also Compose helpers for focus, navigation results, toggles, window size, vector painters and
 * reflective composable calls. `path` and `setValue` both split each path segment with
 * `getNameAndIndex`. Both `replaceTemplate` overloads find placeholders with `getTemplate` and
 * format values with `asString`. JSON text goes through `Json.instance`.
 */
package com.evvirio.common

import android.app.Activity
import android.content.Context
import android.util.Size
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.collectIsDraggedAsState
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.reflect.getDeclaredComposableMethod
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.RenderVectorGroup
import androidx.compose.ui.graphics.vector.VectorPainter
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.debugInspectorInfo
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavHostController
import androidx.window.layout.WindowMetricsCalculator
import com.evvirio.common.http.Json
import com.fasterxml.jackson.core.type.TypeReference
import java.util.UUID
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * The raw `HashMap` class; `CreateDynamicView` uses it as the parameter type for any `HashMap`
 * argument when looking up a method.
 */
val LBJsonClass = HashMap::class.java

fun emptyLBJSON(): HashMap<String, Any?> {
    return hashMapOf()
}
fun createLBJSON(vararg pairs: Pair<String, Any?>): HashMap<String, Any?> {
    return hashMapOf(*pairs)
}


fun Modifier.test(): Modifier{
    return this.background(Color.Red)
}
fun Modifier.onFocusChangedEx(onFocusChanged: (FocusState) -> Unit) = composed(
    inspectorInfo = debugInspectorInfo {
        name = "onFocusChangedEx"
        properties["onFocusChangedEx"] = onFocusChanged
    }
) {

    // Holds the last focus state seen. The first event only seeds it without a callback, so the
    // initial state is never reported.
    val state = remember {
        mutableStateOf<FocusState?>(null)
    }
    // Keyed on `onFocusChanged`, so a new callback rebuilds the handler while the stored state
    // survives.
    val changed = remember(onFocusChanged) {
        {it: FocusState ->
            // only report real transitions between the Active and Inactive states
            when {
                state.value == null ->  state.value = it
                state.value != it -> {
                    state.value = it
                    if(it.toString() == "Active" || it.toString() == "Inactive"){
                        onFocusChanged(it)
                    }
                }
                else -> {}
            }
        }
    }

    onFocusEvent(changed)
}
fun NavHostController?.navigateFirstPage(
    route: String,
) {
    // A null controller makes this a no-op; `popUpTo(0)` is applied before the new route is
    // pushed.
    this?.navigate(route){
        popUpTo(0)
    }

}

@Composable
fun <T>NavHostController.getBackResult(key: String): State<T?>? {
    // Reads the result from the current entry, while `setBackResult` writes into the previous one.
    // The screen being returned to calls this, and the screen leaving calls `setBackResult` before
    // popping. Returns null when there is no back stack entry.
    val liveData = this.currentBackStackEntry?.savedStateHandle?.getLiveData<T>(key)
    return liveData?.observeAsState()
}

fun <T> NavHostController.setBackResult(key: String, result: T): Unit? {
    return this.previousBackStackEntry?.savedStateHandle?.set(key, result)
}

/**
 * Only `String`, `Number` and `Boolean` are converted; anything else, and an empty string, yields
 * `def`. For example, `3.5` gives `"3.5"` and `null` gives `""`.
 */
fun Any?.asString(def: String = ""): String {
    var ret: String? = when(this){
        is String -> this
        is Number -> this.toString()
        is Boolean -> this.toString()
        else -> null
    }
    if(ret.isNullOrEmpty()) ret = def

    return ret!!
}

/**
 * The cast is unchecked because of type erasure, so any `HashMap` passes whatever its key and
 * value types. Other `Map` types fall back to `def`.
 */
fun Any?.asLBJson(def: HashMap<String, Any?> = emptyLBJSON() ): HashMap<String, Any?> {
    return if (this == null) {
        def
    } else this as? HashMap<String, Any?> ?: def
}
fun String.asLBJson(): HashMap<String, Any?> {
    // A null parse result becomes a new empty map.
    return  Json.instance.parseObject(this, object : TypeReference<HashMap<String, Any?>>() {})
        ?: emptyLBJSON()
}

fun HashMap<String, Any?>.asJsonString(): String {
    return  Json.instance.writeValueAsString(this) ?: ""
}
/**
 * Shallow copy: nested maps and lists are shared with the source. A null receiver gives an empty
 * map.
 */
fun HashMap<String, Any?>?.copy():HashMap<String, Any?> {
    val params = emptyLBJSON()
    if(this != null) params.putAll(this)
    return params
}

/**
 * A `String` goes through `toInt`, so text such as `"1.5"` throws instead of returning `def`.
 * Numbers truncate, so `2.9` gives `2`; booleans give 1 or 0.
 */
fun Any?.asInt(def: Int = -99): Int {
    return  when (this) {
        is String -> this.toInt()
        is Number -> this.toInt()
        is Boolean -> if (this) 1 else 0
        else -> def
    }
}

/**
 * Strings are true only for `"true"` in any case. Numbers are truncated first, so `0.5` gives
 * false.
 */
fun Any?.asBoolean(def: Boolean = false): Boolean {
    return  when (this) {
        is String -> this.toBoolean()
        is Number -> return this.toInt() != 0
        is Boolean -> this
        else -> def
    }
}

fun getNameAndIndex(prop: String): Pair<String, Int> {
    // The whole segment must match, and `(.*)` is greedy. `"items[3]"` gives `("items", 3)`,
    // `"a[1][2]"` gives `("a[1]", 2)`, and `"name"` gives `("", -1)`.
    val pattern: Pattern = Pattern.compile("(.*)\\[(\\d+)\\]")
    val matcher : Matcher = pattern.matcher(prop); // get a matcher object
    var name = ""
    var idx = -1
    if (matcher.matches()) {
        name = matcher.group(1)
        idx = matcher.group(2).toInt()
    }
    return Pair(name, idx)
}

/**
 * Walks the tree one `.`-separated segment at a time. For example, `{"a":{"b":[x,y]}}` with
 * `"a.b[1]"` yields `y`. A missing key, a value of the wrong container type or an out-of-range
 * index makes the result null.
 */
fun Map<String, Any?>?.path(jpath: String): Any? {
    var json: Any? = this
    val props = jpath.split(".")
    if(json == null) return null

    props.forEach{
        if(json == null) return null

        val (nameStr, idx) = getNameAndIndex(it)
        if(idx != -1){
            val data = json as? Map<String, Any?>
            json = (data?.get(nameStr))?.let {
                val items = it as? List<Any?>
                val item = items?.getOrElse(idx) {
                    null
                }
                item
            }
        }else{
            json = (json as? Map<String, Any?>)?.getOrElse(it) { null }
        }
    }
    return json
}

fun MutableList<Any?>.insert(idx:Int, value: Any?) {
    // Pads with nulls so that `idx` is a valid insert position. With size 2 and `idx` 5, three
    // nulls are added, then the value lands at 5, giving size 6.
    val sz = size
    if(idx > sz) {
        repeat(idx - sz) {
            add(null)
        }
    }
    add(idx, value)
}

/**
 * Writes `value` at a dotted path, creating maps and lists on the way. For example, `"a.b[2].c"`
 * on an empty map gives `{a:{b:[null,null,{c:1}]}}`. The first-level container is copied into
 * `propVal`, deeper levels are edited inside that copy, and the last segment stores the copy back
 * under the first key.
 */
fun MutableMap<String, Any?>?.setValue(jpath: String, value: Any?) {
    if(this == null || jpath.isEmpty()) return
    var json: Any? = null
    val props = jpath.split(".")
    var propVal: Any? = null
    props.forEachIndexed {idx, key ->
        val (nameStr, nameIdx) = getNameAndIndex(key)
        // A one-segment path writes directly: an indexed key replaces the list with a copy holding
        // the value, and a plain key is assigned as is.
        if(idx == 0 && props.size == 1) {
            if(nameStr.isNotEmpty()) {
                val list:MutableList<Any?> = if(this[nameStr] == null ){
                    mutableListOf()
                }else{
                    (this[nameStr] as MutableList<Any?>).toMutableList()
                }
                if(list.size <= nameIdx){
                    list.insert(nameIdx, value)
                }else{
                    list[nameIdx] = value
                }
                this[nameStr] = list
            }else{
                this[key] = value
            }
        }else if(idx == 0){ // 首次初始化第一层
            json = if(nameStr.isNotEmpty()) {
                if(this[nameStr] == null ){
                    mutableListOf()
                }else{
                    (this[nameStr] as MutableList<Any?>).toMutableList()
                }
            }else {
                if(this[key] == null){
                    mutableMapOf()
                }else{
                    (this[key] as? MutableMap<String, Any?>)?.toMutableMap() ?: mutableMapOf()
                }
            }
            // Keeps the copied first-level container so that the last segment can put it back into
            // the receiver.
            propVal = json
            // An indexed first segment descends into that element of the copied list.
            if(nameStr.isNotEmpty()) {
                val list = json as MutableList<Any?>
                if(list.size <= nameIdx){
                    json = mutableMapOf<String, Any?>()
                    list.insert(nameIdx, json)
                }else{
                    // Precondition: an existing element at that index must be a `MutableMap`, or
                    // the cast throws.
                    json = list[nameIdx] as MutableMap<String, Any?>
                }
            }
        }else if(idx == props.size - 1){
            if(nameStr.isNotEmpty()) {
                val map = json as MutableMap<String, Any?>
                val list : MutableList<Any?> =  map[nameStr].let {
                    if(it == null){
                        val list = mutableListOf<Any?>()
                        map[nameStr] = list
                        list
                    }else{
                        it as MutableList<Any?>
                    }
                }

                if(list.size <= nameIdx){
                    list.insert(nameIdx, value)
                }else{
                    list[nameIdx] = value
                }
            }else{
                val map = (json as MutableMap<String, Any?>)
                map[key] = value
            }



            // Strips any index from the first segment. `"list[0].x"` writes back under `"list"`,
            // while a plain segment keeps its full text.
            val insertKey = getNameAndIndex(props[0]).let {
                it.first.run {
                    if(this.isEmpty()) props[0] else this
                }
            }
            // Only this assignment makes the copied first level visible in the receiver. Existing
            // containers below that level were shared by the shallow copy and have already been
            // changed in place.
            this[insertKey] = propVal
        }else {
            // Middle segment: descend, creating a list or an empty map where nothing exists yet.
            if(nameStr.isNotEmpty()) {
               val map = json as MutableMap<String, Any?>
               val list =  map[nameStr].let {
                   if(it == null){
                       val list = mutableListOf<Any?>()
                       map[nameStr] = list
                       list
                   }else{
                       it as MutableList<Any?>
                   }
               }
                if(list.size <= nameIdx){
                    json = mutableMapOf<String, Any?>()
                    list.insert(nameIdx, json)
                }else{
                    json = list[nameIdx] as MutableMap<String, Any?>
                }
            }else{
                // An existing non-null value is reused as is and must be a `MutableMap` for the
                // next segment's cast.
                val data: Any? = (json as? Map<String, Any?>)?.getOrElse(key) { null }
                if(data == null) {
                    val child = mutableMapOf<String, Any?>()
                    (json as MutableMap<String, Any?>)[key] = child
                    json = child
                }else{
                    json = data
                }
            }

        }
    }
}

/**
 * Returns the same `ArrayList` instance, with element types unchecked; any other type gives a new
 * empty list.
 */
fun <T>Any?.asArrayList():ArrayList<T>{
    if(this == null) return arrayListOf()
    if(this is ArrayList<*>){
        return this as ArrayList<T>
    }
    return arrayListOf()
}

/**
 * Same rule as `asArrayList`: the same instance for an `ArrayList`, otherwise a new empty list;
 * the maps inside are not checked.
 */
fun Any?.asArrayLBJson():ArrayList<HashMap<String, Any?>>{
    if(this == null) return arrayListOf()
    if(this is ArrayList<*>){
        return this as ArrayList<HashMap<String, Any?>>
    }
    return arrayListOf()
}

fun Color.alpha(alpha: Float): Color {
    return this.copy(alpha = alpha)
}

@Composable
fun rememberVectorPainter(image: ImageVector, color: Color?, defaultWidth: Dp = image.defaultWidth, defaultHeight: Dp = image.defaultHeight): VectorPainter {
    // A non-null `color` overrides the image's own tint; sizes default to the image's.
    val tintColor = color ?: image.tintColor
    return rememberVectorPainter(defaultWidth, defaultHeight, image.viewportWidth, image.viewportHeight,
        image.name, tintColor, image.tintBlendMode, image.autoMirror){
        _, _ ->
        RenderVectorGroup(group = image.root)
    }
}

@Composable
fun CreateDynamicView(clz: Any, methodName: String, os: Array<Any?>? = null): Any? {
    // Parameter types come from the runtime classes of the arguments, except that `Modifier` and
    // `HashMap` arguments map to those declared types. A null element in `os` throws at `!!`.
    val cs = os?.map {
        if (it is Modifier) Modifier::class.java else if(it is HashMap<*, *>) LBJsonClass else it!!.javaClass
    }?.toTypedArray()?: emptyArray()

    // A prefix match, so the first declared method whose name starts with `methodName` is used.
    val method = (clz.javaClass.declaredMethods.find { it.name.startsWith(methodName) })
    if(method != null) {
        val real = clz.javaClass.getDeclaredComposableMethod(method.name, *cs)
        // Invoked with the current composer and `clz` as the receiver, so this must run inside
        // composition.
        return real.invoke(currentComposer, clz, *(os?: emptyArray()))
    }
    return null
}

@Composable
fun rememberWindowSize(): Size {
    // The context must be an `Activity`, or the cast throws.
    val activity = LocalContext.current as Activity
    // Computed once while this call stays in the composition; later window resizes are not picked
    // up.
    val size = remember {
        val wm = WindowMetricsCalculator.getOrCreate()
        val met = wm.computeCurrentWindowMetrics(activity)
        val bounds = met.bounds
        Size(bounds.width(), bounds.height())
    }
    return size
}

@Composable
fun rememberToggle(default: Boolean = false, onToggle: (Boolean)->Unit = {}): ToggleState{
    val cur = remember {mutableStateOf(default)}
    // The updated state lets the lambdas, which are remembered once, always call the newest
    // `onToggle`.
    val onChanged = rememberUpdatedState(newValue = onToggle)

    val onToggleFn = remember(onChanged){
        {
            cur.value = !cur.value
            onChanged.value(cur.value)
        }
    }

    val onChangeFn = remember (onChanged){
        { val1: Boolean ->
            cur.value = val1
            onChanged.value(cur.value)
        }
    }

    // Reading `cur.value` here recomposes on every change, so each flip produces a fresh
    // `ToggleState`. `default` matters only on the first composition.
    return ToggleState(cur.value, onToggleFn, onChangeFn)
}

/**
 * 32 hex characters: a random UUID without dashes.
 */
fun getUUID() = UUID.randomUUID().toString().replace("-", "")

@Composable
fun rememberId(): String {
    // Stays stable across recompositions; a new id is made only when the caller re-enters
    // composition.
    return remember {
        getUUID()
    }
}

fun getTemplate(temp: String): List<TemplateData> {
    // Non-greedy, so `"#{a}-#{b}"` yields `("a","#{a}")` and `("b","#{b}")`. A repeated
    // placeholder is listed once per occurrence.
    val pattern: Pattern = Pattern.compile("#\\{(.*?)\\}")
    val matcher : Matcher = pattern.matcher(temp); // get a matcher object
    val list = arrayListOf<TemplateData>()
    while (matcher.find()) {
        val prop = matcher.group(1)
        val replacement = matcher.group(0)
        list.add(TemplateData(prop, replacement))
    }
    return list
}

fun replaceTemplate(temp: String, data: HashMap<String, Any?>):String{
    var target = temp
    val templates = getTemplate(temp)
    templates.forEach {
        // Missing or null values become `""`. `String.replace` swaps every occurrence, so for
        // example `"Hi #{name}"` with `name=Tom` gives `"Hi Tom"`.
        target = target.replace(it.replacement, data[it.prop].asString())
    }
    return target
}

fun replaceTemplate(params: HashMap<String, Any?>, data: HashMap<String, Any?>):HashMap<String, Any?>{
    val newParams = params.copy()

    // Only values whose `asString` text holds placeholders are rewritten, and they become strings.
    // Nested maps and lists stay untouched. Assigning to an existing key replaces a value and does
    // not change the map's structure, so the iteration continues.
    newParams.forEach {
        val temp = it.value
        val templates = getTemplate(temp.asString())
        if(templates.isNotEmpty()){
            var target = temp.asString()
            templates.forEach {template ->
                target = target.replace(template.replacement, data[template.prop].asString())
            }

            newParams[it.key] = target
        }
    }

    return newParams
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun rememberClearFocusWhenScroll(state: LazyListState) {
    val focusManage = LocalFocusManager.current
    val showKeyboard =  WindowInsets.isImeVisible // when keyboard  visible
    val keyboard = state.interactionSource.collectIsDraggedAsState()
    // Restarts whenever the list, keyboard visibility or drag state changes, so the collector
    // always sees current values. It clears focus on scroll only while the user drags with the
    // keyboard shown.
    LaunchedEffect(key1 = state, showKeyboard, keyboard.value){
        snapshotFlow {
            state.firstVisibleItemScrollOffset
        }.distinctUntilChanged()
            .collect {
                if(keyboard.value && showKeyboard) {
                    focusManage.clearFocus()
                }
            }
    }
}
/**
 * Entries from `newList` replace entries of the receiver with the same key. Items without a key
 * all share `""` and collapse into one. Output order follows the `HashMap`, not the input order.
 */
fun ArrayList<HashMap<String, Any?>>.merge(newList: ArrayList<HashMap<String, Any?>>, getKey: ((HashMap<String, Any?>) -> String) = { it -> it["key"].asString() }):ArrayList<HashMap<String, Any?>>{
    val finalMap = HashMap<String, HashMap<String, Any?>>()

    this.forEach {
        finalMap[getKey(it)] = it
    }

    newList.forEach {
        finalMap[getKey(it)] = it
    }
    return ArrayList(finalMap.values)
}
fun Int.px(context: Context) : Int{
    val scale: Float = context.getResources().displayMetrics.density
    // Divides by the density and truncates: 300 at density 3.0 gives 100.
    return (this / scale).toInt()
}

/**
 * Parses hex ARGB. `"#336699"` becomes `"ff336699"`, which is opaque. Eight digits are used as
 * given, and non-hex text throws `NumberFormatException`.
 */
fun String.asColor(): Color{
    if(this.isEmpty()) return Color.Transparent
    var color = this.replaceFirst("#", "")

    color = if(color.length == 6) {
        "ff${color}"
    }else{
        color
    }

    return Color(color.toLong(16))
}
