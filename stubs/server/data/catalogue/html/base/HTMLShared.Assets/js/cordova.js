// The pages' bridge to the app: a plugin call goes to the app's _cordovaNative.exec, and the app answers
// with cordova.callbackSuccess or cordova.callbackError (callback id, {status, message, keepCallback}).
var cordova = {
  calls: {},
  count: 0,
  exec: function (success, fail, service, action, args) {
    var id = service + (++cordova.count);
    cordova.calls[id] = {success: success, fail: fail};
    _cordovaNative.exec(service, action, id, JSON.stringify(args || []));
  },
  callbackSuccess: function (id, result) { cordova.answer(id, result, "success"); },
  callbackError: function (id, result) { cordova.answer(id, result, "fail"); },
  answer: function (id, result, kind) {
    var call = cordova.calls[id];
    if (call && call[kind]) call[kind](result.message);
    if (!result.keepCallback) delete cordova.calls[id];
  }
};
