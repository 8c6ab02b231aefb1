// The app's bridge for web pages, run in the page once it has loaded (JsApi.loadReady), then ready().
// A page calls the app with window.jsonRPC.call(method, params, callback): a json-rpc 2.0 message, its UTF-8
// text in base64 after fnjsbridge://dispatch/, handed over as a prompt; the app answers with onMessage under the
// call's id, and callback gets the answer's result. The app's notices become document events of the same name
// (jsonRPCReady for ready), their argument as the event's detail. A page that brings its own jsonRPC keeps it.
if (!window.jsonRPC) {
    window.jsonRPC = (function () {
        var callbacks = {}, nextId = 1, isReady = false;

        function notify(name) {
            return function (data) {
                document.dispatchEvent(new CustomEvent(name, {detail: data}));
            };
        }

        return {
            call: function (method, params, callback) {
                var id = nextId++;
                if (callback) {
                    callbacks[id] = callback;
                }
                var json = JSON.stringify({jsonrpc: '2.0', id: id, method: method, params: params || {}});
                prompt('fnjsbridge://dispatch/' + btoa(unescape(encodeURIComponent(json))));
                return id;
            },
            // kept after an answer: some calls are answered more than once (back key, title buttons, keyboard)
            onMessage: function (msg) {
                var callback = callbacks[msg.id];
                if (callback) {
                    callback(msg.result || {});
                }
            },
            ready: function () {
                if (!isReady) {
                    isReady = true;
                    notify('jsonRPCReady')();
                }
            },
            // the prompt returns once the app has taken the call: nothing waits for this
            invokeFinish: function () {
            },
            keybordBack: notify('keybordBack'),
            nativeEvent: {Trigger2: notify('Trigger2'), Trigger3: notify('Trigger3')},
            getWebInfo: notify('getWebInfo'),
            parseWebInfo: notify('parseWebInfo'),
            parseWebInfoEx: notify('parseWebInfoEx')
        };
    })();
}
