// Stand-in for the app's server (which can't be had here): the web page it serves at "/", calling the app's native methods.
package stubserver;

final class Page {
    // Calls go through the bridge stand-in's page runtime: Capacitor.Plugins.NativeApp.<method>(options)
    // and Capacitor.callCustom(name, options), each answering a Promise.
    static String html(String appName, String userName) {
        return """
            <!DOCTYPE html><html><head><meta charset="utf-8"><title>%s</title>
            <meta name="viewport" content="width=device-width, initial-scale=1"></head><body>
            <h3 id="user">%s</h3>
            <div>
            <button id="getConst" onclick="plugin('getConst')">getConst</button>
            <button id="saveTheme" onclick="plugin('saveTheme',{theme:{palette:{primary:{main:'#8e24aa'}}}})">saveTheme</button>
            <button id="gotoLogin" onclick="plugin('gotoLogin')">gotoLogin</button>
            <button id="hasBiometric" onclick="plugin('hasBiometric')">hasBiometric</button>
            <button id="openBiometric" onclick="plugin('openBiometric',{title:'指纹认证'})">openBiometric</button>
            <button id="closeBiometric" onclick="plugin('closeBiometric')">closeBiometric</button>
            <button id="downloadFile" onclick="plugin('downloadFile',{url:'files/notes.txt'})">downloadFile</button>
            <button id="downloadNoUrl" onclick="plugin('downloadFile',{})">downloadFile without url</button>
            <button id="toast" onclick="plugin('toast',{type:'success',message:'来自网页的消息'})">toast</button>
            <button id="dispatchGotoLogin" onclick="custom('dispatchGotoLogin')">dispatchGotoLogin</button>
            <button id="DispatchToast" onclick="custom('DispatchToast',{type:'info',message:'网页提示'})">DispatchToast</button>
            </div>
            <p><a id="saveLink" href="files/report.pdf?operate=download">report.pdf</a>
            <a id="fileLink" href="files/notes.txt">notes.txt</a></p>
            <pre id="out"></pre>
            <script>
            function show(v) { document.getElementById('out').textContent = JSON.stringify(v); }
            function run(p) { return p.then(function(r) { show({ok: r === undefined ? null : r}); return r; },
                function(e) { show({error: e}); throw e; }); }
            function plugin(method, options) { return run(Capacitor.Plugins.NativeApp[method](options || {})); }
            function custom(name, options) { return run(Capacitor.callCustom(name, options || {})); }
            (function listen() {
              if (!(window.Capacitor && Capacitor.Plugins.NativeApp)) { setTimeout(listen, 100); return; }
              Capacitor.Plugins.NativeApp.addListener('appReceiveRemoteNotification', function(d) { show({notification: d}); });
            })();
            </script></body></html>
            """.formatted(esc(appName), esc(userName));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
