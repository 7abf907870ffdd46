/*
 * Holds shared string constants, one per key text, in a single object so every caller uses the
 * same spelling. Each is a const val, so its literal is copied into each use at compile time:
 * changing a value means rebuilding every module that reads it. Names mostly match their values,
 * but several differ in case or prefix, as noted below. String comparison is case-sensitive, so
 * only the exact value shown will match.
 */
package com.evvirio.common

object JKey {
    /**
     * actionName holds "ActionName" with a capital A, while most neighbours keep their value
     * identical to the name.
     */
    const val action = "action"; const val actionName = "ActionName"; const val actionUrl = "actionUrl"; const val activeKey = "activeKey"; const val allowBlank = "allowBlank"; const val api_key = "api_key"; const val appDescribe = "appDescribe"; const val appName = "appName"; const val appid = "appid"; const val approveDescribe = "approveDescribe"; const val apptag = "apptag"; const val boolValue = "boolValue"
    /**
     * caller is "Caller" but callers is "callers": the two differ in the case of the first letter
     * as well as the trailing s.
     */
    const val bottom = "bottom"; const val buttons = "buttons"; const val caller = "Caller"; const val callers = "callers"; const val certificate = "certificate"; const val children = "children"; const val code = "code"; const val collapsed = "collapsed"; const val color = "color"; const val column = "column"
    const val columnModel = "columnModel"; const val columns = "columns"; const val comment = "comment"; const val config = "config"; const val contextPath = "contextPath"; const val currentOrder = "currentOrder"; const val currentUIMode = "currentUIMode"; const val data = "data"; const val dateString = "dateString"; const val describe = "describe"
    /**
     * error holds "_error" with a leading underscore, so it never equals the plain word error.
     */
    const val description = "descriptoin"; const val detail = "detail"; const val displayLabel = "displayLabel"; const val elements = "elements"; const val enabled = "enabled"; const val encrypt = "encrypt"; const val encryptLevel = "encryptLevel"; const val encryptType = "encryptType"; const val error = "_error"
    /**
     * finishTime is "FinishTime", capitalised, unlike eventName or filePath beside it.
     */
    const val eventName = "eventName"; const val eventSource = "eventSource"; const val expanded = "expanded"; const val extResponse = "extResponse"; const val extWindow = "extWindow"; const val extendButtons = "extendButtons"; const val extra = "extra"; const val extraParams = "extraParams"; const val fileItems = "fileItems"; const val filePath = "filePath"; const val fileState = "fileState"; const val finishTime = "FinishTime"
    /**
     * id and ID are two separate constants with different text. initDate and initiator start with
     * capitals. inner_isOK wraps isOK in double underscores on both sides.
     */
    const val form = "form"; const val hasDocument = "hasDocument"; const val hasMore = "hasMore"; const val header = "header"; const val hmacKey = "hmacKey"; const val html = "html"; const val id = "id"; const val ID = "ID"; const val idCol = "idCol"; const val includeAllSub = "includeAllSub"; const val index = "index"; const val initDate = "InitDate"; const val initiator = "Initiator"; const val icon = "icon"; const val iconCls = "iconCls"; const val iconType = "iconType"; const val inner_isOK = "__isOK__"
    const val isCustomLogin = "isCustomLogin"; const val isEventSource = "isEventSource"; const val isLast = "isLast"; const val items = "items"; const val key = "key"; const val label = "label"; const val lastLogin = "lastLogin"; const val layer = "layer"; const val layout = "layout"; const val layoutType = "layoutType"
    const val leaf = "leaf"; const val left = "left"; const val listItems = "listItems"; const val logo = "logo"; const val mainItems = "mainItems"; const val menu = "menu"; const val message = "message"; const val messageCount = "messageCount"; const val model = "model"; const val name = "name"; const val needValCode = "needValCode"
    const val objects = "objects"; const val operatorCallback = "operatorCallback"; const val operators = "operators"; const val option = "option"; const val options = "options"; const val pageInfo = "pageInfo"; const val pageNo = "pageNo"; const val pageSize = "pageSize"; const val parameters = "parameters"
    /**
     * photo and popupWin are capitalised in their values. api_key, push_config and push_enabled
     * keep their underscores in the text itself.
     */
    const val params = "params"; const val photo = "Photo"; const val photoCode = "photoCode"; const val pluginId = "pluginId"; const val popupWin = "PopupWin"; const val push_config = "push_config"; const val push_enabled = "push_enabled"; const val pwdSalt = "pwdSalt"; const val recordCount = "recordCount"; const val reloadParams = "reloadParams"; const val resetSystemEvent = "resetSystemEvent"; const val response = "response"; const val result = "result"
    /**
     * s_object holds "object", because a bare object is a hard keyword in Kotlin and cannot name a
     * property without backticks. severity starts with an @ sign.
     */
    const val right = "right"; const val rowDeleted = "rowDeleted"; const val s_object = "object"; const val scheme = "scheme"; const val searchableColumns = "searchableColumns"; const val series = "series"; const val severity = "@severity"; const val src = "src"; const val srcParams = "srcParams"; const val state = "state"
    /**
     * status, stepName and subject all have capitalised values, unlike submit and success next to
     * them.
     */
    const val status = "Status"; const val stepName = "StepName"; const val subTitles = "subTitles"; const val subject = "Subject"; const val submit = "submit"; const val success = "success"; const val taskDescribe = "taskDescribe"; const val taskStartDate = "taskStartDate"
    /**
     * theme_palette_primary_main is a single string with dots in it, while the name uses
     * underscores in their place.
     */
    const val text = "text"; const val textValue = "textValue"; const val theme_palette_primary_main = "palette.primary.main"; const val ticket = "ticket"; const val ticketCode = "ticketCode"; const val title = "title"; const val top = "top"
    const val touch = "touch"; const val type = "type"; const val uiMode = "uiMode"; const val uiType = "uiType"; const val uid = "uid"; const val uimodes = "uimodes"; const val url = "url"; const val user = "user"
    /**
     * workflow holds "Workflow" with a capital W.
     */
    const val userId = "userId"; const val userName = "userName"; const val validateForm = "validateForm"; const val value = "value"; const val values = "values"; const val widgets = "widgets"; const val workflow = "Workflow"
}
