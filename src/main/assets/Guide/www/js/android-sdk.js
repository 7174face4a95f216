// Page side of the plugin bridge (KLWebChromeClient): gc.exec calls a Java plugin through
// KLBridge.exec(plugin, method, argsJson, requestId); Java answers with gc.succCallback /
// gc.errorCallback(requestId, result). Opens the page named by "page=" in the URL (hash or query)
// and runs its controller's events (gc.execPageEvent).
var gc = window.gc || {};
gc.callbacks = {};
gc.nextId = 1;
gc.pages = gc.pages || {};

gc.params = (function () {
    var p = {}, parts = (location.search.substring(1) + '&' + location.hash.replace(/^#!?/, '')).split('&');
    for (var i = 0; i < parts.length; i++) {
        var kv = parts[i].split('=');
        if (kv[0]) p[decodeURIComponent(kv[0])] = kv.length > 1 ? decodeURIComponent(kv.slice(1).join('=')) : '';
    }
    return p;
})();
gc.page = gc.params.page;

gc.exec = function (plugin, method, args, success, error) {
    var id = gc.nextId++;
    gc.callbacks[id] = {s: success, e: error};
    window.KLBridge.exec(plugin, method, JSON.stringify(args || []), id);
    return id;
};
gc.succCallback = function (id, result) {
    var c = gc.callbacks[id];
    if (c && c.s) c.s(result);
};
gc.errorCallback = function (id, result) {
    var c = gc.callbacks[id];
    if (c && c.e) c.e(result); else gc.show((result && result.msg) || '请求失败');
};

gc.$ = function (id) { return document.getElementById(id); };
gc.show = function (text) { var m = gc.$('msg'); if (m) m.textContent = text; };
gc.render = function (html) { gc.$('content').innerHTML = html; };
gc.esc = function (s) {
    return String(s == null ? '' : s).replace(/[&<>"']/g, function (c) { return '&#' + c.charCodeAt(0) + ';'; });
};

gc.execPageEvent = function (method, param) {
    var page = gc.pages[gc.page];
    if (page && page[method]) page[method](param);
};
gc.pullToRefresh = function () {
    gc.execPageEvent('init');
    gc.exec('BraroZaUi', 'closeRefresh', []);
};
// Answer of BraroZa.createPost / createReply / uploadAvatar: the server's JSON.
gc.msgCallback = function (res) {
    if (res && res.result == 1) {
        gc.show('提交成功');
        gc.execPageEvent('onSubmitted', res);
    } else {
        gc.show((res && res.msg) || '提交失败');
    }
};
gc.onSuccess = function (path) { gc.execPageEvent('onPicture', path); };
gc.onFail = function () { gc.show('没有选择图片'); };

window.onload = function () {
    var page = gc.pages[gc.page];
    if (!page) { gc.render('<p>' + gc.esc(gc.page || '') + '</p>'); }
    gc.execPageEvent('init');
    gc.exec('BraroZa', 'loadPageReady', []);
};
