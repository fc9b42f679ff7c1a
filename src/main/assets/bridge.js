// The page's side of the app bridge, injected at document start on the allowed origins.
// The page calls CasinoApp.login(customerId) and registers handlers with CasinoApp.on(event, fn);
// the app answers through the __casinoAppNative channel or by calling CasinoApp.__emit.
(function () {
  if (window.CasinoApp) return;
  var handlers = {};
  var channel = window.__casinoAppNative;

  function emit(event, payload) {
    (handlers[event] || []).slice().forEach(function (handler) {
      try {
        handler(payload);
      } catch (e) {
        console.error(e);
      }
    });
  }

  function post(event, payload) {
    if (channel) channel.postMessage(JSON.stringify({ event: event, payload: payload }));
  }

  window.CasinoApp = {
    on: function (event, handler) {
      (handlers[event] = handlers[event] || []).push(handler);
    },
    __emit: emit,
    login: function (customerId) {
      post('login', { customerId: customerId == null ? null : String(customerId) });
    }
  };

  if (channel) {
    channel.onmessage = function (message) {
      try {
        var data = JSON.parse(message.data);
        emit(data.event, data.payload);
      } catch (e) {
        console.error(e);
      }
    };
  }
})();
